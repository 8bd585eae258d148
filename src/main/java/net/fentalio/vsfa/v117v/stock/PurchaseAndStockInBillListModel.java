/*
 * Keeps a paged list of purchase notes and the search options used to fetch it from the
 * Purchase.PurchaseNote.PurchaseNoteList action. requestWithNewOptionsAsync starts a search at
 * page 1 and, on success, replaces the list and stores a copy of the options. requestNextPageAsync
 * pages that stored copy and appends each page's rows. Both build their request through
 * getApiBuilder and pass exceptions thrown while starting it to the error listener.
 */
package net.fentalio.vsfa.v117v.stock;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

public class PurchaseAndStockInBillListModel implements IBaseModel
{
    /**
     * Final and returned as-is by getPurchaseNoteList, so callers holding it see rows cleared and
     * appended in place by the success callbacks.
     */
    private final List<PurchaseNote> mPurchaseNoteList = new ArrayList<PurchaseNote>();

    /**
     * Null until set; read through getCurrentSearchOptions, which falls back to the default
     * instance.
     */
    private PurchaseAndStockInBillListSearchOptions mCurrentSearchOptions;
    // A copy of the options of the rows in the list, kept on success; load-more pages these.
    private PurchaseAndStockInBillListSearchOptions mItemListSearchOptions;
    /**
     * Also supplies the page size that every new search is reset to.
     */
    private final PurchaseAndStockInBillListSearchOptions mDefaultSearchOptions = new PurchaseAndStockInBillListSearchOptions();

    /**
     * Each options value becomes a request parameter under a fixed key; the page index is read at
     * this call, which is why requestNextPageAsync raises it just before building.
     */
    private AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> getApiBuilder(PurchaseAndStockInBillListSearchOptions options)
    {
        return new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setActionName("Purchase.PurchaseNote.PurchaseNoteList")
                .addRequestParams("PageIndex", options.getPageIndex())
                .addRequestParams("PageSize", options.getPageSize())
                .addRequestParams("Status", options.getStatus())
                .addRequestParams("InType", options.getInType())
                .addRequestParams("BeginTime", options.getBeginTime())
                .addRequestParams("EndTime", options.getEndTime())
                .addRequestParams("Warehouse", options.getWarehouse())
                .addRequestParams("Supper", options.getSupper())
                .addRequestParams("Number", options.getNumber())
                .addRequestParams("PersonName", options.getPersonName());
    }

    public PurchaseAndStockInBillListSearchOptions getCurrentSearchOptions() {
        if (mCurrentSearchOptions == null) {
            // The default object itself is stored, not a copy, so later setPageIndex or
            // setPageSize calls through current options change the defaults too.
            mCurrentSearchOptions = mDefaultSearchOptions;
        }
        return mCurrentSearchOptions;
    }

    public void setCurrentSearchOptions(PurchaseAndStockInBillListSearchOptions mCurrentSearchOptions) {
        this.mCurrentSearchOptions = mCurrentSearchOptions;
    }

    public PurchaseAndStockInBillListSearchOptions getDefaultSearchOptions() {
        return mDefaultSearchOptions;
    }

    public List<PurchaseNote> getPurchaseNoteList() {
        return mPurchaseNoteList;
    }

    public void requestNextPageAsync(BaseActivity activity, AsyncGetInterface4.OnRequestErrorListener onError, final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onSuccess) {
        try {
            // The request asks for the next page, and the raised index is kept only if the
            // request succeeds.
            final PurchaseAndStockInBillListSearchOptions options = mItemListSearchOptions != null ? mItemListSearchOptions : getCurrentSearchOptions();
            // Before any new search has succeeded, paging falls back to the current options.
            final int pageIndex = options.getPageIndex() + 1;
            options.setPageIndex(pageIndex);
            AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> builder = getApiBuilder(options);
            // With page 3 loaded, the request asks for page 4 while the options keep 3; if the
            // request fails, the next call asks for 4 again.
            options.setPageIndex(pageIndex - 1);
            builder
                    .setOnError(onError)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse response) {
                            options.setPageIndex(pageIndex);
                            if (response.Data.PurchaseNoteList != null && response.Data.PurchaseNoteList.size() > 0) {
                                // Rows are appended without any check for duplicates, so a page
                                // fetched twice adds its rows twice.
                                mPurchaseNoteList.addAll(response.Data.PurchaseNoteList);
                            }

                            if (onSuccess != null) {
                                onSuccess.onRequestSuccess(response);
                            }
                        }
                    })
                    .requestAsyncWithDialog(activity, ApiResponse.class);
        } catch (Exception e) {
            // With no error listener, the exception is dropped.
            if (onError != null) onError.onRequestError(e);
        }
    }

    public void requestWithNewOptionsAsync(BaseActivity activity, PurchaseAndStockInBillListSearchOptions searchOptions, AsyncGetInterface4.OnRequestErrorListener onError, final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onSuccess) {
        try {
            // Set before the request runs, so the current options change even if the request later
            // fails.
            setCurrentSearchOptions(searchOptions);
            getCurrentSearchOptions().setPageIndex(1);
            // Any page size carried by the passed options is replaced by the default one.
            getCurrentSearchOptions().setPageSize(getDefaultSearchOptions().getPageSize());
            // Paging works on this copy, so later edits to the current options don't shift the
            // pages of rows already shown.
            final PurchaseAndStockInBillListSearchOptions newOptions = getCurrentSearchOptions().clone();
            getApiBuilder(newOptions)
                    .setOnError(onError)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse response) {
                            // Only a successful search replaces the paging options and the list; a
                            // failed one leaves the previous rows and paging untouched.
                            mItemListSearchOptions = newOptions;
                            mPurchaseNoteList.clear();
                            if (response.Data.PurchaseNoteList != null && response.Data.PurchaseNoteList.size() > 0) {
                                mPurchaseNoteList.addAll(response.Data.PurchaseNoteList);
                            }

                            if (onSuccess != null) {
                                onSuccess.onRequestSuccess(response);
                            }
                        }
                    })
                    .requestAsyncWithDialog(activity, ApiResponse.class);
        } catch (Exception e) {
            if (onError != null) onError.onRequestError(e);
        }
    }

    /**
     * Nothing is written to the bundle, so neither the list nor the options survive state saving
     * here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceStateAsync(final Bundle savedInstanceState) {

    }

    @Override
    public void initModelAsync(final Bundle savedInstanceState) throws Exception {

    }

    /**
     * Typed response whose Data is read as the page payload in both success callbacks.
     */
    public static class ApiResponse extends AsyncBaseEntity<PurchaseNoteList>
    {

    }

    public static class PurchaseNoteList {
        /**
         * Only the PurchaseNoteList field of this payload is read in this file.
         */
        int PageIndex;
        int PageSize;
        int TotalCount;
        List<PurchaseNote> PurchaseNoteList;
    }

    public static class PurchaseNote {
        public String TID;
        public String PurchaseNumber;
        public String Remark;
        public String WarehouseName;
        public String SupplierName;

        public String PurchaseDateTime;
        public String ApprovalDateTime;

        public String ApprovalPersonName;

        public String PurchaseNoteTypeName;
        public String PurchaseNoteTypeKey;

        public String LastStautsName;
        public String LastStauts;
    }
}
