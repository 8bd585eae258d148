/*
 * Sends customer search criteria to a server action and turns the reply into CustomerEntity
 * objects. dowload packs the DownloadParameter fields into a JsonObject and runs an
 * AsyncGetInterface request, whose completion callback hands the SearchResponseChild to
 * onExecuteResultPost. That method checks the reply, parses its Customers text as a JSON array
 * through parseCustomerJSON, and reports to the OnCustomerDownloadFinishedListener. Each failure
 * path in these methods reports null, so the listener gets either a list or null.
 */
package net.fentalio.vsfa.v102v.customer;

import android.app.Activity;
import android.content.ContentValues;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网搜索并下载客户
 */
public class CustomerDownloadOnlineHelper {
    private final Activity mActivity;
    private final OnCustomerDownloadFinishedListener mListener;

    public CustomerDownloadOnlineHelper(Activity activity, OnCustomerDownloadFinishedListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void dowload(DownloadParameter parameter) {
        try {
            // Each field goes through TextUtils.valueOfNoNull before it is added, so the numeric
            // and boolean fields are converted by that helper too.
            JsonObject jsonpiece = new JsonObject();
            jsonpiece.addProperty("CustomerName", TextUtils.valueOfNoNull(parameter.CustomerName));
            jsonpiece.addProperty("OrgID", TextUtils.valueOfNoNull(parameter.OrgID));
            jsonpiece.addProperty("StateID", TextUtils.valueOfNoNull(parameter.StateID));
            jsonpiece.addProperty("Latitude", TextUtils.valueOfNoNull(parameter.Latitude));
            jsonpiece.addProperty("Longitude", TextUtils.valueOfNoNull(parameter.Longitude));
            jsonpiece.addProperty("DistanceRange", TextUtils.valueOfNoNull(parameter.DistanceRange));
            jsonpiece.addProperty("PersonID", TextUtils.valueOfNoNull(parameter.PersonID));
            jsonpiece.addProperty("IsOnlyPlan", TextUtils.valueOfNoNull(parameter.IsOnlyPlan));
            // A blank or whitespace-only action name falls back to "BaseData.Customer.Search". The
            // settings activity always sets "BaseData.Customer.SearchNew".
            String actionName = TextUtils.isEmptyOrOnlyWhiteSpace(parameter.UrlNewActionName) ?
                    "BaseData.Customer.Search" : parameter.UrlNewActionName;
            new AsyncGetInterface<SearchResponseChild>(mActivity,
                    actionName, jsonpiece, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<SearchResponseChild>() {
                @Override
                public void onAsyncGetInterfaceCompleted(SearchResponseChild Result) throws Exception {
                    onExecuteResultPost(Result);
                }
            }, SearchResponseChild.class).execute();
        } catch (Exception e) {
            // Only exceptions raised while building or starting the request land here. Problems in
            // the reply are handled in onExecuteResultPost.
            LogEx.e("CustomerDownloadOnlineHelper", "dowload Exception", e);
            mListener.onCustomerDownloadFinished(null);
        }
    }

    private void onExecuteResultPost(SearchResponseChild result) {
        try {
            // A null reply is reported as a network error.
            if (result == null) {
                ToastEx.makeTextAndShowLong(R.string.label_Net_error_info_message);
                mListener.onCustomerDownloadFinished(null);
                return;
            }
            if (result.isResultHadError()) {
                ToastEx.makeTextAndShowLong(TextUtils.valueOfNoNull(result.Message));
                mListener.onCustomerDownloadFinished(null);
                return;
            }
            // Customers holds JSON array text. Missing data and the literal text "null" both count
            // as no customers.
            if (result.Data == null || result.Data.Customers == null || "null".equals(result.Data.Customers)) {
                ToastEx.makeTextAndShowLong("没有获取到客户相关实际数据!");
                mListener.onCustomerDownloadFinished(null);
                return;
            }
            // A malformed array or a non-object element throws into the catch below, which
            // discards the whole list. Element order is kept.
            JSONArray customerJSONArray = new JSONArray(result.Data.Customers);
            List<CustomerEntity> customerList = new ArrayList<>(customerJSONArray.length());
            CustomerEntity customer;
            for (int i = 0; i < customerJSONArray.length(); i++) {
                customer = parseCustomerJSON(customerJSONArray.getJSONObject(i));
                customerList.add(customer);
            }
            mListener.onCustomerDownloadFinished(customerList);
        } catch (Exception e) {
            LogEx.e("搜索客户异常", e);
            ToastEx.makeTextAndShowLong("数据解析出错:" + e.getMessage());
            mListener.onCustomerDownloadFinished(null);
        }
    }

    /**
     * Copies each JSON key into ContentValues. The audit keys listed below are skipped, matched
     * case-insensitively. IsDelete is always forced to "0" and IsEnabled to "1", both matched
     * case-sensitively. Other values are dropped when they are empty or read "null". Example:
     * {"CustomerName":"A","IsDelete":"1","RVersion":5} gives CustomerName=A and IsDelete=0.
     */
    private CustomerEntity parseCustomerJSON(JSONObject customerJsonObject) throws JSONException {
        CustomerEntity customerEntity = new CustomerEntity();
        ContentValues customerContentValues = new ContentValues();
        Iterator<?> iterator = customerJsonObject.keys();
        while (iterator.hasNext()) {
            String key = TextUtils.valueOfNoNull(iterator.next());
            if (TextUtils.isEmpty(key)) continue;
            if ("DomainID".equalsIgnoreCase(key)) continue;
            if ("LastUpdatePersonID".equalsIgnoreCase(key)) continue;
            if ("LastUpdateAccountID".equalsIgnoreCase(key)) continue;
            if ("LastUpdateDateTime".equalsIgnoreCase(key)) continue;
            if ("CreatePersonID".equalsIgnoreCase(key)) continue;
            if ("CreateAccountID".equalsIgnoreCase(key)) continue;
            if ("CreateDateTime".equalsIgnoreCase(key)) continue;
            if ("RVersion".equalsIgnoreCase(key)) continue;
            if ("IsDelete".equals(key)) {
                customerContentValues.put(key, "0");
            } else if ("IsEnabled".equals(key)) {
                customerContentValues.put(key, "1");
            } else {
                String value = TextUtils.valueOfNoNull(customerJsonObject.get(key));
                // A JSON null value has the text "null", so it is skipped rather than stored as
                // that word.
                if ("null".equals(value)) continue;
                if (TextUtils.isEmpty(value)) continue;
                customerContentValues.put(key, value);
                // setValues receives the same ContentValues each time an ordinary key is stored.
                customerEntity.setValues(customerContentValues);
                // These two keys are also copied into dedicated entity fields, besides the
                // ContentValues.
                if ("LastVisitDateTime".equals(key)) customerEntity.setLastVisitTime(value);
                if ("F11".equals(key)) customerEntity.setF11(value);
            }
        }
        return customerEntity;
    }

    public static class ReqgetVehcilePlan {
        public String DomainID;
        public String AccountID;
        public String PersonID;
        public String Locale;
        public String Token;
        public JsonObject Parameters;
    }

    /**
     * Search criteria. The settings activity sends zero coordinates, zero DistanceRange and an
     * empty name or person when the matching controls are disabled.
     */
    public static class DownloadParameter {
        public String CustomerName;
        public String OrgID;
        public String StateID;
        public double Latitude;
        public double Longitude;
        public int DistanceRange;
        public String PersonID;
        public boolean IsOnlyPlan;
        public String UrlNewActionName;
    }

    public static class SearchResponseChild extends AsyncBaseEntity<SearchResponseVehiclePale> {
    }

    public static class SearchResponseVehiclePale {
        /**
         * Kept as raw text and parsed later with org.json, in onExecuteResultPost.
         */
        String Customers;
    }


    public interface OnCustomerDownloadFinishedListener {
        /**
         * Receives null on any failure, and an empty list when the server array is empty.
         */
        void onCustomerDownloadFinished(List<CustomerEntity> customerList);
    }
}
