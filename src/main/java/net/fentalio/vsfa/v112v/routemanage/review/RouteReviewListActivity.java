/*
 * Lists route changes under review in four ViewPager pages picked by radio buttons, each page tied
 * to a status filter: "01", "02", "03", and an empty string for all. All four ListViews share one
 * RouteInfoAdapter over mRouteInfoEntityList. Selecting a page attaches that adapter to the page's
 * list and reloads the shared list from Route.Route.GetRouteAuditList. Tapping a route opens a
 * review screen chosen by its status, and a RESULT_OK return reloads the current page.
 * Pull-to-refresh reloads with the status held in type and is enabled only while the list rests at
 * its top.
 */
package net.fentalio.vsfa.v112v.routemanage.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.framework.widget.ImageButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v112v.routemanage.adapter.RouteInfoAdapter;
import net.fentalio.vsfa.v112v.routemanage.adapter.RouteViewPageAdapter;
import net.fentalio.vsfa.v112v.routemanage.entity.RouteInfoEntity;

public class RouteReviewListActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private ImageButtonEx btnLeft;
    private TextViewEx txvTitle;
    private ButtonEx btnRight;
    private RadioButton rbtnUnReview;
    private RadioButton rbtnReviewed;
    private RadioButton rbtnCancleReview;
    private RadioButton rbtnAll;
    private ViewPager reviewViewPager;
    /**
     * One backing list for every page. Each load clears and refills it, so it only holds the data
     * of the page loaded last.
     */
    private List<RouteInfoEntity.Routes> mRouteInfoEntityList = new ArrayList<>();
    private RouteInfoAdapter mAdapter;
    private AlertDialog mNetErrorDialog;
    /**
     * Page views in pager order. Indexes 0 to 3 match the status codes "01", "02", "03" and the
     * empty all filter.
     */
    private LinkedList<View> mViewList = new LinkedList<>();
    private ListView lvUnReview, lvReview, lvCancle, lvAll;
    private LinearLayout llAllData;
    private TextViewEx txvAllData;
    private SwipeRefreshLayout swipeRefreshLayout;//手动刷新
    /**
     * Status code of the page last selected, reused by pull-to-refresh. onPageSelected and
     * onActivityResult keep it in step with the pager.
     */
    private String type = "01";
    /**
     * True when the last scroll callback saw the first item at the top. It is read when scrolling
     * stops to decide whether pull-to-refresh is allowed.
     */
    private boolean isFirstShow = true;

    /**
     * Concrete response type so AsyncGetInterface can parse Data as a RouteInfoEntity.
     */
    private class AsyncResponseRouteInfo extends AsyncBaseEntity<RouteInfoEntity> {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 211 is the request code onItemClick uses to open a review screen. Only a review that
        // ended with RESULT_OK triggers a reload.
        if (requestCode == 211 && resultCode == Activity.RESULT_OK) {
            // The local type is the page index and shadows the field, hence this.type below. Each
            // page maps back to its status code, e.g. page 2 reloads with "03" and stores it, so a
            // later pull-to-refresh uses the same filter.
            int type = reviewViewPager.getCurrentItem();
            switch (type) {
                case 0:
                    getRouteList("01");
                    this.type = "01";
                    break;
                case 1:
                    getRouteList("02");
                    this.type = "02";
                    break;
                case 2:
                    getRouteList("03");
                    this.type = "03";
                    break;
                case 3:
                    getRouteList("");
                    this.type = "";
                    break;
            }
        }
    }

    /**
     * Requests routes whose Status matches type, with an empty type used by the all page, and
     * replaces the shared list with the result.
     */
    private void getRouteList(String type) {
        JsonObject json = new JsonObject();
        json.addProperty("Status", type);

        new AsyncGetInterface<AsyncResponseRouteInfo>(RouteReviewListActivity.this,
                "Route.Route.GetRouteAuditList", json, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseRouteInfo>() {

            public void onAsyncGetInterfaceCompleted(AsyncResponseRouteInfo response) {
                // Stops the refresh spinner on every outcome, failures included, before any early
                // return.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // null gets a retry dialog. A server error only shows its message and leaves the
                // old list on screen.
                if (response == null) {
                    showNetErrorDialog();
                    return;
                } else if (response.isResultHadError()) {
                    ToastEx.makeTextAndShowLong(response.Message);
                    return;
                }

                List<RouteInfoEntity.Routes> routesList = response.Data.getRoutesAuditList();
                // The list is cleared even when the server returns null or no routes, so the page
                // then shows its empty view.
                mRouteInfoEntityList.clear();
                if (routesList != null && !routesList.isEmpty()) {
                    mRouteInfoEntityList.addAll(routesList);
                }
                mAdapter.refresh();
                int size = mRouteInfoEntityList.size();
                // The footer shows the count, e.g. 3 routes show 3, and is hidden when the count
                // is 0.
                txvAllData.setText("共" + size + "条数据");
                if (size > 0) {
                    llAllData.setVisibility(View.VISIBLE);
                } else {
                    llAllData.setVisibility(View.GONE);
                }
            }
        }, AsyncResponseRouteInfo.class).execute();
    }

    @Override
    public void onClick(View view) {
        // The radio buttons only move the pager. onPageSelected then sets the checks and loads
        // data. ViewPager does not report the page it is already on, so tapping the current tab
        // does not reload.
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.rbtnUnReview:
                reviewViewPager.setCurrentItem(0);
                break;
            case R.id.rbtnReviewed:
                reviewViewPager.setCurrentItem(1);
                break;
            case R.id.rbtnCancleReview:
                reviewViewPager.setCurrentItem(2);
                break;
            case R.id.rbtnAll:
                reviewViewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_review_list);

        llAllData = findViewById(R.id.llAllData);
        txvAllData = findViewById(R.id.txvAllData);
        // Hidden until a load returns at least one route.
        llAllData.setVisibility(View.GONE);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        txvTitle = (TextViewEx) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.text_label_lxsh);
        btnLeft = (ImageButtonEx) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnRight = (ButtonEx) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.GONE);

        rbtnUnReview = (RadioButton) findViewById(R.id.rbtnUnReview);
        rbtnReviewed = (RadioButton) findViewById(R.id.rbtnReviewed);
        rbtnCancleReview = (RadioButton) findViewById(R.id.rbtnCancleReview);
        rbtnAll = (RadioButton) findViewById(R.id.rbtnAll);
        rbtnUnReview.setOnClickListener(this);
        rbtnReviewed.setOnClickListener(this);
        rbtnCancleReview.setOnClickListener(this);
        rbtnAll.setOnClickListener(this);
        reviewViewPager = (ViewPager) findViewById(R.id.reviewViewPager);
        rbtnUnReview.setChecked(true);
        // No page-selected event arrives for the starting page 0, so its data is requested here
        // directly.
        getRouteList("01");

        // Every page inflates the same layout, so each page has its own ListView and empty view
        // under the same IDs. Each list reports scrolls to this activity for the pull-to-refresh
        // gate.
        View unReviewView = getLayoutInflater().inflate(R.layout.delivery_task_verify_viewpage_item, null);
        lvUnReview = unReviewView.findViewById(R.id.commodity_order_list);
        lvUnReview.setEmptyView(unReviewView.findViewById(R.id.ll_vehicle_empty));
        lvUnReview.setOnScrollListener(this);
        mViewList.add(unReviewView);

        View reviewView = getLayoutInflater().inflate(R.layout.delivery_task_verify_viewpage_item, null);
        lvReview = reviewView.findViewById(R.id.commodity_order_list);
        lvReview.setEmptyView(reviewView.findViewById(R.id.ll_vehicle_empty));
        lvReview.setOnScrollListener(this);
        mViewList.add(reviewView);

        View cancleView = getLayoutInflater().inflate(R.layout.delivery_task_verify_viewpage_item, null);
        lvCancle = cancleView.findViewById(R.id.commodity_order_list);
        lvCancle.setEmptyView(cancleView.findViewById(R.id.ll_vehicle_empty));
        lvCancle.setOnScrollListener(this);
        mViewList.add(cancleView);

        View allView = getLayoutInflater().inflate(R.layout.delivery_task_verify_viewpage_item, null);
        lvAll = allView.findViewById(R.id.commodity_order_list);
        lvAll.setEmptyView(allView.findViewById(R.id.ll_vehicle_empty));
        lvAll.setOnScrollListener(this);
        mViewList.add(allView);

        RouteViewPageAdapter adapter = new RouteViewPageAdapter(mViewList);
        reviewViewPager.setAdapter(adapter);
        reviewViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checks only the selected page's button, points the shared adapter and item
                // clicks at that page's list, then reloads with the page's status, e.g. position 1
                // loads "02".
                switch (position) {
                    case 0:
                        rbtnUnReview.setChecked(true);
                        rbtnReviewed.setChecked(false);
                        rbtnCancleReview.setChecked(false);
                        rbtnAll.setChecked(false);
                        lvUnReview.setAdapter(mAdapter);
                        lvUnReview.setOnItemClickListener(RouteReviewListActivity.this);
                        getRouteList("01");
                        type = "01";
                        break;
                    case 1:
                        rbtnUnReview.setChecked(false);
                        rbtnReviewed.setChecked(true);
                        rbtnCancleReview.setChecked(false);
                        rbtnAll.setChecked(false);
                        lvReview.setAdapter(mAdapter);
                        lvReview.setOnItemClickListener(RouteReviewListActivity.this);
                        getRouteList("02");
                        type = "02";
                        break;
                    case 2:
                        rbtnUnReview.setChecked(false);
                        rbtnReviewed.setChecked(false);
                        rbtnCancleReview.setChecked(true);
                        rbtnAll.setChecked(false);
                        lvCancle.setAdapter(mAdapter);
                        lvCancle.setOnItemClickListener(RouteReviewListActivity.this);
                        getRouteList("03");
                        type = "03";
                        break;
                    case 3:
                        rbtnUnReview.setChecked(false);
                        rbtnReviewed.setChecked(false);
                        rbtnCancleReview.setChecked(false);
                        rbtnAll.setChecked(true);
                        lvAll.setAdapter(mAdapter);
                        lvAll.setOnItemClickListener(RouteReviewListActivity.this);
                        getRouteList("");
                        type = "";
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Attached to page 0 here because no page-selected event is delivered for the starting
        // page.
        mAdapter = new RouteInfoAdapter(this, mRouteInfoEntityList);
        mAdapter.setShowPerson(true);
        lvUnReview.setAdapter(mAdapter);
        lvUnReview.setOnItemClickListener(this);
        // Reloads with the status of the page last selected.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRouteList(type);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the shared adapter, which holds the routes of the page loaded last.
        RouteInfoEntity.Routes routes = mAdapter.getItem(position);
        String routeId = routes.getRouteID();
        String routeChangeID = routes.getRouteChangeID();
        String routeIdName = routes.getRouteName();

        Intent intent = new Intent();
        intent.putExtra("RouteID", routeId);
        intent.putExtra("RouteChangeID", routeChangeID);
        intent.putExtra("RouteIDName", routeIdName);

        // Routes with status "01" open the screen that can submit a review. Every other status
        // opens RouteReview4Status0203ForAdultActivity.
        if ("01".equals(routes.getStatus())) {
            intent.setClass(mContext, RouteReview4Status01ForAdultActivity.class);
        } else {
            intent.setClass(mContext, RouteReview4Status0203ForAdultActivity.class);
        }

        // onActivityResult checks the same request code to refresh after a review.
        startActivityForResult(intent, 211);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a first visible position of 0 counts as being at the top.
        if (firstVisibleItem == 0) {
            isFirstShow = true;
        } else {
            isFirstShow = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Decides only when scrolling stops. Refresh is enabled if the list rests on its first
        // item, so a downward drag inside a scrolled list scrolls it instead of refreshing.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (isFirstShow) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);

            }
        }
    }

    private void showNetErrorDialog() {
        // Built once and reused. It cannot be cancelled by back or outside touch, so the user must
        // retry or leave.
        if (mNetErrorDialog == null) {
            mNetErrorDialog = new AlertDialog.Builder(RouteReviewListActivity.this)
                    .setCancelable(false)
                    .setMessage(R.string.label_Net_error_info_message)
                    .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retries with the current page's status, using the same page-to-code
                            // mapping as the rest of the activity.
                            switch (reviewViewPager.getCurrentItem()) {
                                case 0:
                                    getRouteList("01");
                                    break;
                                case 1:
                                    getRouteList("02");
                                    break;
                                case 2:
                                    getRouteList("03");
                                    break;
                                case 3:
                                    getRouteList("");
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the whole screen.
                            RouteReviewListActivity.this.finish();
                        }
                    }).create();
        }
        mNetErrorDialog.show();
    }
}
