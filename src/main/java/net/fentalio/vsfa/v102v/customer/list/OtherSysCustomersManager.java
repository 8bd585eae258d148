/*
 * Decides whether to promote nearby customers from another system while a customer is being added,
 * and shows that promotion as a scrolling banner, an OK dialog, or an H5 page in WebActivity.
 * Every entry point first checks the ShowOtherSysCustomersBeforeAddCustomer setting read through
 * CM01_LesseeCM. The banner and the dialog also need a positive count and a non-blank notice
 * template. The count is set from outside on the singleton and is substituted into the template.
 * bindCustomer sends a request that pairs a customer resource with another system's customer, and
 * then runs the caller's continuation.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v001v.common.AsyncEmptyEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.WebActivity;

public class OtherSysCustomersManager {
    /**
     * Starts at 0, so the banner and the dialog stay hidden until a caller stores a positive value
     * through the setter.
     */
    private int mOtherSysCustomersCanAddCount;
    private static OtherSysCustomersManager sInstance =null;
    /**
     * Synchronized lazy creation, so two threads cannot each build an instance holding its own
     * separate count.
     */
    public static synchronized OtherSysCustomersManager getInstance(){
        if(sInstance ==null){
            sInstance = new OtherSysCustomersManager();
        }
        return sInstance;
    }

    public static boolean isNeedShowOtherSysCustomersBeforeAddCustomer() {
        // True is passed as the second argument only when IS_DEV_FOR_JMLMP or IS_DEV_FOR_JMLMP_JXS
        // is set.
        return CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("ShowOtherSysCustomersBeforeAddCustomer"
                ,BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }



    public static void bindNotice2TextView(TextView textView) {
        try {
            if(!isNeedShowOtherSysCustomersBeforeAddCustomer()){
                return;
            }

            // A zero or negative count leaves the TextView untouched.
            if(OtherSysCustomersManager.getInstance().getOtherSysCustomersCanAddCount()<=0){
                return;
            }

            String str = getHadOtherSysCustomersCanAddNotice();
            if(TextUtils.isEmptyOrOnlyWhiteSpace(str)){
                return;
            }
            // Html.fromHtml renders the template's font and big tags as styled text instead of
            // showing them literally.
            textView.setText(Html.fromHtml("系统提醒:"+str));
            textView.setVisibility(View.VISIBLE);
            // A marquee only scrolls on a single-line, focused TextView, so every step through
            // requestFocus is needed; a repeat limit of -1 scrolls forever.
            textView.setSingleLine(true);
            textView.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
            textView.setMarqueeRepeatLimit(-1);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.requestFocus();
        }catch (Exception e){
            LogEx.e("跑马灯提醒有N家未开发店时报错",e);
        }
    }

    public static void showNotice(BaseActivity context){
        try {
            if(!isNeedShowOtherSysCustomersBeforeAddCustomer()){
                return;
            }

            if(OtherSysCustomersManager.getInstance().getOtherSysCustomersCanAddCount()<=0){
                return;
            }

            String str = getHadOtherSysCustomersCanAddNotice();
            if(TextUtils.isEmptyOrOnlyWhiteSpace(str)){
                return;
            }

            MessageUtils.showOkMessageBox(context, "系统提醒",Html.fromHtml(str));
        }catch (Exception e){
            LogEx.e("附近门店提醒有N家未开发店时报错",e);
        }
    }

    public static String getHadOtherSysCustomersCanAddNotice() {
        // For the two build flags the built-in HTML template is passed along with the key;
        // otherwise null is passed.
        String str =  CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("HadOtherSysCustomersCanAddNotice",
                BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS?"依据您当前所在位置，周边尚有<font color=\"red\"><big>N</big></font>家门店可以开发。依据《三抢激励方案》开发成功后最高给予<font color=\"red\"><big>500元</big></font>奖励！<br/><br/>加油！！！":null);
        // A blank result yields null, which both display methods treat as nothing to show.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(str)){
            return null;
        }

        // Every uppercase N becomes the current count, so a count of 3 turns <big>N</big> into
        // <big>3</big>; any other capital N in a configured template is replaced too.
        str =  str.replace("N", TextUtils.valueOfNoNull(OtherSysCustomersManager.getInstance().getOtherSysCustomersCanAddCount()));

        return str;
    }



    /**
     * Returns false without starting anything when the setting is off; otherwise it opens the page
     * and returns true.
     */
    public static boolean showOtherSysCustomersBeforeAddCustomer(Activity context,int distanceRange) {
        if(!isNeedShowOtherSysCustomersBeforeAddCustomer()){
            return false;
        }

        Intent webIntent = new Intent(context,WebActivity.class);
        // Passes the launching activity's own arguments on to WebActivity.
        webIntent.putExtras(BundleHelper.getArgs(context));
        // The range is appended with "&" after the URL that getWebServiceUrl builds; for example,
        // 500 adds &DistanceRange=500.
        webIntent.putExtra("url", ServerConfig.getWebServiceUrl("/H5/Module/OtherSysCustomers/OtherSysCustomers.dist/#/",null)+"&DistanceRange="+distanceRange);
        context.startActivity(webIntent);

        return true;
    }

    /**
     * 绑定客户
     * @param activity 上下文
     * @param customerRSRCID 客户资源ID
     * @param bindCustomerID 被绑定的其他系统客户Id
     * @param onBindSuccessOrNotNeedBindListener 绑定成功或者绑定请求发起失败之后执行的操作
     * @return 如果进行绑定则返回true，不进行绑定返回false
     */
    public static boolean bindCustomer(final BaseActivity activity, String customerRSRCID, String bindCustomerID, final Runnable onBindSuccessOrNotNeedBindListener) {
        // Needs both the setting and a non-blank customerRSRCID; bindCustomerID is sent as given
        // without a check.
        if(!isNeedShowOtherSysCustomersBeforeAddCustomer()
                || TextUtils.isEmptyOrOnlyWhiteSpace(customerRSRCID)){
            return false;
        }
        try{
            // Runs asynchronously behind a progress dialog. On error an error box is shown and the
            // listener is not run; on success the listener runs.
            new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                    .setActionName("JML.CustomerRSRC.BindRSRC")
                    .addRequestParams("CustomerRSRCID", customerRSRCID)
                    .addRequestParams("BindCustomerID", bindCustomerID)
                    .setOnError(error -> MessageUtils.showErrorMessageBox(activity, "客户绑定失败", error.getMessage(), false))
                    .setOnSuccess(entity -> onBindSuccessOrNotNeedBindListener.run())
                    .requestAsyncWithDialog(activity, AsyncEmptyEntity.class);
        }catch (Exception e){
            // If building or starting the request throws, the listener runs at once so the
            // caller's flow continues, and true is still returned.
            onBindSuccessOrNotNeedBindListener.run();
        }
        return true;
    }

    public int getOtherSysCustomersCanAddCount() {
        return mOtherSysCustomersCanAddCount;
    }

    public void setOtherSysCustomersCanAddCount(int otherSysCustomersCanAddCount) {
        this.mOtherSysCustomersCanAddCount = otherSysCustomersCanAddCount;
    }
}
