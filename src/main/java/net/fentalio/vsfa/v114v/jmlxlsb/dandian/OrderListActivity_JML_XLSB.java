package net.fentalio.vsfa.v114v.jmlxlsb.dandian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * The single-store sales reports (menu SDD01_JMLDDXLSB): the orders stored on the device; "新增"
 * enters one, a row opens it.
 */
public class OrderListActivity_JML_XLSB extends VSfaBaseActivity {
    private BaseAdapterEx3<MS30_Order> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_xlsb_order_list);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_orderlist);
        getTextView(R.id.BtnRRight1).setText(R.string.label_add_new);
        getTextView(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAddActivity_JML_XLSB.start(mContext);
            }
        });
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(mAdapter = new BaseAdapterEx3<MS30_Order>(mContext, R.layout.jml_xlsb_order_list_item, null) {
            @Override
            public void convertView(ViewHolder holder, MS30_Order item) {
                holder.getTextView(R.id.txvCustomerName).setText(item.getCustomerName());
                holder.getTextView(R.id.txvOrderNumber).setText(item.getOrderNumber());
                holder.getTextView(R.id.txvOrderDate).setText(item.getFormatedOrderDateTime("yyyy-MM-dd HH:mm"));
                holder.getTextView(R.id.txvState).setText(item.getOrderStatusValue());
                holder.getTextView(R.id.txvAmount).setText(NumberUtils.getPrice(item.getTotalSum()));
            }
        });
        listView.setOnItemClickListener(new OnItemClickListenerEx<MS30_Order>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS30_Order item) {
                Intent intent = new Intent(mContext, OrderDetailActivity_JML_XLSB.class);
                intent.putExtra(OrderDetailActivity_JML_XLSB.INTENT_EXTRA_KEY_ORDER_ENTITY, item);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResumeNow() {
        mAdapter.setOriginalItems(new MS30_Order.OrderDao(mContext).getListOrder());
        mAdapter.refresh();
    }
}
