/*
 * Shows the signed-in user's personal leave records in a pull-to-refresh list. A pull-down
 * downloads the "Attendance" module through SyncTaskManager, then reloads the adapter from the
 * local vacation DAO. The right button opens ApplyForLeaveOnPersonalActivity for result with
 * request 0. A tapped row opens the same screen with its TID and vacation type under request 1.
 * Any RESULT_OK return restarts the refresh, and so does each resume, through ThrottleHelper.
 * getAttendanceList and setTitle are protected hooks for the data source and captions.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.billy.android.swipe.consumer.SlidingConsumer;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.ThrottleHelper;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class ApplyForLeaveOnPersonalListActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected Button btnLeft;
    protected Button btnRight;
    protected SmartSwipeRefresh mSmartSwipeRefresh;
    protected InnerAdapter adapter;

    //个人请假记录列表
    protected List<MS17_VacationRecordEntity> getAttendanceList() {
        // Queries the vacation DAO on every call. Both the first adapter fill and each refresh use
        // this method, so overriding it changes the data source for both.
        return (new MS17_VacationRecordEntity.DAO(this)).getPersonList();
    }

    /**
     * A RESULT_OK from either request code, a new application or an opened record, starts a
     * refresh. The null check skips the refresh when the refresher has not been built.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && mSmartSwipeRefresh != null) {
            mSmartSwipeRefresh.startRefresh();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                startActivityForResult(new Intent(this,ApplyForLeaveOnPersonalActivity.class),0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendace_signin_list);

        findViewById(R.id.btnLeft).setOnClickListener(this);
        // btnRight must be found before setTitle runs, because setTitle writes its caption and
        // would otherwise throw NullPointerException.
        btnRight = findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        setTitle();
        ListView listView = findViewById(R.id.lv_attenceList);
        // The adapter field has to exist before any refresh completes, because showList reads it.
        adapter  = new InnerAdapter(this, getAttendanceList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        mSmartSwipeRefresh = SmartSwipeRefresh.scaleMode(listView, false)
                .setDataLoader(new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {
                    @Override
                    public void onLoadMore(SmartSwipeRefresh ssr) {
                        // Paging is not supported, so a load-more request is closed at once.
                        ssr.finished(true);
                    }

                    @Override
                    public void onRefresh(final SmartSwipeRefresh ssr) {
                        // 调用Sync同步更新考勤数据
                        SyncTaskManager.startDownloadModuleData(mContext, "Attendance", new Runnable() {
                            @Override
                            public void run() {
                                ToastEx.show("更新完毕");
                                showList(ssr);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                ToastEx.show("更新订单失败");
                                showList(ssr);
                            }
                        });
                    }

                    // Replaces the adapter's items with a fresh query result, redraws, then
                    // finishes the refresh on the SmartSwipeRefresh instance it was given.
                    private void showList(final SmartSwipeRefresh ssr) {
                        adapter.setOriginalItems(getAttendanceList());
                        adapter.refresh();
                        ssr.finished(true);
                        ssr.setNoMoreData(true);//因为不支持下拉加载更多,这里就设置没有更多数据一说
                    }
                });
        mSmartSwipeRefresh.getSwipeConsumer().as(SlidingConsumer.class)
                .setDrawerExpandable(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MS17_VacationRecordEntity item = (MS17_VacationRecordEntity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this,ApplyForLeaveOnPersonalActivity.class);
        intent.putExtra("TID",item.getTID());
        intent.putExtra("VacationType",item.getVacationTypeName());
        startActivityForResult(intent,1);
    }
    /**
     * Each resume passes the refresh to ThrottleHelper with a key built from this activity's
     * simple class name and a fixed label, and with 60000 as the interval. That helper decides
     * whether a given resume actually starts a download.
     */
    @Override
    protected void onResumeNow() {
        ThrottleHelper.invoke(
                mContext.getClass().getSimpleName(),
                "mSmartSwipeRefresh.startRefresh",
                60000,
                new Runnable() {
                    @Override
                    public void run() {
                        mSmartSwipeRefresh.startRefresh();
                    }
                }
        );
    }
    /**
     * The caption written to btnRight relies on onCreate having already assigned that field.
     */
    protected void setTitle() {
        TextView txvTitle = findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_personlist);
        btnRight.setText(R.string.label_personalabsence);
    }
    private class InnerAdapter extends BaseAdapterEx3<MS17_VacationRecordEntity> {
        public InnerAdapter(Context context, List<MS17_VacationRecordEntity> list){
            super(context, R.layout.activity_apply_for_leave_on_business_list_item,list);
        }
        /**
         * The apply date is reformatted from the database datetime into the yyyy年MM月dd日 pattern.
         */
        @Override
        public void convertView(ViewHolder holder, MS17_VacationRecordEntity item) {
            holder.getTextView(R.id.txvDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(item.getApplyDateTime(),"yyyy年MM月dd日"));
            // When the login entity reports isMadeForBrandsSMRY, the row shows the type plus a
            // status label. Otherwise the type is right-aligned and the status view is set to
            // GONE.
            if (VSfaConfig.getLastLoginEntity().isMadeForBrandsSMRY()){
                holder.getTextView(R.id.txvType).setText(item.getVacationTypeName());
                // Codes map "0" to pending, "1" to approved and "2" to rejected. Any other code,
                // e.g. "5", shows the unknown-status text followed by 5. A null status would throw
                // NullPointerException from this String switch.
                switch (item.getApprovalStatus()){
                    case "1":
                        holder.getTextView(R.id.txvStatus).setText("审核通过");
                        break;
                    case "0":
                        holder.getTextView(R.id.txvStatus).setText("待审核");
                        break;
                    case "2":
                        holder.getTextView(R.id.txvStatus).setText("审核不通过");
                        break;
                    default:
                        holder.getTextView(R.id.txvStatus).setText(String.format("未知状态码:%s", item.getApprovalStatus()));
                        break;
                }
            }else {
                holder.getTextView(R.id.txvType).setText(item.getVacationTypeName());
                holder.getTextView(R.id.txvType).setGravity(Gravity.RIGHT);
                holder.getTextView(R.id.txvStatus).setVisibility(View.GONE);
            }
        }
    }
}
