/*
 * Holds the search options and the accumulated rows for the paged record list, and sends
 * "Account.AccountEntry.PagedQuery" requests. requestWithNewOptionsAsync resets to page 1, sends a
 * clone of the current options, and on success replaces the rows and remembers that clone.
 * requestNextPageAsync then pages that remembered copy and appends its rows. Callers read
 * getAccountAddReviewDataList inside the success callback. Either listener may be null, and an
 * exception thrown while building or starting a request goes to the error listener.
 */
package net.fentalio.vsfa.v122v.account.add;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v122v.account.AccountAddRecordListSearchOptions;

public class AccountAddListModel implements IBaseModel {
    /**
     * One list object for the model's lifetime: it is cleared and refilled in place, so the
     * adapter's reference to it stays valid.
     */
    private final List<AccountAddReviewData> mAccountAddReviewDataList = new ArrayList<>();
    /**
     * Null until set, and then getCurrentSearchOptions returns the default instance itself, so
     * page changes made to the current options also change the defaults.
     */
    private AccountAddRecordListSearchOptions mCurrentSearchOptions;
    // A copy of the options of the rows in the list, kept on success; load-more pages these.
    private AccountAddRecordListSearchOptions mItemListSearchOptions;
    private final AccountAddRecordListSearchOptions mDefaultSearchOptions = new AccountAddRecordListSearchOptions();
    public List<AccountAddReviewData> getAccountAddReviewDataList(){
        return mAccountAddReviewDataList;
    }

    @Override
    public void initModelAsync(Bundle args) throws Exception {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    /**
     * Each value is read when the builder is made, and page index and size are ints passed by
     * value. Changing the options afterwards does not change this request. ApplyPersonID always
     * comes from the last login, so results are limited to that person.
     */
    protected AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> getApiBuilder(AccountAddRecordListSearchOptions searchOptions) {
        return new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setActionName("Account.AccountEntry.PagedQuery")
                .addRequestParams("PageIndex", searchOptions.getPageIndex())
                .addRequestParams("PageSize", searchOptions.getPageSize())
                .addRequestParams("ApplyPersonID", VSfaConfig.getLastLoginEntity().getPersonID())
                .addRequestParams("Status", searchOptions.getStatus())
                .addRequestParams("BeginTime", searchOptions.getBeginTime())
                .addRequestParams("EndTime" , searchOptions.getEndTime())
                .addRequestParams("PersonName", searchOptions.getPersonName());
    }

    public AccountAddRecordListSearchOptions getCurrentSearchOptions() {
        if (this.mCurrentSearchOptions == null) {
            this.mCurrentSearchOptions = mDefaultSearchOptions;
        }
        return this.mCurrentSearchOptions;
    }
    public void setCurrentSearchOptions(AccountAddRecordListSearchOptions searchOptions) {
        this.mCurrentSearchOptions = searchOptions;

    }

    public AccountAddRecordListSearchOptions getDefaultSearchOptions() {
        return mDefaultSearchOptions;
    }
    /**
     * Before any successful new-options load there is no saved copy, so the current options are
     * paged directly.
     */
    public void requestNextPageAsync(BaseActivity activityToBindProgressBar, final AsyncGetInterface4.OnRequestErrorListener onErrorListener,
                                     final AsyncGetInterface4.OnRequestSuccessListener<AccountAddListModel.ApiResponse> onRequestSuccessListener) {
        try {
            // The request carries the next page, and the raised index is kept only on success.
            // With index 1 this asks for page 2.
            final AccountAddRecordListSearchOptions options = mItemListSearchOptions != null ? mItemListSearchOptions : getCurrentSearchOptions();
            final int pageIndex = options.getPageIndex() + 1;
            options.setPageIndex(pageIndex);
            AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> builder = getApiBuilder(options);
            // The restore is safe because the builder already holds the int value.
            options.setPageIndex(pageIndex - 1);
            builder
                    .setOnError(onErrorListener)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AccountAddListModel.ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse apiResponse) {
                            options.setPageIndex(pageIndex);
                            //noinspection ConstantConditions
                            if (apiResponse.Data.Rows != null && apiResponse.Data.Rows.size() > 0) {
                                getAccountAddReviewDataList().addAll(apiResponse.Data.Rows);
                            }
                            if (onRequestSuccessListener != null) {
                                onRequestSuccessListener.onRequestSuccess(apiResponse);
                            }
                        }
                    }).requestAsyncWithDialog(activityToBindProgressBar, ApiResponse.class);
        } catch (Exception ex) {
            if (onErrorListener != null) {
                onErrorListener.onRequestError(ex);
            }
        }
    }

    public void requestWithNewOptionsAsync(BaseActivity activityToBindProgressBar, AccountAddRecordListSearchOptions searchOptions,
                                           final AsyncGetInterface4.OnRequestErrorListener onErrorListener,
                                           final AsyncGetInterface4.OnRequestSuccessListener<AccountAddListModel.ApiResponse> onRequestSuccessListener) {
        try {
            setCurrentSearchOptions(searchOptions);
            // Each new search starts at page 1 and uses the default page size, whatever the passed
            // options held.
            getCurrentSearchOptions().setPageIndex(1);
            getCurrentSearchOptions().setPageSize(getDefaultSearchOptions().getPageSize());
            // The clone means later edits to the current options, such as a status change, cannot
            // change the paging of a list that is already loaded.
            final AccountAddRecordListSearchOptions newOptions = getCurrentSearchOptions().clone();
            getApiBuilder(newOptions)
                    .setOnError(onErrorListener)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AccountAddListModel.ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse apiResponse) {
                            // The copy is kept only on success, so a failed search leaves
                            // load-more paging the previous result.
                            mItemListSearchOptions = newOptions;
                            // The list is cleared before the new rows are added, so a result with
                            // no rows leaves the list empty.
                            getAccountAddReviewDataList().clear();
                            //noinspection ConstantConditions
                            if (apiResponse.Data.Rows != null && apiResponse.Data.Rows.size() > 0) {
                                getAccountAddReviewDataList().addAll(apiResponse.Data.Rows);
                            }
                            if (onRequestSuccessListener != null) {
                                onRequestSuccessListener.onRequestSuccess(apiResponse);
                            }
                        }
                    }).requestAsyncWithDialog(activityToBindProgressBar, ApiResponse.class);
        } catch (Exception ex) {
            if (onErrorListener != null) {
                onErrorListener.onRequestError(ex);
            }
        }
    }
    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {

    }

    /**
     * Paged server payload: Total is the full record count, and Rows holds only the records of the
     * requested page.
     */
    public static class ApiResponseData {
        int PageIndex;
        int PageSize;
        int Total;
        List<AccountAddReviewData> Rows;
    }

}
