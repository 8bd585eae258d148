/*
 * Lists the routes of the current template, loading them from the server on creation and again
 * whenever a child screen started with request code 211 returns RESULT_OK. The right title button
 * opens RouteApplyActivity to create a route. Tapping a row opens one of two review screens,
 * chosen by the route's status. The template id mCycleID is taken from the GetRouteList response
 * and forwarded to those screens, so it is null until the first successful load. A network failure
 * shows a retry-or-close dialog.
 */
package net.fentalio.vsfa.v112v.routemanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.framework.widget.ImageButtonEx;
import net.fentalio.framework.widget.ListViewEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v112v.routemanage.adapter.RouteInfoAdapter;
import net.fentalio.vsfa.v112v.routemanage.entity.RouteInfoEntity;

public class RouteListActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared by reference with RouteInfoAdapter; it is cleared and refilled in place so the
     * adapter keeps seeing the same list.
     */
    private final List<RouteInfoEntity.Routes> mRouteInfoEntityList = new ArrayList<>();
    private RouteInfoAdapter mAdapter;
    private AlertDialog mNetErrorDialog;
    /**
     * Set only by a successful getRouteList response.
     */
    private String mCycleID; // 模板id

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 211 is used for both the create screen and the review screens, so a
        // RESULT_OK from either one reloads the list.
        if (resultCode == RESULT_OK && requestCode == 211) {
            getRouteList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // If pressed before the first load succeeds, the create screen receives a null
                // template id.
                Intent intent = new Intent(mContext, RouteApplyActivity.class);
                intent.putExtra(RouteApplyActivity.EXTRA_KEY_STR_CYCLE_ID, mCycleID);
                startActivityForResult(intent, 211);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_list);
        TextViewEx txvTitle = (TextViewEx) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.text_label_RouteManage);
        ImageButtonEx leftButton = (ImageButtonEx) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        ButtonEx rightButton = (ButtonEx) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        rightButton.setText(R.string.text_label_AddRoute);
        LinearLayout ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        ListViewEx listViewEx = (ListViewEx) findViewById(R.id.rout_list);
        listViewEx.setEmptyView(ll_empty);

        // The request starts before mAdapter is assigned below; its callback calls
        // mAdapter.refresh(), so it depends on the response arriving after the adapter is created.
        getRouteList();
        mAdapter = new RouteInfoAdapter(this, mRouteInfoEntityList);
        listViewEx.setAdapter(mAdapter);
        listViewEx.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RouteInfoEntity.Routes routes = mAdapter.getItem(position);

        String routeID = routes.getRouteID();
        String routeChangeID = routes.getRouteChangeID();
        String routeName = routes.getRouteName();

        Intent intent = new Intent();
        intent.putExtra(RouteApplyActivity.EXTRA_KEY_STR_CYCLE_ID, mCycleID);
        // Route id, change id and name go under plain string keys, which the review screens must
        // read with the same names.
        intent.putExtra("RouteID", routeID);
        intent.putExtra("RouteChangeID", routeChangeID);
        intent.putExtra("RouteIDName", routeName);

        // Only status "01" opens RouteReview4Status01Activity; any other status, null included,
        // opens RouteReview4Status0203Activity.
        if ("01".equals(routes.getStatus())) {
            intent.setClass(mContext, RouteReview4Status01Activity.class);
        }else {
            intent.setClass(mContext, RouteReview4Status0203Activity.class);
        }

        startActivityForResult(intent, 211);
    }

    private void getRouteList() {
        new AsyncGetInterface<AsyncResponseRouteInfo>(RouteListActivity.this, "Route.Route.GetRouteList",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseRouteInfo>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseRouteInfo response) {
                        if (null == response) {
                            showNetErrorDialog();
                        } else if (response.isResultHadError()) {
                            ToastEx.makeTextAndShowLong(response.Message);
                        } else {

                            List<RouteInfoEntity.Routes> routeInfoList = response.Data.getRoutes();
                            // An empty or missing route list leaves the rows already shown
                            // unchanged.
                            if (null != routeInfoList && !routeInfoList.isEmpty()) {
                                mRouteInfoEntityList.clear();
                                mRouteInfoEntityList.addAll(routeInfoList);
                                mAdapter.refresh();
                            }

                            // The template id is refreshed on every successful response, even when
                            // no routes come back.
                            mCycleID = response.Data.getCycleID();
                        }
                    }
                }, AsyncResponseRouteInfo.class).execute();
    }

    private void showNetErrorDialog() {
        // The dialog is built once and reused for later failures. It cannot be cancelled, so the
        // user must choose between retrying the request and closing the screen.
        if (mNetErrorDialog == null) {
            mNetErrorDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.label_Net_error_info_message)
                    .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getRouteList();
                        }
                    }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RouteListActivity.this.finish();
                        }
                    }).create();
        }
        mNetErrorDialog.show();
    }

    /**
     * Binds the generic response type to RouteInfoEntity so that a concrete class can be passed to
     * AsyncGetInterface for parsing.
     */
    private static class AsyncResponseRouteInfo extends AsyncBaseEntity<RouteInfoEntity> {
    }

}
