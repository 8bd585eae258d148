/*
 * Loads a single day's income detail for the logged-in person. initModelAsync reads the date from
 * the launch bundle and rejects anything not parseable as yyyy-MM-dd. It then calls
 * JML.SalePut.IncomeDtl with PersonID and DayDate and keeps the response's Data. The record lists
 * arrive as JSON strings and are decoded into arrays only when their getters are called. Save and
 * restore do nothing, so the state comes only from the bundle and the request.
 */
package net.fentalio.vsfa.v118v.money_report;

import android.os.Bundle;

import java.text.ParseException;
import java.util.Calendar;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class MoneyReportDayDetailModel implements IBaseModel {
    /**
     * The extra's key is the same text as the date pattern it expects, and
     * MoneyReportDayDetailActivity.startActivity writes the date under it.
     */
    public static final String EXTRA_KEY_STR_YYYY_MM_DD = "yyyy-MM-dd";
    private String mDate;

    public String getDate() {
        return mDate;
    }

    private ApiResponseData mApiResponseData;

    public ApiResponseData getApiResponseData() {
        return mApiResponseData;
    }

    @Override
    public void onSaveInstanceState(Bundle inOutState) {
    }

    @Override
    public void initModelAsync(Bundle bundle) throws Exception {
        // A missing extra becomes "", which the blank check below rejects.
        mDate = bundle.getString(EXTRA_KEY_STR_YYYY_MM_DD, "");
        // A blank value or one that fails parsing throws IllegalArgumentException carrying the
        // received value, before any request is made.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mDate) || isInValidYYYY_MM_DD(mDate)) {
            throw new IllegalArgumentException("错误的参数!正确参数格式YYYY-MM-DD,实际接收到的参数为:" + mDate);
        }

        ApiResponse apiResponse = new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setActionName("JML.SalePut.IncomeDtl")
                .addRequestParams("PersonID", VSfaConfig.getLastLoginEntity().getPersonID())
                .addRequestParams("DayDate", mDate)
                .request(ApiResponse.class);
        // On a null response mApiResponseData stays at its previous value, which is null on a
        // fresh model.
        if (apiResponse == null)
            return;
        mApiResponseData = apiResponse.Data;
    }

    /**
     * Returns false only when the parser yields a Calendar. A ParseException or a null result both
     * count as invalid.
     */
    private boolean isInValidYYYY_MM_DD(String date) {
        try {
            Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", date);
            return calendar == null;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle inState) {
    }
    /**
     * The three record fields hold JSON text, and each getter runs JsonUtils.fromJson on every
     * call rather than caching the array.
     */
    public class ApiResponseData {
        public String BiaoZhun;
        public String TiChengRecords;
        public String ShiJi;
        public String JiFengRecords;
        public String QiTaRecords;
        public String Total;
        public JiFeng[] getJiFengRecords() {
            return JsonUtils.fromJson(JiFengRecords, JiFeng[].class);
        }

        public QiTa[] getQiTaRecords() {
            return JsonUtils.fromJson(QiTaRecords, QiTa[].class);
        }


        public TiCheng[] getTiChengRecords(){
            return JsonUtils.fromJson(TiChengRecords, TiCheng[].class);
        }
    }

    /**
     * A row of the day's TiCheng records, decoded from the TiChengRecords JSON by matching field
     * names.
     */
    public class TiCheng{
        public String ProductName;
        public String Count;
        public String SumCoin;
        public String BiaoZhun;
        public String FactCoin;
    }

    public class JiFeng {
        public String Name;
        /**
         * 1:加分，-1：扣分
         */
        public int Direction;
        public String Coin;
    }

    public class QiTa {
        public String Remark;
        /**
         * 是否现金奖励：True：现金；False：月结
         */
        public boolean IsCash;
        public String Coin;
    }

    /**
     * Gives the request builder a concrete class whose Data is ApiResponseData.
     */
    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {
    }
}
