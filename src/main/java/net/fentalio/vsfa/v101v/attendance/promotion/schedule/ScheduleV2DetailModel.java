/*
 * Adds display and permission rules on top of the edit model's Ms301Data. The text getters format
 * the applicant and approver lines, and the status getters feed ScheduleApprovalStatus. isCanEdit
 * combines the status with the plan start date, compared against the current week's Monday.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import java.util.Calendar;

import net.fentalio.framework.utils.TextUtils;

class ScheduleV2DetailModel extends ScheduleV2EditModel {

    public ScheduleV2DetailModel(ScheduleV2AddModel modelDate) {
        super(modelDate);
    }

    /***
     * 申请：名字 时间
     */
    public CharSequence getApplyInfo(){
        // Name and time are joined by four spaces. The regex strips a trailing ".123" or " 123",
        // e.g. "2024-03-05 10:20:30.123" becomes "2024-03-05 10:20:30".
        return String.format("%s    %s", TextUtils.valueOfNoNull(getMs301Data().PersonName),
                TextUtils.valueOfNoNull(getMs301Data().ApplyDateTime).replaceAll("[\\. ]\\d{3}$", ""));
    }
    /***
     * 审批：名字 时间
     */
    public CharSequence getApprovalInfo(){
        return String.format("%s    %s", TextUtils.valueOfNoNull(getMs301Data().ApprovalPersonName),
                TextUtils.valueOfNoNull(getMs301Data().ApprovalDateTime).replaceAll("[\\. ]\\d{3}$", ""));
    }
    /***
     * 审批：备注
     */
    public CharSequence getApprovalRemark(){
        return getMs301Data().ApprovalRemark;
    }
    //region 审批状态
    public String getApprovalStatus(){
        return TextUtils.valueOfNoNull(getMs301Data().ApprovalStatus);
    }
    public CharSequence getApprovalStatusName(){
        return ScheduleApprovalStatus.getStatusDisplayName(getApprovalStatus());
    }
    //endregion
    /**
     * 规则：审批状态为0/1/2/3，
     * 且计划开始日期不在本周一之前时可编辑
     */
    public boolean isCanEdit() {
        // Any status outside 0–3, including the value returned for a null status, is not editable.
        switch (getApprovalStatus()){
            case "0":
            case "1":
            case "2":
            case "3":
                //本周以及之后的可编辑
                Calendar planStartDate = getMs301Data().getPlanStartDate();
                Calendar startDate = getCurrentWeekMondayCalendar();
                // An unparseable start date gives null and therefore false. A start date equal to
                // this week's Monday counts as editable.
                return planStartDate != null && !planStartDate.before(startDate);
            default:
                return false;
        }
    }

    public boolean isHadRemark() {
        return TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getApprovalRemark());
    }
}
