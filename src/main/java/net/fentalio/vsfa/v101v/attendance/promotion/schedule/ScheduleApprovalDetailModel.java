package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

/**
 * The data of the schedule approval screen: the plan detail (MS301) that the approver passes or
 * rejects, read the same way as the applicant's detail.
 */
class ScheduleApprovalDetailModel extends ScheduleV2DetailModel {

    public ScheduleApprovalDetailModel(ScheduleV2AddModel modelDate) {
        super(modelDate);
    }
}
