/*
 * Fetches one month of calendar entries from the server and remembers which year-months have
 * already succeeded, so the calendar screen can skip repeat requests. requestAsync wraps the
 * caller's success listener: it records the month first, then forwards the response. Errors thrown
 * while building or sending the request go to the same error listener as request errors. The
 * remembered months are held only in memory; the save and restore hooks store nothing.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

/**
 * 计划2.0-查看日历-Model
 *
 */
class ScheduleV2CalendarModel implements IBaseModel {

    /**
     * Keys of months loaded successfully, formed by concatenating year and month, e.g. 2024 and 3
     * give "20243".
     */
    private final List<String> mHadRequestSuccessYearMonthList = new ArrayList<String>();
    public boolean isHadRequestSuccess(int year, int month) {
        // Uses the same key format as the success handler below; the two must stay in step or
        // every check misses.
        return mHadRequestSuccessYearMonthList.contains(String.format("%s%s", year, month));
    }
    /**
     * Sends Year and Month to the server action AttendanceManage.PromotionPlan.Calendar. A null
     * error listener is tolerated in the catch, and a null success listener is tolerated in the
     * wrapper.
     */
    public void requestAsync(BaseActivity mContext, final int year, final int month, AsyncGetInterface4.OnRequestErrorListener onRequestErrorListener, final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onRequestSuccessListener) {
        // 请求服务器时机：进入界面 + 左右切换月份
        try {
            new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                    .setActionName("AttendanceManage.PromotionPlan.Calendar")
                    .addRequestParams("Year", year)
                    .addRequestParams("Month", month)
                    .setOnError(onRequestErrorListener)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse apiResponse) {
                            // Recorded before forwarding, so the month counts as loaded even if
                            // the caller's listener throws.
                            mHadRequestSuccessYearMonthList.add(String.format("%s%s", year, month));
                            if(onRequestSuccessListener != null) {
                                onRequestSuccessListener.onRequestSuccess(apiResponse);
                            }
                        }
                    }).requestAsyncWithDialog(mContext, ApiResponse.class);
        } catch (Exception e) {
            // Synchronous failures while building or starting the request are routed here instead
            // of propagating to the activity.
            if(onRequestErrorListener != null){
                onRequestErrorListener.onRequestError(e);
            }
        }
    }

    @Override
    public void initModelAsync(Bundle savedInstanceState) throws Exception {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle inState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public static class ApiResponse extends AsyncBaseEntity<ResponseList> {

        /**
         * Never returns null: a missing Data or listData yields a new empty list, so callers can
         * loop without checks.
         */
        public List<ResponseListItem> getResponseListItemList(){
            if(Data == null || Data.listData == null){
                return new ArrayList<ResponseListItem>();
            } else {
                return Data.listData;
            }
        }
    }

    public class ResponseList {
        /**
         * Filled from the response; may be null, which getResponseListItemList handles.
         */
        List<ResponseListItem> listData;
    }
    public class ResponseListItem {
        /**
         * Date string, possibly followed by a time suffix that the activity strips.
         */
        public String date;
        /**
         * Text displayed on the calendar marker; it also selects the marker colour.
         */
        public String info;
    }
}
