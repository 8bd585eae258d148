package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

/**
 * The approval states of a promoter schedule plan: "0" awaiting approval, "1" passed, "2"
 * rejected, "3" changed and awaiting approval again.
 */
public class ScheduleApprovalStatus {

    public static String getStatusDisplayName(String status) {
        if (status == null) return "";
        switch (status) {
            case "0":
                return "待审核";
            case "1":
                return "审核通过";
            case "2":
                return "审核不通过";
            case "3":
                return "变更待审核";
            default:
                return status;
        }
    }
}
