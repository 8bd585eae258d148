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

/**
 * Holds the options for the current query and one row list that accumulates every page loaded
 * under them.
 */
public class AccountAddListModel implements IBaseModel {
    /**
     * This is a single final instance handed to the adapter on each load. It is cleared in place
     * on a new query and appended to on load-more, never replaced.
     */
    private final List<AccountAddReviewData> mAccountAddReviewDataList = new ArrayList<>();
    private AccountAddRecordListSearchOptions mCurrentSearchOptions;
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
     * Builds the paged query from the given options. ApplyPersonID always comes from the last
     * logged-in user, so results are limited to that user's applications.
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

    /**
     * With nothing set, the default object itself becomes current. Changes made through either
     * getter then hit the same instance.
     */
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
    public void requestNextPageAsync(BaseActivity activityToBindProgressBar, final AsyncGetInterface4.OnRequestErrorListener onErrorListener,
                                     final AsyncGetInterface4.OnRequestSuccessListener<AccountAddListModel.ApiResponse> onRequestSuccessListener) {
        try {
            // The page index is raised before the request is built so the request carries the next
            // page. With index 1 this asks for page 2.
            getCurrentSearchOptions().setPageIndex(getCurrentSearchOptions().getPageIndex() + 1);
            getApiBuilder(getCurrentSearchOptions())
                    .setOnError(onErrorListener)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AccountAddListModel.ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse apiResponse) {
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
            // A new query always restarts at page 1 with the default page size, whatever the
            // passed options held.
            getCurrentSearchOptions().setPageIndex(1);
            getCurrentSearchOptions().setPageSize(getDefaultSearchOptions().getPageSize());
            getApiBuilder(getCurrentSearchOptions())
                    .setOnError(onErrorListener)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AccountAddListModel.ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse apiResponse) {
                            // The list is cleared only on success, so a failed refresh keeps the
                            // rows already shown.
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
     * Total is the record count across all pages; the activity compares it with Rows.size() to
     * decide whether more pages exist.
     */
    public static class ApiResponseData {
        int PageIndex;
        int PageSize;
        int Total;
        List<AccountAddReviewData> Rows;
    }

}
