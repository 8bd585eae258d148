/*
 * Downloads customer search results from the server and turns the JSON sections of the response
 * into customer, customer-group, custom-tag, comment and fee-tag data. The latest customer list
 * and the fee tags for each customer are kept in a persisted singleton. Both download entry points
 * build an AsyncGetInterface request, and its response goes through the shared completion
 * listener. That listener parses and saves the side tables, then hands the customers and fee tags
 * to a callback from the entry point, which writes them into the singleton's cache. The cached
 * list and fee-tag map are loaded lazily from stored JSON on the first read and rewritten in full
 * on every set, so changes made in memory persist only after a set call.
 */
package net.fentalio.vsfa.v001v.common;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.Runnable2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.RS11_Product_CustomerGroupEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.type05.TS99_CustomerCustomTagEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.DownloadedNearbyDealerInfoState;
import net.fentalio.vsfa.v102v.customer.comment.MS258_CusCommentEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyAbsActivity;
import net.fentalio.vsfa.v102v.customer.list.OtherSysCustomersManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterfaceDownCustomer extends BaseState {
    private static final String TAG = InterfaceDownCustomer.class.getSimpleName();
    /**
     * Created lazily by getInstance, and it holds the in-memory customer cache below.
     */
    private static InterfaceDownCustomer sInstance;

    private InterfaceDownCustomer(Context context) {
        super(context, TAG);
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. The instance is bound to
     * the application object rather than to any caller's Context.
     */
    public static synchronized InterfaceDownCustomer getInstance() {
        if (sInstance == null) {
            sInstance = new InterfaceDownCustomer(BaseApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * Search criteria for startDownloadAsync. Each String field is sent under the request
     * parameter of the same name, with null passed through TextUtils.valueOfNoNull. PromotionOnly
     * is sent as the raw int.
     */
    public static class DownloadOptions {
        public String Latitude;
        public String Longitude;
        public String DistanceRange;
        public String From;
        public String CustomerName;
        public String CustomerType;
        public String WorkTemplateID;
        public int PromotionOnly;

        @Override
        public String toString() {
            return "DownloadOptions{" +
                    "Latitude='" + Latitude + '\'' +
                    ", Longitude='" + Longitude + '\'' +
                    ", DistanceRange='" + DistanceRange + '\'' +
                    ", From='" + From + '\'' +
                    ", CustomerName='" + CustomerName + '\'' +
                    ", CustomerType='" + CustomerType + '\'' +
                    ", WorkTemplateID='" + WorkTemplateID + '\'' +
                    ", PromotionOnly=" + PromotionOnly +
                    '}';
        }
    }

    /**
     * The data payload of a search response. Every String field holds JSON text that the
     * completion listener parses itself. Customers and ProductCustomerGroup are always parsed,
     * while TS99s, FeeTags and MS258s are parsed only when not blank. Dealers is handed unparsed
     * to DownloadedNearbyDealerInfoState.
     */
    public static class SearchResponseVehiclePale {
        public String Customers;
        public String Dealers;
        public String FeeTags;
        public String ProductCustomerGroup;
        public String TS99s;
        public String MS258s;
        public int OtherSysCustomersCanAddCount;
    }

    /**
     * A concrete subclass that fixes the Data type, so a plain class literal can be passed to
     * AsyncGetInterface below.
     */
    public static class SearchResponseChild extends AsyncBaseEntity<SearchResponseVehiclePale> {
    }

    /**
     * Copies a customer JSON object into a CustomerEntity through ContentValues. The audit and
     * domain fields below, matched case-insensitively, are dropped. IsDelete and IsEnabled,
     * matched case-sensitively, are forced to "0" and "1" whatever the server sent. PersonInCharge
     * is decoded as a JSON string array into its own field, and every other value is stored as
     * text. For example, {"TID":"c1","IsDelete":"1","CreateDateTime":"x","Name":""} yields TID=c1
     * and IsDelete=0, with Name and CreateDateTime left out.
     */
    public static CustomerEntity parseCustomerJSON(JSONObject customerJSON) throws JSONException {
        CustomerEntity entity = new CustomerEntity();
        ContentValues cv = new ContentValues();
        int length = customerJSON.length();
        Iterator<String> iterator = customerJSON.keys();
        while (iterator.hasNext()) {
            String key = TextUtils.valueOfNoNull(iterator.next());
            if (!TextUtils.isEmpty(key)
                    && !"DomainID".equalsIgnoreCase(key)
                    && !"LastUpdatePersonID".equalsIgnoreCase(key)
                    && !"LastUpdateAccountID".equalsIgnoreCase(key)
                    && !"LastUpdateDateTime".equalsIgnoreCase(key)
                    && !"CreatePersonID".equalsIgnoreCase(key)
                    && !"CreateAccountID".equalsIgnoreCase(key)
                    && !"CreateDateTime".equalsIgnoreCase(key)
                    && !"RVersion".equalsIgnoreCase(key)) {
                if ("IsDelete".equals(key)) {
                    cv.put(key, "0");
                } else if ("IsEnabled".equals(key)) {
                    cv.put(key, "1");
                } else if ("PersonInCharge".equals(key)) {
                    entity.PersonInCharge = JsonUtils.fromJson(TextUtils.valueOfNoNull(customerJSON.get(key)), String[].class);
                } else {
                    String value = TextUtils.valueOfNoNull(customerJSON.get(key));
                    // Values whose text is empty or "null" leave the column unset rather than
                    // storing that text. The continue also skips the setValues call just below.
                    if ("null".equals(value) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    cv.put(key, value);
                    entity.setValues(cv);
                }
            }
        }
        // This final call covers objects whose last or only keys were skipped or forced. The
        // entity still receives the collected values even when the loop never reached its own
        // setValues call.
        entity.setValues(cv);
        return entity;
    }


    /**
     * Copies every key of a customer-group object as text with no field filtering, skipping only
     * empty or "null" values. An object with no usable values returns a new entity on which
     * setValues was never called.
     */
    public static RS11_Product_CustomerGroupEntity parseCustomerGroupJSON(JSONObject customerJson) throws JSONException {
        RS11_Product_CustomerGroupEntity entity = new RS11_Product_CustomerGroupEntity();
        ContentValues cv = new ContentValues();
        int length = customerJson.length();
        Iterator<String> iterator = customerJson.keys();
        while (iterator.hasNext()) {
            String key = TextUtils.valueOfNoNull(iterator.next());
            String value = TextUtils.valueOfNoNull(customerJson.get(key));
            if ("null".equals(value) || TextUtils.isEmpty(value)) {
                continue;
            }
            cv.put(key, value);
            entity.setValues(cv);
        }
        return entity;
    }

    /**
     * A linear search of the cached download list by TID that returns null when no entry matches.
     * tid must be non-null because equals is called on it.
     */
    public static CustomerEntity getFromDownCustomerEntity(String tid) {
        List<CustomerEntity> downloadedCustomers = InterfaceDownCustomer.getInstance().getDownloadedCustomers();
        for (CustomerEntity entity :
                downloadedCustomers) {
            if (tid.equals(entity.getTID())) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Fills each cached customer's channel display name from the CustomerDao channel map, keyed by
     * the entity's channel code. Codes missing from the map leave the name untouched. The same
     * cached list is returned, so the names land on the shared instances.
     */
    public static List<CustomerEntity> readCustomerListFromShare(final Context context){
        Map<String, String> channel = CustomerEntity.CustomerDao.getChannel();
        List<CustomerEntity> downloadedCustomers = InterfaceDownCustomer.getInstance().getDownloadedCustomers();
        for (CustomerEntity entity :
                downloadedCustomers) {
            if(channel.containsKey(entity.getChannel())) {
                entity.setCustomerChannelName(channel.get(entity.getChannel()));
            }
        }
        return downloadedCustomers;
    }

    /**
     * Builds the completion listener that both download entry points share. Any failure shows a
     * message and runs onFaild if one is given: a null response, a server error, missing
     * customers, or an exception while parsing or saving. Only a fully processed response reaches
     * onSuccess, with the customer list and the fee tags grouped by customer id. onSuccess must be
     * non-null because it is called without a check.
     */
    public static AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<SearchResponseChild> getOnAsyncGetInterfaceCompletedListener(final Context context
            , final Runnable onFaild, final Runnable2<List<CustomerEntity>, Map<String ,List<KeyValueEntity>>> onSuccess) {
        return new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<SearchResponseChild>() {
            @Override
            public void onAsyncGetInterfaceCompleted(SearchResponseChild response) {
                // A null response is reported as a network error.
                if (response == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    if (onFaild != null) {
                        onFaild.run();
                    }
                    return;
                } else if (response.isResultHadError()) {
                    MessageUtils.showOkMessageBox(context, "信息", response.Message);
                    if (onFaild != null) {
                        onFaild.run();
                    }
                    return;
                }
                SearchResponseVehiclePale responseData = response.Data;
                List<CustomerEntity> customerEntities = new ArrayList<>();
                Map<String ,List<KeyValueEntity>> customerFeeTags = new HashMap<>();
                {
                    try {
                        // Dealer info and the other-system add count are stored before the
                        // Customers check. They are kept even when the response then fails for
                        // lacking customers.
                        DownloadedNearbyDealerInfoState instance = new DownloadedNearbyDealerInfoState();
                        instance.setDownloadedJsonData(responseData.Dealers);
                        OtherSysCustomersManager.getInstance().setOtherSysCustomersCanAddCount(responseData.OtherSysCustomersCanAddCount);

                        if (responseData.Customers == null || "null".equals(responseData.Customers)) {
                            ToastEx.makeTextAndShowLong("没有获取到客户相关实际数据!");
                            if (onFaild != null) {
                                onFaild.run();
                            }
                            return;
                        }
                        // A Customers value that is not a JSON array throws here and ends in the
                        // catch below.
                        JSONArray customers = new JSONArray(responseData.Customers);
                        for (int i = 0, length = customers.length(); i < length; i++) {
                            JSONObject customerJSON = customers.getJSONObject(i);
                            CustomerEntity customer = parseCustomerJSON(customerJSON);
                            // Every customer from this download gets the visit status code "2", as
                            // a string.
                            customer.setVisitStatusCodeString(String.valueOf(2));
                            customerEntities.add(customer);
                        }

                        List<RS11_Product_CustomerGroupEntity> customerGroupEntities = new ArrayList<>();
                        // Unlike the sections below, this one has no blank check, so a missing or
                        // malformed ProductCustomerGroup throws and fails the whole response. The
                        // groups are saved before the optional sections. An exception later on
                        // leaves them stored while onSuccess is never called.
                        JSONArray customerGroupJson = new JSONArray(responseData.ProductCustomerGroup);
                        for (int i = 0, length = customerGroupJson.length(); i < length; i++) {
                            RS11_Product_CustomerGroupEntity customerGroupEntity = parseCustomerGroupJSON(customerGroupJson.getJSONObject(i));
                            customerGroupEntities.add(customerGroupEntity);
                        }
                        new RS11_Product_CustomerGroupEntity.Dao(context).save(customerGroupEntities);

                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(responseData.TS99s)) {
                            List<TS99_CustomerCustomTagEntity> ts99Entities = new ArrayList<>();
                            JSONArray ts99Jsons = new JSONArray(responseData.TS99s);
                            for (int i = 0, length = ts99Jsons.length(); i < length; i++) {
                                TS99_CustomerCustomTagEntity ts99Entity = JsonUtils.fromJSONObject(ts99Jsons.getJSONObject(i), TS99_CustomerCustomTagEntity.class);
                                ts99Entities.add(ts99Entity);
                            }
                            new TS99_CustomerCustomTagEntity.DAO().saveList(ts99Entities);
                        }

                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(responseData.FeeTags)) {
                            JSONArray feeTagsJson = new JSONArray(responseData.FeeTags);
                            for (int i = 0, length = feeTagsJson.length(); i < length; i++) {
                                JSONObject item = feeTagsJson.getJSONObject(i);
                                String customerId = item.getString("CustomerID");
                                String feeTagColor = item.getString("ShowColor");
                                String feeTagName = item.getString("ShowName");
                                // Groups fee tags by CustomerID and creates the list on the first
                                // tag for each id. For example, items (CustomerID A, ShowColor
                                // red, ShowName X) and (A, blue, Y) give A mapped to
                                // [KeyValueEntity(red, X), KeyValueEntity(blue, Y)]. A missing
                                // field makes getString throw, which fails the response.
                                List<KeyValueEntity> feeTags = customerFeeTags.get(customerId);
                                if(feeTags==null){
                                    feeTags = new ArrayList  <>();
                                    customerFeeTags.put(customerId,feeTags);
                                }
                                feeTags.add(new KeyValueEntity(feeTagColor,feeTagName));
                            }
                        }


                        // Comments are saved last, so an exception here leaves the tables saved
                        // earlier in place.
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(responseData.MS258s)) {
                            List<MS258_CusCommentEntity> cusCommentEntities = new ArrayList<>();
                            JSONArray ms258Jsons = new JSONArray(responseData.MS258s);
                            for (int i = 0, length = ms258Jsons.length(); i < length; i++) {
                                MS258_CusCommentEntity ms258Entity = JsonUtils.fromJSONObject(ms258Jsons.getJSONObject(i), MS258_CusCommentEntity.class);
                                cusCommentEntities.add(ms258Entity);
                            }
                            new MS258_CusCommentEntity.DAO(context).save(cusCommentEntities);
                        }
                    } catch (Exception e) {
                        // Parse errors and save errors land here alike. The exception message is
                        // shown to the user and the failure path runs.
                        LogEx.e("搜索客户异常", e);
                        ToastEx.makeTextAndShowLong("数据解析出错:" + e.getMessage());
                        if (onFaild != null) {
                            onFaild.run();
                        }
                        return;
                    }
                }
                // This runs outside the try, so an exception thrown by onSuccess does not go to
                // the failure path.
                ToastEx.makeTextAndShowLong("搜索完毕，下载终端" + customerEntities.size() + "家");
                onSuccess.run(customerEntities,customerFeeTags);
            }
        };
    }

    /**
     * The in-memory copy of the downloaded customer list. It stays null until first read or set,
     * and after that every caller of getDownloadedCustomers shares the same instance.
     */
    private List<CustomerEntity> mDownloadedCustomers;


    /**
     * Runs a customer search with the given options. On success the cached customer list and
     * fee-tag map are replaced wholesale before onSuccess is called. No failure callback is
     * passed, so on failure the caller sees only the message shown by the listener.
     */
    public static void startDownloadAsync(final Context context, final DownloadOptions request, boolean uniteSearchToFangXiao_TestOnly,
                                          final Runnable1<List<CustomerEntity>> onSuccess) {
        final String interfaceName;
        // Picks the search interface. With IS_DEV_FOR_Server_SFA_FangXiao false, the ternary's
        // else branch yields true and CusSearch is used. With the flag true, dual server mode on
        // and uniteSearchToFangXiao_TestOnly set, CusSearch is used unless the context is a
        // CustomerListNearbyAbsActivity and the lessee forces FangXiao search, which gives
        // JMLSearch. With the flag true and either of the other two false, the else branch yields
        // false and JMLSearch is used.
        if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao
                && VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()
                && uniteSearchToFangXiao_TestOnly
                ? !(context instanceof CustomerListNearbyAbsActivity)
                        || !CM01_LesseeCM.isNeedForceSearchCustomerFromFangXiao()
                : !BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao) {
            interfaceName = "BaseData.Customer.CusSearch";
        } else {
            interfaceName = "BaseData.Customer.JMLSearch";
        }
        LogEx.d(TAG, "startDownloadAsync", interfaceName,request);
        new AsyncGetInterface<>(context, interfaceName, getOnAsyncGetInterfaceCompletedListener(context, null,
                new Runnable2<List<CustomerEntity>, Map<String, List<KeyValueEntity>>>() {
                    @Override
                    public void run(List<CustomerEntity> customerEntities, Map<String, List<KeyValueEntity>> customerFeeTags) {
                        // Both values are persisted before onSuccess runs, so the callback already
                        // sees the new cache.
                        getInstance().setDownloadedCustomers(customerEntities);
                        getInstance().setCustomerIdAndFeeTagsMap(customerFeeTags);
                        onSuccess.run(customerEntities);
                    }
                }), SearchResponseChild.class)

                .addRequestParams("Latitude", TextUtils.valueOfNoNull(request.Latitude))
                .addRequestParams("Longitude", TextUtils.valueOfNoNull(request.Longitude))

                .addRequestParams("DistanceRange", TextUtils.valueOfNoNull(request.DistanceRange))
                .addRequestParams("CustomerName", TextUtils.valueOfNoNull(request.CustomerName))
                .addRequestParams("CustomerType", TextUtils.valueOfNoNull(request.CustomerType))
                .addRequestParams("WorkTemplateID", TextUtils.valueOfNoNull(request.WorkTemplateID))
                .addRequestParams("PromotionOnly", request.PromotionOnly)

                .addRequestParams("From", TextUtils.valueOfNoNull(request.From))
                .execute();
    }

    /**
     * Fetches one customer by id for a work template. A customer already in the cache is returned
     * at once in a one-element mutable list, with no request and no call to onFaild. Otherwise the
     * server result is appended to the cache and its fee tags are merged in.
     */
    public static void startDownloadByCustomerIdAsync(final Context context, final MS137_WorkTemplateEntity workTemplateEntity, final String customCusId,
                                                      final Runnable onFaild, final Runnable1<List<CustomerEntity>> onSuccess) {
        List<CustomerEntity> customers = getInstance().getDownloadedCustomers();
        for (CustomerEntity customer : customers) {
            if(customer.getTID().equals(customCusId)){
                onSuccess.run(new ArrayList<>(Collections.singleton(customer)));
                return;
            }
        }
        final String interfaceName;
        // JMLSearchSPByCustomerId is used only when IS_DEV_FOR_Server_SFA_FangXiao is true and
        // either dual server mode is off or the template is not in CheXiao mode. Every other case,
        // all non-dev builds included, uses CusSearchSPByCustomerId.
        if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao
                && (!VSfaConfig.getLastLoginEntity().isEnabledDualServerMode() || !workTemplateEntity.IsCheXiaoMode())) {
            interfaceName = "BaseData.Customer.JMLSearchSPByCustomerId";
        } else {
            interfaceName = "BaseData.Customer.CusSearchSPByCustomerId";
        }
        LogEx.d(TAG, "startDownloadByCustomerIdAsync", interfaceName, "WorkTemplateID=", workTemplateEntity.getTID(), "CustomerID=", customCusId);
        new AsyncGetInterface<>(context, interfaceName, getOnAsyncGetInterfaceCompletedListener(context, onFaild,
                new Runnable2<List<CustomerEntity>, Map<String, List<KeyValueEntity>>>() {
                    @Override
                    public void run(List<CustomerEntity> customerEntities, Map<String, List<KeyValueEntity>> customerFeeTags) {
                        // Appends to the cached list object itself, then sets it back so the whole
                        // list, old entries included, is written to storage.
                        List<CustomerEntity> customers = getInstance().getDownloadedCustomers();
                        customers.addAll(customerEntities);
                        getInstance().setDownloadedCustomers(customers);
                        // The map being merged into is the cached one, so setting it back
                        // re-serializes all fee tags. An empty result skips the write. New tags
                        // replace any existing list for the same customer id.
                        if(customerFeeTags!=null && customerFeeTags.size()>0) {
                            getInstance().getCustomerIdAndFeeTagsMap().putAll(customerFeeTags);
                            getInstance().setCustomerIdAndFeeTagsMap(getInstance().getCustomerIdAndFeeTagsMap());
                        }
                        onSuccess.run(customerEntities);
                    }
                }), SearchResponseChild.class)

                .addRequestParams("WorkTemplateID", workTemplateEntity.getTID())
                .addRequestParams("CustomerID", customCusId)
                .execute();
    }

    /**
     * On first use, loads the list from JSON stored under "downCustomers", falling back to an
     * empty list, and then keeps returning the same instance. Callers that add to it change the
     * cache but not storage until setDownloadedCustomers is called.
     */
    public List<CustomerEntity> getDownloadedCustomers() {
        if(mDownloadedCustomers!=null){
            return mDownloadedCustomers;
        }
        mDownloadedCustomers = JsonUtils.fromJson(getString("downCustomers", null)
                , new TypeToken<ArrayList<CustomerEntity>>() {}.getType()
                , new ArrayList<CustomerEntity>());
        return mDownloadedCustomers;
    }

    /**
     * A null or empty list removes the stored key rather than writing an empty array. Setting null
     * also clears the cache, so the next get reloads the list and falls back to an empty one.
     */
    public void setDownloadedCustomers(List<CustomerEntity> customerEntities) {
        mDownloadedCustomers = customerEntities;
        if((customerEntities == null) || (customerEntities.isEmpty())){
            remove("downCustomers").commit();
        }else{
            putString("downCustomers", JsonUtils.toJson(customerEntities)).commit();
        }
    }


    /**
     * Fee tags per customer id, loaded lazily like the customer list. The field is static, but
     * only getInstance calls the private constructor, so a single instance uses it.
     */
    private static Map<String ,List<KeyValueEntity >> mCustomerIdAndFeeTagsMap;
    private Map<String ,List<KeyValueEntity >> getCustomerIdAndFeeTagsMap() {
        if(mCustomerIdAndFeeTagsMap!=null){return mCustomerIdAndFeeTagsMap;}
        // Stored under "mCustomerIdAndFeeTagsMap", with an empty HashMap as the fallback.
        mCustomerIdAndFeeTagsMap = JsonUtils.fromJson(getString("mCustomerIdAndFeeTagsMap", "")
                , new TypeToken<HashMap<String, ArrayList<KeyValueEntity>>>() {}.getType()
                ,new HashMap<String ,List<KeyValueEntity >>());
        return mCustomerIdAndFeeTagsMap;
    }
    /**
     * Follows the same storage rule as setDownloadedCustomers: null or empty removes the stored
     * entry, and anything else is serialized in full.
     */
    private void setCustomerIdAndFeeTagsMap(Map<String ,List<KeyValueEntity >> customerIdAndFeeTagsMap) {
        mCustomerIdAndFeeTagsMap = customerIdAndFeeTagsMap;
        if((customerIdAndFeeTagsMap==null) || customerIdAndFeeTagsMap.isEmpty()){
            remove("mCustomerIdAndFeeTagsMap").commit();
        }else {
            putString("mCustomerIdAndFeeTagsMap", JsonUtils.toJson(customerIdAndFeeTagsMap)).commit();
        }
    }

    /**
     * Returns a new empty list for customers without fee tags, so callers never get null. For
     * known ids it returns the cached list itself.
     */
    public List<KeyValueEntity > getFeeTagList(String customerId) {
        List<KeyValueEntity > feeTagList = getCustomerIdAndFeeTagsMap().get(customerId);
        if(feeTagList==null){
            return new ArrayList<>();
        }
        return feeTagList;
    }

}
