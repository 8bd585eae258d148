/*
 * Holds the fee-audit list search criteria and paging values as plain fields with getters and
 * setters. A new instance defaults to a range that ends today and starts seven days earlier, with
 * status "01". The page index starts at 1 and the page size at 0 until they are set. The search
 * dialog edits a clone, so the paging values pass through unchanged.
 */
package net.fentalio.vsfa.v113v.fee.smry.audit01;

import java.util.Calendar;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class FeeAudit01ListSearchOptions implements Cloneable{
    private int mPageIndex = 1;
    private int mPageSize;
    private String mBeginTime;
    private String mEndTime;
    private String mPersonName;
    private String mCustomerName;
    private String mOrgID;
    private String mOrgName;
    private String mChannelID;
    private String mChannelName;
    private String mStatus;



    public FeeAudit01ListSearchOptions() {
        // Sets both dates through the same today-minus-offset rule that the dialog's seven-day
        // quick button uses.
        selectDateTime(-7);
        mStatus = "01";
    }

    /**
     * super.clone copies each field, which suffices because every field is a String or an int; the
     * catch branch returns a new instance with default values instead of a copy.
     */
    @Override
    protected FeeAudit01ListSearchOptions clone() {
        try {
            return (FeeAudit01ListSearchOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            return new FeeAudit01ListSearchOptions();
        }
    }

    public String getBeginTime() {
        return mBeginTime;
    }

    public void setBeginTime(String beginTime) {
        mBeginTime = beginTime;
    }

    public String getChannelID() {
        return mChannelID;
    }

    public void setChannelID(String channelID) {
        mChannelID = channelID;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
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
     * The end date is formatted before add() shifts the same calendar, so an offset of -7 yields a
     * start date seven days before the end date.
     */
    private void selectDateTime(int offsetDays) {
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        setEndTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
        calendar.add(Calendar.DAY_OF_YEAR, offsetDays);
        setBeginTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
    }
}
