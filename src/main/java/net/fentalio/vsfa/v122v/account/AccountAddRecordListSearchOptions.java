/*
 * Holds the filter and paging values for a list query of account-add records. A new instance
 * covers the last seven days, starts at page one and filters on the new status. Callers change the
 * values through plain accessors. clone gives an independent copy because every field is a String
 * or an int.
 */
package net.fentalio.vsfa.v122v.account;

import java.util.Calendar;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class AccountAddRecordListSearchOptions implements Cloneable{
    private String mBeginTime;//开始时间
    private String mEndTime;//结束时间
    /**
     * Pages count from 1, so a fresh search asks for the first page. Page size stays 0 until a
     * caller sets it.
     */
    private int    mPageIndex = 1;//请求第几页，第一页从1开始
    private int    mPageSize;//每页条数
    private String mPersonName;//关键字
    /**
     * Starts at the not-yet-reviewed status code, so the default list shows new requests.
     */
    private String mStatus = AccountAddRecordStatus.STATUS_01_NEW;//状态

    public AccountAddRecordListSearchOptions(){
        selectDateTime(-7);
    }

    @Override
    public AccountAddRecordListSearchOptions clone() {
        AccountAddRecordListSearchOptions clone = null;
        try {
            // A field-by-field copy is enough here because Strings are immutable. If cloning
            // throws, the fallback is a freshly built default object rather than a copy of this
            // one.
            clone = (AccountAddRecordListSearchOptions)super.clone();
        } catch (CloneNotSupportedException e) {
            clone = new AccountAddRecordListSearchOptions();
        }
        return clone;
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

    private void selectDateTime(int offsetDays){
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        this.setEndTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
        // The end date is formatted before the calendar is shifted because add changes that same
        // Calendar. With offsetDays -7 and a clock reading day D, end is D and begin is D minus
        // seven days, both as yyyy-MM-dd.
        calendar.add(Calendar.DAY_OF_YEAR, offsetDays);
        this.setBeginTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
    }
}
