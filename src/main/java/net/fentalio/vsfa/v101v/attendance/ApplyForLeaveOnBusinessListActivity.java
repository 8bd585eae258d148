/*
 * Shows the locally stored business-trip records in a list and keeps them in step with the server.
 * Pulling down the list, or a RESULT_OK from the editor screen, starts a download of the
 * "Attendance" module. On success or failure that download reloads the list from the database. The
 * right button opens ApplyForLeaveOnBusinessActivity for a new record, and tapping a row opens it
 * for that record's TID. On resume, a refresh is passed to ThrottleHelper, keyed by the activity
 * class name with a 60,000 ms window.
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

/**
 * 出差列表界面
 */
public class ApplyForLeaveOnBusinessListActivity extends VSfaBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created in onCreate after the adapter exists; onActivityResult checks it for null, but
     * onResumeNow does not.
     */
    protected SmartSwipeRefresh mSmartSwipeRefresh;
    /**
     * Filled from the database in onCreate and refilled by showList after every sync attempt.
     */
    protected InnerAdapter adapter;
    protected Button btnLeft;
    protected Button btnRight;

    /**
     * 获取出差列表
     *
     * @return 出差列表
     */
    protected List<MS18_OfficeRecordEntity> getAttendanceList() {
        // Reads the local table only, with no network call; the list is fetched from the server
        // only by the "Attendance" download in onRefresh.
        return new MS18_OfficeRecordEntity.DAO(this).getOfficeList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so both new records (code 0) and edited ones (code 1)
        // trigger a pull-to-refresh sync when the editor returns RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (mSmartSwipeRefresh != null) {
                mSmartSwipeRefresh.startRefresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            this.onBackPressed();
        } else if (id == R.id.btnRight) {
            // 新增出差
            startActivityForResult(new Intent(this, ApplyForLeaveOnBusinessActivity.class), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide btnLeft, btnRight, txvTitle and lv_attenceList, because each is
        // looked up by id below.
        setContentView(R.layout.attendace_signin_list);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        // Must run after btnRight is assigned, because setTitle writes the button's label.
        setTitle();

        ListView listView = ((ListView) findViewById(R.id.lv_attenceList));
        listView.setAdapter(adapter = new InnerAdapter(this, getAttendanceList()));
        listView.setOnItemClickListener(this);

        // 下拉更新
        mSmartSwipeRefresh = SmartSwipeRefresh.scaleMode(listView, false)
                .setDataLoader(new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {

                    @Override
                    public void onLoadMore(SmartSwipeRefresh refresh) {
                        // Load-more is closed at once because the whole list comes from one
                        // database query.
                        refresh.finished(true);
                    }

                    @Override
                    public void onRefresh(final SmartSwipeRefresh ssr) {
                        // Both callbacks end in showList, so the spinner is cleared whether the
                        // download succeeds or fails, and the list shows whatever the database now
                        // holds.
                        SyncTaskManager.startDownloadModuleData(mContext, "Attendance", new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastEx.show("更新完毕");
                                        showList(ssr);
                                    }
                                }
                                , new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastEx.show("更新订单失败");
                                        showList(ssr);
                                    }
                                }
                        );
                    }

                    private void showList(SmartSwipeRefresh refresh) {
                        // Swaps in a fresh query result before refresh so the adapter redraws from
                        // the new rows.
                        adapter.setOriginalItems(getAttendanceList());
                        adapter.refresh();
                        refresh.finished(true);
                        // Marks the list as complete, which matches onLoadMore never loading
                        // anything.
                        refresh.setNoMoreData(true);
                    }
                });

        // 阻尼效果 Consumer
        mSmartSwipeRefresh.getSwipeConsumer().as(SlidingConsumer.class)
                .setDrawerExpandable(true); // 设置菜单可往外拉伸
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the parent's adapter, so it is the row's entity, not an index
        // into a separate list.
        final MS18_OfficeRecordEntity data = (MS18_OfficeRecordEntity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, ApplyForLeaveOnBusinessActivity.class);
        // The editor receives the record's TID and type name; request code 1 tells this apart from
        // a new record (code 0).
        intent.putExtra("TID", data.getTID());
        intent.putExtra("VacationType", data.getVacationTypeName());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onResumeNow() {
        // A 60 * 1000 = 60,000 ms window, keyed by the activity's simple class name plus the
        // action label.
        ThrottleHelper.invoke(
                mContext.getClass().getSimpleName(),
                "mSmartSwipeRefresh.startRefresh",
                60 * 1000,
                new Runnable() {
                    @Override
                    public void run() {
                        mSmartSwipeRefresh.startRefresh();
                    }
                });
    }

    protected void setTitle() {
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_offical_list);
        // The right button becomes the "new business trip" action that onClick handles as
        // btnRight.
        btnRight.setText(R.string.label_officialAbsence);
    }

    private class InnerAdapter extends BaseAdapterEx3<MS18_OfficeRecordEntity> {
        public InnerAdapter(Context context, List<MS18_OfficeRecordEntity> items) {
            super(context, R.layout.activity_apply_for_leave_on_business_list_item, items);
        }

        @Override
        public void convertView(ViewHolder holder, MS18_OfficeRecordEntity item) {
            holder.getTextView(R.id.txvDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(item.getRecordDateTime(), "yyyy年MM月dd日"));
            // The approval status column is used only for logins where isMadeForBrandsSMRY() is
            // true; other logins show the type right-aligned and hide the status view.
            if (VSfaConfig.getLastLoginEntity().isMadeForBrandsSMRY()) {
                holder.getTextView(R.id.txvType).setText(item.getVacationTypeName());
                // Approval status codes are strings: "0" pending, "1" approved, "2" rejected.
                switch (item.getApprovalStatus()) {
                    case "0":
                        holder.getTextView(R.id.txvStatus).setText("待审核");
                        break;
                    case "1":
                        holder.getTextView(R.id.txvStatus).setText("审核通过");
                        break;
                    case "2":
                        holder.getTextView(R.id.txvStatus).setText("审核不通过");
                        break;
                    default:
                        // Any other code is shown with the raw value, so a status "5" appears as
                        // 未知状态码:5.
                        holder.getTextView(R.id.txvStatus).setText(String.format("未知状态码:%s", item.getApprovalStatus()));
                        break;
                }
            } else {
                holder.getTextView(R.id.txvType).setText(item.getVacationTypeName());
                holder.getTextView(R.id.txvType).setGravity(Gravity.RIGHT);
                holder.getTextView(R.id.txvStatus).setVisibility(View.GONE);
            }
        }
    }

}
