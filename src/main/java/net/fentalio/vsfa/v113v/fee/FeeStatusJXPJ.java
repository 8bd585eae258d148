/*
 * Maps the JXPJ fee status codes 01 to 06 to display names, trying the names configured under
 * system key set C134 first.
 */
package net.fentalio.vsfa.v113v.fee;

import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;

public class FeeStatusJXPJ {
    public static final String FeeStatus_01_新增待审 = "01";
    public static final String FeeStatus_02_预审通过 = "02";
    public static final String FeeStatus_03_审核通过 = "03";
    public static final String FeeStatus_04_审核不通过 = "04";
    public static final String FeeStatus_05_已终止 = "05";
    public static final String FeeStatus_06_取消申请 = "06";

    public static Map<String, String> getMap() {
        return SCM03_SystemKey.getKeyValues("C134");
    }

    /**
     * Uses the same lookup order as FeeStatusJML: a configured non-blank name first, then the
     * built-in label, then the unknown prefix plus the code for anything else, including null.
     */
    public static String getFeeStatusDisplayName(String FeeStatus) {
        String statusName = getMap().get(String.valueOf(FeeStatus));
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(statusName)) return statusName;
        switch (String.valueOf(FeeStatus)) {
            case FeeStatus_01_新增待审:
                return "新增待审";
            case FeeStatus_02_预审通过:
                return "预审通过";
            case FeeStatus_03_审核通过:
                return "审核通过";
            case FeeStatus_04_审核不通过:
                return "审核不通过";
            case FeeStatus_05_已终止:
                return "已终止";
            case FeeStatus_06_取消申请:
                return "取消申请";
            default:
                return "未知" + FeeStatus;
        }
    }
}
