/*
 * Holds the input for a new application: selected customer, dealer, start and end dates,
 * distribution range, AreaAmount, per-item counts and two photo lists. initModelAsync loads the
 * range options and the item list. The screen then fills the fields through the setters, calls
 * check() and, when it returns null, calls saveOnline. saveOnline sends everything as one request
 * and, only after the server accepts it, queues every photo of both lists for upload under one
 * shared id. Changing the customer clears the cached dealer list and the chosen dealer, so dealer
 * choices are reloaded from the new customer.
 */
package net.fentalio.vsfa.v125v.youjiangpaifa;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncEmptyEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

class YouJiangPaiFaAddModel implements IBaseModel {

    public int AreaAmount;//派发区域的覆盖人数
    /**
     * Item key to entered count. put replaces an earlier count for the same key; entries with a
     * count of 0 or less stay in the map but are ignored both by check() and by the submitted
     * entity.
     */
    private final Map<String, Integer> mJGKeyAndCountMap;

    private CustomerEntity mSelectedCustomer;
    private List<KeyValueEntity> mDealerList;
    private KeyValueEntity mSelectedDealer;
    private String mStartDate;
    private String mEndDate;
    private List<KeyValueEntity> mCustomerAddressList;
    private KeyValueEntity mSelectedCustomerAddress;
    private List<KeyValueEntity> mJGCountItemList;
    private List<PhotoPanelEntity> mTouFangPhotoList;
    private List<PhotoPanelEntity> mXuanChuanPhotoList;

    public YouJiangPaiFaAddModel(){
        mJGKeyAndCountMap = new HashMap<String, Integer>();
    }

    @Override
    public void initModelAsync(Bundle savedInstanceState) throws Exception {
        // Range options read under key "C284"; the chosen entry's key is sent as AreaRange.
        mCustomerAddressList = SCM04_LesseeKey.getKeyValueEntityList("C284");
        mJGCountItemList = CM01_LesseeCM.getJGCountItemList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    public String check(){//返回错误提示,null表示验证通过
        // Rules are checked in a fixed order and the first failure wins; e.g. with neither
        // customer nor dealer chosen, only the customer message is returned.
        if(getSelectedCustomer() == null){
            return "请选择门店";
        }else if(getSelectedDealer() == null){
            return "请选择经销商";
        }else if(TextUtils.isEmptyOrOnlyWhiteSpace(getStartDate())){
            return "请选择开始日期";
        }else if(TextUtils.isEmptyOrOnlyWhiteSpace(getEndDate())){
            return "请选择结束日期";
        }else if(getSelectedCustomerAddress() == null){
            return "请选择派发范围";
        }else if(AreaAmount <= 0){
            return "派发区域覆盖人数必须>0";
        }else{
            // Passes as soon as one entry is above 0: with counts {A:0, B:3} the loop stops at B;
            // an empty map, or one with every count at 0 or below, gives the item error.
            boolean hasReward = false;
            Iterator iterator = mJGKeyAndCountMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iterator.next();
                if(entry.getValue() > 0){
                    hasReward = true;
                    break;
                }
            }
            if(!hasReward){
                return "至少需要有一个派发品项>0";
            }
            // The photo checks come only after the item check and call isEmpty on the lists, so
            // both photo setters must have been given a list before check() gets this far.
            if(getTouFangPhotoList().isEmpty()) {
                return "请拍摄投放冰箱的照片";
            }
            if(getXuanChuanPhotoList().isEmpty()) {
                return "请拍摄宣传海报的照片";
            }
        }

        return null;
    }

    public List<KeyValueEntity> getCustomerAddressList() {
        return mCustomerAddressList;
    }

    /**
     * Parses a "yyyy-MM-dd" day and reformats it in the "yyyy-MM-dd HH:mm:ss SSS" form; text not
     * in the day form throws ParseException.
     */
    private  String getDBDate(String date) throws ParseException {
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",DateTimeUtils.parse("yyyy-MM-dd",date));
    }

    /**
     * Loaded from the selected customer on the first call and cached until the customer changes. A customer must
     * be selected before the first call.
     */
    protected List<KeyValueEntity> getDealerList(){
        if(mDealerList == null) {
            mDealerList = getSelectedCustomer().getDealerIdAndNameList();
        }
        return mDealerList;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public List<KeyValueEntity> getJGCountItemList() {
        return mJGCountItemList;
    }

    public CustomerEntity getSelectedCustomer() {
        return mSelectedCustomer;
    }

    public void setSelectedCustomer(CustomerEntity selectedCustomer) {
        // Compared by reference: setting the same instance keeps the dealer, while any other
        // instance, including null, drops the dealer list and the selection so getDealerList
        // reloads.
        if (selectedCustomer != mSelectedCustomer) {
            mDealerList = null;
            mSelectedDealer = null;
        }
        mSelectedCustomer = selectedCustomer;
    }

    public KeyValueEntity getSelectedCustomerAddress() {
        return mSelectedCustomerAddress;
    }

    public void setSelectedCustomerAddress(KeyValueEntity selectedCustomerAddress) {
        mSelectedCustomerAddress = selectedCustomerAddress;
    }

    public KeyValueEntity getSelectedDealer() {
        return mSelectedDealer;
    }

    public void setSelectedDealer(KeyValueEntity selectedDealer) {
        mSelectedDealer = selectedDealer;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    private List<PhotoPanelEntity> getTouFangPhotoList() {
        return mTouFangPhotoList;
    }

    public void setTouFangPhotoList(List<PhotoPanelEntity> touFangPhotoList) {
        mTouFangPhotoList = touFangPhotoList;
    }
    private List<PhotoPanelEntity> getXuanChuanPhotoList() {
        return mXuanChuanPhotoList;
    }

    public void setXuanChuanPhotoList(List<PhotoPanelEntity> xuanChuanPhotoList) {
        mXuanChuanPhotoList = xuanChuanPhotoList;
    }

    /**
     * Reads customer, dealer and range without null checks, so it relies on check() having passed;
     * a null here throws inside saveOnline's try and reaches the error callback.
     */
    private JsonObject save_getEntity() {
        JsonObject entity = new JsonObject();
        entity.addProperty("CustomerID", getSelectedCustomer().getTID());
        entity.addProperty("DealerID", getSelectedDealer().getKey());
        entity.addProperty("StartDate", getStartDate());
        entity.addProperty("EndDate", getEndDate());

        entity.addProperty("AreaRange",getSelectedCustomerAddress().getKey());
        entity.addProperty("AreaAmount",AreaAmount);

        // Each positive count becomes its own top-level property named by the item key; e.g. key K
        // with count 2 adds "K": 2 next to the fixed fields, while counts of 0 or below are left
        // out.
        for (Map.Entry<String, Integer> entry: mJGKeyAndCountMap.entrySet()) {
            if(entry.getValue() > 0) {
                entity.addProperty(entry.getKey(), entry.getValue());
            }
        }
        return entity;
    }

    private JsonArray save_getPhotoPathList(List<PhotoPanelEntity> photoPanelEntityList){
        // A null or empty list gives null rather than an empty array, so that request parameter
        // carries no paths.
        if(photoPanelEntityList == null || photoPanelEntityList.isEmpty()){
            return null;
        }else{
            JsonArray jsonArray = new JsonArray(photoPanelEntityList.size());
            for (PhotoPanelEntity photoPanelEntity : photoPanelEntityList) {
                jsonArray.add(photoPanelEntity.getOriginalPath4save());
            }
            return jsonArray;
        }
    }

    public void saveOnline(Context context, final Runnable onSuccessHandle, final Runnable1<Exception> runnable1OnError){
        // Failures while building the request, including those from save_getEntity, are caught
        // below and go to the same error callback as request errors.
        try {
            new AsyncGetInterface4.AsyncGetInterface4Api.Builder<AsyncEmptyEntity>()
                    .setActionName("JML.SendReward.SendRewardApply")
                    .addRequestParams("Entity", save_getEntity())
                    .addRequestParams("BingXiangPictureList", save_getPhotoPathList(getTouFangPhotoList()))
                    .addRequestParams("HaiBaoPictureList", save_getPhotoPathList(getXuanChuanPhotoList()))
                    .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                        @Override
                        public void onRequestError(Exception error) {
                            runnable1OnError.run(error);
                        }
                    }).setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncEmptyEntity>() {
                @Override
                public void onRequestSuccess(AsyncEmptyEntity response) {
                    // One id groups every photo of this submission, so the upload tasks from both
                    // lists share it and the service below is started for that id.
                    String uuid = RandomUtils.getRrandomUUID();

                    if(getTouFangPhotoList()!=null && getTouFangPhotoList().size()>0) {
                        for (PhotoPanelEntity photoPanelEntity : getTouFangPhotoList()) {
                            SyncTaskManager.createUploadImage(uuid, photoPanelEntity.getOriginalPath4save());
                        }
                    }

                    if(getXuanChuanPhotoList()!=null && getXuanChuanPhotoList().size()>0) {
                        for (PhotoPanelEntity photoPanelEntity : getXuanChuanPhotoList()) {
                            SyncTaskManager.createUploadImage(uuid, photoPanelEntity.getOriginalPath4save());
                        }
                    }

                    // Runs after every upload task for this id has been created; onSuccessHandle
                    // then runs at once, and this code does not wait for the uploads.
                    SyncService.startUploadImageService(VSfaApplication.getInstance(), "FeeAgreementPhoto", uuid);

                    onSuccessHandle.run();
                }
            }).requestAsyncWithDialog(context, AsyncEmptyEntity.class);
        } catch (Exception e) {
            runnable1OnError.run(e);
        }
    }

    /**
     * Replaces any earlier count for the key; setting 0 keeps the key but removes the item from
     * validation and from the submitted entity.
     */
    public void setJGCountWithKey(String jgKey, int count) {
        mJGKeyAndCountMap.put(jgKey, count);
    }
}
