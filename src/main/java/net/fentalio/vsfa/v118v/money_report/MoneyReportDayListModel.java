/*
 * Loads one month's per-day income for the logged-in person. initModelAsync keeps the launch
 * bundle's ID as the month name and sends its digits as MonthCode to JML.SalePut.IncomeDay. It
 * stores the response's Data. Monthly totals are plain string fields. The day rows arrive as a
 * JSON string decoded on demand.
 */
package net.fentalio.vsfa.v118v.money_report;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class MoneyReportDayListModel implements IBaseModel {
    private String mMonthName;
    /**
     * Returns the raw bundle ID unchanged, which is also the text the request's digits came from.
     */
    public CharSequence getMonthName(){
        return mMonthName;
    }
    private ApiResponseData mApiResponseData;

    public ApiResponseData getApiResponseData() {
        return mApiResponseData;
    }

    /**
     * Decodes the JSON on every call and returns null when the decoder gives null. Otherwise it
     * returns a fixed-size list view over the decoded array.
     */
    public List<DayRecords> getApiResponseDayRecords() {
        DayRecords[] dayRecords = getApiResponseData().getDayRecords();
        if (dayRecords == null)
            return null;
        return Arrays.asList(dayRecords);
    }


    public static final String EXTRA_KEY_STR_ID = "ID";

    @Override
    public void onSaveInstanceState(Bundle inOutState) {
    }

    @Override
    public void initModelAsync(Bundle bundle) throws Exception {
        // Read under EXTRA_KEY_STR_ID, so the caller must put the month text there.
        mMonthName = bundle.getString(EXTRA_KEY_STR_ID);
        ApiResponse apiResponse = new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setActionName("JML.SalePut.IncomeDay")
                .addRequestParams("PersonID", VSfaConfig.getLastLoginEntity().getPersonID())
                .addRequestParams("MonthCode", mMonthName.replaceAll("[^\\d]",""))
                .request(ApiResponse.class);
        // On a null response mApiResponseData stays unset, and getApiResponseDayRecords then has
        // no data object to read.
        if (apiResponse == null)
            return;
        mApiResponseData = apiResponse.Data;
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle inState) {
    }

    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {
    }

    public static class ApiResponseData {
        /**
         * 已发总额
         */
        public String MonthTotal;

        /**
         * 已发现金
         */
        public String YiFa;

        /**
         * 未发总额
         */
        public String WeiFa;

        /**
         * 积分
         */
        public String JiFeng;

        /**
         * Private JSON text for the day rows, reachable only through getDayRecords, which decodes
         * it into DayRecords[].
         */
        private String DayRecords;

        public DayRecords[] getDayRecords() {
            return JsonUtils.fromJson(DayRecords, DayRecords[].class);
        }
    }

    /**
     * One decoded day row. DayDate is what the day list hands to the detail screen, and DayStr is
     * only shown as the row title.
     */
    public static class DayRecords {
        public String Total;

        public String DayStr;

        public String YiFa;

        public String JiFeng;

        public String WeiFa;

        public String DayDate;
    }

    /**
     * A plain holder of an ID, an icon resource ID and three display texts.
     */
    public static class ListItemViewModel {
        public String ID;
        public int Icon;
        public CharSequence Title;
        public CharSequence Summary;
        public CharSequence Amount;
    }
}
