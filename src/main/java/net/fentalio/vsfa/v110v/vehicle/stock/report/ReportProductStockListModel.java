/*
 * Loads the server's stock report list page by page and keeps the rows in one growing list for the
 * screen. A search starts with requestWithNewOptionsAsync, which resets paging to page 1, takes a
 * copy of the options and, on success, replaces the rows. requestNextPageAsync then pages that
 * copy and appends the rows it gets back. Both build the same request through getApiBuilder, send
 * it with a dialog, and update model state before calling the caller's success listener. Until a
 * search succeeds, paging falls back to the current options, which start out as the one shared
 * default options object.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

public class ReportProductStockListModel implements IBaseModel
{
    private final List<ResponseListItem> mListItemResponseList = new ArrayList<>();
    private final ReportProductStockListSearchOptions mDefaultSearchOptions;
    /**
     * Options being edited for the next search; null until first read or set.
     */
    private ReportProductStockListSearchOptions mCurrentSearchOptions;
    // A copy of the options of the rows in the list, kept on success; load-more pages these.
    private ReportProductStockListSearchOptions mItemListSearchOptions;

    /**
     * Falls back by reference, not by copy, so setters called on the returned object also change
     * the object that getDefaultSearchOptions returns.
     */
    public ReportProductStockListSearchOptions getCurrentSearchOptions() {
        if(mCurrentSearchOptions == null){
            mCurrentSearchOptions = mDefaultSearchOptions;
        }
        return mCurrentSearchOptions;
    }

    public void setCurrentSearchOptions(ReportProductStockListSearchOptions currentSearchOptions) {
        mCurrentSearchOptions = currentSearchOptions;
    }

    public ReportProductStockListSearchOptions getDefaultSearchOptions(){
        return mDefaultSearchOptions;
    }

    /**
     * The live list is returned, so callers see rows that later successful requests append or
     * clear.
     */
    public List<ResponseListItem> getListItemResponseList(){
        return mListItemResponseList;
    }

    public ReportProductStockListModel(){
        mDefaultSearchOptions = new ReportProductStockListSearchOptions();
    }

    @Override
    public void initModelAsync(Bundle savedInstance) throws Exception {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceStateAsync(final Bundle savedInstanceState) {
    }

    /**
     * Parameter values are read when this runs, so changing the options object afterwards leaves
     * an already built request as it was.
     */
    private AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> getApiBuilder(ReportProductStockListSearchOptions searchOptions){
        return new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>().setActionName("StockMgt.ReportStock.ReportStockList")
                .addRequestParams("Version","200512")
                .addRequestParams("PageIndex",searchOptions.getPageIndex())
                .addRequestParams("PageSize",searchOptions.getPageSize())
                .addRequestParams("term",searchOptions.getTerm())
                .addRequestParams("RptType",searchOptions.getRptType())
                ;
    }

    /**
     * 请求下一页数据，并追加到当前列表
     */
    public void requestNextPageAsync(BaseActivity activity,final AsyncGetInterface4.OnRequestErrorListener onError, final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onSuccess) {
        try{
            // The request asks for the next page, and the raised index is kept only on success. A
            // model that still has the default index of 1 therefore asks for page 2 first.
            final ReportProductStockListSearchOptions options = mItemListSearchOptions != null ? mItemListSearchOptions : getCurrentSearchOptions();
            final int pageIndex = options.getPageIndex() + 1;
            // Raised only so that getApiBuilder reads the next index; the next line restores it,
            // so a failed or pending request leaves paging where it was. Example: a stored index
            // of 3 sends PageIndex 4, and the index stays 3 until success writes 4.
            options.setPageIndex(pageIndex);
            AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> builder = getApiBuilder(options);
            options.setPageIndex(pageIndex - 1);
            builder.setOnError(onError)
            .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                @Override
                public void onRequestSuccess(ApiResponse result) {
                    // Written even when the page brings no rows, so the next call asks for the
                    // page after this one.
                    options.setPageIndex(pageIndex);
                    if(result.Data.getResponseListItemList()!=null && result.Data.getResponseListItemList().size()>0) {
                        mListItemResponseList.addAll(result.Data.getResponseListItemList());
                    }
                    if(onSuccess!=null)onSuccess.onRequestSuccess(result);
                }
            }).requestAsyncWithDialog(activity,ApiResponse.class);
        }catch (Exception ex){
            // Covers exceptions thrown while building or sending; errors reported later by the
            // request reach onError through setOnError.
            if(onError!=null)onError.onRequestError(ex);
        }
    }

    /**
     * 使用新的查询条件从第一页重新请求，并替换当前列表
     */
    public void requestWithNewOptionsAsync(BaseActivity activity, ReportProductStockListSearchOptions searchOptions, final AsyncGetInterface4.OnRequestErrorListener onError, final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onSuccess) {
        try{
            // With null, getCurrentSearchOptions falls back to the defaults, so the next two lines
            // change the default object itself.
            setCurrentSearchOptions(searchOptions);
            getCurrentSearchOptions().setPageIndex(1);
            getCurrentSearchOptions().setPageSize(getDefaultSearchOptions().getPageSize());
            // The copy keeps list paging apart from later edits to the current options, and it
            // becomes the paging state only on success.
            final ReportProductStockListSearchOptions newOptions = getCurrentSearchOptions().clone();
            getApiBuilder(newOptions).setOnError(onError)
            .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                @Override
                public void onRequestSuccess(ApiResponse result) {
                    mItemListSearchOptions = newOptions;
                    // Cleared even when the response has no rows, so an empty result empties the
                    // list.
                    mListItemResponseList.clear();
                    if(result.Data.getResponseListItemList()!=null && result.Data.getResponseListItemList().size()>0) {
                        mListItemResponseList.addAll(result.Data.getResponseListItemList());
                    }
                    if(onSuccess!=null)onSuccess.onRequestSuccess(result);
                }
            }).requestAsyncWithDialog(activity,ApiResponse.class);
        }catch (Exception ex){
            if(onError!=null)onError.onRequestError(ex);
        }
    }

    /**
     * Response envelope whose Data holds one page of rows.
     */
    public static class ApiResponse extends AsyncBaseEntity<ResponseList>{

    }

    public static class ResponseList {
        public List<ResponseListItem> getResponseListItemList(){
            return ReportStockList;
        }
        List<ResponseListItem> ReportStockList;
        int PageIndex;
        int PageSize;
        int TotalCount;
    }

    /**
     * One row of the report list; every value is held as a String.
     */
    public static class ResponseListItem {
        public String CustomerID;
        public String CustomerName;
        public String ReportDateTime;
        public String TotalAmount;
    }
}
