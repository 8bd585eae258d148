/*
 * Defines the fee-status codes 01 through 08 and turns a code into a display name. The system-key
 * table C088 is tried first, and the built-in labels serve as a fallback.
 */
package net.fentalio.vsfa.v113v.fee;

import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;

/**
 * 费用明细的状态，04-未生效、05-已生效、06-已取消、07-已终止、08-已过期
 */
public class FeeStatus {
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
     * The label from system key table C088 wins when it is non-blank; otherwise the switch
     * supplies a built-in label. An unmatched code returns "未知" followed by the code, and a null
     * status becomes the text "null" through String.valueOf, so it returns "未知null" unless the
     * table has that key.
     */
    public static String getFeeStatusDisplayName(String status) {
        String sysName = getMap().get(String.valueOf(status));
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(sysName)) {
            return sysName;
        }
        switch (String.valueOf(status)) {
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
        }
        return "未知" + status;
    }
}
