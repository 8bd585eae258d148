/*
 * Holds the criteria for the purchase and stock-in bill list: a date range, bill number, person,
 * two id/name pairs, type, status and paging. A new instance defaults to status "4", page index 1
 * and a range covering the last seven days. The search dialog clones it, edits the copy and
 * returns it through its listener.
 */
package net.fentalio.vsfa.v117v.stock;

import java.util.Calendar;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class PurchaseAndStockInBillListSearchOptions implements Cloneable {
    private String mBeginTime;
    private String mEndTime;
    private String mInType;
    private String mNumber;
    private int mPageIndex;
    private int mPageSize;
    private String mPersonName;
    private String mStatus;
    private String mSupper;
    private String mSupperName;
    private String mWarehouse;
    private String mWarehouseName;
    /**
     * Defaults a fresh search to the last seven days, ending today by VSfaInnerClock, with status
     * "4" and page 1. Page size stays 0 until setPageSize is called.
     */
    public PurchaseAndStockInBillListSearchOptions() {
        mStatus = "4";
        mPageIndex = 1;
        selectDateTime(-7);
    }

    @Override
    protected PurchaseAndStockInBillListSearchOptions clone() {
        try {
            return (PurchaseAndStockInBillListSearchOptions) super.clone();
        } catch (CloneNotSupportedException ex) {
           return new PurchaseAndStockInBillListSearchOptions();
        }
    }

    public String getBeginTime() {
        return mBeginTime;
    }

    public void setBeginTime(String mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getInType() {
        return mInType;
    }

    public void setInType(String mInType) {
        this.mInType = mInType;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int mPageIndex) {
        this.mPageIndex = mPageIndex;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public String getPersonName() {
        return mPersonName;
    }

    public void setPersonName(String mPersonName) {
        this.mPersonName = mPersonName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getSupper() {
        return mSupper;
    }

    public void setSupper(String mSupper) {
        this.mSupper = mSupper;
    }

    public String getSupperName() {
        return mSupperName;
    }

    public void setSupperName(String mSupperName) {
        this.mSupperName = mSupperName;
    }

    public String getWarehouse() {
        return mWarehouse;
    }

    public void setWarehouse(String mWarehouse) {
        this.mWarehouse = mWarehouse;
    }

    public String getWarehouseName() {
        return mWarehouseName;
    }

    public void setWarehouseName(String mWarehouseName) {
        this.mWarehouseName = mWarehouseName;
    }
    /**
     * Same calculation as the dialog's helper: end is today, and begin is shifted by the given day
     * count from that same Calendar. For example, -7 makes begin seven days before end.
     */
    private void selectDateTime(int negativeOrPositive) {
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        setEndTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
        calendar.add(Calendar.DAY_OF_YEAR, negativeOrPositive);
        setBeginTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
    }


}
