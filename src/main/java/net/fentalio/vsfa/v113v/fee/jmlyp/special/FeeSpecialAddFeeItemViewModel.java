/*
 * Collects the input for adding one special fee item to a customer, validates it, and writes it as
 * a fee agreement with its dependent rows. Callers fill the protected maps and lists (counts keyed
 * by fee item TID, DuiXian counts keyed by plan date, asset codes, selected product nodes) and may
 * change the date range, which the constructor sets to a one-month span starting now.
 * checkIsInvalid runs the date, fee item and DuiXian checks and shows a toast for the first
 * failure. save then builds the MS174 agreement, stores it and queues it for upload under the
 * caller's sync key. It then hands the agreement to helpers that write TS69, RS140, TS68, TS70 and
 * MS184 rows, all linked through the agreement TID.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.HashMapObservable;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS69_FeePaymentDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.RS140_FeeBlockEntity;
import net.fentalio.vsfa.v120v.asset.MS184_AssetEntity;

public class FeeSpecialAddFeeItemViewModel {
    /**
     * Log tag passed to the LogEx.w calls in the save helpers.
     */
    private static final String TAG = "FeeSpecialFeeAgreement";
    protected final FeeSpecialAddModel mFeeSpecialAddModel;
    protected final List<DuiXianEntity> mDuiXianPlanList = new ArrayList<>();
    protected final MS175_FeeItemEntity mSelectedFeeItem;
    /**
     * Entered counts keyed by fee item TID, held as strings; readers parse them with a default of
     * 0, so a missing entry counts as zero.
     */
    protected final Map<String, String> mFeeItemIdAndCountValueMap = new HashMap<>();
    /**
     * Entered DuiXian counts keyed by DuiXianEntity.Date; read by the max-count check and rounded
     * into each TS70 row.
     */
    protected final Map<String, String> mSelectedDuiXianMonthAndCountValueMap = new HashMap<>();
    /**
     * Standard counts keyed by plan date, copied unchanged into TS70 rows.
     */
    protected final Map<String, String> mSelectedDuiXianMonthAndStandardCountValueMap = new HashMap<>();
    /**
     * Only the tag of the first node is used on save, cast to MS177_FeeProductEntity.
     */
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedDuiXianProductList = new ArrayList<>();
    /**
     * Only the key of each entry is stored, as the TS68 PlaceInfo.
     */
    protected final Map<String, KeyValueEntity> mFeeItemIdAndPositionInfoValueMap = new HashMap<>();
    protected final HashMapObservable<String, String> mFeeItemIdAndRemarkValueMap = new HashMapObservable<>();
    /**
     * save turns each code into one MS184 row; validation requires at least one code when the fee
     * item is an asset.
     */
    protected final List<String> mAssetCodeList = new ArrayList<>();
    protected Calendar mFeeStartDateAsCalendar;
    protected Calendar mFeeEndDateAsCalendar;
    protected String mFeeNumber;
    protected String mRemark;
    protected double mSelectedFeeItemStandardCount = -1;
    protected double mSelectedFeeItemStandardMaxCount = -1;
    /**
     * Written to F01 of every asset row as "1" when true, otherwise "0".
     */
    protected boolean mIsTheNewAsset;

    public FeeSpecialAddFeeItemViewModel(FeeSpecialAddModel feeSpecialAddModel, MS175_FeeItemEntity feeItemEntity) {
        mFeeSpecialAddModel = feeSpecialAddModel;
        mSelectedFeeItem = feeItemEntity;
        mFeeStartDateAsCalendar = VSfaInnerClock.getCurrentCalendar();
        mFeeEndDateAsCalendar = getDefaultEndDate();
    }

    /**
     * Adds one month, then steps back one day, so the range ends the day before the same day next
     * month. Example: starting on the 15th gives an end on the 14th of the next month; starting on
     * the 31st before a 30-day month clamps to the 30th, then becomes the 29th.
     */
    private static Calendar getDefaultEndDate() {
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        return calendar;
    }

    /**
     * Returns false at the first plan entry whose entered count exceeds its max, after a toast
     * with the plan date and the max rounded to two places. An entry with no entered count reads
     * as 0 and passes whenever its max is not negative. An empty plan list returns true.
     */
    protected boolean checkDuiXianProductCountIsValid() {
        for (DuiXianEntity duiXianEntity : mDuiXianPlanList) {
            double maxCount = duiXianEntity.getMaxCount().doubleValue();
            if(Utils.obj2double(mSelectedDuiXianMonthAndCountValueMap.get(duiXianEntity.Date),0d) > maxCount){
                ToastEx.show(duiXianEntity.Date+"兑现数量超过上限"+FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(Double.valueOf(maxCount), 2));
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with a toast: one-off
     * duplicate, count present, minimum, factor multiple, max end date, asset codes. The duplicate
     * query reads the fields' start and end dates, while the max end date check uses the
     * parameter.
     */
    protected boolean checkFeeItemIsValid(Calendar feeEndDateAsCalendar) {
        MS175_FeeItemEntity feeItemEntity = mSelectedFeeItem;
        // A non-repeatable item may exist only once for this customer and PinXiang within the date
        // range; both dates are formatted with getDBDate before the query.
        if (!feeItemEntity.getConfigObject().isRepeatable()) {
            //判断 是 一次性的费用
            if(isHadTheSameItemInValidDate(mFeeSpecialAddModel.getCustomerId(),getDBDate(getFeeStartDateAsCalendar()),getDBDate(getFeeEndDateAsCalendar()), feeItemEntity.getTID()
                    ,mFeeSpecialAddModel.getPinXiangID())){
                ToastEx.showLong(String.format("%s 在有效期内已经存在！", feeItemEntity.getFeeItemName()));
                return false;
            }
        }

        // A zero or missing count is rejected here, so the minimum and factor checks below only
        // see positive counts.
        double feeItemCount = Utils.obj2double(mFeeItemIdAndCountValueMap.get(feeItemEntity.getTID()), 0d);
        if (feeItemCount <= 0) {
            ToastEx.showLong(String.format("%s 数量不能为空！", feeItemEntity.getFeeItemName()));
            return false;
        }
        {
            // A minimum of 0 or a missing minimum turns the check off. Example: minimum 5 with
            // count 3 fails, count 5 passes.
            double feeItemMinCount = Utils.obj2double(feeItemEntity.getMinCount(), 0d);
            if (feeItemMinCount > 0) {
                if (feeItemCount < feeItemMinCount ) {
                    ToastEx.showLong(String.format("%s 数量不能小于%s！", feeItemEntity.getFeeItemName(), feeItemEntity.getMinCount()));
                    return false;
                }
            }
        }
        {
            // The count must be an exact multiple of a positive factor. Example: factor 6, count
            // 12 leaves remainder 0 and passes; count 10 leaves 4 and fails. compareTo ignores
            // scale, so a remainder such as 0.0 still counts as zero.
            BigDecimal feeItemFactor = Utils.obj2BigDecimal(feeItemEntity.getFactor(), 0d);
            if (feeItemFactor.doubleValue() > 0) {
                if (BigDecimal.valueOf(feeItemCount).remainder(feeItemFactor).compareTo(BigDecimal.ZERO) != 0) {
                    ToastEx.showLong(String.format("%s 数量必须是%s的倍数关系！", feeItemEntity.getFeeItemName(), feeItemEntity.getFactor()));
                    return false;
                }
            }
        }
        {
            // after() is strict, so an end date equal to the max end date is accepted.
            Calendar maxEndDate = feeItemEntity.getConfigObject().getMaxEndDate();
            if (maxEndDate != null && feeEndDateAsCalendar.after(maxEndDate)) {
                ToastEx.show(String.format("结束日期不能超过%s", DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", maxEndDate)));
                return false;
            }
        }
        // Asset items need at least one code, since save creates one MS184 row per code.
        if(feeItemEntity.isAsset()){
            if(mAssetCodeList.isEmpty()){
                ToastEx.showLong("资产编码不能为空！");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the input is invalid, the opposite sense of the check methods it calls.
     * The null date checks come first because checkFeeItemIsValid calls after() on the end date
     * and formats both dates.
     */
    protected boolean checkIsInvalid() {
        if (getFeeStartDateAsCalendar()==null) {
            ToastEx.showLong("开始时间不能为空！");
            return true;
        }
        if (getFeeEndDateAsCalendar()==null) {
            ToastEx.showLong("结束时间不能为空！");
            return true;
        }
        if (!checkFeeItemIsValid(getFeeEndDateAsCalendar())) {
            return true;
        }
        if (!checkDuiXianProductCountIsValid()) {
            return true;
        }
        return false;
    }

    /**
     * The same format, with milliseconds, is used for the stored agreement dates and for the
     * duplicate query.
     */
    protected String getDBDate(Calendar calendar){
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",calendar);
    }

    public Calendar getFeeEndDateAsCalendar() {
        return mFeeEndDateAsCalendar;
    }

    public String getFeeEndDateAsDisplay() {
        if(mFeeEndDateAsCalendar == null) {
            return null;
        }
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", mFeeEndDateAsCalendar);
    }

    /**
     * Generated lazily once; later calls and repeated saves on this instance reuse the same
     * number.
     */
    public String getFeeNumber() {
        if(mFeeNumber == null){
            mFeeNumber = VSfaConfig.getSerialNumber();
        }
        return mFeeNumber;
    }

    public Calendar getFeeStartDateAsCalendar() {
        return mFeeStartDateAsCalendar;
    }

    public String getFeeStartDateAsDisplay() {
        if(mFeeStartDateAsCalendar == null) {
            return null;
        }
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", mFeeStartDateAsCalendar);
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    /**
     * Overridable wrapper around the DAO duplicate query used by checkFeeItemIsValid.
     */
    protected boolean isHadTheSameItemInValidDate(String customerID,String startDate,String endDate,String feeItemID,String mPinXiangID){
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDateForJMLYP(customerID,startDate,endDate,feeItemID,mPinXiangID);
    }

    /**
     * Writes nothing, only a warning, when there is no block info or the block ID is blank. The
     * RS140 row reuses the agreement TID as both its own TID and FeeAgreementID, so there is one
     * block row per agreement.
     */
    private void onSave_RS140_List(String syncKey, MS174_FeeAgreementEntity feeAgreementEntity){
        if(mFeeSpecialAddModel.mSelectedCustomerBlockInfo == null || TextUtils.isEmptyOrOnlyWhiteSpace(mFeeSpecialAddModel.mSelectedCustomerBlockInfo.getBlockID())){
            LogEx.w(TAG, "onSave_RS140_List", "未保存此表数据因为mSelectedCustomerBlockInfo 为空");
            return;
        }
        RS140_FeeBlockEntity entity = new RS140_FeeBlockEntity();
        entity.setTID(feeAgreementEntity.getTID());
        entity.setIsDelete("0");
        entity.setFeeAgreementID(feeAgreementEntity.getTID());
        entity.setBlockID(mFeeSpecialAddModel.mSelectedCustomerBlockInfo.getBlockID());
        entity.setPinXiangID(mFeeSpecialAddModel.mSelectedCustomerBlockInfo.getPinXiangID());

        RS140_FeeBlockEntity.DAO dao = new RS140_FeeBlockEntity.DAO(VSfaApplication.getInstance());
        dao.save(entity);
        SyncTaskManager.createUploadData(syncKey,"RS140_FeeBlock",entity.getTID());
    }

    /**
     * Needs block info with a non-blank dealer ID; otherwise it logs the block info as JSON and
     * writes nothing. The row gets a fresh random TID and leaves amounts and payment config null.
     */
    private void onSave_TS69(String syncKey, MS174_FeeAgreementEntity feeAgreementEntity) throws Exception {
        if(mFeeSpecialAddModel.mSelectedCustomerBlockInfo == null || TextUtils.isEmptyOrOnlyWhiteSpace(mFeeSpecialAddModel.mSelectedCustomerBlockInfo.getDealerID())){
            LogEx.w(TAG, "onSave_TS69", "未保存此表数据因为mSelectedCustomerBlockInfo 为空",JsonUtils.toJson(mFeeSpecialAddModel.mSelectedCustomerBlockInfo));
            return;
        }

        TS69_FeePaymentDtlEntity entity = new TS69_FeePaymentDtlEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setFeeAgreementID(feeAgreementEntity.getTID());
        entity.setDealerID(mFeeSpecialAddModel.mSelectedCustomerBlockInfo==null?null:mFeeSpecialAddModel.mSelectedCustomerBlockInfo.getDealerID());
        entity.setDealerAmount(null);
        entity.setSelfAmount(null);
        entity.setSelfAmountAfter(null);
        entity.setFeePaymentConfigID(null);

        TS69_FeePaymentDtlEntity.DAO dao = new TS69_FeePaymentDtlEntity.DAO(VSfaApplication.getInstance());
        dao.save(entity);
        SyncTaskManager.createUploadData(syncKey,"TS69_FeePaymentDtl",entity.getTID());
    }

    /* 特别费用添加 */
    private MS174_FeeAgreementEntity onSave_getMS174_FeeAgreementEntity(){
        // Builds the agreement without saving it. Owner and maker fields come from the last login
        // entity; sign and maker times both take the inner-clock time. valueOfNoNull turns a null
        // phone or remark into a non-null value, and the dates are formatted with getDBDate.
        MS174_FeeAgreementEntity feeAgreementEntity = new MS174_FeeAgreementEntity();
        feeAgreementEntity.setTID(RandomUtils.getRrandomUUID());
        feeAgreementEntity.setIsDelete("0");
        feeAgreementEntity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        feeAgreementEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        feeAgreementEntity.setMakerAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        feeAgreementEntity.setMakerPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        feeAgreementEntity.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        feeAgreementEntity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        feeAgreementEntity.setCustomerID(mFeeSpecialAddModel.getCustomerId());
        feeAgreementEntity.setFeeType("04");
        feeAgreementEntity.setFeeStatus("01");
        feeAgreementEntity.setFeeNumber(getFeeNumber());
        feeAgreementEntity.setSingDate(VSfaInnerClock.getCurrentDateTime4DB());
        feeAgreementEntity.setFirstExChangeDate(null);
        feeAgreementEntity.setAmount(null);
        feeAgreementEntity.setSingleAmount(null);
        feeAgreementEntity.setActivityName(null);
        feeAgreementEntity.setPayType(null);
        feeAgreementEntity.setPayPeriod(null);
        feeAgreementEntity.setFeeExChangeCount(null);
        feeAgreementEntity.setTargetSocre(null);
        feeAgreementEntity.setFeeLevelID(null);
        feeAgreementEntity.setFeePaymentConfigID(null);
        feeAgreementEntity.setFactEndDate(null);
        feeAgreementEntity.setFactTargetSocre(null);
        feeAgreementEntity.setStartDate(getDBDate(getFeeStartDateAsCalendar()));
        feeAgreementEntity.setEndDate(getDBDate(getFeeEndDateAsCalendar()));
        feeAgreementEntity.setCusBossPhone(TextUtils.valueOfNoNull(mFeeSpecialAddModel.getContactorPhoneOrTel()));
        feeAgreementEntity.setCusBossSignature(mFeeSpecialAddModel.getHandwritingImagePath4Save());
        feeAgreementEntity.setRemark(TextUtils.valueOfNoNull(mRemark));
        return feeAgreementEntity;
    }

    /**
     * Does nothing for non-asset items. Otherwise each code becomes an enabled MS184 row whose
     * type ID and name come from the fee item, and whose customer and agreement IDs come from the
     * agreement. The whole list is saved and queued in one call keyed by the TID column.
     */
    private void onSave_getMS184_AssetEntityList(String syncKey, MS174_FeeAgreementEntity feeAgreementEntity) throws Exception {
        MS175_FeeItemEntity feeItemEntity = mSelectedFeeItem;
        if(!feeItemEntity.isAsset()) {
            return;
        }

        List<MS184_AssetEntity> assetEntityList = new ArrayList<>();
        for(String assetCode : mAssetCodeList) {
            MS184_AssetEntity assetEntity = new MS184_AssetEntity();
            assetEntity.setTID(RandomUtils.getRrandomUUID());
            assetEntity.setIsDelete("0");
            assetEntity.setIsEnabled("1");
            assetEntity.setAssetNumber(assetCode);
            assetEntity.setAssetTypeID(feeItemEntity.getTID());
            assetEntity.setAssetName(feeItemEntity.getFeeItemName());
            assetEntity.setStatusKey("02");
            assetEntity.setBrandTypeKey(null);
            assetEntity.setDealerID(null);
            assetEntity.setCustomerID(feeAgreementEntity.getCustomerID());
            assetEntity.setFirstLaunchDate(null);
            assetEntity.setLaunchDate(null);
            assetEntity.setLaunchPersonID(null);
            assetEntity.setFeeAgreementID(feeAgreementEntity.getTID());
            assetEntity.setF01(mIsTheNewAsset ? "1" : "0");
            assetEntityList.add(assetEntity);
        }

        MS184_AssetEntity.DAO dao = new MS184_AssetEntity.DAO(VSfaApplication.getInstance());
        dao.save(assetEntityList);
        SyncTaskManager.createUploadData(syncKey, "MS184_Asset", "TID", assetEntityList);
    }

    /**
     * Writes at most one TS68 row and skips it under the same non-positive count rule as
     * validation. The count is stored as the entered string rather than the parsed double;
     * PlaceInfo falls back to an empty string and Amount is fixed at "0".
     */
    private void onSave_getTS68_FeeAgreementDtlEntityList(String syncKey, MS174_FeeAgreementEntity feeAgreementEntity) throws Exception {
        MS175_FeeItemEntity feeItemEntity = mSelectedFeeItem;
        String feeItemID = feeItemEntity.getTID();
        double feeItemCount = Utils.obj2double(mFeeItemIdAndCountValueMap.get(feeItemID), 0d);
        if (feeItemCount <= 0) {
            return;
        }

        TS68_FeeAgreementDtlEntity entity = new TS68_FeeAgreementDtlEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setFeeAgreementID(feeAgreementEntity.getTID());
        entity.setFeeItemID(feeItemID);
        entity.setCount(mFeeItemIdAndCountValueMap.get(feeItemID));
        entity.setPlaceInfo(mFeeItemIdAndPositionInfoValueMap.get(feeItemID) == null
                ? "" : mFeeItemIdAndPositionInfoValueMap.get(feeItemID).getKey());
        entity.setRemark(mFeeItemIdAndRemarkValueMap.get(feeItemID));
        entity.setAmount("0");
        entity.setUnitScore(null);
        entity.setTargetSocre(null);
        entity.setIsUnqualified(null);
        entity.setSingleAmount(null);

        TS68_FeeAgreementDtlEntity.DAO dao = new TS68_FeeAgreementDtlEntity.DAO(VSfaApplication.getInstance());
        dao.save(entity);
        SyncTaskManager.createUploadData(syncKey,"TS68_FeeAgreementDtl",entity.getTID());
    }

    /**
     * With no selected product this writes no rows, even when plan entries exist. Otherwise it
     * writes one row per plan entry, and every row uses the first node's product.
     */
    private void onSave_getTS70_FeeExChangeDtlEntityList(String syncKey, MS174_FeeAgreementEntity feeAgreementEntity) throws Exception {
        if(mSelectedDuiXianProductList.isEmpty()){
            return;
        }
        MS177_FeeProductEntity feeProductEntity = (MS177_FeeProductEntity)mSelectedDuiXianProductList.get(0).getTag();

        List<TS70_FeeExChangeDtlEntity> feeItemDtlEntityList = new ArrayList<>();
        for(DuiXianEntity duiXianEntity:mDuiXianPlanList) {
            TS70_FeeExChangeDtlEntity entity = new TS70_FeeExChangeDtlEntity();
            entity.setTID(RandomUtils.getRrandomUUID());
            entity.setIsDelete("0");
            entity.setFeeItemID(mSelectedFeeItem.getTID());
            entity.setFeeAgreementID(feeAgreementEntity.getTID());
            entity.setFeeProductID(feeProductEntity.getTID());
            entity.setProductName(feeProductEntity.getProductName());
            entity.setPrice(NumberFormatUtils.getPrice(feeProductEntity.getPrice()));
            entity.setCount(FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(mSelectedDuiXianMonthAndCountValueMap.get(duiXianEntity.Date),2));
            entity.setStandardCount(mSelectedDuiXianMonthAndStandardCountValueMap.get(duiXianEntity.Date));
            // Amount is the formatted price times the rounded count, both parsed with a default of
            // 0; for example, price 2.5 and count 4 give 10 before getPrice formats it.
            entity.setAmount(NumberFormatUtils.getPrice(Utils.obj2BigDecimal(entity.getPrice(),0d).multiply(Utils.obj2BigDecimal(entity.getCount(),0d))));
            // MonthID is the plan date with its hyphens removed.
            entity.setMonthID(duiXianEntity.Date.replace("-",""));
            feeItemDtlEntityList.add(entity);
        }

        TS70_FeeExChangeDtlEntity.DAO dao = new TS70_FeeExChangeDtlEntity.DAO(VSfaApplication.getInstance());
        dao.save(feeItemDtlEntityList);
        SyncTaskManager.createUploadData(syncKey,"TS70_FeeExChangeDtl","TID",feeItemDtlEntityList);
    }

    /**
     * The agreement is saved and queued first, so its TID exists before any child row refers to
     * it; each helper may then skip itself. This method does not call checkIsInvalid, so callers
     * validate beforehand. If a helper throws, rows saved earlier stay, because nothing here
     * undoes them. Returns the agreement TID.
     */
    public String save(BaseActivity activity, String syncKey) throws Exception {
        MS174_FeeAgreementEntity feeAgreementEntity = onSave_getMS174_FeeAgreementEntity();
        MS174_FeeAgreementEntity.DAO feeAgreementDao = new MS174_FeeAgreementEntity.DAO(activity);
        feeAgreementDao.save(feeAgreementEntity);
        SyncTaskManager.createUploadData(syncKey, "MS174_FeeAgreement", feeAgreementEntity.getTID());

        onSave_TS69(syncKey,feeAgreementEntity);
        onSave_RS140_List(syncKey,feeAgreementEntity);
        onSave_getTS68_FeeAgreementDtlEntityList(syncKey, feeAgreementEntity);
        onSave_getTS70_FeeExChangeDtlEntityList(syncKey,feeAgreementEntity);
        onSave_getMS184_AssetEntityList(syncKey,feeAgreementEntity);
        return feeAgreementEntity.getTID();
    }

    /**
     * A null is accepted here and later reported by checkIsInvalid.
     */
    public void setFeeEndDate(Calendar calendar) {
        mFeeEndDateAsCalendar = calendar;
    }

    /**
     * A null is accepted here and later reported by checkIsInvalid before the end date is checked.
     */
    public void setFeeStartDate(Calendar calendar) {
        mFeeStartDateAsCalendar = calendar;
    }
}
