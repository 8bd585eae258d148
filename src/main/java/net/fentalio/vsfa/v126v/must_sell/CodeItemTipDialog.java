/*
 * Hosts an embedded web page inside a dialog during a work step and lets that page pull data from
 * the current visit. onCreate inflates the layout, then initView_WebLayout loads the page with the
 * activity's customer ID and attaches a JavaScript bridge. The page calls the bridge for the CPR
 * save data, the channel key, the customer record and its state region. Cancel only closes the
 * dialog. Confirm closes it and then runs the continue-save callback passed to the constructor.
 * setDefaultMarginSpace sizes the window to nearly the full screen.
 */
package net.fentalio.vsfa.v126v.must_sell;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.WebJavascriptBridge;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprSetManager;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class CodeItemTipDialog extends BaseDialog {
    private final WorkStepManagerActivity mWorkStepManagerActivity;

    public WorkStepManagerActivity getWorkStepManagerActivity() {
        return mWorkStepManagerActivity;
    }

    /**
     * Read only when Confirm is clicked; it may be null, in which case Confirm just closes the
     * dialog.
     */
    private final Runnable mOnContinueSaveClick;
    public CodeItemTipDialog(WorkStepManagerActivity workStepManagerActivity, Runnable onContinueSaveClick) {
        super(workStepManagerActivity);
        mWorkStepManagerActivity = workStepManagerActivity;
        mOnContinueSaveClick = onContinueSaveClick;
    }

    /**
     * Looks up the WebLayout from the content view, so it must run after setContentView in
     * onCreate. The launch URL combines the page path with the activity's customer ID through
     * ServerConfig, and init() is called last so the URL and bridge are set before the page
     * starts.
     */
    private void initView_WebLayout() {
        WebLayout vWebLayout = (WebLayout) getView(R.id.webLayout);
        new WebLayoutConfig(getWorkStepManagerActivity(), vWebLayout)
                .setLaunchUrl(ServerConfig.getWebServiceUrl("/H5/Module/FinishVisit/FinishVisit.dist/#/pages/jmlyp/code_item", getWorkStepManagerActivity().getCustomerID()))
                .setDefaultWebJavascriptBridge(new WebJavascriptBridge(getWorkStepManagerActivity(), vWebLayout) {
                    // The @JavascriptInterface annotation exposes these methods to the page's
                    // JavaScript. The WebView calls them on a background thread rather than the
                    // main thread, and each one returns null when a step of its lookup has no
                    // data, so the page has to handle null.
                    @JavascriptInterface
                    public String getAllNeedSaveDataOfCpr() {
                        // getStateManager returns null when no CprSetManager is registered on the
                        // activity, and the page then receives null instead of JSON.
                        CprSetManager cprSetManager = CodeItemTipDialog.this.getWorkStepManagerActivity().getStateManager(CprSetManager.class);
                        if (cprSetManager == null) {
                            return null;
                        }
                        return JsonUtils.toJson(cprSetManager.getAllNeedSaveData());
                    }
                    @JavascriptInterface
                    public String getCustomerChannelKey() {
                        WorkStepManagerActivity workStepManagerActivity = CodeItemTipDialog.this.getWorkStepManagerActivity();
                        if(workStepManagerActivity == null) {
                            return null;
                        }
                        // Each link of the chain activity → customer args → channel key/name is
                        // checked, so a missing channel gives the page null instead of throwing
                        // inside the bridge.
                        WorkStepManagerActivity.WorkCustomerArgs workCustomerArgs = workStepManagerActivity.getCustomerEntity();
                        if(workCustomerArgs == null) {
                            return null;
                        }
                        KeyValueEntity customerChannelKeyAndName = workCustomerArgs.getCustomerChannelKeyAndName();
                        if(customerChannelKeyAndName == null) {
                            return null;
                        }
                        return customerChannelKeyAndName.getKey();
                    }
                    @JavascriptInterface
                    public String getCustomerEntity() {
                        WorkStepManagerActivity workStepManagerActivity = CodeItemTipDialog.this.getWorkStepManagerActivity();
                        if(workStepManagerActivity == null) {
                            return null;
                        }
                        // The customer is fetched again on every call; getStateRegionID repeats
                        // the same lookup instead of sharing a result.
                        CustomerEntity customerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(workStepManagerActivity.getCustomerID());
                        if(customerEntity == null) {
                            return null;
                        }
                        return JsonUtils.toJson(customerEntity);
                    }
                    @JavascriptInterface
                    public String getStateRegionID() {
                        WorkStepManagerActivity workStepManagerActivity = CodeItemTipDialog.this.getWorkStepManagerActivity();
                        if(workStepManagerActivity == null) {
                            return null;
                        }
                        CustomerEntity customerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(workStepManagerActivity.getCustomerID());
                        if(customerEntity == null) {
                            return null;
                        }
                        return customerEntity.getStateRegionID();
                    }
                }).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before initView_WebLayout and the findViewById calls below,
        // which all look up views inside it.
        setContentView(R.layout.code_item_tip);
        initView_WebLayout();

        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            dismiss();
        });
        // The dialog is dismissed before the callback runs, so whatever the callback shows or
        // saves happens after this dialog has closed.
        findViewById(R.id.btnConfirm).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                dismiss();
                if (mOnContinueSaveClick != null) {
                    mOnContinueSaveClick.run();
                }
            }
        });
    }

    @Override
    protected void setDefaultMarginSpace() {
        // The window width is the screen width minus dialog_margin on each side, and the height is
        // the screen height minus twice base_unit_size_twice on each side. For example, on
        // 1080×1920 with a 40 px margin and a 16 px unit, the window is 1000 wide and 1920 − 64 =
        // 1856 tall. The int cast drops any fraction.
        float dialog_margin = ResourceUtils.getDimension(R.dimen.base_dialog_margin_left_right);
        float margin = 2 * ResourceUtils.getDimension(R.dimen.base_unit_size_twice);

        getWindow().setLayout((int) (ScreenUtils.getWidthPixels() - 2 * dialog_margin),
                (int) (ScreenUtils.getHeightPixels() - 2 * margin));

        double widthPixels = ScreenUtils.getWidthPixels();
        double heightPixels = ScreenUtils.getHeightPixels();
        // The ratio is only checked and logged; the layout above is already applied. For example,
        // 1920/1080 ≈ 1.78 logs nothing, and only a ratio below 1.5 writes the error entry.
        double 纵横比 = (heightPixels / widthPixels);
        if (纵横比 < 1.5)
        {
            LogEx.e(this.getClass().getName(), "屏幕宽度获取的值不一致异常", "纵横比=", 纵横比, "widthPixels=", widthPixels, "heightPixels=", heightPixels);
        }
    }
}
