/*
 * Collects and validates the data for a new special-fee agreement, then writes it to the local
 * database and queues it for upload. initModelAsync loads the customer from the launch bundle, the
 * special fee type from the current duty configuration, the fee items of that type and the current
 * account block with its dealer. The screen marks fee items through setIsNeedAddFeeItem and edits
 * each one through a view model cached by getNewOrCachedFeeAgreement. checkIsOk must pass before
 * save, which in one transaction stores a master row, an agreement and a link row per marked item,
 * and the signature image.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v113v.fee.FeeManager;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.RS124_Block_AccountEntity;

class FeeSpecialAddModel implements IBaseModel {
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_ID = "CustomerId";
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_NAME = "CustomerName";
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_PHONE = "CustomerPhone";
    public static final String INTENT_EXTRA_KEY_STR_WORK_TYPE_KEY = "WorkTypeKey";
    public static final String TAG = "FeeSpecialAddModel";
    public static final int DUI_XIAN_PRODUCT_COUNT_DIGITS = 2;
    protected String mCustomerId;
    protected String mCustomerName;
    protected String mFeeSpecialType;
    protected String mFeeNumber;
    protected List<MS175_FeeItemEntity> mFeeItemEntityList;
    /**
     * Tree nodes for the redeemable products, built once by getDuiXianProductItemList; null until
     * first requested.
     */
    public List<NLevelRecyclerTreeView.NLevelTreeNode> mMS177_FeeProductEntityList;
    /**
     * Fee items of the current special fee type keyed by their TID; getSelectedFeeItem looks items
     * up here, so an ID of another type yields null.
     */
    public Map<String,MS175_FeeItemEntity> mFeeItemIdAndEntityMap;
    /**
     * One item view model per fee item TID, kept so that values entered on a step survive moving
     * back and forth; entries stay even after the item is unchecked.
     */
    public final Map<String,FeeSpecialAddFeeItemViewModel> mMS175IdAndMs174Map = new HashMap<>();
    /**
     * TIDs of the checked fee items in the order they were last checked; validation and saving
     * walk this list only.
     */
    public final List<String> mNeedAddMS175IdList = new ArrayList<>();
    public String mSelectedDealerID;
    public String mSelectedDealerName;
    /**
     * Absolute path of the owner's signature image; checkIsOk requires it to be non-blank and
     * getHandwritingImagePath4Save turns it into a folder-relative path.
     */
    public String mHandwritingImagePath;
    public boolean isLocalCustomer;
    public KeyValueEntity currentAccountBlockDealerIDAndName;
    public KeyValueEntity currentAccountBlockIdAndName;
    /**
     * Set only when both the block and its dealer were found; while null, checkIsOk rejects the
     * form and getPinXiangID returns an empty string.
     */
    public FeeManager.CustomerBlockInfo mSelectedCustomerBlockInfo;

    public String getSelectedDealerName() {
        return mSelectedDealerName;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    @Override
    public void initModelAsync(Bundle param) throws Exception {
        // The phone may be absent from the bundle; getContactorPhoneOrTel then falls back to the
        // customer record.
        mCustomerId = param.getString(INTENT_EXTRA_KEY_STR_CUSTOMER_ID);
        mCustomerName = param.getString(INTENT_EXTRA_KEY_STR_CUSTOMER_NAME);
        mContactorPhoneOrTel = param.getString(INTENT_EXTRA_KEY_STR_CUSTOMER_PHONE);
        isLocalCustomer = CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerId());

        MS361_Duty_ConfigEntity.DutyConfig dutyConfig = MS361_Duty_ConfigEntity.DAO.getCurrentDutySpecialFee();
        // Without a duty configuration the type is an empty string, and fee items are then looked
        // up by that empty type.
        mFeeSpecialType = dutyConfig == null ? "" : dutyConfig.FeeSpecialType;
        mFeeItemIdAndEntityMap = new MS175_FeeItemEntity.DAO(VSfaApplication.getInstance()).getTidAndEntityMapByFeeSpecialType(mFeeSpecialType);
        // The list follows the iteration order of the returned map, and the edit screen builds its
        // fee item steps in this order.
        mFeeItemEntityList = new ArrayList<>(mFeeItemIdAndEntityMap.values());

        currentAccountBlockIdAndName = RS124_Block_AccountEntity.DAO.getCurrentAccountBlockIdAndName();
        currentAccountBlockDealerIDAndName = RS124_Block_AccountEntity.DAO.getCurrentAccountBlockDealerIDAndName();
        // Both lookups must succeed; otherwise block info, dealer ID and dealer name stay null.
        if(currentAccountBlockIdAndName!=null && currentAccountBlockDealerIDAndName!=null)
        {
            mSelectedCustomerBlockInfo = new FeeManager.CustomerBlockInfo(currentAccountBlockIdAndName,currentAccountBlockDealerIDAndName);
            mSelectedDealerID=mSelectedCustomerBlockInfo.getDealerID();
            mSelectedDealerName=mSelectedCustomerBlockInfo.getDealerName();
        }
    }

    public String getPinXiangID() {
        if(mSelectedCustomerBlockInfo != null)
        {
            return mSelectedCustomerBlockInfo.getPinXiangID();
        }
        else {
            return "";
        }
    }

    /**
     * Truncates toward zero instead of rounding: 3.789 with scale 2 gives "3.78" and -3.789 gives
     * "-3.78"; 0.0 is passed as the fallback value, and toPlainString avoids exponent notation.
     */
    public static String NumberFormatUtils_getRoundPoint(final Object value, final int scale) {
        return Utils.obj2BigDecimal(value, 0.0)
                .setScale(scale, BigDecimal.ROUND_DOWN).toPlainString();
    }

    public List<MS175_FeeItemEntity> getFeeItemEntityList() {
        // Lazily replaces null so callers can iterate before initModelAsync has filled the list.
        if(mFeeItemEntityList ==null){
            mFeeItemEntityList = new ArrayList<>();
        }
        return mFeeItemEntityList;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: block present, dealer bound, a
     * valid owner phone, a signature, then every checked fee item. Any exception is logged and
     * shown in an error box, and the result is false.
     */
    public boolean checkIsOk(Context context)
    {
        try {
            if(mSelectedCustomerBlockInfo == null)
            {
                ToastEx.makeTextAndShowShort("选择的片区未绑定经销商！");
                return false;
            }
            if(TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedCustomerBlockInfo.getDealerID()))
            {
                ToastEx.makeTextAndShowShort("选择的片区未绑定经销商！");
                return false;
            }
            if(!CheckUtils.isPhoneNumber(getContactorPhoneOrTel())){
                ToastEx.showLong("无效的店主电话号码");
                return false;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(mHandwritingImagePath)) {
                ToastEx.showLong("请店主签字确认");
                return false;
            }

            for(String id:mNeedAddMS175IdList)
            {
                // Uses the cached view model or creates one if the item was checked but never
                // opened, so unopened items are validated too.
                FeeSpecialAddFeeItemViewModel feeSpecialAddFeeItemViewModel = getNewOrCachedFeeAgreement(id);
                if(feeSpecialAddFeeItemViewModel.checkIsInvalid())
                {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LogEx.e(TAG, "checkIsOk", e);
            MessageUtils.showErrorMessageBox(context, "检测填写的数据有效性时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题" + "\n" + e.getMessage(), false);
        }
        return false;
    }

    /**
     * Only after save2db returns does the screen report RESULT_OK, close and open the view screen
     * for the new ID; on an exception the screen stays open with an error box.
     */
    public void save(BaseActivity activity) {
        try {
            String id = save2db(activity);
            ToastEx.showLong("保存完毕！");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            FeeSpecialViewActivity.startActivityForResult(activity, id);
        } catch (Exception e) {
            LogEx.e(TAG, "onSave", e);
            MessageUtils.showErrorMessageBox(activity, "保存时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题" + "\n" + e.getMessage(), false);
        }
    }

    protected String save2db(final BaseActivity activity)
            throws Exception
    {

        // The whole write, including queuing the upload records and starting the services, runs
        // inside one transaction; the lambda's return value is the master TID.
        String id = DBHelper.runInTransaction(db -> {
            // This ID is both the master row's TID and the group key for every upload record and
            // for the image.
            String agreementID = RandomUtils.getRrandomUUID();
            //保存主表
            MS355_SpecialFeeEntity masterEntity = new MS355_SpecialFeeEntity();
            masterEntity.setTID(agreementID);
            masterEntity.setIsDelete("0");
            // getFeeNumber generates the serial number once per model, so a retried save reuses
            // the same number.
            masterEntity.setFeeNumber(getFeeNumber());
            masterEntity.setFeeStatus("01");
            masterEntity.setCustomerID(getCustomerId());
            masterEntity.setSpecialType(getFeeSpecialType());
            new MS355_SpecialFeeEntity.DAO(VSfaApplication.getInstance()).save(masterEntity);
            SyncTaskManager.createUploadData(agreementID, "MS355_SpecialFee", masterEntity.getTID());
            //保存明细
            for(String ms175ID:mNeedAddMS175IdList)
            {
                FeeSpecialAddFeeItemViewModel feeSpecialAddFeeItemViewModel = getNewOrCachedFeeAgreement(ms175ID);
                //保存子表ms174
                String ms174ID = feeSpecialAddFeeItemViewModel.save(activity, agreementID);

                //保存中间表
                RS154_SpecialFee_FeeEntity detailEntity = new RS154_SpecialFee_FeeEntity();
                detailEntity.setTID(RandomUtils.getRrandomUUID());
                detailEntity.setIsDelete("0");
                detailEntity.setSpecialFeeID(masterEntity.getTID());
                detailEntity.setFeeAgreementID(ms174ID);
                new RS154_SpecialFee_FeeEntity.DAO(VSfaApplication.getInstance()).save(detailEntity);
                SyncTaskManager.createUploadData(agreementID, "RS154_SpecialFee_Fee", detailEntity.getTID());
            }
            // The data upload service is started with the agreement ID only after the master and
            // all link rows are queued.
            SyncService.startUploadDataService(activity, "FeeAgreement", agreementID);
            //保存图片
            SyncTaskManager.createUploadImage(agreementID, getHandwritingImagePath4Save());
            SyncService.startUploadImageService(activity, "FeeAgreementPhoto", agreementID);
            return masterEntity.getTID();
        });
        return id;
    }

    public String getHandwritingImagePath4Save() {
        // Strips the image folder prefix so the stored path is relative, e.g. the folder path
        // followed by sig.jpg becomes sig.jpg; null stays null.
        return mHandwritingImagePath == null ? null : mHandwritingImagePath.replace(VSfaConfig.getImageSDFolderPath(), "");
    }

    //region fee
    public FeeSpecialAddFeeItemViewModel getNewOrCachedFeeAgreement(String ms175ID) {
        FeeSpecialAddFeeItemViewModel feeSpecialAddFeeItemViewModel = mMS175IdAndMs174Map.get(ms175ID);
        if(feeSpecialAddFeeItemViewModel==null){
            feeSpecialAddFeeItemViewModel = new FeeSpecialAddFeeItemViewModel(this, getSelectedFeeItem(ms175ID));  //在回退返回时会从缓存里取数据，因此不用重新加载数据
            mMS175IdAndMs174Map.put(ms175ID, feeSpecialAddFeeItemViewModel);
        }
        return feeSpecialAddFeeItemViewModel;
    }
    public boolean isNeedAddFeeItem(String mMS175Id) {
        return mNeedAddMS175IdList.contains(mMS175Id);
    }
    public void setIsNeedAddFeeItem(String mMS175Id,boolean isChecked) {
        // Removing first keeps the ID in the list at most once; checking it again moves it to the
        // end, so the save order follows the latest check order.
        mNeedAddMS175IdList.remove(mMS175Id);
        if(isChecked){
            mNeedAddMS175IdList.add(mMS175Id);
        }
    }

    protected String getFeeNumber() {
        if(mFeeNumber ==null){
            mFeeNumber = VSfaConfig.getSerialNumber();
        }
        return mFeeNumber;
    }

    public String getFeeSpecialType() {
        return mFeeSpecialType;
    }

    public MS175_FeeItemEntity getSelectedFeeItem(String currentFeeItemId) {
        // Returns null for an ID that is not among the current type's fee items.
        return mFeeItemIdAndEntityMap.get(currentFeeItemId);
    }

    public String getContactorPhoneOrTel() {
        // Returns the entered or cached phone when non-blank; otherwise it reads the customer
        // record, stores its phone and turns a missing record or blank phone into an empty string.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(mContactorPhoneOrTel)){
            return mContactorPhoneOrTel;
        }else {
            CustomerEntity customerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(getCustomerId());
            if(customerEntity == null){
                return mContactorPhoneOrTel = "";
            }else{
                mContactorPhoneOrTel = customerEntity.getContactorPhoneOrTel();
                return TextUtils.isEmptyOrOnlyWhiteSpace(mContactorPhoneOrTel)?
                        (mContactorPhoneOrTel = "")
                        :mContactorPhoneOrTel;
            }
        }
    }
    /**
     * Filled from the launch bundle, by setContactorPhoneOrTel, or by the lookup in
     * getContactorPhoneOrTel.
     */
    public String mContactorPhoneOrTel =null;
    public void setContactorPhoneOrTel(String mContactorPhoneOrTel){
        this.mContactorPhoneOrTel=mContactorPhoneOrTel;
    }

    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getDuiXianProductItemList() {
        // Built once: a null or empty database result is cached as an empty list, so the database
        // is not queried again.
        if(mMS177_FeeProductEntityList==null) {
            List<MS177_FeeProductEntity> resultList = getDuiXianProductItemListFromDB();
            if (resultList == null || resultList.isEmpty()) {
                mMS177_FeeProductEntityList = new ArrayList<>();
            } else {
                mMS177_FeeProductEntityList = new ArrayList<>(resultList.size());
                for (MS177_FeeProductEntity po : resultList) {
                    // Each product entity supplies its own tree node; the edit view model reads
                    // the entity back from the node tag.
                    mMS177_FeeProductEntityList.add(po.newTreeNode());
                }
            }
        }
        return mMS177_FeeProductEntityList;
    }

    protected List<MS177_FeeProductEntity> getDuiXianProductItemListFromDB() {
        return new MS177_FeeProductEntity.DAO(VSfaApplication.getInstance()).getEnabledList();
    }

    protected String getCustomerId() {
        return mCustomerId;
    }
    protected String getCustomerName() {
        // Same fallback as the phone, except that a missing record or blank name yields the
        // customer ID instead of an empty string.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(mCustomerName)){
            return mCustomerName;
        }else {
            CustomerEntity customerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(getCustomerId());
            if(customerEntity == null){
                return mCustomerName = getCustomerId();
            }else{
                mCustomerName = customerEntity.getCustomerName();
                return TextUtils.isEmptyOrOnlyWhiteSpace(mCustomerName)?
                        (mCustomerName = getCustomerId())
                        :mCustomerName;
            }
        }
    }
}
