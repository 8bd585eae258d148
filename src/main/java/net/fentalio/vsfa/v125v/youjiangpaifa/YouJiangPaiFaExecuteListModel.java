/*
 * Holds the execution rows of one reward record and decides whether execution is still open today.
 * initModelAsync must run first: it reads the record id and end date from the arguments.
 * requestWithNewOptionsAsync then sends that id and replaces the shared row list when the server
 * answers. The same list instance is kept for the model's life, so a caller holding getItemList
 * sees each reload.
 */
package net.fentalio.vsfa.v125v.youjiangpaifa;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

public class YouJiangPaiFaExecuteListModel implements IBaseModel {
    public static final String EXTRA_KEY_STR_END_DATE = "EndDate";//结束日期
    private final List<ResponseListItem> mItemList = new ArrayList<> ();
    private String mMS348Tid;
    /**
     * Starts false and only initModelAsync can set it true; nothing sets it back to false.
     */
    private boolean isTodayCanExe = false;


    public List<ResponseListItem> getItemList() {
        return mItemList;
    }

    private AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> getApiBuilder(){
        return new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setApiUrl(null)
                .setActionName("JML.SendReward.SendRewardExecuteList")
                .addRequestParams("TID", mMS348Tid);
    }

    @Override
    public void initModelAsync(Bundle arguments) throws Exception {
        mMS348Tid = arguments.getString("ID");
        String endDateStr = arguments.getString(EXTRA_KEY_STR_END_DATE);
        Calendar endDateCa = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", endDateStr);
        Calendar todayCa = InnerClock.getCurrentCalendarAndOnlyDate();
        // Today is taken at date precision and compared with the parsed end date. If the end date
        // is today, compareTo gives 0, so execution is still allowed on the last day. A day later
        // it gives a positive value and the flag stays false.
        if(todayCa.compareTo(endDateCa) <= 0){
            isTodayCanExe = true;
        }
    }

    public boolean isTodayCanExe() {
        return isTodayCanExe;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    public void requestWithNewOptionsAsync(BaseActivity context, AsyncGetInterface4.OnRequestErrorListener onError, final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onSuccess){
        try {
            getApiBuilder()
                    .setOnError(onError)
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                        @Override
                        public void onRequestSuccess(ApiResponse response) {
                            // The list is cleared before the null checks, so an answer with no
                            // Data or no Records leaves it empty rather than still holding the
                            // previous rows.
                            mItemList.clear();
                            if (response.Data != null && response.Data.getResponseListItemList() != null && response.Data.getResponseListItemList().size() > 0) {
                                mItemList.addAll(response.Data.getResponseListItemList());
                            }
                            if(onSuccess != null)
                                onSuccess.onRequestSuccess(response);
                        }
                    })
                    .requestAsyncWithDialog(context, ApiResponse.class);
        } catch (Exception e) {
            // Failures while building or starting the request reach the same error listener as
            // failures reported by the server.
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
        public String ExecuteBatch;
        public String  PhotoType;
        public String  PhotoTypeName;
        public String  ExecCount;

        public CharSequence getPhotoTypeName() {
            return TextUtils.valueOfNoNull(PhotoTypeName);
        }
    }
}
