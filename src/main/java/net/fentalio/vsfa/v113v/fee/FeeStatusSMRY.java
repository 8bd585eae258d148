package net.fentalio.vsfa.v113v.fee;

/**
 * Status codes for SMRY agreements, which pass two levels of audit (FEE_Audit01 sends "03" for a
 * pass and "02" for a fail; FEE_Audit02 decides on the "03" ones).
 */
public class FeeStatusSMRY {
    public static final String FeeStatus_01_已提报待审核 = "01";
    public static final String FeeStatus_02_一级审核不通过 = "02";
    public static final String FeeStatus_03_一级审核通过 = "03";
    public static final String FeeStatus_04_二级审核通过 = "04";
    public static final String FeeStatus_05_二级审核不通过 = "05";
    public static final String FeeStatus_06_已生效 = "06";
    public static final String FeeStatus_07_已终止 = "07";
    public static final String FeeStatus_08_已过期 = "08";
    public static final String FeeStatus_09_已取消 = "09";

    public static String getFeeStatusDisplayName(String FeeStatus) {
        switch (String.valueOf(FeeStatus)) {
            case FeeStatus_01_已提报待审核:
                return "已提报待审核";
            case FeeStatus_02_一级审核不通过:
                return "一级审核不通过";
            case FeeStatus_03_一级审核通过:
                return "一级审核通过";
            case FeeStatus_04_二级审核通过:
                return "二级审核通过";
            case FeeStatus_05_二级审核不通过:
                return "二级审核不通过";
            case FeeStatus_06_已生效:
                return "已生效";
            case FeeStatus_07_已终止:
                return "已终止";
            case FeeStatus_08_已过期:
                return "已过期";
            case FeeStatus_09_已取消:
                return "已取消";
            default:
                return "未知" + FeeStatus;
        }
    }
}
