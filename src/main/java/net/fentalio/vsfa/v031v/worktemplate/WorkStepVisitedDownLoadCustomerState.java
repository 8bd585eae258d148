package net.fentalio.vsfa.v031v.worktemplate;

import net.fentalio.framework.BaseState;
import net.fentalio.vsfa.VSfaApplication;

/**
 * Customers visited today that are not local (downloaded, taken over or shared): the customer's
 * JSON kept by customer ID, plus the ID of the customer just taken over.
 */
public class WorkStepVisitedDownLoadCustomerState extends BaseState {
    private static final String NAME = "WorkStepVisitedDownLoadCustomer";
    private static final String KEY_GOLD_CUSTOMER_ID = "GoldCustomerId";
    private static final String KEY_PREFIX_DOWN_CUSTOMER = "DownCustomer_";

    public WorkStepVisitedDownLoadCustomerState() {
        super(VSfaApplication.getInstance(), NAME);
    }

    /** Forgets every kept customer (used when the local data is cleared). */
    public static void clearDownCusotomerInfo() {
        new WorkStepVisitedDownLoadCustomerState().clear();
    }

    public void setHadVisitedDownCustomer(String customerId, String customerJson) {
        putString(KEY_PREFIX_DOWN_CUSTOMER + customerId, customerJson).commit();
    }

    public String getHadVisitedDownCustomer(String customerId) {
        return getString(KEY_PREFIX_DOWN_CUSTOMER + customerId, null);
    }

    public String getGoldCustomerId() {
        return getString(KEY_GOLD_CUSTOMER_ID, null);
    }

    public void setGoldCustomerId(String customerId) {
        putString(KEY_GOLD_CUSTOMER_ID, customerId).commit();
    }
}
