/*
 * Holds the search options and the accumulated rows of the schedule approval list, and loads pages
 * from the server action named in getApiBuilder. A new search resets to page 1; on success it
 * replaces the rows and stores a clone of the options it sent. Load-more pages that clone,
 * appending rows and advancing its page index only on success. The current options fall back to
 * the shared default object, which is separate from the clone behind the loaded rows. Both
 * requests report to the caller's listeners, including exceptions thrown while starting them.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

public class ScheduleApprovalListModel implements IBaseModel {

    /**
     * Null until first set. getCurrentSearchOptions then returns the default object itself, so
     * writes through either reference change the same options.
     */
    private ScheduleApprovalSearchOptions mCurrentSearchOptions;
    // A copy of the options of the rows in mItemList, kept on success; load-more pages these.
    private ScheduleApprovalSearchOptions mItemListSearchOptions;
    private final List<ResponseListItem> mItemList = new ArrayList<>();
    /**
     * A single instance for the screen's lifetime. The activity's radio buttons write the status
     * into it.
     */
    private final ScheduleApprovalSearchOptions mDefaultSearchOptions = new ScheduleApprovalSearchOptions();

    /**
     * Nothing is saved or restored here; options and rows live only in this instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle saved) {

    }

    @Override
    public void initModelAsync(Bundle args) throws Exception {

    }

    /**
     * 根据选项获取公共接口构造器
     *
     * @param options 选项
     * @return 公共接口构造器
     */
    private AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> getApiBuilder(ScheduleApprovalSearchOptions options) {
        // Each option value is passed as read when the builder is made. This is what lets
        // requestNextPageAsync restore the page index right after building.
        return new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>().setActionName("AttendanceManage.PromotionPlan.PromotionPlanList")
                .addRequestParams("PageIndex", options.getPageIndex())
                .addRequestParams("PageSize", options.getPageSize())
                .addRequestParams("BeginDate", options.getBeginTime())
                .addRequestParams("EndDate", options.getEndTime())
                .addRequestParams("ApprovalStatus", options.getStatus())
                .addRequestParams("OrgID", options.getOrgID())
                .addRequestParams("PersonName", options.getPersonName())
                ;
    }

    public ScheduleApprovalSearchOptions getCurrentSearchOptions() {
        if (mCurrentSearchOptions == null) {
            mCurrentSearchOptions = mDefaultSearchOptions;
        }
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

    /**
     * 请求下一页
     *
     * @param activity                   activity
     * @param onRequestErrorListener     错误监听器
     * @param onRequestSuccessListener 成功监听器
     */
    public void requestNextPageAsync(BaseActivity activity, final AsyncGetInterface4.OnRequestErrorListener onRequestErrorListener, final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onRequestSuccessListener) {
        try {
            // The next page index is requested, but it is kept only on success, which also
            // appends the page to mItemList.
            final ScheduleApprovalSearchOptions currentOptions = mItemListSearchOptions != null ? mItemListSearchOptions : getCurrentSearchOptions();
            final int nextPageIndex = currentOptions.getPageIndex() + 1;
            currentOptions.setPageIndex(nextPageIndex);
            AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> builder;
            try {
                builder = getApiBuilder(currentOptions);
            } finally {
                // Restored in finally, so even a builder exception leaves the index unchanged. For
                // example, it stays at 1 while page 2 is in flight, and success then sets it to 2.
                currentOptions.setPageIndex(nextPageIndex - 1);
            }
            builder
                    .setOnError(onRequestErrorListener)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse apiResponse) {
                            currentOptions.setPageIndex(nextPageIndex);
                            // A null or empty page adds nothing. The activity treats such a page
                            // as the end of the list.
                            if (apiResponse.Data.getResponseListItemList() != null && apiResponse.Data.getResponseListItemList().size() > 0) {
                                mItemList.addAll(apiResponse.Data.getResponseListItemList());
                            }
                            if (onRequestSuccessListener != null)
                                onRequestSuccessListener.onRequestSuccess(apiResponse);
                        }
                    })
                    .requestAsyncWithDialog(activity, ApiResponse.class);
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request go to the same error
            // listener instead of propagating.
            if (onRequestErrorListener != null) onRequestErrorListener.onRequestError(e);
        }
    }

    /**
     * 请求新的数据
     *
     * @param activity                   activity
     * @param options                    选项
     * @param onRequestErrorListener     请求出错监听器
     * @param onRequestSuccessListener 请求完成监听器
     */
    public void requestWithNewOptionsAsync(BaseActivity activity
            , ScheduleApprovalSearchOptions options
            , final AsyncGetInterface4.OnRequestErrorListener onRequestErrorListener
            , final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onRequestSuccessListener) {
        try {
            // A new search always restarts at page 1 with the default page size, even for options
            // built by the search dialog. Load-more pages them only after this request succeeds.
            setCurrentSearchOptions(options);
            // When options is the default object, these writes change the default itself.
            getCurrentSearchOptions().setPageIndex(1);
            getCurrentSearchOptions().setPageSize(getDefaultSearchOptions().getPageSize());
            // The clone is what gets sent and what load-more later pages. Later edits to the
            // current options, such as a status tap, therefore cannot shift the paging of the rows
            // already on screen.
            final ScheduleApprovalSearchOptions newOptions = getCurrentSearchOptions().clone();
            getApiBuilder(newOptions)
                    .setOnError(onRequestErrorListener)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse apiResponse) {
                            // Swapping the clone and clearing the list only on success means a
                            // failed new search keeps the old rows and their paging state.
                            mItemListSearchOptions = newOptions;
                            mItemList.clear();
                            if (apiResponse.Data.getResponseListItemList() != null && apiResponse.Data.getResponseListItemList().size() > 0) {
                                mItemList.addAll(apiResponse.Data.getResponseListItemList());
                            }
                            if (onRequestSuccessListener != null) {
                                onRequestSuccessListener.onRequestSuccess(apiResponse);
                            }
                        }
                    })
                    .requestAsyncWithDialog(activity, ApiResponse.class);

        } catch (Exception e) {
            if (onRequestErrorListener != null) onRequestErrorListener.onRequestError(e);
        }
    }


    public static class ApiResponse extends AsyncBaseEntity<ResponseList> {
    }

    public class ResponseList {
        /**
         * The server's full row count. The activity compares it with the first page's size to
         * decide whether paging continues.
         */
        int Total;
        private List<ResponseListItem> listData;

        public List<ResponseListItem> getResponseListItemList() {
            return listData;
        }
    }

    public class ResponseListItem {
        public String ms301Tid;
        public String PersonName;
        public String ApplyDateTime;
        public String ApprovalDateTime;
        public String PlanStartDate;
        public String PlanEndDate;
        public String ApprovalStatus;
        public String ApprovalPersonName;

        /**
         * Returns "MM月dd日 ~ MM月dd日" from two yyyy-MM-dd plan dates. If either fails to parse, it
         * joins the raw strings with " ~ "; if either is blank, it returns "". The list filter
         * also matches on this text.
         */
        public String getDisplayDate() {
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(PlanStartDate) && !TextUtils.isEmptyOrOnlyWhiteSpace(PlanEndDate)) {
                try {
                    return String.format("%s ~ %s", DateTimeUtils.getFormatedDateTime("MM月dd日", DateTimeUtils.parseAsCalendar("yyyy-MM-dd", PlanStartDate)), DateTimeUtils.getFormatedDateTime("MM月dd日", DateTimeUtils.parseAsCalendar("yyyy-MM-dd", PlanEndDate)));
                } catch (Exception ignored) {
                    return String.format("%s ~ %s", PlanStartDate, PlanEndDate);
                }
            } else return "";

        }
    }
}
