package net.fentalio.vsfa.v102v.customer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseState;

/**
 * 当天新增的客户ID（新增客户后记下，由 Cleaner 每天清掉）
 */
public class CustomerTodayAddedStateManager extends BaseState {
    private static final String KEY_CUSTOMER_ID_LIST = "CustomerIdList";

    public CustomerTodayAddedStateManager(Context context) {
        super(context, "CustomerTodayAddedState");
    }

    public void putCutomerId(String customerId) {
        List<String> list = getCustomerIdList();
        if (!list.contains(customerId)) {
            list.add(customerId);
        }
        putStringList(KEY_CUSTOMER_ID_LIST, list).commit();
    }

    public List<String> getCustomerIdList() {
        List<String> list = getStringList(KEY_CUSTOMER_ID_LIST);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }
}
