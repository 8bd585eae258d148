/*
 * Maps fee agreement status codes to display names. Names configured under system key set C088 are
 * preferred, and built-in labels are the fallback.
 */
package net.fentalio.vsfa.v113v.fee;

import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;

/**
 * 费用协议状态
 * 01 已提报待审核
 * 02 未审核
 * 03 不合格
 * 04 未生效
 * 05 已生效
 * 06 已取消
 * 07 已终止
 * 08 已过期
 */
public class FeeStatusJML {
    public static final String FeeStatus_01_已提报待审核 = "01";
    public static final String FeeStatus_02_未审核 = "02";
    public static final String FeeStatus_03_不合格 = "03";
    public static final String FeeStatus_04_未生效 = "04";
    public static final String FeeStatus_05_已生效 = "05";
    public static final String FeeStatus_06_已取消 = "06";
    public static final String FeeStatus_07_已终止 = "07";
    public static final String FeeStatus_08_已过期 = "08";

    public static Map<String, String> getMap() {
        return SCM03_SystemKey.getKeyValues("C088");
    }

    /**
     * A configured non-blank name wins. Otherwise a code from 01 to 08 gets its built-in label,
     * and any other code gets the unknown prefix plus the code, so "09" yields the prefix followed
     * by 09. A null status is looked up as the text "null".
     */
    public static String getFeeStatusDisplayName(String FeeStatus) {
        String statusName = getMap().get(String.valueOf(FeeStatus));
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(statusName)) return statusName;
        switch (String.valueOf(FeeStatus)) {
            case FeeStatus_01_已提报待审核:
                return "已提报待审核";
            case FeeStatus_02_未审核:
                return "未审核";
            case FeeStatus_03_不合格:
                return "不合格";
            case FeeStatus_04_未生效:
                return "未生效";
            case FeeStatus_05_已生效:
                return "已生效";
            case FeeStatus_06_已取消:
                return "已取消";
            case FeeStatus_07_已终止:
                return "已终止";
            case FeeStatus_08_已过期:
                return "已过期";
            default:
                return "未知" + FeeStatus;
        }
    }
}
