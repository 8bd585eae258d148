package net.fentalio.vsfa.v001v.common;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.Runnable2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v106v.pay.entity.TS28_PayDetail_Entity;

/**
 * 类型：05 的工作计划的客户下载工具
 */

public class InterfaceDownCustomer4WorkType05 extends BaseState {
    /**
     * Single shared instance, created on the first getInstance call from the application context.
     */
    private static InterfaceDownCustomer4WorkType05 sInstance;
    /**
     * Static cache of the fee-tag map, shared by all instances and loaded from preferences only
     * once.
     */
    private static Map<String,List<KeyValueEntity>> mCustomerIdAndFeeTagsMap;
    private InterfaceDownCustomer4WorkType05(Context context) {
        super(context, "WorkType05InterfaceDownCustomer");
    }

    /**
     * Linear search of the stored customers by TID. Returns null for a blank id or when nothing
     * matches. The stored JSON is parsed again on every call.
     */
    public static CustomerEntity getFromDownCustomerEntity(String customerId) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(customerId)) {
            return null;
        }
        for (CustomerEntity customer : InterfaceDownCustomer4WorkType05.getInstance().getDownloadedCustomers()) {
            if (customerId.equals(customer.getTID())) {
                return customer;
            }
        }
        return null;
    }
    public static synchronized InterfaceDownCustomer4WorkType05 getInstance() {
        if (sInstance==null){
             sInstance = new InterfaceDownCustomer4WorkType05(BaseApplication.getInstance());
        }
        return sInstance;
    }

    //key 客户ID， value 费用类型列表
    private Map<String,List<KeyValueEntity>> getCustomerIdAndFeeTagsMap(){
        if (mCustomerIdAndFeeTagsMap != null) return mCustomerIdAndFeeTagsMap;
        // The third argument is the fallback empty map. The parsed result is cached, so later
        // edits go straight to this same map.
        return mCustomerIdAndFeeTagsMap = JsonUtils.fromJson(getString("mCustomerIdAndFeeTagsMap",""),new TypeToken<HashMap<String, ArrayList<KeyValueEntity>>>(){}.getType(),new HashMap<String, List<KeyValueEntity>>());

    }
    /**
     * Null or empty removes the stored key instead of writing an empty map. The cache keeps
     * whatever was passed, and a null there causes a reload on the next read.
     */
    private void setCustomerIdAndFeeTagsMap(Map<String,List<KeyValueEntity>> map){
        mCustomerIdAndFeeTagsMap = map;
        if (map == null || map.isEmpty()) {
            remove("mCustomerIdAndFeeTagsMap").commit();
        } else{
            putString("mCustomerIdAndFeeTagsMap",JsonUtils.toJson(map)).commit();
        }
    }


    public List<CustomerEntity> getDownloadedCustomers(){
        // Returns a freshly parsed list on each call. Changes to it are not saved until
        // setDownloadedCustomers is called.
        return JsonUtils.fromJson(getString("downCustomers",null),new TypeToken<ArrayList<CustomerEntity>>(){}.getType(),new ArrayList<CustomerEntity>());
    }
    public void setDownloadedCustomers(List<CustomerEntity> customers){
        // Null or empty removes the key rather than storing an empty list.
        if (customers == null || customers.isEmpty()){
            remove("downCustomers").commit();
        } else {
            putString("downCustomers",JsonUtils.toJson(customers)).commit();
        }
    }

    /**
     * 根据本地数据库，获取可拜访的列表，并且重新赋值
     */
    public List<CustomerEntity> getDownloadedCustomersComputed(String workId) {
        List<CustomerEntity> downloadedCustomers = getDownloadedCustomers();
        Map<String,CustomerEntity> mapFromId = new HashMap<>(downloadedCustomers.size());
        // Annotates each stored customer. Its pay count is set to "1" when it has a pay detail
        // record, and its channel name is set when its channel code is known.
        if (downloadedCustomers.size() > 0) {
            Map<String, String> mapChannel = CustomerEntity.CustomerDao.getChannel();
            List<String> listString = new TS28_PayDetail_Entity.Dao(BaseApplication.getInstance()).getAllPayCustomerIdList();
            for (CustomerEntity customer : downloadedCustomers) {
                mapFromId.put(customer.getTID(), customer);
                if(listString.contains(customer.getTID())){
                    customer.setPayCount("1");
                }
                if(mapChannel.containsKey(customer.getChannel())){
                    customer.setCustomerChannelName(mapChannel.get(customer.getChannel()));
                }
            }
        }
        List<CustomerEntity> customersAll = new ArrayList<>();
        List<CustomerEntity> visitedCustomers = new ArrayList<>();
        // Visited customers from the local database. Those also in the download list reuse that
        // entry and are marked 3. The others are kept exactly as the database returned them.
        List<CustomerEntity> visitedCustomersOfDb = new CustomerEntity.CustomerDao(BaseApplication.getInstance()).getVisitedCustomerList(workId);
        for (CustomerEntity customer : visitedCustomersOfDb) {
            CustomerEntity tmp = mapFromId.get(customer.getTID());
            if (tmp == null){
                customersAll.add(customer);
                continue;
            }
            //3: 已拜访
            tmp.setVisitStatusCodeString(String.valueOf(3));
            customersAll.add(tmp);
            // A customer listed twice by the database goes into customersAll twice but into
            // visitedCustomers only once.
            if (!visitedCustomers.contains(tmp))
                visitedCustomers.add(tmp);
        }
        if (visitedCustomers.size() > 0) {
            // Visited entries are removed here and re-appended below together with the
            // database-only ones, so they move to the end of the list.
            downloadedCustomers.removeAll(visitedCustomers);
        }
        if (customersAll.size() > 0) {
            downloadedCustomers.addAll(customersAll);
        }
        if (downloadedCustomers.size() == 0) {
            return downloadedCustomers;
        }
        // The customer currently being visited for this work id, stored as JSON. If there is none,
        // no reordering happens.
        String currentCustomerJson = new WorkStepVisitingCustomerState(workId).getCustomer();
        CustomerEntity customerEntity = JsonUtils.fromJson(currentCustomerJson, CustomerEntity.class);
        if (customerEntity == null) {
            return downloadedCustomers;
        }
        CustomerEntity needRemove = null;

        // Reuses the list's own entry for that TID so its pay count and channel name stay set.
        // Otherwise the stored JSON copy is inserted. In both cases it goes first and is marked 1.
        for (CustomerEntity item : downloadedCustomers) {
            if (!item.getTID().equals(customerEntity.getTID())) continue;
            needRemove = item;
            break;
        }
        if (needRemove != null) {
            downloadedCustomers.remove(needRemove);
            customerEntity = needRemove;
        }
        //1: 拜访中
        customerEntity.setVisitStatusCodeString(String.valueOf(1));
        downloadedCustomers.add(0, customerEntity);
        return downloadedCustomers;
    }

    public List<KeyValueEntity> getFeeTagList(String customerId){
        // Never returns null. A customer without fee tags gets a new empty list, and that list is
        // not stored.
        List<KeyValueEntity> result = getCustomerIdAndFeeTagsMap().get(customerId);
        if (result == null)
            result = new ArrayList<>();
        return result;
    }

    /**
     * [String]当前选择的是客户TID
     */
    private static final String SelectCustomerID = "SelectCustomerID";

    /**
     * [String]获取当前选择的客户TID
     * 如果两个都有： 以这个为准
     */
    public String getSelectCustomerID() {
        return getString(SelectCustomerID, "");
    }

    /**
     * [String]设置当前选择的客户TID
     * 如果两个都有： 以这个为准
     */
    public void setSelectCustomerID(String s) {
        putString(SelectCustomerID, s).commit();
    }

    /**
     * [String]当前选择的是人员ID
     */
    private static final String BelonPersonId = "BelonPersonId";
    public boolean getIsOnlyPlan() {
        // Defaults to true when the value was never set.
        return getBoolean("IsOnlyPlan", true);
    }

    public void setIsOnlyPlan(boolean isOnlyPlan) {
         putBoolean("IsOnlyPlan", isOnlyPlan).commit();
    }

    public String getSelectPersonId() {
        return getString(BelonPersonId, "");
    }

    public void setSelectPersonId(String selectPersonId) {
        putString(BelonPersonId, selectPersonId).commit();
    }

    /**
     * [String]当前选择的是人员Name
     */
    private static final String BelonPersonName = "BelonPersonName";
    public String getSelectPersonName() {
        return getString(BelonPersonName, "");
    }

    public void setSelectPersonName(String selectPersonName) {
        putString(BelonPersonName, selectPersonName).commit();
    }

    /**
     * Configured means a person id has been chosen; a selected customer id alone does not count.
     */
    public boolean isHadConfig() {
        return !TextUtils.isEmptyOrOnlyWhiteSpace(getSelectPersonId());
    }

    public boolean isHadDownloadedData(){
        return mPreferences.contains("downCustomers");
    }

    /**
     * A non-blank customer id takes priority. Otherwise the download runs by person and replaces
     * the stored customers and fee tags with the response.
     */
    public void startDownloadAsync(Context context, String workTemplateId, Runnable onFailed, final Runnable1<List<CustomerEntity>> onSuccess) {
        //优先按客户ID下载,其次按人员ID下载
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getSelectCustomerID())) {
            startDownloadByCustomerIdAsync(context, workTemplateId, onFailed, onSuccess);
            return;
        }
        new AsyncGetInterface<>(context,
                "BaseData.Customer.JMLSearchSP", InterfaceDownCustomer.getOnAsyncGetInterfaceCompletedListener(context, onFailed, new Runnable2<List<CustomerEntity>, Map<String, List<KeyValueEntity>>>() {
            @Override
            public void run(List<CustomerEntity> customerList, Map<String, List<KeyValueEntity>> customerIdFeetagsList) {
                // Replaces rather than merges, so an empty response clears both stored values.
                setDownloadedCustomers(customerList);
                setCustomerIdAndFeeTagsMap(customerIdFeetagsList);
                onSuccess.run(customerList);
            }
        })
                , InterfaceDownCustomer.SearchResponseChild.class)
                .addRequestParams("WorkTemplateID", workTemplateId)
                .addRequestParams("PersonID", getSelectPersonId())
                .addRequestParams("IsOnlyPlan", getIsOnlyPlan())
                .execute();
    }

    private void startDownloadByCustomerIdAsync(Context context, String workTemplateId, Runnable onFailed, final Runnable1<List<CustomerEntity>> onSuccess) {
        // Searches the merged local list first. A match is returned on its own without sending any
        // request.
        List<CustomerEntity> downCustomers = getDownloadedCustomersComputed(workTemplateId);
        for (CustomerEntity item : downCustomers) {
            if (item.getTID().equals(getSelectCustomerID())) {
                onSuccess.run(new ArrayList<>(Collections.singleton(item)));
                return;
            }
        }
        new AsyncGetInterface<>(context,
                "BaseData.Customer.JMLSearchSPByCustomerId", InterfaceDownCustomer.getOnAsyncGetInterfaceCompletedListener(context, onFailed, new Runnable2<List<CustomerEntity>, Map<String, List<KeyValueEntity>>>() {
            @Override
            public void run(List<CustomerEntity> customerList, Map<String, List<KeyValueEntity>> customerIdFeetagsList) {
                // Appends the response to the stored customers instead of replacing them.
                List<CustomerEntity> downCustomers = getDownloadedCustomers();
                downCustomers.addAll(customerList);
                setDownloadedCustomers(downCustomers);
                if (customerIdFeetagsList != null && customerIdFeetagsList.size() > 0) {
                    // Merges the new fee tags into the cached map, then writes the whole map back.
                    getCustomerIdAndFeeTagsMap().putAll(customerIdFeetagsList);
                    setCustomerIdAndFeeTagsMap(getCustomerIdAndFeeTagsMap());
                }
                onSuccess.run(customerList);
            }
        })
                , InterfaceDownCustomer.SearchResponseChild.class)
                .addRequestParams("WorkTemplateID", workTemplateId)
                .addRequestParams("CustomerID", getSelectCustomerID())
                .execute();
    }


}
