/*
 * Creates a new route from a route template. The template id comes from the launching Intent, the
 * route's preselected and selectable customers come from the server, and the user can add more
 * through RouteAllCustomerActivity before the name and customer ids are submitted. The customer
 * lists reach the picker through RouteCustomerState rather than Intent extras, which is why
 * initData clears that state first. The route name is checked against a tenant-configured regex
 * from CM01_LesseeCM, once on creation to report bad configuration and again on save. A successful
 * save returns RESULT_OK and finishes, which makes RouteListActivity reload its list.
 */
package net.fentalio.vsfa.v112v.routemanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v112v.routemanage.entity.RouteCustomerEntity;

/**
 * 路线申请,即:新增路线
 */

public class RouteApplyActivity extends BaseRouteDetailActivity {

    /**
     * Intent extra key for the template id; RouteListActivity sets it both when creating a route
     * and when opening an existing one.
     */
    public static final String EXTRA_KEY_STR_CYCLE_ID = "CycleID";

    /**
     * 路线模板Id
     */
    private String mCycleID;

    /**
     * All customers the server offers for this template, filled by requestCustomerListOnline and
     * handed to the picker through RouteCustomerState.
     */
    private final List<RouteCustomerEntity.RouteCustomers> mCustomerListTotal = new ArrayList<>();

    @Override
    protected void initData() {
        super.initData();

        //重置本地采集流程持续化的信息
        new RouteCustomerState().clear();

        // If the extra is absent, mCycleID stays null, and Gson's addProperty then sends CycleID
        // as JSON null in both requests.
        Intent mIntent = this.getIntent();
        if (null != mIntent) {
            mCycleID = mIntent.getStringExtra(EXTRA_KEY_STR_CYCLE_ID);
        }
    }

    @Override
    protected void initView_RouteNameAndActionBar() {
        super.initView_RouteNameAndActionBar();
        // The hint is set only when the tenant tip has visible text; otherwise the layout's own
        // hint stays.
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(CM01_LesseeCM.getRouteNameRuleTip())) {
            edtRouteName.setHint(CM01_LesseeCM.getRouteNameRuleTip());
        }

        // RouteAllCustomerActivity is started without extras, so the lists it needs are stored in
        // RouteCustomerState just before launch.
        findViewById(R.id.btnAddCustomer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把持续化的信息保存起来，方便两个Activity之间传递参数
                RouteCustomerState routeCustomerState = new RouteCustomerState();
                routeCustomerState.setCustomerListTotal(mCustomerListTotal);
                routeCustomerState.setCustomerListUsed(mCustomerListUsed);

                Intent mIntent = new Intent(mContext,
                        RouteAllCustomerActivity.class);

                // Request code 201 must match the case in onActivityResult, or the picked
                // customers are ignored.
                startActivityForResult(mIntent, 201);
            }
        });
    }

    @Override
    protected CharSequence initView_TitleBar_getTitle() {
        return getString(R.string.label_text_RouteApply);
    }

    @Override
    protected void initView_TitleBar_initButtonRight(Button btn) {
        btn.setText(R.string.label_commit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 201:
                if (RESULT_OK == resultCode && null != data) {
                    // Picked customers are appended after the existing ones; a missing or empty
                    // "selectCustomer" list leaves the screen unchanged.
                    ArrayList<RouteCustomerEntity.RouteCustomers> customerTempList = data.getParcelableArrayListExtra("selectCustomer");
                    if (null != customerTempList && !customerTempList.isEmpty()) {
                        mCustomerListUsed.addAll(customerTempList);
                        mAdapter.notifyDataSetChanged();
                        mWebLayout.reload();
                        // The count label is set from the list size after appending, e.g. 3
                        // preselected plus 2 picked shows "5".
                        txvCustomerUsedCount.setText(TextUtils.valueOfNoNull(mCustomerListUsed.size()));
                    }
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The screen closes only on "yes"; the "no" button has no listener, so it just dismisses
        // the dialog and keeps any unsaved selection.
        new AlertDialog.Builder(this).setTitle(R.string.label_warning_infomation).setMessage(R.string.info_route_exit_infomation)
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RouteApplyActivity.this.finish();
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs once per creation, so a bad tenant configuration is reported as soon as the screen
        // opens, before the user types a name.
        onCreate_CheckIsValidRouteRuleConfig();
    }

    /**
     * With no regex configured, nothing is checked. With a regex but a blank tip, an error box is
     * shown and the regex is not compiled. Otherwise the regex is compiled only to detect a syntax
     * error.
     */
    private void onCreate_CheckIsValidRouteRuleConfig() {
        String routeNameRule = CM01_LesseeCM.getRouteNameRuleRegex();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(routeNameRule)) return;

        String routeNameRuleTip = CM01_LesseeCM.getRouteNameRuleTip();

        if (TextUtils.isEmptyOrOnlyWhiteSpace(routeNameRuleTip)) {
            LogEx.w("路线名称规则的提示语为空", "routeNameRuleTip=", routeNameRuleTip);
            MessageUtils.showErrorMessageBox(mContext, "路线名称规则的提示语为空", "CM01.C471不能为空,否则用户不知道怎么填写路线名称!", true);
        } else {
            try {
                Pattern.compile(routeNameRule);
            } catch (PatternSyntaxException e) {
                LogEx.w("无效的线路名称规则", "routeNameRuleRegex=", routeNameRule, e);
                MessageUtils.showErrorMessageBox(mContext, "无效的线路名称规则", "CM01.C470不是有效的正则表达式:" + CM01_LesseeCM.getRouteNameRuleRegex(), false);
            }
        }
    }

    @Override
    protected void onSaveClick() {
        // The checks run in this order: at least one customer, then a non-blank name, then the
        // tenant rule. The first failure shows its message and stops the save.
        if (mCustomerListUsed.isEmpty()) {
            ToastEx.show(getString(R.string.label_text_SelectCustomerZero));
            return;
        }

        // The name is submitted as typed, surrounding spaces included; the blank check below only
        // rejects names made entirely of whitespace.
        String routeName = edtRouteName.getText().toString();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(routeName)) {
            ToastEx.show(getString(R.string.label_text_RouteNameNull));
            return;
        }

        if (onSave_isInvalidRouteName(routeName)) return;

        save2server(routeName);
    }

    /**
     * 检查线路名称是否有效
     * <p>true为无效，不能通过</p>
     */
    private boolean onSave_isInvalidRouteName(String routeName) {
        // Without a configured rule, any non-blank name passes.
        String routeNameRule = CM01_LesseeCM.getRouteNameRuleRegex();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(routeNameRule)) return false;


        try {
            // matches() requires the whole name to fit the rule. For example, the rule R\d{3}
            // accepts "R001" but rejects "R001A", and the tip is shown as the reason.
            if (!Pattern.compile(routeNameRule).matcher(routeName).matches()) {
                ToastEx.show(CM01_LesseeCM.getRouteNameRuleTip());
                return true;
            }
        } catch (PatternSyntaxException e) {
            LogEx.w("无效的线路名称规则", "routeNameRuleRegex=", routeNameRule, e);
            MessageUtils.showErrorMessageBox(mContext, "无效的线路名称规则", "CM01.C470不是有效的正则表达式:" + CM01_LesseeCM.getRouteNameRuleRegex(), false);
            // An invalid regex blocks the save rather than letting an unchecked name through.
            return true;
        }

        return false;
    }

    /**
     * 请求服务器并获取客户列表
     */
    @Override
    protected void requestCustomerListOnline() {
        JsonObject jsonObject = new JsonObject();

        // The same three ids identify the route here and in save2server, so the customer list and
        // the saved route refer to the same route.
        jsonObject.addProperty("CycleID", mCycleID);
        jsonObject.addProperty("RouteID", mRouteID);
        jsonObject.addProperty("RouteChangeID", mRouteChangeID);

        new AsyncGetInterface<AsyncResponseRouteCustomer>(RouteApplyActivity.this, "Route.Route.GetCustomerList", jsonObject,
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseRouteCustomer>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseRouteCustomer response) {
                        if (null == response) {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                        } else if (response.isResultHadError()) {
                            ToastEx.makeTextAndShowLong(response.Message);
                        } else {

                            // The used list is always replaced by the server's selection, even
                            // with nothing. The total list is replaced only when the server
                            // returns customers, so an empty answer keeps the previous total.
                            mCustomerListUsed.clear();
                            //已选配的客户:默认有的
                            List<RouteCustomerEntity.RouteCustomers> customerUseTemp = response.Data.getUseCustomers();
                            if (null != customerUseTemp && !customerUseTemp.isEmpty()) {
                                mCustomerListUsed.addAll(customerUseTemp);
                            }

                            //全部可选客户
                            List<RouteCustomerEntity.RouteCustomers> customerTotalTemp = response.Data.getCustomers();
                            if (null != customerTotalTemp && !customerTotalTemp.isEmpty()) {
                                mCustomerListTotal.clear();
                                mCustomerListTotal.addAll(customerTotalTemp);
                            }

                            txvCustomerUsedCount.setText(TextUtils.valueOfNoNull(mCustomerListUsed.size()));
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, AsyncResponseRouteCustomer.class).execute();
    }

    private void save2server(String routeName) {
        // Ids keep the order of the used list, including any customer added more than once.
        List<String> customerIDList = new LinkedList<>();
        for (RouteCustomerEntity.RouteCustomers customers : mCustomerListUsed) {
            customerIDList.add(customers.getCustomerID());
        }

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("CycleID", mCycleID);
        jsonObject.addProperty("RouteID", mRouteID);
        jsonObject.addProperty("RouteChangeID", mRouteChangeID);

        jsonObject.addProperty("RouteName", routeName);
        // Gson turns the id list into a JSON array, e.g. ["C1","C2"], under CustomerIDs.
        jsonObject.add("CustomerIDs", JsonUtils.getGson().toJsonTree(customerIDList));

        new AsyncGetInterface<AsyncBaseEntity>(RouteApplyActivity.this, "Route.Route.SaveRoute", jsonObject,
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncBaseEntity response) {
                        if (null == response) {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                        } else if (response.isResultHadError()) {
                            // A server rejection is shown in an error box and the screen stays
                            // open, so the user can correct and resubmit.
                            MessageUtils.showErrorMessageBox(mContext, getString(R.string.label_warning_infomation), response.Message, false);
                        } else {

                            if (!response.isResultHadError()) {
                                // RESULT_OK tells RouteListActivity, which started this screen
                                // with request code 211, to fetch its list again.
                                setResult(RESULT_OK);
                                RouteApplyActivity.this.finish();
                            }
                        }
                    }
                }, AsyncBaseEntity.class).execute();
    }
}
