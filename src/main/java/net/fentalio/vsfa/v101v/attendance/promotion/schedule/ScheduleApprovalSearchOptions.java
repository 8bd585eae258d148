/*
 * Value object holding the filters and paging for the schedule approval list search. A new
 * instance covers the last seven days up to today by the app's inner clock, with the default
 * status and page index 1. Page size stays 0 until set. The search dialog clones it, edits the
 * copy and returns that copy.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import java.util.Calendar;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class ScheduleApprovalSearchOptions implements Cloneable{
    private String mBeginTime;
    private String mEndTime;
    private String mStatus;
    private String mOrgID;
    private String mOrgName;
    private String mPersonName;
    private int mPageIndex = 1;
    private int mPageSize;

    public ScheduleApprovalSearchOptions(){
        selectDateTime(-7);
        mStatus = "0,3";
    }

    @Override
    public ScheduleApprovalSearchOptions clone() {
        try {
            return (ScheduleApprovalSearchOptions)super.clone();
        } catch (CloneNotSupportedException e) {
            return new ScheduleApprovalSearchOptions();
        }
    }

    public String getBeginTime() {
        return mBeginTime;
    }

    public void setBeginTime(String beginTime) {
        mBeginTime = beginTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public String getOrgID() {
        return mOrgID;
    }

    public void setOrgID(String orgID) {
        mOrgID = orgID;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String orgName) {
        mOrgName = orgName;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public String getPersonName() {
        return mPersonName;
    }

    public void setPersonName(String personName) {
        mPersonName = personName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }
    /**
     * Same date logic as the search dialog's quick ranges: end is set before add moves the shared
     * Calendar back. An offset of -7 on day 100 gives start day 93 and end day 100.
     */
    private void selectDateTime(int beginDateTimeOffsetDays) {
        Calendar currentCalendar = VSfaInnerClock.getCurrentCalendar();
        setEndTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", currentCalendar));
        currentCalendar.add(Calendar.DAY_OF_YEAR, beginDateTimeOffsetDays);
        setBeginTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", currentCalendar));
    }
}
