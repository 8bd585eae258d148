/*
 * Opens the customer detail screen for a customer id, either with a plain startActivity or through
 * an AvoidOnActivityResultStarter. The target is CustomerDetailActivity when
 * CustomerDao.isBelowCurrentUser accepts the id, and CustomerDetailDownloadActivity otherwise.
 */
package net.fentalio.vsfa.v102v.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;

/**
 * 客户详情Intent通用封装
 */
public class CustomerDetailOpenHelper {
    public static final String INTENT_EXTRA_KEY_NAME_CUSTOMER_ID = "CUSTOMER_ID";

    /**
     * When the context is an Activity, its own extras are copied first. The CUSTOMER_ID put
     * afterwards therefore replaces any id that was inherited.
     */
    private static Intent getIntent(Context context, String customerId) {
        Intent intent = new Intent();
        if (context instanceof Activity) {
            intent.putExtras(((Activity) context).getIntent());
        }
        intent.putExtra(INTENT_EXTRA_KEY_NAME_CUSTOMER_ID, customerId);
        intent.setClass(context, CustomerEntity.CustomerDao.isBelowCurrentUser(customerId)
                ? CustomerDetailActivity.class : CustomerDetailDownloadActivity.class);
        return intent;
    }

    /** 是否为本人名下的本地客户（资料在本地库中） */
    public static boolean isLocalCustomer(String customerId) {
        return CustomerEntity.CustomerDao.isBelowCurrentUser(customerId);
    }

    public static void start(Context context, String customerId) {
        context.startActivity(getIntent(context, customerId));
    }

    /**
     * Passes a null listener, while startForVisit makes the same call with the caller's listener.
     */
    public static void startForResult(AvoidOnActivityResultStarter starter, String customerId) {
        starter.startActivityForResult(getIntent(starter.getContext(), customerId), null);
    }

    public static void startForVisit(AvoidOnActivityResultStarter starter, String customerId, AvoidOnActivityResultListener listener) {
        starter.startActivityForResult(getIntent(starter.getContext(), customerId), listener);
    }
}
