/*
 * Shows the list of reported entries for auditing, reusing the parent list screen but supplying
 * its own row adapter and click handling. Each row shows the reporter's name, the put date
 * reformatted from its database form, and a status badge whose text and background level come from
 * the status key. Tapping a row opens the audit detail screen with the entry's TID, started for a
 * result under REQUEST_CODE_EDIT.
 */
package net.fentalio.vsfa.v115v.jmlrxsb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutEntity;

public class JMLRXSBSH_ListActivity extends JMLRXSB_ListActivity {
    /**
     * Renders one MS214_SalePutEntity per row using the audit-specific layout, with title, summary
     * and the txvType status badge.
     */
    private static final class InnerAdapter extends BaseAdapterEx3<MS214_SalePutEntity> {
        public InnerAdapter(Context context){
            super(context, R.layout.jml_rxsb_list_item_sh);
        }

        @Override
        public void convertView(ViewHolder holder, MS214_SalePutEntity item) {
            holder.getTextView(android.R.id.title).setText(item.getPutPersonName());
            holder.getTextView(android.R.id.summary).setText(VSfaInnerClock.getNewPatternFromDBDateTime(item.getPutDate(), "yyyy年MM月dd日 HH:mm:ss"));
            // Switching on a null String throws, so the key goes through TextUtils.valueOfNoNull
            // first. Key 01 gets level 3, 02 gets level 1, and 03 and 04 share level 2.
            switch (TextUtils.valueOfNoNull(item.getStatusKey())) {
                case "01":
                    holder.getTextView(R.id.txvType).getBackground().setLevel(3);
                    holder.getTextView(R.id.txvType).setText("待审核");
                    break;
                case "02":
                    holder.getTextView(R.id.txvType).getBackground().setLevel(1);
                    holder.getTextView(R.id.txvType).setText("审核通过");
                    break;
                case "03":
                    holder.getTextView(R.id.txvType).getBackground().setLevel(2);
                    holder.getTextView(R.id.txvType).setText("审核不通过");
                    break;
                case "04":
                    holder.getTextView(R.id.txvType).getBackground().setLevel(2);
                    holder.getTextView(R.id.txvType).setText("已取消");
                    break;
                // Any other key gets level 4 and shows the raw key. For example, "05" shows that
                // key after the prefix, and a null key is formatted by String.format as "null".
                default:
                    holder.getTextView(R.id.txvType).getBackground().setLevel(4);
                    holder.getTextView(R.id.txvType).setText(String.format("未知状态:%s", item.getStatusKey()));
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTextView(R.id.txvTitle).setText(R.string.label_work_jml_rxsb_sh);
        // INVISIBLE rather than GONE keeps both right-hand buttons' space in the layout.
        findViewById(R.id.BtnRRight1).setVisibility(View.INVISIBLE);
        findViewById(R.id.BtnRRight2).setVisibility(View.INVISIBLE);

        ListView lstData = (ListView) findViewById(android.R.id.list);
        // The adapter is stored in the inherited mAdapter field as well as set on the list.
        lstData.setAdapter(mAdapter = new InnerAdapter(this));
        lstData.setOnItemClickListener(new OnItemClickListenerEx<MS214_SalePutEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS214_SalePutEntity selectedItem) {
                Intent intent = new Intent(getApplicationContext(), JMLRXSBSH_ListItemDetailActivity.class);
                intent.putExtra("主表ID", selectedItem.getTID());
                // The detail screen sets RESULT_OK only after a successful audit call.
                JMLRXSBSH_ListActivity.this.startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });
    }
}
