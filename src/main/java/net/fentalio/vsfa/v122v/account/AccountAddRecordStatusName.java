/*
 * Turns a status code into the Chinese label shown to users.
 */
package net.fentalio.vsfa.v122v.account;

import net.fentalio.framework.utils.TextUtils;

public class AccountAddRecordStatusName {
    public static String getByKey(String key){
        // Null is normalised first because switching on a null String throws. Any other key, such
        // as 05, returns 未知状态05, and a null key reads 未知状态null.
        String keyNoNull = TextUtils.valueOfNoNull(key);
        switch (keyNoNull){
            case AccountAddRecordStatus.STATUS_01_NEW:
                return "待审核";
            case AccountAddRecordStatus.STATUS_02_PASS1:
                return "初审通过";
            case AccountAddRecordStatus.STATUS_03_PASS2:
                return "审核通过";
            case AccountAddRecordStatus.STATUS_04_NO_PASS:
                return "审核不通过";
        }
        return "未知状态" + key;
    }
}
