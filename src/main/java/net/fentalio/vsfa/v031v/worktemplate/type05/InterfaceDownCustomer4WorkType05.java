/*
 * Keeps the type-5 work plan's customer state in a preferences-backed singleton: the downloaded
 * customer list, a per-customer fee tag map, and the chosen person, customer, only-plan flag and
 * scanned QR JSON. startDownloadAsync fetches customers for the selected person and replaces both
 * caches, while startDownloadByCustomerIdAsync first looks in the cached list and otherwise
 * fetches one customer and appends it. getDownloadedCustomersComputed builds the list shown for a
 * work template by marking visited customers and putting the customer being visited first.
 * Selecting a person clears the selected customer, and that in turn resets the had-downloaded
 * flag, so the setters cascade.
 */
package net.fentalio.vsfa.v031v.worktemplate.type05;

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
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v003v.component.QRCode;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * 类功能描述：专用于工作方案类型5的客户缓存类。
 * 单键名IsOnlyPlan、BelonPersonId、BelonPersonName、SelectCustomerID
 */
public class InterfaceDownCustomer4WorkType05 extends BaseState {
    private static final String TAG = "InterfaceDownCustomer4WorkType05";
    /**
     * Lazily created singleton bound to the application context, so every caller shares one
     * preference store.
     */
    private static InterfaceDownCustomer4WorkType05 sInstance;

    private InterfaceDownCustomer4WorkType05(Context context) {
        super(context, "WorkType05InterfaceDownCustomer");
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance.
     */
    public static synchronized InterfaceDownCustomer4WorkType05 getInstance() {
        if (sInstance == null) {
            sInstance = new InterfaceDownCustomer4WorkType05(BaseApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * Deserializes the JSON under "downCustomers" on every call and passes a new empty ArrayList
     * as the fallback; callers below mutate the returned list and persist changes only through
     * setDownloadedCustomers.
     */
    public List<CustomerEntity> getDownloadedCustomers() {
        return JsonUtils.fromJson(getString("downCustomers", null), new TypeToken<ArrayList<CustomerEntity>>() {
        }.getType(), new ArrayList<CustomerEntity>());
    }

    public void setDownloadedCustomers(List<CustomerEntity> downloaded) {
        // An empty or null list removes the key rather than storing "[]", so isHadDownloadedData
        // reports false afterwards.
        if (downloaded == null || downloaded.isEmpty()) {
            remove("downCustomers").commit();
        } else {
            putString("downCustomers", JsonUtils.toJson(downloaded)).commit();
        }
    }

    /**
     * Static in-memory copy of the fee tag map, loaded from storage on first use and replaced by
     * the setter so memory and storage stay in step.
     */
    private static Map<String, List<KeyValueEntity>> mCustomerIdAndFeeTagsMap;

    private Map<String, List<KeyValueEntity>> getCustomerIdAndFeeTagsMap() {
        if (mCustomerIdAndFeeTagsMap != null) {
            return mCustomerIdAndFeeTagsMap;
        }
        // A missing or unparsable entry falls back to an empty HashMap, which is then cached in
        // the static field.
        mCustomerIdAndFeeTagsMap = JsonUtils.fromJson(
                getString("mCustomerIdAndFeeTagsMap", ""),
                new TypeToken<HashMap<String, ArrayList<KeyValueEntity>>>() {
                }.getType(),
                new HashMap<String, List<KeyValueEntity>>());
        return mCustomerIdAndFeeTagsMap;
    }

    private void setCustomerIdAndFeeTagsMap(Map<String, List<KeyValueEntity>> map) {
        // The field is set before persisting; a null map leaves it null, so the next getter
        // reloads from storage, where the key was just removed, and yields an empty map.
        mCustomerIdAndFeeTagsMap = map;
        if (map == null || map.isEmpty()) {
            remove("mCustomerIdAndFeeTagsMap").commit();
        } else {
            putString("mCustomerIdAndFeeTagsMap", JsonUtils.toJson(map)).commit();
        }
    }

    /**
     * Marks visited customers of the template with status "3", moves them after the unvisited
     * ones, adds visited customers missing from the download, and puts the currently visiting
     * customer first with status "1".
     */
    public List<CustomerEntity> getDownloadedCustomersComputed(String workTemplateId) {
        List<CustomerEntity> originalList = getDownloadedCustomers();
        Map<String, CustomerEntity> map = new HashMap<>(originalList.size());
        if (originalList.size() > 0) {
            Map<String, String> channelMap = CustomerEntity.CustomerDao.getChannel();
            for (CustomerEntity entity : originalList) {
                // Indexes downloaded customers by TID for the visited lookup; with duplicate TIDs
                // the later entry wins. Channel names are filled in only for codes found in the
                // channel table.
                map.put(entity.getTID(), entity);
                if (channelMap.containsKey(entity.getChannel())) {
                    entity.setCustomerChannelName(channelMap.get(entity.getChannel()));
                }
            }
        }
        // duplicateList holds downloaded entries that were visited (to be removed);
        // duplicateRemoveList holds every visited entry to be appended, in visited order.
        List<CustomerEntity> duplicateList = new ArrayList<>();
        List<CustomerEntity> duplicateRemoveList = new ArrayList<>();
        List<CustomerEntity> visitedList = new CustomerEntity.CustomerDao(BaseApplication.getInstance())
                .getVisitedCustomerList(workTemplateId);
        for (CustomerEntity customerEntity : visitedList) {
            CustomerEntity tempCustomerEntity = map.get(customerEntity.getTID());
            // A visited customer not in the download is appended as returned by the visited query,
            // without the status-"3" change.
            if (tempCustomerEntity == null) {
                duplicateRemoveList.add(customerEntity);
            } else {//找到已访客户
                tempCustomerEntity.setVisitStatusCodeString(String.valueOf(3));
                duplicateRemoveList.add(tempCustomerEntity);
                if (!duplicateList.contains(tempCustomerEntity)) {
                    duplicateList.add(tempCustomerEntity);
                }
            }
        }
        // removeAll then addAll moves visited entries to the end. Example: downloaded [A,B,C],
        // visited [B,D] gives [A,C] then [A,C,B(3),D].
        if (duplicateList.size() > 0) {
            originalList.removeAll(duplicateList);
        }
        if (duplicateRemoveList.size() > 0) {
            originalList.addAll(duplicateRemoveList);
        }

        // The visiting customer is only placed when the list is non-empty, so with no downloads
        // and no visited rows it is not added.
        if (originalList.size() > 0) {
            WorkCustomerEntity visitingCustomer = WorkStepVisitingCustomerState.getVisitingWorkCustomerEntityByMs137Id(workTemplateId);
            if (visitingCustomer != null) {
                CustomerEntity customerEntity = visitingCustomer.changeWorkCustomer2CustomerEntity();
                if (customerEntity != null) {
                    CustomerEntity localCustomerEntity = null;
                    for (CustomerEntity customer : originalList) {
                        if (customer.getTID().equals(customerEntity.getTID())) {
                            localCustomerEntity = customer;
                            break;
                        }
                    }
                    // If the visiting customer is already listed it is moved; otherwise the
                    // converted entity is inserted. Continuing the example with C visiting:
                    // [C(1),A,B(3),D].
                    if (localCustomerEntity != null) {
                        originalList.remove(localCustomerEntity);
                    } else {
                        localCustomerEntity = customerEntity;
                    }
                    localCustomerEntity.setVisitStatusCodeString(String.valueOf(1));
                    originalList.add(0, localCustomerEntity);
                }
            }
        }

        return originalList;
    }

    /**
     * Returns an empty list rather than null when the customer has no fee tags.
     */
    public List<KeyValueEntity> getFeeTagList(String customerID) {
        List<KeyValueEntity> result = getCustomerIdAndFeeTagsMap().get(customerID);
        return result == null ? new ArrayList<KeyValueEntity>() : result;
    }

    public boolean getIsOnlyPlan() {
        // Defaults to true when the flag was never written.
        return getBoolean("IsOnlyPlan", true);
    }

    public void setIsOnlyPlan(boolean v) {
        putBoolean("IsOnlyPlan", v).commit();
    }

    public QRCode.QRData getScannedQRCodeData() {
        String json = getString("ScannedQRCodeJson", null);
        // Empty or whitespace-only JSON yields null instead of a parse attempt.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) return null;
        return JsonUtils.fromJson(json, QRCode.QRData.class);
    }

    public String getSelectCustomerID() {
        return getString("SelectCustomerID", "");
    }

    /**
     * Changing the customer resets the had-downloaded flag so the next by-id download checks
     * again.
     */
    public void setSelectCustomerID(String v) {
        putString("SelectCustomerID", v).commit();
        setSelectCustomerIDHadDownloaded(false);
    }

    public boolean getSelectCustomerIDHadDownloaded() {
        return getBoolean("SelectCustomerIDHadDownloaded", false);
    }

    public void setSelectCustomerIDHadDownloaded(boolean v) {
        putBoolean("SelectCustomerIDHadDownloaded", v).commit();
    }

    public QRCode.QRData getSelectCustomerIdScannedQRCodeData() {
        String json = getString("SelectCustomerIdScannedQRCodeJson", null);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) return null;
        return JsonUtils.fromJson(json, QRCode.QRData.class);
    }

    public String getSelectPersonId() {
        return getString("BelonPersonId", "");
    }

    public void setSelectPersonId(String v) {
        putString("BelonPersonId", v).commit();
        //选中人员时，清空选中的客户
        InterfaceDownCustomer4WorkType05.getInstance().setSelectCustomerID(null);
    }

    public String getSelectPersonName() {
        return getString("BelonPersonName", "");
    }

    public void setSelectPersonName(String v) {
        putString("BelonPersonName", v).commit();
    }

    /**
     * Linear scan of a freshly deserialized list; returns the stored entity without the channel
     * name or status applied by the computed list. TID must be non-null, since equals is called on
     * it.
     */
    public static CustomerEntity getFromDownCustomerEntity(String TID) {
        for (CustomerEntity entity : getInstance().getDownloadedCustomers()) {
            if (TID.equals(entity.getTID())) {
                return entity;
            }
        }
        return null;
    }

    public boolean isHadDownloadedData() {
        // Checks key presence only; because an empty download removes the key, an empty result
        // counts as not downloaded.
        return mPreferences.contains("downCustomers");
    }

    public boolean isNoConfig() {
        // True only when both the person ID and the customer ID are blank.
        return TextUtils.isEmptyOrOnlyWhiteSpace(getSelectPersonId()) && TextUtils.isEmptyOrOnlyWhiteSpace(getSelectCustomerID());
    }

    public void setScannedQRCodeJson(String v) {
        putString("ScannedQRCodeJson", v).commit();
    }

    public void setSelectCustomerIdScannedQRCodeJson(String v) {
        putString("SelectCustomerIdScannedQRCodeJson", v).commit();
    }

    /**
     * @param context                 上下文
     * @param responseCanceledListener 取消或失败时触发事件
     * @param responseSuccessListener 成功时触发事件
     */
    public void startDownloadAsync(Context context, String ms137Id, Runnable responseCanceledListener, final Runnable1<List<CustomerEntity>> responseSuccessListener) {
        // Without a selected person the cancel listener runs immediately and no request is sent.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getSelectPersonId())) {
            if (responseCanceledListener != null) responseCanceledListener.run();
            return;
        }
        // The build flag chooses which server interface is called.
        String interfaceName = BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao ? "BaseData.Customer.JMLSearchSP" : "BaseData.Customer.CusSearchSP";
        QRCode.QRData qrData = getScannedQRCodeData();
        LogEx.d(TAG, "startDownloadAsync", interfaceName, "qrCode=", qrData, "WorkTemplateID=", ms137Id, "PersonID=", getSelectPersonId(), "IsOnlyPlan=", getIsOnlyPlan());

        AsyncGetInterface<InterfaceDownCustomer.SearchResponseChild> task =
                new AsyncGetInterface<>(context,
                        interfaceName,
                        InterfaceDownCustomer.getOnAsyncGetInterfaceCompletedListener(context,
                                responseCanceledListener,
                                new Runnable2<List<CustomerEntity>, Map<String, List<KeyValueEntity>>>() {
                                    @Override
                                    public void run(List<CustomerEntity> list, Map<String, List<KeyValueEntity>> objectObjectMap) {
                                        // Success replaces the whole cached list and fee tag map
                                        // with the server result, then passes the list on;
                                        // responseSuccessListener must be non-null here, while the
                                        // cancel listener may be null.
                                        setDownloadedCustomers(list);
                                        setCustomerIdAndFeeTagsMap(objectObjectMap);
                                        responseSuccessListener.run(list);
                                    }
                                }),
                        InterfaceDownCustomer.SearchResponseChild.class);
        // When no QR code was scanned the three scanned fields are sent as empty strings.
        task.addRequestParams("ScannedDomainID", qrData == null ? "" : qrData.DomainID)
                .addRequestParams("ScannedAccountID", qrData == null ? "" : qrData.AccountID)
                .addRequestParams("ScannedPersonID", qrData == null ? "" : qrData.PersonID)
                .addRequestParams("WorkTemplateID", ms137Id)
                .addRequestParams("PersonID", getSelectPersonId())
                .addRequestParams("IsOnlyPlan", getIsOnlyPlan())
                .execute();

    }

    /**
     * If the selected customer is already in the computed list, it is returned at once as a
     * one-element list, marked as downloaded, and no request is made; the entity carries the
     * computed status and channel name.
     */
    public void startDownloadByCustomerIdAsync(Context context, String ms137Id, Runnable responseCanceledListener, final Runnable1<List<CustomerEntity>> responseSuccessListener) {
        for (CustomerEntity entity : getDownloadedCustomersComputed(ms137Id)) {
            if (entity.getTID().equals(getSelectCustomerID())) {
                setSelectCustomerIDHadDownloaded(true);
                responseSuccessListener.run(new ArrayList<>(Collections.singleton(entity)));
                return;
            }
        }

        String interfaceName = BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao ? "BaseData.Customer.JMLSearchSPByCustomerId" : "BaseData.Customer.CusSearchSPByCustomerId";
        QRCode.QRData qrData = getSelectCustomerIdScannedQRCodeData();
        LogEx.d(TAG, "startDownloadByCustomerIdAsync", interfaceName, "qrCode=", qrData, "WorkTemplateID=", ms137Id, "CustomerID=", getSelectCustomerID());

        AsyncGetInterface<InterfaceDownCustomer.SearchResponseChild> task =
                new AsyncGetInterface<>(context,
                        interfaceName,
                        InterfaceDownCustomer.getOnAsyncGetInterfaceCompletedListener(context,
                                responseCanceledListener,
                                new Runnable2<List<CustomerEntity>, Map<String, List<KeyValueEntity>>>() {
                                    @Override
                                    public void run(List<CustomerEntity> list, Map<String, List<KeyValueEntity>> objectObjectMap) {
                                        // Appends the server result to the stored list instead of
                                        // replacing it, so earlier per-person downloads are kept.
                                        List<CustomerEntity> totalList = getDownloadedCustomers();
                                        totalList.addAll(list);
                                        setDownloadedCustomers(totalList);
                                        // putAll overwrites tags for customer IDs already present,
                                        // and the same map object is then persisted.
                                        if (objectObjectMap != null && objectObjectMap.size() > 0) {
                                            getCustomerIdAndFeeTagsMap().putAll(objectObjectMap);
                                            setCustomerIdAndFeeTagsMap(getCustomerIdAndFeeTagsMap());
                                        }
                                        // The flag is set only after the caches are written, just
                                        // before the listener runs.
                                        setSelectCustomerIDHadDownloaded(true);
                                        responseSuccessListener.run(list);
                                    }
                                }),
                        InterfaceDownCustomer.SearchResponseChild.class);
        task.addRequestParams("ScannedDomainID", qrData == null ? "" : qrData.DomainID)
                .addRequestParams("ScannedAccountID", qrData == null ? "" : qrData.AccountID)
                .addRequestParams("ScannedPersonID", qrData == null ? "" : qrData.PersonID)
                .addRequestParams("WorkTemplateID", ms137Id)
                .addRequestParams("CustomerID", getSelectCustomerID())
                .execute();

    }
}
