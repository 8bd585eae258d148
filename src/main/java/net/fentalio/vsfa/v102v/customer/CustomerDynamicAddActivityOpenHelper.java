/*
 * Launches the customer add/edit screen, choosing between two activity classes by build flags and,
 * for edits, between that native screen and an H5 web form by tenant configuration. getIntent
 * picks the native class. start opens it to add a customer. startForResult and
 * startForResultFromVisit open an edit for a given customer id and deliver the result to an
 * activity or a fragment respectively. Extras written under the two public keys are the contract
 * with the opened screen, so the receiving side must read these same constants.
 */
package net.fentalio.vsfa.v102v.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.fentalio.framework.BaseFragment;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v102v.customer.cpr.CustomerDynamicAddActivity;
import net.fentalio.vsfa.v102v.customer.list.OtherSysCustomersManager;

public class CustomerDynamicAddActivityOpenHelper {
    /**「接受客户主键key」*/
    public static final String EXTRA_BUNDLE_CUSTOMER_ID_KEY = "接受客户主键key";
    public static final String EXTRA_KEY_BOL_DISABLE_SAVE_AND_VISIT = "是否禁用保存后立即拜访的功能";

    /**
     * Returns the jml package variant of CustomerDynamicAddActivity when any of the four listed
     * build flags is true, otherwise the cpr variant; either way it is a bare explicit intent with
     * no extras yet.
     */
    private static Intent getIntent(Context context){
        if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS
                || BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS)
        {
            return  new Intent(context, net.fentalio.vsfa.v102v.customer.jml.CustomerDynamicAddActivity.class);
        }else {
            return  new Intent(context, CustomerDynamicAddActivity.class);
        }
    }

    public static void start(Activity activity, int requestCode) {
        // When OtherSysCustomersManager reports that it has taken over (it is the only user of
        // requestCode here), nothing is launched by this method.
        if (OtherSysCustomersManager.showOtherSysCustomersBeforeAddCustomer(activity, requestCode)) {
            return;
        }

        Intent intent = getIntent(activity);
        // Forwards whatever arguments BundleHelper holds for the calling activity, so the add
        // screen receives the caller's extras.
        intent.putExtras(BundleHelper.getArgs(activity));
        // Plain startActivity, so no result comes back from the add screen on this path.
        activity.startActivity(intent);
    }

    /**
     * <ul>
     *     <li>如果系统配置{@link CM01_LesseeCM#isCustomerEditNeedAdultOnline()}返回为真，则调起前端H5应用的在线申请表单</li>
     *     <li>否则，调起本地客户编辑页。</li>
     * </ul>
     */
    public static void startForResult(final Activity activity, final int requestCode, final String customerId) {
        if (CM01_LesseeCM.isCustomerEditNeedAdultOnline()) {
            Intent intent = new Intent(activity, WebActivity.class);
            // The H5 container flag and the url extra configure WebActivity; the apply-online url
            // is built from customerId.
            intent.putExtra("是否启用H5容器模式", true);
            String applyUrl = startForResult_getCustomerEditApplyOnlineUrl(customerId);
            intent.putExtra("url", applyUrl);
            activity.startActivityForResult(intent, requestCode);
        } else {
            Intent intent = getIntent(activity);
            // Only the customer id is passed on this path; unlike start, the caller's arguments
            // are not forwarded.
            intent.putExtra(EXTRA_BUNDLE_CUSTOMER_ID_KEY, customerId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * <ul>
     *     <li>如果系统配置{@link CM01_LesseeCM#isCustomerEditNeedAdultOnline()}返回为真，则调起前端H5应用的在线申请表单</li>
     *     <li>否则，调起本地客户编辑页，并禁用保存后立即拜访的功能。</li>
     * </ul>
     */
    public static void startForResultFromVisit(final BaseFragment fragment, final int requestCode, final String customerId) {
        if (CM01_LesseeCM.isCustomerEditNeedAdultOnline()) {
            Intent intent = new Intent(fragment.requireContext(), WebActivity.class);
            intent.putExtra("是否启用H5容器模式", true);
            String applyUrl = startForResult_getCustomerEditApplyOnlineUrl(customerId);
            intent.putExtra("url", applyUrl);
            // Started through the fragment, so the result arrives in the fragment's
            // onActivityResult rather than the host activity's.
            fragment.startActivityForResult(intent, requestCode);
        } else {
            Intent intent = getIntent(fragment.requireContext());
            intent.putExtra(EXTRA_BUNDLE_CUSTOMER_ID_KEY, customerId);
            // The one difference from startForResult: the native screen is told to disable its
            // save-then-visit action, since this entry point is used from a visit.
            intent.putExtra(CustomerDynamicAddActivityOpenHelper.EXTRA_KEY_BOL_DISABLE_SAVE_AND_VISIT, true);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Hands the apply-online path, whose query string holds $domain_id$, $account_id$, $person_id$
     * and $customer_id$ placeholders, together with customerId to ServerConfig.getWebServiceUrl,
     * which returns the address to load.
     */
    private static String startForResult_getCustomerEditApplyOnlineUrl(String customerId) {
        return ServerConfig.getWebServiceUrl("/H5/Module/CustomerEditApply/CustomerEditApply.dist/#/?did=$domain_id$&aid=$account_id$&pid=$person_id$&CustomerID=$customer_id$", customerId);
    }

}
