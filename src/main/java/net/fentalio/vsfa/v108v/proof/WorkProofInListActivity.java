/*
 * Lists today's proof records for one rule and starts new ones when the daily limit and time
 * window allow it. isCanDoIt checks the LimitCount extra against a database count and then the
 * time rule. It decides whether the add button is shown, checks again on each click, and may set
 * mIsNeedAutoOpen so onCreate clicks the button itself. The button opens the vehicle proof screen
 * for rule type "02" and the plain proof screen otherwise. List items open the review screen, and
 * onResumeNow reloads the list from the database.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v108v.proof.entity.CM14_ClockOutRuleEntity;
import net.fentalio.vsfa.v108v.proof.entity.MS135_ClockOutRecordEntity;

public class WorkProofInListActivity extends VSfaBaseActivity {

    private ProofInAdapter mAdapter;

    private String mTitle;

    private boolean mIsNeedAutoOpen = false;

    public static class ProofInAdapter extends BaseAdapterEx3<MS135_ClockOutRecordEntity> {

        public ProofInAdapter(Context context) {
            super(context, R.layout.work_proofin_list_item, null);
        }

        @Override
        public void convertView(ViewHolder viewHolder, MS135_ClockOutRecordEntity obj) {
            // Shows the first 10 characters of the date and the first 5 of the time, for example
            // "HH:mm" from the "HH:mm:ss" that saveData_getProofEntity stores, so both strings
            // must be at least that long.
            viewHolder.getTextView(R.id.tv_proofIn_time).setText
                    (obj.getClockOutDate().substring(0, 10) + " " +
                            obj.getClockOutTime().substring(0, 5));
            viewHolder.getTextView(R.id.txvRemark).setText(obj.getRemark());

        }

    }

    private List<MS135_ClockOutRecordEntity> getProofInList() {
        List<MS135_ClockOutRecordEntity> list = null;
        String ruleId = getIntent().getStringExtra("rule_id");
        String currentDateTime = VSfaInnerClock.getCurrentYMD3();
        // Returns null when the rule_id extra or the current date is empty; otherwise it returns
        // the DAO's list for that rule and date.
        if (!TextUtils.isEmpty(ruleId) && !TextUtils.isEmpty(currentDateTime)) {
            list = new MS135_ClockOutRecordEntity.DAO(WorkProofInListActivity.this).
                    getLastProofInDataListByRuleId(ruleId, currentDateTime);
        }
        return list;
    }

    private CM14_ClockOutRuleEntity getWorkProofMenuEntity() {
        return JsonUtils.fromJson(getIntent().getStringExtra("举证菜单模板Entity对应的JSON"), CM14_ClockOutRuleEntity.class);
    }

    //检查是否可以新增举证
    private boolean isCanDoIt() {
        int maxLimit = getIntent().getIntExtra("LimitCount", 0);
        // A missing or zero LimitCount forbids new proofs. A negative one skips the count check
        // below and leaves only the time check.
        if (maxLimit == 0) {
            ToastEx.showLong("没有配置举证次数限制(LimitCount)，不允许举证");
            return false;
        }
        boolean isAutoOpenProof = false;
        if (maxLimit >= 1) {
            int nowCount = Utils.obj2int(DBHelper.getScalarByArgs(R.string.get_sql_clock_out_proof_state,
                    new String[]{getIntent().getStringExtra("rule_id"),
                            VSfaInnerClock.getCurrentDateTime4DB()}), 0);
            // For example, a limit of 3 with 3 records already made shows "今日已举证3/3次" and refuses.
            if (nowCount >= maxLimit) {
                ToastEx.show(String.format("今日已举证%s/%s次", nowCount, maxLimit));
                return false;
            } else if (maxLimit == 1 && nowCount == 0) {
                isAutoOpenProof = true;
            }
        }

        // The time window is checked after the count, so a refused count stops here without a
        // second message.
        if (!BaseWorkProofActivity.isTimeCanDoIt(BundleHelper.getArgs(WorkProofInListActivity.this))) {
            return false;
        }
        // mIsNeedAutoOpen is set only after every check passes, and onCreate reads it once.
        if (isAutoOpenProof) {
            mIsNeedAutoOpen = true;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_proofin_list);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkProofInListActivity.this.onBackPressed();
            }
        });
        mTitle = getIntent().getStringExtra("TITLE");
        ((TextView) findViewById(R.id.txvTitle)).setText(mTitle + "列表");
        if (isCanDoIt()) {
            getTextView(R.id.btnRight).setVisibility(View.VISIBLE);
            getTextView(R.id.btnRight).setText(mTitle);
            getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The check runs again on click because proofs saved since the screen opened
                    // may have reached the limit.
                    if (!isCanDoIt()) {
                        return;
                    }
                    // Rule type "02" routes to the vehicle proof screen, which adds the plate
                    // requirement.
                    Intent intent = new Intent(mContext, "02".equals(getWorkProofMenuEntity().getRuleTypeKey())?WorkProofIn4VehicleActivity.class:WorkProofInActivity.class);
                    intent.putExtras(getIntent());
                    startActivity(intent);
                }
            });
        } else {
            getTextView(R.id.btnRight).setVisibility(View.GONE);
        }
        ListView listView = (ListView) findViewById(R.id.lv_proofInList);
        listView.setEmptyView(findViewById(R.id.txv_info));
        listView.setAdapter(mAdapter = new ProofInAdapter(this));
        listView.setOnItemClickListener(new OnItemClickListenerEx<MS135_ClockOutRecordEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS135_ClockOutRecordEntity obj) {
                Intent intent1 = new Intent(WorkProofInListActivity.this.mContext, WorkProofReViewActivity.class);
                intent1.putExtras(WorkProofInListActivity.this.getIntent());
                intent1.putExtra("ProofTID", obj.getTID());
                intent1.putExtra("TITLE", mTitle);
                WorkProofInListActivity.this.startActivity(intent1);
            }
        });
        if(mIsNeedAutoOpen){
            // performClick runs the same listener, so isCanDoIt is checked once more before the
            // proof screen opens.
            getTextView(R.id.btnRight).performClick();
        }
    }

    @Override
    protected void onResumeNow() {
        // Reloading here lets a proof saved on another screen show up when the user comes back.
        mAdapter.setOriginalItems(getProofInList());
        mAdapter.refresh();
    }
}
