/*
 * Lists leave requests for review under four tabs (all, pending, audited, rejected), with
 * pull-to-refresh and paged loading. The All tab keeps its own list, page index, search time and
 * total. The other three tabs share one list and one set of paging fields and reload from page 1
 * on every switch. Every load goes through loadData, whose response handler writes into the list
 * selected by isAll and refreshes the adapter. Tapping a row opens LeaveApprovalActivity for a
 * result, and a successful decision there clears both lists and reloads the active tab.
 */
package net.fentalio.vsfa.v101v.attendance.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.listener.OnNoRepeatClickListener;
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
 * 请假审核列表
 */
public class LeaveApprovalListActivity extends VSfaBaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {


    /**
     * Holds rows for whichever of the pending, audited or rejected tabs is active; those tabs
     * share it and clear it on switch, while mAllApprovalList stays cached across tab changes.
     */
    protected List<LeaveApprovalEntity> mPendingApprovalList = new ArrayList<>();//待审核
    protected List<LeaveApprovalEntity> mAllApprovalList = new ArrayList<>();//全部审核
    /**
     * Per-list paging state: the page index and SearchDateTime from the last successful response,
     * reused by loadMoreData to ask for the next page.
     */
    private String mAllLoadTime,mPendingLoadTime;
    private int mAllPage = 1,mPendingPage;
    /**
     * Total reported for the All list, kept so switching back to that tab can restore the count
     * text and the load-more state without a request.
     */
    private int mAllTotalCount;

    private LeaveApprovalListAdapter mApprovalListAdapter;

    private RefreshListViewEx lvApprocal;
    /**
     * Status code sent with each request: "0" pending, "1" audited, "2" rejected, empty for All.
     */
    private String ApprovalStatus="0";
    private LinearLayout llAllData;
    private TextViewEx txvAllData;
    /**
     * True while the All tab is active; it selects which list and paging fields loadMoreData and
     * the response handler use.
     */
    private boolean isAll;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_approval_list_activity);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txvTitle)).setText(getTitleStringRes());

        ((RadioGroup) findViewById(R.id.rgApprocal)).setOnCheckedChangeListener(this);
        findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
        findViewById(R.id.btnSearch).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                refreshData();
            }
        });
        // The adapter starts on the pending list, matching the initial ApprovalStatus "0"; tab
        // changes swap its backing list with setOriginalItems.
        mApprovalListAdapter = new LeaveApprovalListAdapter(this, mPendingApprovalList);
        txvAllData  = (TextViewEx)findViewById(R.id.txvAllData);
        llAllData = (LinearLayout)findViewById(R.id.llAllData);
        lvApprocal = (RefreshListViewEx) findViewById(R.id.lvApprocal);
        lvApprocal.setEmptyView(findViewById(R.id.ll_emptyData));
        lvApprocal.setAdapter(mApprovalListAdapter);
        lvApprocal.setOnItemClickListener(this);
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

    public void jumpToApprovalDetail(LeaveApprovalEntity entity){
        Intent intent = new Intent(this,LeaveApprovalActivity.class);
        intent.putExtra(LeaveApprovalActivity.INTENT_APPROVAL_KEY,entity);
        startActivityForResult(intent,0);
    }
    public int getTitleStringRes() {
        return R.string.title_leave_approval;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the ListView position to an adapter index, subtracting one for a leading row
        // while the position is within the item count; e.g. with 5 items, position 1 maps to item
        // 0 and position 5 to item 4.
        int clickIndex = position <= mApprovalListAdapter.getOriginaItems().size() ? position - 1 :  position;
        jumpToApprovalDetail(mApprovalListAdapter.getItem(clickIndex));
    }
    public void refreshData(){
         if(isAll){
            // For All the status is forced empty, then the list reloads from page 1 with no search
            // time.
            ApprovalStatus="";
        }
        loadData(1,ApprovalStatus,null);
     }

    public void loadMoreData() {
         int pageIndex;
        String loadTime;
        // Continues the active list at one past its last loaded page, with the SearchDateTime the
        // server returned for it.
        if(isAll){
             pageIndex = mAllPage + 1;
             loadTime =  mAllLoadTime;
        } else {
             pageIndex = mPendingPage + 1;
             loadTime  = mPendingLoadTime;
        }
        loadData(pageIndex,ApprovalStatus,loadTime);
    }
    public String getInterfaceUrl(){
        return "AttendanceManage.LeaveAuditList.LeaveAuditList";
    }
    /**
     * The ApprovalStatus parameter shadows the field of the same name; the request uses the
     * parameter.
     */
    public void loadData(int pageIndex,String ApprovalStatus,String searchDateTime){
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener listener = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>(){
            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceResponse response) throws Exception {
                   // Both spinners stop and load-more is re-enabled before the null check, so a
                   // failed request still ends the refresh state; a later check turns load-more
                   // off again once the list is complete.
                   lvApprocal.stopRefresh();
                   lvApprocal.stopLoadMore();
                   lvApprocal.setPullLoadEnable(true);
                if(response==null) { ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message); return; }
                if(!response.isResultHadError()) {
                   int totalCount = response.Data.TotalCount;
                   int pageIndex  = response.Data.PageIndex;
                   String searchDateTime= response.Data.SearchDateTime;
                   List<LeaveApprovalEntity> dataList=response.Data.LeaveAuditList;
                   lvApprocal.setRefreshTime(VSfaInnerClock.getCurrentDateTime("yyyy年MM月dd日 HH:mm:ss"));
                   // isAll is read when the response arrives, so the rows go to whichever list
                   // that flag selects at that moment.
                   if (isAll){
                        mAllPage = pageIndex;
                        mAllLoadTime = searchDateTime;
                        mAllTotalCount = totalCount;
                        // Page 1 replaces the list and later pages append; load-more stops once
                        // the list holds at least the total, e.g. a total of 25 with pages of 10
                        // ends after page 3 brings the last 5.
                        if (1 == mAllPage) {mAllApprovalList.clear();}
                        mAllApprovalList.addAll(dataList);
                        if (mAllApprovalList.size() >= totalCount) {
                              lvApprocal.stopLoadMoreAndNoMore();
                              lvApprocal.setPullLoadEnable(false);
                        }
                        // Both branches write the same count text; only the visibility of the
                        // totals bar depends on whether any rows arrived.
                        if(mAllApprovalList.isEmpty()){
                            llAllData.setVisibility(View.GONE);
                            txvAllData.setText("共" + totalCount + "条数据");
                        }else{
                            llAllData.setVisibility(View.VISIBLE);
                            txvAllData.setText("共" + totalCount + "条数据");
                        }
                   }else{//待审核/已审核/不通过
                        mPendingPage = pageIndex;
                        mPendingLoadTime = searchDateTime;
                        if (1 == mPendingPage) {mPendingApprovalList.clear();}
                        mPendingApprovalList.addAll(dataList);
                        if (mPendingApprovalList.size() >= totalCount) {
                               lvApprocal.stopLoadMoreAndNoMore();
                               lvApprocal.setPullLoadEnable(false);
                         }
                        if(mPendingApprovalList.isEmpty()){
                            llAllData.setVisibility(View.GONE);
                            txvAllData.setText("共" + totalCount + "条数据");
                        }else{
                            llAllData.setVisibility(View.VISIBLE);
                            txvAllData.setText("共" + totalCount + "条数据");
                        }
                   }
                   // Redraws from the adapter's current backing list after either branch.
                   mApprovalListAdapter.refresh();
                }else{ ToastEx.makeTextAndShowShort(response.Message);}
          }
      };
      // PersonName is read from the search box on every call, so refreshes and further pages use
      // whatever text it holds at that moment.
      new AsyncGetInterface<InterfaceResponse>(mContext,getInterfaceUrl(), listener, InterfaceResponse.class)
              .addRequestParams("ApprovalStatus",ApprovalStatus)
              .addRequestParams("PageIndex",pageIndex)
              .addRequestParams("SearchDateTime", TextUtils.valueOfNoNull(searchDateTime))
              .addRequestParams("PersonName",getTextView(R.id.edtSearch).getText().toString())
              .setIsShowDialog(true)
              .execute();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful decision in LeaveApprovalActivity clears both lists, since either may now
        // hold stale statuses, and reloads the active tab from page 1.
        if (resultCode != Activity.RESULT_OK) return;
        mPendingApprovalList.clear();
        mAllApprovalList.clear();
        refreshData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbtnAll://全部
                ApprovalStatus="";
                // RadioGroup reports only changes, so arriving from another tab, where isAll is
                // false, flips it to true.
                isAll=!isAll;
                mApprovalListAdapter.setOriginalItems(mAllApprovalList);
                mApprovalListAdapter.refresh();
                // The cached All list is shown as it is; only an empty cache triggers a load. The
                // checks below run before that asynchronous load returns, so an empty cache hides
                // the totals bar until the response handler sets it.
                if(mAllApprovalList.isEmpty()) refreshData();
                if(mAllApprovalList.isEmpty()){
                    llAllData.setVisibility(View.GONE);
                }else {
                    llAllData.setVisibility(View.VISIBLE);
                    txvAllData.setText("共" + mAllTotalCount + "条数据");
                    // Load-more is enabled only while fewer rows are cached than the stored total.
                    lvApprocal.setPullLoadEnable(mAllApprovalList.size() < mAllTotalCount);
                }
                break;
            case R.id.rbtnToAudit://待审核
                isAll=false;
                ApprovalStatus="0";
                // The non-All tabs share mPendingApprovalList, so each one clears it and reloads
                // page 1 with its own status code.
                mPendingApprovalList.clear();
                mApprovalListAdapter.setOriginalItems(mPendingApprovalList);
                refreshData();
                break;
            case R.id.rbtnAudited://已审核
                isAll=false;
                ApprovalStatus="1";
                mApprovalListAdapter.setOriginalItems(mPendingApprovalList);
                mPendingApprovalList.clear();
                refreshData();
                break;
            case R.id.rbtnNotAudit://不通过
                isAll=false;
                ApprovalStatus="2";
                mApprovalListAdapter.setOriginalItems(mPendingApprovalList);
                mPendingApprovalList.clear();
                refreshData();
                break;
            default:
                break;
        }
    }

    /**
     * Shape of the list response read in loadData: total and paging values plus the rows of one
     * page.
     */
    private static class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams> {
        static class ResponseParams{
            int TotalCount,PageIndex,PageSize;
            String SearchDateTime;
            List<LeaveApprovalEntity> LeaveAuditList;
        }
    }
}
