/*
 * Holds the week-plan state behind the schedule screen and turns it into a save request.
 * initModelAsync loads promotion flights and one customer list that all seven days share. The
 * selected week defaults to next week, and each day is addressed by a 1-based weekday index turned
 * into a yyyy-MM-dd string. Three maps record selections: date to customer IDs, date plus customer
 * ID to the chosen flight ID, and customer ID to name, kept in step by
 * setCurrentCustomerIsCheckTheFlight. getSaveRequestParams flattens them into one item per date
 * and customer, which save2server sends asynchronously.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v101v.attendance.promotion.MS208_PromotionFlightEntity;
import net.fentalio.vsfa.v101v.attendance.promotion.MS208_PromotionFlightModel;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

class ScheduleV2AddModel implements IBaseModel {
    protected static final String TAG = "ScheduleV2AddModel";
    /**
     * Date string to IDs of customers with a flight chosen that day; a date is present only while
     * its list is non-empty.
     */
    protected final Map<String, List<String>> mDateAndCustomerIdListMap = new HashMap<>();

    public Map<String, List<String>> getDateAndCustomerIdListMap()
    {
        return mDateAndCustomerIdListMap;
    }

    public Map<String, String> getDateCustomerIdAndFlightIdMap()
    {
        return mDateCustomerIdAndFlightIdMap;
    }

    public void setCurrentCustomerIsCheckTheFlight(Integer actualDayOfWeekIndex, CustomerEntity item, MS208_PromotionFlightEntity flightEntity, boolean isChecked)
    {
        String day = getSelectedWeekDayStringByActualDayOfWeek(actualDayOfWeekIndex);
        String customerId = item.getTID();
        if (isChecked)
        {
            List<String> customerIdList = getDateAndCustomerIdListMap().get(day);
            if (customerIdList == null)
            {
                customerIdList = new ArrayList<>();
                getDateAndCustomerIdListMap().put(day, customerIdList);
            }
            // Guards against duplicates so a customer appears once per day even when checked
            // again.
            if (!customerIdList.contains(customerId))
                customerIdList.add(customerId);
            getCustomerIdAndNameMap().put(customerId, item.getCustomerName());

            // The key is the ten-character date string followed by the customer ID; a later check
            // for the same day and customer overwrites the earlier flight.
            getDateCustomerIdAndFlightIdMap().put(day+customerId,flightEntity.getTID());
        }
        else
        {
            List<String> customerIdList = getDateAndCustomerIdListMap().get(day);
            if (customerIdList != null)
            {
                customerIdList.remove(customerId);
                // Removing the emptied day keeps the map's size equal to the number of days with a
                // selection, which the save check and the back prompt rely on.
                if (customerIdList.isEmpty())
                    getDateAndCustomerIdListMap().remove(day);
            }
            // The name is kept while the customer is still scheduled on another day, since save
            // items read it from here.
            boolean stillScheduled = false;
            for (List<String> ids : getDateAndCustomerIdListMap().values())
            {
                if (ids != null && ids.contains(customerId))
                {
                    stillScheduled = true;
                    break;
                }
            }
            if (!stillScheduled)
                getCustomerIdAndNameMap().remove(customerId);
            getDateCustomerIdAndFlightIdMap().remove(day+customerId);
        }
    }

    /**
     * Holds at most one flight per customer per day.
     */
    protected final Map<String, String> mDateCustomerIdAndFlightIdMap = new HashMap<>();
    /**
     * Names of customers scheduled on at least one day, added when a flight is checked.
     */
    protected final Map<String, String> mCustomerIdAndNameMap = new HashMap<>();

    public Map<String, String> getCustomerIdAndNameMap()
    {
        return mCustomerIdAndNameMap;
    }

    public Map<Integer, List<CustomerEntity>> getDateListMap()
    {
        return mDateListMap;
    }

    /**
     * Linked map so the days keep insertion order 1 to 7, matching the list's group positions.
     */
    protected final Map<Integer, List<CustomerEntity>> mDateListMap = new LinkedHashMap<>();

    public List<MS208_PromotionFlightEntity> getPromotionFlightEntities(String customerId)
    {
        return mMS208_PromotionFlightModel.getPromotionFlightEntityListByCustomerId(customerId);
    }

    protected final MS208_PromotionFlightModel mMS208_PromotionFlightModel = new MS208_PromotionFlightModel();

    /**
     * Converts Calendar's Sunday-first numbering to 1 = Monday through 7 = Sunday: MONDAY (2)
     * gives 1, SATURDAY (7) gives 6, SUNDAY (1) gives 7.
     */
    public static int getActualDayOfWeek(Calendar calendar)
    {
        int iDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (iDayOfWeek == Calendar.SUNDAY)
            return 7;
        return iDayOfWeek - 1;
    }

    public static Calendar getCurrentWeekMondayCalendar()
    {
        Calendar now = VSfaInnerClock.getCurrentCalendar();
        // Time fields are zeroed so the result is midnight.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        int iDayOfWeek = getActualDayOfWeek(now);
        // Steps back to Monday: on a Wednesday the actual day is 3, so 2 days are subtracted; on a
        // Monday nothing changes.
        now.add(Calendar.DAY_OF_YEAR, (iDayOfWeek - 1) * -1);
        return now;
    }

    public static Calendar getDefaultSelectedWeekMondayCalendar()
    {
        Calendar mondayOfNextWeek = getCurrentWeekMondayCalendar();
        // The default planning week is the one after the current week.
        mondayOfNextWeek.add(Calendar.DAY_OF_YEAR, 7);
        return mondayOfNextWeek;
    }

    public Calendar getSelectedWeekMondayCalendar()
    {
        // Computed on first use and then kept, so all day strings refer to one fixed week.
        if (mSelectedWeekMondayCalendar == null)
            mSelectedWeekMondayCalendar = getDefaultSelectedWeekMondayCalendar();
        return mSelectedWeekMondayCalendar;
    }

    protected Calendar mSelectedWeekMondayCalendar = null;

    @Override
    public void initModelAsync(Bundle savedInstanceState) throws Exception
    {
        // Flight data must be loaded before any row calls getPromotionFlightEntities.
        mMS208_PromotionFlightModel.init();
        List< CustomerEntity> defaultCustomerEntities;
        if (CM01_LesseeCM.isEnableRS130())
            defaultCustomerEntities = new CustomerEntity.CustomerDao(VSfaApplication.getInstance()).getList4PromotionOnly(); //支持参加促销
        else
            defaultCustomerEntities = new CustomerEntity.CustomerDao(VSfaApplication.getInstance()).getList();
        // Every day gets the same list instance, not a copy.
        for(int i = 1;i<=7;i++)
            mDateListMap.put(i,defaultCustomerEntities);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState)
    {

    }

    public boolean isTheDateHadSelectedValue(Integer ActualDayOfWeekIndex)
    {
        return getDateAndCustomerIdListMap().containsKey(getSelectedWeekDayStringByActualDayOfWeek(ActualDayOfWeekIndex));
    }

    public String getSelectedWeekDayStringByActualDayOfWeek(Integer ActualDayOfWeekIndex)
    {
        Calendar day = getSelectedWeekDayByActualDayOfWeek(ActualDayOfWeekIndex);
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", day);
    }

    public Calendar getSelectedWeekDayByActualDayOfWeek(int ActualDayOfWeekIndex)
    {
        // Cloning keeps the stored Monday fixed; index 3 gives Monday plus 2 days, the Wednesday.
        Calendar day = (Calendar) getSelectedWeekMondayCalendar().clone();
        day.add(Calendar.DAY_OF_YEAR, ActualDayOfWeekIndex - 1);
        return day;
    }

    public static class SaveRequest extends  AsyncGetInterface.RequestBaseParams
    {
        public NeedSavedData Parameters;
    }

    public static class NeedSavedData {
        public List<NeedSavedItem> NeedSavedList;
    }

    public static class NeedSavedItem {
        public String PlanDate;
        public String CustomerID;
        public String PromotionFlightID;
        public String CustomerName;
    }

    public static class SaveResponse extends AsyncBaseEntity<SaveResponse> {
    }

    public SaveRequest getSaveRequestParams()
    {
        // One item per date and customer, so a day with two customers yields two items; the day
        // count is only a starting capacity.
        List<NeedSavedItem> items = new ArrayList<>(getDateAndCustomerIdListMap().size());
        for (Map.Entry<String, List<String>> entry : getDateAndCustomerIdListMap().entrySet())
        {
            List<String> customerIdList = entry.getValue();
            if (customerIdList == null || customerIdList.isEmpty())
                continue;
            for (String customerId : customerIdList)
            {
                String date = entry.getKey();
                NeedSavedItem item = new NeedSavedItem();
                item.PlanDate = date;
                item.CustomerID = customerId;
                // Both lookups use the same keys setCurrentCustomerIsCheckTheFlight wrote, so each
                // item carries that day's flight and the customer's name.
                String promotionFlightID = getDateCustomerIdAndFlightIdMap().get(date + customerId);
                item.PromotionFlightID = promotionFlightID;
                item.CustomerName = getCustomerIdAndNameMap().get(customerId);
                items.add(item);
            }
        }
        SaveRequest requestParams = new SaveRequest();
        requestParams.Parameters = new NeedSavedData();
        requestParams.Parameters.NeedSavedList = items;
        return requestParams;
    }

    public void save2server(final Context context,AsyncGetInterface4.OnRequestSuccessListener<SaveResponse> onSuccess)
    {
        try
        {
            // Runs the request asynchronously with a progress dialog; failures it reports go to
            // the error listener as a message box, and onSuccess is passed through to the caller.
            new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ScheduleV2AddModel.SaveResponse>()
                    .setActionName("AttendanceManage.PromotionPlan.Save")
                    .setRequestParams(getSaveRequestParams())
                    .setOnError(new AsyncGetInterface4.OnRequestErrorListener()
                    {
                        @Override
                        public void onRequestError(Exception e)
                        {
                            MessageUtils.showErrorMessageBox(context, "保存请求失败", e.getMessage(), false);
                        }
                    })
                    .setOnSuccess(onSuccess)
                    .requestAsyncWithDialog(context, ScheduleV2AddModel.SaveResponse.class);
        } catch (Exception ex)
        {
            // Exceptions thrown while building or starting the request are logged and shown
            // instead of reaching the click handler.
            LogEx.e(TAG, "save2server", ex);
            MessageUtils.showErrorMessageBox(context, "保存执行失败", ex.getMessage(), false);
        }
    }
}
