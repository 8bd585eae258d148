/*
 * Lists customer-closure requests with pull-to-refresh and paging, and switches between filters
 * with a radio group: CheckType "0", "1", "2", or "" for all. Two backing lists hold the rows. The
 * three filtered tabs share mPendingApprovalList, while the all tab keeps mAllApprovalList
 * together with its own page, search time and total. Every request goes through loadData, and its
 * callback uses isAll to decide which list and counters a response updates. Tapping a row opens
 * CloseApprovalActivity for a result, and a RESULT_OK return clears both lists and reloads the
 * current mode.
 */
package net.fentalio.vsfa.v102v.customer.approval.close;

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

import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.RefreshListViewEx;
import net.fentalio.vsfa.v003v.component.TextViewEx;

public class CloseApprovalListActivity extends VSfaBaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Shared by the "0", "1" and "2" tabs. Switching among them clears it, so it only ever holds
     * rows of the current filter.
     */
    protected List<CustomerCloseApprovalEntity> mPendingApprovalList = new ArrayList<>();
    /**
     * Kept when the user leaves the all tab, so returning shows the cached rows without a new
     * request unless the list is empty.
     */
    protected List<CustomerCloseApprovalEntity> mAllApprovalList = new ArrayList<>();
    private CloseApprovalListAdapter mCloseApprovalListAdapter;
    private RefreshListViewEx lvApprocal;

    /**
     * Last page index the server returned for each mode; loadMoreData requests this value plus
     * one.
     */
    private int         mPendingPage = 1;
    private int         mAllPage = 1;
    /**
     * SearchDateTime from the latest response in each mode. It is sent back with next-page
     * requests, while a refresh sends null instead.
     */
    private String      mPendingLoadTime;
    private String      mAllLoadTime;
    /**
     * Saved so that switching back to the all tab can restore the count text and the load-more
     * state without a request.
     */
    private int         mAllTotalCount;
    /**
     * Starts as "0", so the load triggered from onCreate fetches the first filter.
     */
    private String      CheckType = "0";
    private boolean     isAll;

    private LinearLayout llAllData;
    private TextViewEx txvAllData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_approval_list_activity);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseApprovalListActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        TextView txvTitle = findViewById(R.id.txvTitle);
        txvTitle.setText(getTitleStringRes());
        RadioGroup rgApprocal = (RadioGroup)findViewById(R.id.rgApprocal);
        rgApprocal.setOnCheckedChangeListener(this);
        txvAllData = (TextViewEx)findViewById(R.id.txvAllData);
        llAllData = (LinearLayout)findViewById(R.id.llAllData);
        // The adapter starts on the pending list; onCheckedChanged rebinds it whenever the tab
        // changes.
        mCloseApprovalListAdapter = new CloseApprovalListAdapter(CloseApprovalListActivity.this,mPendingApprovalList);
        lvApprocal = (RefreshListViewEx)findViewById(R.id.lvApprocal);
        lvApprocal.setEmptyView(findViewById(R.id.ll_emptyData));
        lvApprocal.setAdapter(mCloseApprovalListAdapter);
        lvApprocal.setOnItemClickListener(this);
        // Pulling down reloads page 1 through refreshData, and pulling up fetches the next page
        // through loadMoreData.
        lvApprocal.setXListViewListener(new RefreshListViewEx.IXListViewListener() {
            @Override
            public void onRefresh() {
                CloseApprovalListActivity.this.refreshData();
            }

            @Override
            public void onLoadMore() {
                CloseApprovalListActivity.this.loadMoreData();
            }
        });
        lvApprocal.setPullLoadEnable(true);
        lvApprocal.setPullRefreshEnable(true);
        refreshData();
    }

    /**
     * Request code 0 is not checked in onActivityResult, which only looks at resultCode.
     */
    public void jumpToApprovalDetail(CustomerCloseApprovalEntity detail)
    {
        Intent intent = new Intent(CloseApprovalListActivity.this, CloseApprovalActivity.class);
        intent.putExtra(CloseApprovalActivity.INTENT_APPROVAL_CUSTOMER_KEY, detail);
        startActivityForResult(intent,0);
    }

    public int getTitleStringRes()
    {
        return R.string.title_customer_close_approval;
    }

    public String getInterfaceUrl()
    {
        return "BaseData.Customer.GetCloseCustomerList";
    }

    /**
     * pageIndex 1 with a null SearchDateTime starts a fresh listing. Higher pages pass the time
     * stored from an earlier response.
     */
    public void loadData(int pageIndex,String checkType,String SearchDateTime)
    {
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener listener = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>()
        {

            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceResponse result) throws Exception {
                // The spinners are stopped and load-more is re-enabled before the result is
                // checked, so a failed or erroring call never leaves the list stuck. The success
                // path below may disable load-more again.
                lvApprocal.stopRefresh();
                lvApprocal.stopLoadMore();
                lvApprocal.setPullLoadEnable(true);
                if (result == null)
                {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    return;
                }
                if(!result.isResultHadError())
                {
                    int TotalCount = result.Data.TotalCount;
                    int PageIndex = result.Data.PageIndex;
                    String SearchDateTime = result.Data.SearchDateTime;
                    List<CustomerCloseApprovalEntity> Customers = result.Data.Customers;
                    lvApprocal.setRefreshTime(VSfaInnerClock.getCurrentDateTime("yyyy年MM月dd日 HH:mm:ss"));
                    // isAll is read when the response arrives, so the rows are stored under
                    // whichever mode is active at that moment.
                    if(isAll)
                    {
                        mAllPage = PageIndex;
                        mAllLoadTime = SearchDateTime;
                        mAllTotalCount = TotalCount;
                        // Page 1 replaces the cached rows; any later page appends to them.
                        if(PageIndex == 1)
                        {
                            mAllApprovalList.clear();
                        }
                        mAllApprovalList.addAll(Customers);
                        // For example, with TotalCount 25 and 10 rows per page, after page 2 the
                        // list holds 20 and load-more stays on. After page 3 it holds 25, 25 >= 25
                        // is true, and load-more is turned off. An empty reply with TotalCount 0
                        // also turns it off, since 0 >= 0.
                        if(mAllApprovalList.size()>= TotalCount)
                        {
                            lvApprocal.stopLoadMoreAndNoMore();
                            lvApprocal.setPullLoadEnable(false);
                        }
                        // The count text is updated either way, but its bar is only visible when
                        // the list has rows.
                        if (mAllApprovalList.isEmpty())
                        {
                            llAllData.setVisibility(View.GONE);
                            txvAllData.setText("共" + TotalCount + "条数据");
                        }else
                        {
                            llAllData.setVisibility(View.VISIBLE);
                            txvAllData.setText("共" + TotalCount + "条数据");
                        }
                    }else
                    {
                        mPendingPage = PageIndex;
                        mPendingLoadTime = SearchDateTime;
                        if(PageIndex == 1)
                        {
                            mPendingApprovalList.clear();
                        }
                        mPendingApprovalList.addAll(Customers);
                        if(mPendingApprovalList.size()>= TotalCount)
                        {
                            lvApprocal.stopLoadMoreAndNoMore();
                            lvApprocal.setPullLoadEnable(false);
                        }
                        if (mPendingApprovalList.isEmpty())
                        {
                            llAllData.setVisibility(View.GONE);
                            txvAllData.setText("共" + TotalCount + "条数据");
                        }else
                        {
                            llAllData.setVisibility(View.VISIBLE);
                            txvAllData.setText("共" + TotalCount + "条数据");
                        }
                    }
                    mCloseApprovalListAdapter.refresh();
                }else
                {
                    // A server-side error only shows the message; the cached lists and counters
                    // stay as they were.
                    ToastEx.makeTextAndShowShort(result.Message);
                }
            }
        };

        // The page index and search time are sent as given, while CheckType comes from the caller.
        new AsyncGetInterface<InterfaceResponse>(
                mContext,
                getInterfaceUrl(),
                listener,
                InterfaceResponse.class).addRequestParams("CheckType", checkType)
                .addRequestParams("PageIndex", pageIndex)
                .addRequestParams("SearchDateTime",SearchDateTime)
                .setIsShowDialog(true).execute();
    }

    /**
     * Each mode pages independently. For example, with pending at page 2 this requests page 3
     * using mPendingLoadTime, while the all tab uses mAllPage and mAllLoadTime instead.
     */
    public void loadMoreData()
    {
        int pageIncrement = mPendingPage + 1;
        String loadTime = mPendingLoadTime;
        if(isAll)
        {
            pageIncrement = mAllPage + 1;
            loadTime = mAllLoadTime;
        }
        loadData(pageIncrement,CheckType,loadTime);
    }

    /**
     * In all mode CheckType is forced to "", so the unfiltered list is requested even if another
     * value was left in the field.
     */
    public void refreshData()
    {
        if(isAll)
        {
            CheckType = "";
        }
        loadData(1,CheckType,null);
    }

    /**
     * A decision can move a request between filters, so both caches are dropped, not just the
     * visible one. Only the current mode reloads now. The all list refills the next time its tab
     * is chosen, because that step reloads when the list is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        mPendingApprovalList.clear();
        mAllApprovalList.clear();
        refreshData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId)
        {
            // All three filter tabs bind the same list object, so clearing it before or after
            // rebinding has the same effect.
            case R.id.rbtnToAudit:
                CheckType = "0";
                isAll = false;
                mPendingApprovalList.clear();
                mCloseApprovalListAdapter.setOriginalItems(mPendingApprovalList);
                refreshData();
                break;
            case R.id.rbtnAudited:
                CheckType = "1";
                isAll = false;
                mCloseApprovalListAdapter.setOriginalItems(mPendingApprovalList);
                mPendingApprovalList.clear();
                refreshData();
                break;
            case R.id.rbtnNotAudit:
                CheckType = "2";
                isAll = false;
                mCloseApprovalListAdapter.setOriginalItems(mPendingApprovalList);
                mPendingApprovalList.clear();
                refreshData();
                break;
            case R.id.rbtnAll:
                CheckType = "";
                // The other tabs always set isAll to false, so arriving here from any of them
                // turns it on.
                isAll = !isAll;
                mCloseApprovalListAdapter.setOriginalItems(mAllApprovalList);
                mCloseApprovalListAdapter.refresh();
                // Cached rows are shown at once, and a request is sent only when nothing is
                // cached.
                if(mAllApprovalList.isEmpty()){
                    refreshData();
                }
                // This check runs right after the request starts, before any response. An empty
                // list therefore hides the count bar until the callback fills it.
                if (mAllApprovalList.isEmpty())
                {
                    llAllData.setVisibility(View.GONE);
                }else
                {
                    llAllData.setVisibility(View.VISIBLE);
                    txvAllData.setText("共" + mAllTotalCount + "条数据");
                    // For example, with 20 of 25 rows cached, load-more is enabled; with 25 of 25
                    // it is disabled.
                    lvApprocal.setPullLoadEnable(mAllApprovalList.size() < mAllTotalCount);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int newPosition;
        // Positions up to the item count are shifted down by one before indexing the adapter. For
        // example, with 5 items, position 1 maps to index 0 and position 5 maps to index 4. A
        // position above 5 is used unchanged.
        if(position <= mCloseApprovalListAdapter.getOriginaItems().size())
        {
            newPosition = position -1;
        }else
        {
            newPosition =position;
        }
        CustomerCloseApprovalEntity detail = mCloseApprovalListAdapter.getItem(newPosition);
            jumpToApprovalDetail(detail);
    }

    /**
     * AsyncGetInterface deserializes the server reply into this class. Data carries the page
     * index, total, search time and rows that the loadData callback stores.
     */
    private static class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams>
    {
        static  class ResponseParams
        {
            int PageIndex;
            int PageSize;
            int TotalCount;
            String SearchDateTime;
            List<CustomerCloseApprovalEntity> Customers;
        }
    }
}
