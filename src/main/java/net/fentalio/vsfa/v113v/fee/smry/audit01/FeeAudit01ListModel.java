/*
 * Holds the paged fee list state: three search-option references, the loaded rows, and the request
 * builder for the FeeAgreementList action. Default options are one fixed object, which also serves
 * as current until a caller sets another. A new search resets the current options to page 1 with
 * the default page size, sends a clone, and on success replaces the rows and keeps that clone for
 * paging. Load-more sends the next index from the kept options and appends rows on success. Each
 * success callback runs only after the row list is updated, so callers reading getFeeItemList
 * there see the new rows.
 */
package net.fentalio.vsfa.v113v.fee.smry.audit01;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

public class FeeAudit01ListModel implements IBaseModel {

    public class ResponseListItem{
        public String TID;
        public String CustomerName;
        public String FeeNumber;
        public String StartDate;
        public String EndDate;
        public String SingDate;
        public String Amount;
        public String FeeStatusKey;
        public String Channel;
        public String ChannelKey;
        public String OrgName;
        public String PersonName;

        /**
         * Expects StartDate and EndDate to begin with a year, a dash and a two-digit month. If
         * both have the same first four characters, only the months are shown, as "MM月~MM月".
         * Otherwise characters 2 to 6 of each are used, with the dash replaced by 年, which gives a
         * two-digit year before each month.
         */
        public String getDisplayDate(){
            if(StartDate.substring(0,4).equalsIgnoreCase(EndDate.substring(0,4))){
                return String.format("%s月~%s月",StartDate.substring(5,7),EndDate.substring(5,7));
            }else {
                return String.format("%s~%s",StartDate.substring(2,7).replace('-','年'),EndDate.substring(2,7).replace('-','年'));
            }
        }
    }
    public static class ApiResponse extends AsyncBaseEntity<ResponseList> {
    }

    /**
     * TotalCount is compared with the row count by the list screen to decide whether more pages
     * exist.
     */
    public class ResponseList {
        int TotalCount;
        int PageIndex;
        int PageSize;
        private List<ResponseListItem> Orders;
        public List<ResponseListItem> getResponseListItemList(){
            return Orders;
        }
    }

    /**
     * Null until set; getCurrentSearchOptions then falls back to the default object.
     */
    private FeeAudit01ListSearchOptions mCurrentSearchOptions;
    // A copy of the options of the rows in the list, kept on success; load-more pages these.
    private FeeAudit01ListSearchOptions mItemListSearchOptions;
    /**
     * Final and shared with the adapter, so it is cleared and refilled rather than replaced.
     */
    private final List<ResponseListItem> mFeeItemList = new ArrayList<>();
    /**
     * Its page size is applied to every new search.
     */
    private final FeeAudit01ListSearchOptions mDefaultSearchOptions = new FeeAudit01ListSearchOptions();
    /**
     * Each option becomes a request parameter, with the channel id sent as ChannelType. Values are
     * read at build time.
     */
    private AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> getApiBuilder(FeeAudit01ListSearchOptions searchOptions) {
        return (new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>())
                .setActionName("FeeAgreement.GetFeeAgreement.FeeAgreementList")
                .addRequestParams("PageIndex",searchOptions.getPageIndex())
                .addRequestParams("PageSize",searchOptions.getPageSize())
                .addRequestParams("BeginTime",searchOptions.getBeginTime())
                .addRequestParams("EndTime",searchOptions.getEndTime())
                .addRequestParams("FeeStatus",searchOptions.getStatus())
                .addRequestParams("CustomerName",searchOptions.getCustomerName())
                .addRequestParams("OrgID",searchOptions.getOrgID())
                .addRequestParams("ChannelType",searchOptions.getChannelID())
                .addRequestParams("PersonName",searchOptions.getPersonName())
                ;
    }
    public FeeAudit01ListSearchOptions getCurrentSearchOptions(){
        // After this fallback, changes to the current options also change the default object.
        if(mCurrentSearchOptions == null){
            mCurrentSearchOptions = mDefaultSearchOptions;
        }
        return mCurrentSearchOptions;
    }
    public void setCurrentSearchOptions(FeeAudit01ListSearchOptions searchOptions){
        mCurrentSearchOptions = searchOptions;
    }
    
    public FeeAudit01ListSearchOptions getDefaultSearchOptions(){
        return mDefaultSearchOptions;
    }

    public List<ResponseListItem> getFeeItemList(){
        return mFeeItemList;
    }

    public void requestNextPageAsync(BaseActivity baseActivity, AsyncGetInterface4.OnRequestErrorListener onRequestErrorListener, AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onRequestSuccessListener) {
        try {
            // The request asks for the next page, but the index moves forward only on success.
            final FeeAudit01ListSearchOptions options = mItemListSearchOptions != null ? mItemListSearchOptions : getCurrentSearchOptions();
            // For example, with the kept options at page 2, the request asks for page 3. A failed
            // load leaves the index at 2, so the next try asks for page 3 again.
            final int pageIndex = options.getPageIndex() + 1;
            options.setPageIndex(pageIndex);
            AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> builder = getApiBuilder(options);
            // Safe to restore at once because getApiBuilder has already read the index as an int
            // value.
            options.setPageIndex(pageIndex - 1);
            builder
                    .setOnError(onRequestErrorListener)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse apiResponse) {
                            // Advances the kept options, the clone from the last new search, so
                            // the next load-more asks for the following page.
                            options.setPageIndex(pageIndex);
                            if (apiResponse.Data.getResponseListItemList() != null
                                    && apiResponse.Data.getResponseListItemList().size()> 0) {
                                // Appends to the existing rows; an empty page leaves the list
                                // unchanged.
                                mFeeItemList.addAll(apiResponse.Data.getResponseListItemList());
                            }
                            if(onRequestSuccessListener != null){
                                onRequestSuccessListener.onRequestSuccess(apiResponse);
                            }
                        }
                    })
                    .requestAsyncWithDialog(baseActivity,ApiResponse.class);
        } catch (Exception ex) {
            // Exceptions thrown while building or sending reach the same error listener as request
            // errors.
            if (onRequestErrorListener != null) {
                onRequestErrorListener.onRequestError(ex);
            }
        }
    }

    public void requestWithNewOptionsAsync(BaseActivity baseActivity, FeeAudit01ListSearchOptions searchOptions, AsyncGetInterface4.OnRequestErrorListener onRequestErrorListener, AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onRequestSuccessListener) {
        try {
            // The passed object becomes current and is changed in place: page index 1 and the
            // default page size.
            setCurrentSearchOptions(searchOptions);
            getCurrentSearchOptions().setPageIndex(1);
            getCurrentSearchOptions().setPageSize(getDefaultSearchOptions().getPageSize());
            // The clone, not the current options, is sent and later kept for paging.
            final FeeAudit01ListSearchOptions newOptions = getCurrentSearchOptions().clone();
            getApiBuilder(newOptions)
                    .setOnError(onRequestErrorListener)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse apiResponse) {
                            // Recorded only on success, so a failed new search leaves load-more
                            // paging the rows still shown.
                            mItemListSearchOptions = newOptions;
                            // Clears the old rows before adding the first page, since the list
                            // object is shared with the adapter.
                            mFeeItemList.clear();
                            if (apiResponse.Data.getResponseListItemList() != null
                                    && apiResponse.Data.getResponseListItemList().size()> 0) {
                                mFeeItemList.addAll(apiResponse.Data.getResponseListItemList());
                            }
                            if(onRequestSuccessListener != null){
                                onRequestSuccessListener.onRequestSuccess(apiResponse);
                            }
                        }
                    })
                    .requestAsyncWithDialog(baseActivity,ApiResponse.class);
        } catch (Exception ex) {
            if (onRequestErrorListener != null) {
                onRequestErrorListener.onRequestError(ex);
            }
        }
    }

    @Override
    public void initModelAsync(Bundle args) throws Exception {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {
        
    }

    @Override
    public void onSaveInstanceState(Bundle out) {

    }
}
