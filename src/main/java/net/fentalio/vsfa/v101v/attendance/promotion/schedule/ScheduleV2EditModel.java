/*
 * Loads an existing schedule by its Ms301Tid and writes its customers, dates and flights into the
 * wrapped add model, which keeps owning that state. Most getters and setters, and state save and
 * restore, are delegated to mSuperModel, so the add screen's logic operates on the loaded data.
 * Saving reuses the parent's request but swaps its Parameters for a subclass carrying
 * EditMs301Tid. The header data from the response is kept in mMs301Data for the detail and edit
 * screens.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.content.Context;
import android.os.Bundle;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v101v.attendance.promotion.MS208_PromotionFlightEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * 计划2.0-查看编辑
 *
 * 大部分数据的读写都委托给传入的原有Model(mSuperModel)
 */
class ScheduleV2EditModel extends ScheduleV2AddModel {
    /**
     * Model that actually holds the selection state; this class fills it and forwards to it.
     */
    protected final ScheduleV2AddModel mSuperModel;

    public ScheduleV2EditModel(ScheduleV2AddModel superModel){
        mSuperModel = superModel;
    }

    @Override
    public void initModelAsync(Bundle args) throws Exception {
        // Reads the same "ID" key that the detail screen uses for its extras.
        mMs301Tid = args.getString(ScheduleV2EditActivity.EXTRA_KEY_STR_ID);
        String actionCode = "AttendanceManage.PromotionPlan.PromotionPlanDetails";
        DetailResponse apiResponse = new AsyncGetInterface4.AsyncGetInterface4Api.Builder<DetailResponse>()
                .setActionName(actionCode)
                .addRequestParams("Ms301Tid", mMs301Tid)
                .request(DetailResponse.class);
        // With no data or an empty list, nothing is parsed, leaving the super model's maps and
        // mMs301Data as they were.
        if(apiResponse != null && apiResponse.Data != null && !apiResponse.Data.getListData().isEmpty()) {
            initModelAsync_ParseDetailResponse(apiResponse);
        }
    }

    protected void initModelAsync_ParseDetailResponse(DetailResponse apiResponse) {
        for(DetailResponseItem responseItem : apiResponse.Data.getListData()){
            String customerId = responseItem.CustomerID;
            // Uses the first 10 characters as the date key, e.g. "2024-03-05 00:00:00" becomes
            // "2024-03-05"; a shorter PlanDate throws StringIndexOutOfBoundsException.
            String date = responseItem.PlanDate.substring(0, 10);
            List<String> customerIdList = mSuperModel.getDateAndCustomerIdListMap().get(date);
            if(customerIdList == null){
                mSuperModel.getDateAndCustomerIdListMap().put(date, customerIdList = new ArrayList<String>());
            }
            // Customers are grouped by date, and a repeated row adds the same ID again.
            customerIdList.add(customerId);

            mSuperModel.getCustomerIdAndNameMap().put(customerId, responseItem.CustomerName);
            // Key is the date followed directly by the customer ID, e.g. "2024-03-05" plus "C1"
            // gives "2024-03-05C1".
            mSuperModel.getDateCustomerIdAndFlightIdMap().put(date + customerId, responseItem.PromotionFlightID);
        }
        mMs301Data = apiResponse.Data.getMs301Data();
        // Moves the super model's selected week to the plan start date; this is null if the date
        // fails to parse.
        mSuperModel.mSelectedWeekMondayCalendar = mMs301Data.getPlanStartDate();
    }

    /**
     *  恢复数据则使用mSuperModel恢复
     * @param savedInstanceState
     */
    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {
        // Only the super model's state is restored; mMs301Tid and mMs301Data are not part of the
        // saved bundle.
        mSuperModel.onRestoreInstanceStateAsync(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        mSuperModel.onSaveInstanceState(outState);
    }

    @Override
    public void save2server(Context context, AsyncGetInterface4.OnRequestSuccessListener<SaveResponse> onSaveSuccess){
        super.save2server(context, onSaveSuccess);
    }

    @Override
    public Map<String, String> getCustomerIdAndNameMap() {
        return mSuperModel.getCustomerIdAndNameMap();
    }

    @Override
    public Map<Integer, List<CustomerEntity>> getDateListMap() {
        return mSuperModel.getDateListMap();
    }

    @Override
    public Map<String, String> getDateCustomerIdAndFlightIdMap() {
        return mSuperModel.getDateCustomerIdAndFlightIdMap();
    }

    @Override
    public Map<String, List<String>> getDateAndCustomerIdListMap() {
        return mSuperModel.getDateAndCustomerIdListMap();
    }
    public String getMs301Tid() {
        return mMs301Tid;
    }
    public Ms301Data getMs301Data() { return mMs301Data; }
    private String mMs301Tid;
    private Ms301Data mMs301Data;

    @Override
    public SaveRequest getSaveRequestParams(){
        // Builds the normal add request first, then replaces its Parameters with an edit variant
        // holding the same NeedSavedList plus the schedule ID.
        SaveRequest saveRequestParams = super.getSaveRequestParams();
        saveRequestParams.Parameters = new NeedSavedData4Edit(saveRequestParams, getMs301Tid());
        return saveRequestParams;
    }
    private class NeedSavedData4Edit extends NeedSavedData {
        public String EditMs301Tid;
        public NeedSavedData4Edit(SaveRequest saveRequestParams, String ms301Tid) {
            // Reads the parent's Parameters before the caller assigns this object over them, so
            // the list carries over.
            NeedSavedList = saveRequestParams.Parameters.NeedSavedList;
            EditMs301Tid = ms301Tid;
        }
    }

    @Override
    public List<MS208_PromotionFlightEntity> getPromotionFlightEntities(String customerId) {
        return mSuperModel.getPromotionFlightEntities(customerId);
    }

    @Override
    public void setCurrentCustomerIsCheckTheFlight(Integer weekDateInt, CustomerEntity customerEntity, MS208_PromotionFlightEntity promotionFlightEntity, boolean isCheck) {
        mSuperModel.setCurrentCustomerIsCheckTheFlight(weekDateInt, customerEntity, promotionFlightEntity, isCheck);
    }
    @Override
    public Calendar getSelectedWeekMondayCalendar() {
        return mSuperModel.getSelectedWeekMondayCalendar();
    }
    @Override
    public String getSelectedWeekDayStringByActualDayOfWeek(Integer day) {
        return mSuperModel.getSelectedWeekDayStringByActualDayOfWeek(day);
    }
    @Override
    public Calendar getSelectedWeekDayByActualDayOfWeek(int dayOfWeekValue) {
        return mSuperModel.getSelectedWeekDayByActualDayOfWeek(dayOfWeekValue);
    }
    @Override
    public boolean isTheDateHadSelectedValue(Integer date) {
        return mSuperModel.isTheDateHadSelectedValue(date);
    }


    public static class DetailResponse extends AsyncBaseEntity<DetailResponseData> {
    }
    public static class DetailResponseData {
        private List<DetailResponseItem> listData;
        /**
         * Lazily creates an empty list, so getListData never returns null.
         */
        public List<DetailResponseItem> getListData(){
            if(listData == null){
                listData = new ArrayList<DetailResponseItem>();
            }
            return listData;
        }
        private Ms301Data Ms301Data;
        public Ms301Data getMs301Data(){
            // Lazily creates an empty Ms301Data, so a response without one still yields an object,
            // whose fields are null.
            if(Ms301Data == null){
                Ms301Data = new Ms301Data();
            }
            return Ms301Data;
        }
    }
    public static class DetailResponseItem {
        public String CustomerID;
        public String FlightDesc ;
        public String PlanDate;
        public String PromotionFlightID;
        public String CustomerName;
    }
    public static class Ms301Data {
        /***
         * 计划开始时间 yyyy-MM-dd
         */
        public String PlanStartDate;
        /***
         * 备注
         */
        public String ApprovalRemark;
        public String PersonName;
        public String ApplyDateTime;
        public String ApprovalPersonName;
        public String ApprovalDateTime;
        public String ApprovalStatus;

        public Calendar getPlanStartDate() {
            try {
                // Expects yyyy-MM-dd. On a parse failure, logs, shows a long toast and returns
                // null, so callers must handle null, as isCanEdit does.
                return DateTimeUtils.parseAsCalendar("yyyy-MM-dd", PlanStartDate);
            } catch (ParseException e) {
                LogEx.w(ScheduleV2AddModel.TAG, "PlanStartDate=", PlanStartDate, e);
                ToastEx.makeTextAndShowLong(PlanStartDate + "日期转换失败:" + e.getMessage());
                return null;
            }
        }
    }

}
