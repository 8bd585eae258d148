/*
 * Lists all clock-out proof records. The list is reloaded from the DAO in each onResumeNow, so
 * returning from a review shows current data. Each row shows the MM-dd date, the HH:mm time, the
 * rule name and the remark. Tapping a row opens WorkProofReViewActivity with this screen's extras
 * plus the rule entity JSON found by the record's rule ID, the rule name as title, and the record
 * TID.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v108v.proof.entity.CM14_ClockOutRuleEntity;
import net.fentalio.vsfa.v108v.proof.entity.MS135_ClockOutRecordEntity;

public class WorkProofAllListActivity extends VSfaBaseActivity {

    private ProofInAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_proofin_list);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView)findViewById(R.id.txvTitle)).setText("举证历史列表");
        getTextView(R.id.btnRight).setVisibility(View.GONE);

        ListView lvProofIn = (ListView) findViewById(R.id.lv_proofInList);
        // The info view is shown while the adapter holds no rows.
        lvProofIn.setEmptyView(findViewById(R.id.txv_info));
        lvProofIn.setAdapter(mAdapter = new ProofInAdapter(this));
        lvProofIn.setOnItemClickListener(new OnItemClickListenerEx<MS135_ClockOutRecordEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS135_ClockOutRecordEntity item) {
                Intent intent = new Intent(mContext, WorkProofReViewActivity.class);
                // Extras from the incoming intent are copied first, so the keys added below
                // override duplicates.
                intent.putExtras(WorkProofAllListActivity.this.getIntent());
                // The rule is looked up by TID and serialized under the key that
                // getWorkProofMenuEntity reads.
                intent.putExtra("举证菜单模板Entity对应的JSON", JsonUtils.toJson(new CM14_ClockOutRuleEntity.Dao(mContext).getItemByTID(item.getClockOutRuleID())));
                intent.putExtra(BaseWorkProoforReviewActivity.INTENT_EXTRA_KEY_DETAIL_TITLE, item.getValue("ClockOutRuleName"));
                intent.putExtra("ProofTID", item.getTID());
                WorkProofAllListActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResumeNow() {
        // Reloaded on every resume rather than once in onCreate.
        mAdapter.setOriginalItems(new MS135_ClockOutRecordEntity.DAO(this).getAllList());
        mAdapter.refresh();
    }

    private static class ProofInAdapter extends BaseAdapterEx3<MS135_ClockOutRecordEntity> {
        public ProofInAdapter(Context context) {
            // Starts with no data; rows arrive in onResumeNow.
            super(context, R.layout.work_proofin_list_item2, null);
        }

        @Override
        public void convertView(ViewHolder holder, MS135_ClockOutRecordEntity item) {
            // substring(5, 10) takes MM-dd from a yyyy-MM-dd date, and the time keeps its first
            // five characters (HH:mm).
            holder.getTextView(R.id.txvDate).setText(item.getClockOutDate().substring(5, 10) + " " + item.getClockOutTime().substring(0, 5));
            holder.getTextView(R.id.txvName).setText(item.getValue("ClockOutRuleName"));
            holder.getTextView(R.id.txvRemark).setText(item.getRemark());
        }
    }
}
