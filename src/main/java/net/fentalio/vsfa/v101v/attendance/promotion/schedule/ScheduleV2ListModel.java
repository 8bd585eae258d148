/*
 * Holds the state behind the schedule list screen: the accumulated rows and the search options
 * with page index and size. It fills them through two remote calls to the
 * "AttendanceManage.PromotionPlan.PromotionPlanListApplyer" action. requestWithNewOptionsAsync
 * resets to page 1 and replaces the rows; requestNextPageAsync fetches the following page and
 * appends it. Both update the list before calling the caller's success listener, so callers read
 * getItemList afterwards. The instance-state hooks are empty, so nothing is saved or restored.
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

public class ScheduleV2ListModel implements IBaseModel {
    /**
     * Shared by reference: getItemList returns this same list, which the screen passes to its
     * adapter, and both requests change it in place.
     */
    private final List<ResponseListItem> mItemList = new ArrayList<>();
    private final ScheduleApprovalSearchOptions mDefaultSearchOptions = new ScheduleApprovalSearchOptions();
    /**
     * Null until first read or set. getCurrentSearchOptions then falls back to the default object,
     * so both fields can point to the same instance and page changes alter the defaults too.
     */
    private ScheduleApprovalSearchOptions mCurrentSearchOptions;

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void initModelAsync(Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {
    }

    /**
     * Only the page index and size are sent. Their values are read when the builder is made, and
     * requestNextPageAsync relies on that.
     */
    private AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> getApiBuilder(ScheduleApprovalSearchOptions searchOptions) {
        String rpcActionName = "AttendanceManage.PromotionPlan.PromotionPlanListApplyer";
        return new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>().setActionName(rpcActionName)
                .addRequestParams("PageIndex", searchOptions.getPageIndex())
                .addRequestParams("PageSize", searchOptions.getPageSize());
    }

    public ScheduleApprovalSearchOptions getCurrentSearchOptions() {
        if (mCurrentSearchOptions == null) mCurrentSearchOptions = mDefaultSearchOptions;
        return mCurrentSearchOptions;
    }

    public void setCurrentSearchOptions(ScheduleApprovalSearchOptions currentSearchOptions) {
        mCurrentSearchOptions = currentSearchOptions;
    }

    public ScheduleApprovalSearchOptions getDefaultSearchOptions() {
        return mDefaultSearchOptions;
    }

    public List<ResponseListItem> getItemList() {
        return mItemList;
    }

    public boolean isDefaultSelectedWeekHadRecord() {
        // Formats the add screen's default-week Monday as yyyy-MM-dd and compares it exactly with
        // each row's PlanStartDate, so a differently formatted date string never matches.
        String startDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", ScheduleV2AddModel.getDefaultSelectedWeekMondayCalendar());//yyyy-MM-dd
        for (ResponseListItem item : getItemList()) {
            if(startDate.equals(item.PlanStartDate)) return true;
        }
        return false;
    }

    public void requestNextPageAsync(final BaseActivity activity, final AsyncGetInterface4.OnRequestErrorListener onError, final AsyncGetInterface4.OnRequestSuccessListener<ScheduleV2ListModel.ApiResponse> onSuccess) {
        try {
            // The request asks for the next page, but the index is kept raised only after a
            // successful response. Page 1 is always loaded by refresh, so the first load-more asks
            // for page 2.
            final ScheduleApprovalSearchOptions options = getCurrentSearchOptions();
            final int pageIndex = options.getPageIndex() + 1;
            // For example, index 1 becomes 2 for the request and is put back to 1 at once. The
            // success handler then sets 2, so an error or exception leaves the index at 1.
            options.setPageIndex(pageIndex);
            AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> builder = getApiBuilder(options);
            options.setPageIndex(pageIndex - 1);
            builder
                    .setOnError(onError)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse result) {
                            // Set on any success, even for an empty page, so a later load-more
                            // asks for the page after this one.
                            options.setPageIndex(pageIndex);
                            if (result.Data.getResponseListItemList() != null && result.Data.getResponseListItemList().size() > 0)
                                mItemList.addAll(result.Data.getResponseListItemList());
                            if (onSuccess != null) onSuccess.onRequestSuccess(result);
                        }
                    })
                    .requestAsyncWithDialog(activity, ApiResponse.class);
        } catch (Exception ex) {
            // Failures thrown while building or starting the request reach the same error listener
            // as request errors.
            if (onError != null) onError.onRequestError(ex);
        }
    }

    public void requestWithNewOptionsAsync(final BaseActivity activity, ScheduleApprovalSearchOptions searchOptions, final AsyncGetInterface4.OnRequestErrorListener onError, final AsyncGetInterface4.OnRequestSuccessListener<ScheduleV2ListModel.ApiResponse> onSuccess) {
        try {
            setCurrentSearchOptions(searchOptions);
            // Page index and size are reset on whatever object was passed in, changing it, because
            // it has just become the current options.
            getCurrentSearchOptions().setPageIndex(1);
            getCurrentSearchOptions().setPageSize(getDefaultSearchOptions().getPageSize());
            getApiBuilder(getCurrentSearchOptions())
                    .setOnError(onError)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse result) {
                            // Cleared only on success, so a failed refresh keeps the rows already
                            // loaded.
                            mItemList.clear();
                            if (result.Data.getResponseListItemList() != null && result.Data.getResponseListItemList().size() > 0)
                                mItemList.addAll(result.Data.getResponseListItemList());
                            if (onSuccess != null) onSuccess.onRequestSuccess(result);
                        }
                    })
                    .requestAsyncWithDialog(activity, ApiResponse.class);
        } catch (Exception ex) {
            if (onError != null) onError.onRequestError(ex);
        }
    }

    public static class ApiResponse extends AsyncBaseEntity<ScheduleV2ListModel.ResponseList> {
    }

    public class ResponseList {
        public List<ResponseListItem> getResponseListItemList() {
            return listData;
        }

        List<ResponseListItem> listData;
        /**
         * The server's total row count. The screen compares it with the first page's length to
         * decide whether more pages exist.
         */
        int Total;
    }

    public class ResponseListItem {
        public String ms301Tid;
        public String ApplyDateTime;
        public String ApprovalDateTime;
        public String ApprovalPersonName;
        public String ApprovalStatus;
        public String PlanStartDate;
        public String PlanEndDate;

        /**
         * Both dates must be non-blank, otherwise the result is empty. Start and end in
         * "yyyy-MM-dd" become month-and-day text joined by " ~ ". If parsing fails, the raw
         * strings are joined the same way.
         */
        public String getDisplayDate() {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(PlanStartDate) || TextUtils.isEmptyOrOnlyWhiteSpace(PlanEndDate))
                return "";
            try {
                return String.format("%s ~ %s", DateTimeUtils.getFormatedDateTime("MM月dd日", DateTimeUtils.parseAsCalendar("yyyy-MM-dd", PlanStartDate)), DateTimeUtils.getFormatedDateTime("MM月dd日", DateTimeUtils.parseAsCalendar("yyyy-MM-dd", PlanEndDate)));
            } catch (Exception ex) {
                return String.format("%s ~ %s", PlanStartDate, PlanEndDate);
            }

        }
    }
}
