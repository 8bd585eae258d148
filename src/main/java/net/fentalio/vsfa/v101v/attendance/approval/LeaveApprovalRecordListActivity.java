/*
 * Lists the audit records of the one person whose request opened this screen, with pull-to-refresh
 * and paged loading. It reads the LeaveApprovalEntity that LeaveApprovalActivity forwards in its
 * own intent. It reuses the approval list layout with the tabs, right button and totals bar
 * hidden. It queries the same list interface as LeaveApprovalListActivity, but without a status
 * code, filtered only by that entity's person name. Paging state lives in mAllPage and
 * mAllLoadTime and is updated only from successful responses.
 */
package net.fentalio.vsfa.v101v.attendance.approval;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.RefreshListViewEx;
import net.fentalio.vsfa.v003v.component.TextViewEx;

/**
 * 请假审核记录列表
 */
public class LeaveApprovalRecordListActivity extends VSfaBaseActivity {
    public static final String INTENT_APPROVAL_KEY = "INTENT_APPROVAL_KEY";
    protected LeaveApprovalEntity mApprovalEntity;
    protected List<LeaveApprovalEntity> mAllApprovalList = new ArrayList<>();//全部审核
    private String mAllLoadTime;
    private int mAllPage = 1;
    private LeaveApprovalListAdapter mApprovalListAdapter;
    private RefreshListViewEx lvApprocal;
    private LinearLayout llAllData;
    private TextViewEx txvAllData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_approval_list_activity);
        // Precondition: an entity under this key, because loadData reads its person name on every
        // request.
        mApprovalEntity = getIntent().getParcelableExtra(LeaveApprovalRecordListActivity.INTENT_APPROVAL_KEY);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        llAllData = (LinearLayout) findViewById(R.id.llAllData);
        // Hidden until a response reports a positive total.
        llAllData.setVisibility(View.GONE);
        txvAllData =(TextViewEx)findViewById(R.id.txvAllData);
        ((TextView) findViewById(R.id.txvTitle)).setText(getTitleStringRes());
        findViewById(R.id.rgApprocal).setVisibility(View.GONE);
        // The adapter stays bound to mAllApprovalList; loadData changes that list in place and
        // then calls refresh.
        mApprovalListAdapter = new LeaveApprovalListAdapter(this, mAllApprovalList);
        lvApprocal = (RefreshListViewEx) findViewById(R.id.lvApprocal);
        lvApprocal.setAdapter(mApprovalListAdapter);
        lvApprocal.setXListViewListener(new RefreshListViewEx.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        lvApprocal.setPullLoadEnable(true);
        lvApprocal.setPullRefreshEnable(true);
        refreshData();
    }

    public int getTitleStringRes() {
        return R.string.title_leave_approval_record;
    }
    public void refreshData(){
        // Re-enables load-more first, because the response handler in this screen only ever turns
        // it off.
        lvApprocal.setPullLoadEnable(true);
        loadData(1,null);
    }

    public void loadMoreData() {
        // Asks for the page after the last one the server confirmed, with the SearchDateTime it
        // returned.
        int pageIndex = mAllPage + 1;
        String loadTime =  mAllLoadTime;
        loadData(pageIndex,loadTime);
    }

    public String getInterfaceUrl(){
        return "AttendanceManage.LeaveAuditList.LeaveAuditList";
    }
    public void loadData(int pageIndex, String searchDateTime){
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener listener = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>(){
            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceResponse response) throws Exception {
                // Both spinners stop before the null check, so a failed call still ends the
                // refresh state.
                lvApprocal.stopRefresh();
                lvApprocal.stopLoadMore();
                if(response==null) { ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message); return; }
                if(!response.isResultHadError()) {
                    int totalCount = response.Data.TotalCount;
                    int pageIndex  = response.Data.PageIndex;
                    String searchDateTime= response.Data.SearchDateTime;
                    List<LeaveApprovalEntity> dataList=response.Data.LeaveAuditList;
                    lvApprocal.setRefreshTime(VSfaInnerClock.getCurrentDateTime("yyyy年MM月dd日 HH:mm:ss"));
                     mAllPage = pageIndex;
                    mAllLoadTime = searchDateTime;
                    // Page 1 replaces the rows and later pages append; the page index comes from
                    // the server's response, not from the page that was asked for.
                    if (1 == mAllPage) {mAllApprovalList.clear();}
                    mAllApprovalList.addAll(dataList);
                    mApprovalListAdapter.refresh();
                    if(totalCount > 0){
                        llAllData.setVisibility(View.VISIBLE);
                        txvAllData.setText("共" + totalCount + "条数据");
                    }else{
                        llAllData.setVisibility(View.GONE);
                    }
                    // Load-more turns off only when the row count equals the total exactly; e.g.
                    // with a total of 12, 10 rows from page 1 and then 2 from page 2 make 12 and
                    // stop it.
                    if (mAllApprovalList.size() == totalCount) lvApprocal.setPullLoadEnable(false);
                }else{ ToastEx.makeTextAndShowShort(response.Message);}
            }
        };
        // No ApprovalStatus is sent here, unlike in the list screen, and PersonName comes from the
        // forwarded entity rather than from a search box.
        new AsyncGetInterface<InterfaceResponse>(mContext,getInterfaceUrl(), listener, InterfaceResponse.class)
                .addRequestParams("PageIndex",pageIndex)
                .addRequestParams("SearchDateTime", TextUtils.valueOfNoNull(searchDateTime))
                .addRequestParams("PersonName",mApprovalEntity.getPersonName())
                .setIsShowDialog(true)
                .execute();
    }
    /**
     * Same response shape as the one in LeaveApprovalListActivity, declared separately as a
     * private nested type.
     */
    private static class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams> {
        static class ResponseParams{
            int TotalCount,PageIndex,PageSize;
            String SearchDateTime;
            List<LeaveApprovalEntity> LeaveAuditList;
        }
    }
}
