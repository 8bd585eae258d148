/*
 * Keeps, in the BaseState store named after this class, a list of IDs for newly registered
 * customers waiting to be uploaded; putCutomerId reads the stored list, appends one ID and commits
 * the list back.
 */
package net.fentalio.vsfa.v102v.customer.cpr;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseState;

public class NewCustomerCurrentDayStateManager extends BaseState {
    public NewCustomerCurrentDayStateManager(Context context) {
        super(context, "NewCustomerCurrentDayStateManager");
    }

    /**
     * 获取当前账户有已录入的将要上传的新注册客户Id(GUID)集合
     *
     * @see #putCutomerId(String)
     */
    public List<String> getCustomerIdList() {
        return getStringList("CustomerIdList");
    }

    /**
     * 添加保存当前账户有已录入的将要上传的新注册客户Id(GUID)
     *
     * @see #getCustomerIdList()
     */
    public void putCutomerId(String customerId) {
        List<String> list = getCustomerIdList();
        // A missing list starts empty; duplicates are not checked, so an ID added twice is stored
        // twice.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(customerId);
        putStringList("CustomerIdList", list).commit();
    }
}
