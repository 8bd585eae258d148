/*
 * Keeps the paged list of reward applications and the search options that produced it.
 * requestWithNewOptionsAsync starts over at page one, and on success it replaces the rows and
 * stores a copy of the options used. requestNextPageAsync then pages that copy and appends its
 * rows. Status, page index and page size are the only options sent. The row list is one instance
 * for the model's life, shared with the screen through getItemList.
 */
package net.fentalio.vsfa.v125v.youjiangpaifa;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleApprovalSearchOptions;

public class YouJiangPaiFaListModel implements IBaseModel {
    private final List<ResponseListItem> mItemList = new ArrayList<> ();
    /**
     * The screen writes the chosen status here. The current options fall back to this object and
     * may be this very object.
     */
    private final ScheduleApprovalSearchOptions mDefaultSearchOptions = new ScheduleApprovalSearchOptions();
    private ScheduleApprovalSearchOptions mCurrentSearchOptions;
    // A copy of the options of the rows in the list, kept on success; load-more pages these.
    private ScheduleApprovalSearchOptions mItemListSearchOptions;

    public ScheduleApprovalSearchOptions getCurrentSearchOptions() {
        // Lazily falls back to the default options, so this getter never returns null, even after
        // setCurrentSearchOptions(null).
        if (mCurrentSearchOptions == null) mCurrentSearchOptions = mDefaultSearchOptions;
        return mCurrentSearchOptions;
    }

    public void setCurrentSearchOptions(ScheduleApprovalSearchOptions mCurrentSearchOptions) {
        this.mCurrentSearchOptions = mCurrentSearchOptions;
    }

    public ScheduleApprovalSearchOptions getDefaultSearchOptions() {
        return mDefaultSearchOptions;
    }

    public List<ResponseListItem> getItemList() {
        return mItemList;
    }

    private AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> getApiBuilder(ScheduleApprovalSearchOptions options){
        return new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setActionName("JML.SendReward.SendRewardList")
                .addRequestParams("Status", options.getStatus())
                .addRequestParams("PageIndex", String.valueOf(options.getPageIndex()))
                .addRequestParams("PageSize", String.valueOf(options.getPageSize()));
    }

    @Override
    public void initModelAsync(Bundle arguments) throws Exception {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    public void requestNextPageAsync(BaseActivity context, AsyncGetInterface4.OnRequestErrorListener onError, final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onSuccess){
        try {
            // The request asks for the next page; the page number advances only on success. A new
            // search resets it to 1.
            final ScheduleApprovalSearchOptions options = mItemListSearchOptions != null ? mItemListSearchOptions : getCurrentSearchOptions();
            final int pageIndex = options.getPageIndex() + 1;
            // Example: after page 1 the index is 1. It is set to 2 only long enough to build the
            // request, then set back to 1. A failed request therefore leaves it at 1, and a retry
            // asks for page 2 again.
            options.setPageIndex(pageIndex);
            AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> builder = getApiBuilder(options);
            options.setPageIndex(pageIndex - 1);
            builder
                    .setOnError(onError)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse response) {
                            // Only a successful answer moves the index to the page just loaded.
                            options.setPageIndex(pageIndex);
                            if (response.Data.getResponseListItemList() != null && response.Data.getResponseListItemList().size() > 0) {
                                mItemList.addAll(response.Data.getResponseListItemList());
                            }
                            if(onSuccess != null)
                            onSuccess.onRequestSuccess(response);
                        }
                    })
                    .requestAsyncWithDialog(context, ApiResponse.class);
        } catch (Exception e) {
            if(onError != null) onError.onRequestError(e);
        }
    }

    public void requestWithNewOptionsAsync(BaseActivity context, ScheduleApprovalSearchOptions options, AsyncGetInterface4.OnRequestErrorListener onError, final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onSuccess){
        try {
            setCurrentSearchOptions(options);
            // The object passed in is changed in place: page 1 and the default page size are
            // written into it. When the screen passes the default options, this edits the default
            // object itself.
            getCurrentSearchOptions().setPageIndex(1);
            getCurrentSearchOptions().setPageSize(getDefaultSearchOptions().getPageSize());
            // The clone freezes the options used for this search, so status edits made to the
            // shared object afterwards don't change which query load-more continues.
            final ScheduleApprovalSearchOptions newOptions = getCurrentSearchOptions().clone();
            getApiBuilder(newOptions)
                    .setOnError(onError)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse response) {
                            // This is stored only on success, so if the new search fails,
                            // load-more keeps paging the rows still shown.
                            mItemListSearchOptions = newOptions;
                            // Rows are replaced, not appended, and the list is emptied even when
                            // the answer has no records.
                            mItemList.clear();
                            if (response.Data.getResponseListItemList() != null && response.Data.getResponseListItemList().size() > 0) {
                                mItemList.addAll(response.Data.getResponseListItemList());
                            }
                            if(onSuccess != null)
                            onSuccess.onRequestSuccess(response);
                        }
                    })
                    .requestAsyncWithDialog(context, ApiResponse.class);
        } catch (Exception e) {
            if(onError != null) onError.onRequestError(e);
        }
    }

    public static class ApiResponse extends AsyncBaseEntity<ResponseList> {
    }

    public static class ResponseList {
        private List<ResponseListItem> Records;

        public List<ResponseListItem> getResponseListItemList() {
            return Records;
        }
    }
    public static class ResponseListItem {
        public String TID;
        public String  CustomerName;
        public String  CustomerNumber;
        public String  ApplyDateTime;
        public String Status;
        public String  StatusText;
        public String  RewardNumber;
        public String  ApprovalDateTime;
    }
}
