/*
 * Holds one search's paging and filter values, which the list model reads to build its request;
 * clone gives each search its own copy so its paging can move on its own.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

public class ReportProductStockListSearchOptions implements Cloneable{
    /**
     * Pages count from 1; the list model's next-page request adds 1 to this.
     */
    private int mPageIndex = 1;
    private int mPageSize;
    private String mRptType;
    private String mTerm = "01";

    /**
     * Shallow copy; the fields are only ints and Strings, so the copy's setters leave the original
     * unchanged. The fallback returns fresh defaults.
     */
    @Override
    protected ReportProductStockListSearchOptions clone() {
        try{
            return (ReportProductStockListSearchOptions)super.clone();
        }catch (CloneNotSupportedException ex){
            return new ReportProductStockListSearchOptions();
        }
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.mPageIndex = pageIndex;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public String getRptType() {
        return mRptType;
    }

    public void setRptType(String rptType) {
        this.mRptType = rptType;
    }

    public String getTerm() {
        return mTerm;
    }

    public void setTerm(String term) {
        this.mTerm = term;
    }
}
