package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 销量填报列表(Sales.ReportSalesVolume.SalesVolumeList): 点一行查看明细, 右上"新增"填报新的销量。
 */
public class SalesReportListActivity extends VSfaBaseActivity {
    private final List<ResponseListItem> mItems = new ArrayList<>();
    private BaseAdapterEx3<ResponseListItem> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_report_list_activity);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_SalesReport);
        getTextView(R.id.btnRight).setText(R.string.label_text_NewCreate);
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                onAddClick();
            }
        });
        mAdapter = new BaseAdapterEx3<ResponseListItem>(this, R.layout.sales_report_list_item, mItems) {
            @Override
            public void convertView(ViewHolder holder, ResponseListItem item) {
                holder.getTextView(R.id.txvCustomerName).setText(TextUtils.valueOfNoNull(item.CustomerName));
                holder.getTextView(R.id.txvTime).setText(TextUtils.valueOfNoNull(item.ReportDate));
                holder.getTextView(R.id.txvStatus).setText(NumberUtils.getPrice(item.TotalAmount));
            }
        };
        getListView(R.id.listView).setAdapter(mAdapter);
        getListView(R.id.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResponseListItem item = mAdapter.getItem(position);
                Intent intent = new Intent(mContext, SalesReportListDetailActivity.class);
                intent.putExtra(SalesReportListDetailActivity.EXTRA_KEY_STR_ID, item.ID);
                startActivity(intent);
            }
        });
        requestList();
    }

    protected void onAddClick() {
        startActivityForResult(new Intent(mContext, SalesReportActivity.class), 0);
    }

    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            requestList();
        }
    }

    private void requestList() {
        new AsyncGetInterface<>(this, "Sales.ReportSalesVolume.SalesVolumeList",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ApiResponse>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(ApiResponse response) {
                        if (response == null) {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                            return;
                        }
                        if (response.isResultHadError()) {
                            MessageUtils.showOkMessageBox(mContext, getString(R.string.label_Erro_Msg), response.Message);
                            return;
                        }
                        mItems.clear();
                        if (response.Data != null && response.Data.SalesVolumeList != null) {
                            mItems.addAll(response.Data.SalesVolumeList);
                        }
                        mAdapter.setOriginalItems(mItems);
                        mAdapter.refresh();
                    }
                }, ApiResponse.class)
                .addRequestParams("Version", "200512")
                .addRequestParams("PageIndex", 1)
                .addRequestParams("PageSize", 100)
                .execute();
    }

    public static class ApiResponse extends AsyncBaseEntity<ResponseList> {
    }

    public static class ResponseList {
        public List<ResponseListItem> SalesVolumeList;
    }

    public static class ResponseListItem {
        public String ID;
        public String CustomerName;
        public String ReportDate;
        public String TotalAmount;
    }
}
