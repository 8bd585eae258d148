/*
 * Holds the state of a creative display (DuiTou) fee form and turns it into database rows that are
 * queued for upload. initModelAsync loads the four attribute option lists, the screen fills the
 * selections, dates, photo lists, amount and remark through the setters, and check() reports the
 * first missing input. save2db then writes one MS343 header row and one TS152 row per photo inside
 * DBHelper.runInTransaction. All rows and the upload tasks share one batch id, which ties them to
 * the started upload services. save2db_Ms343 dereferences the selected customer, dealer and
 * attribute entries, so check() must return null before save2db is called.
 */
package net.fentalio.vsfa.v124v.chuangyiduitou;

import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * Option lists from initModelAsync are null until that method has run; the selection fields stay
 * null until the matching setter is called.
 */
class ChuangYiDuiTouModel implements IBaseModel {
    private List<KeyValueEntity> mCustomerAddressList;
    private List<KeyValueEntity> mCustomerLevelList;
    private List<KeyValueEntity> mDuiTouAddressList;
    private List<KeyValueEntity> mDuiTouLevelList;

    private CustomerEntity mSelectedCustomer;
    private List<KeyValueEntity> mDealerList;
    private KeyValueEntity mSelectedDealer;
    private String mStartDate;
    private String mEndDate;
    private KeyValueEntity mSelectedCustomerAddress;
    private KeyValueEntity mSelectedCustomerLevel;
    private List<PhotoPanelEntity> mCustomerLevelPhotoList;
    private List<PhotoPanelEntity> mCustomerEnvironmentPhotoList;
    private KeyValueEntity mSelectedDuiTouAddress;
    private KeyValueEntity mSelectedDuiTouLevel;
    private List<PhotoPanelEntity> mDuiTouPhotoList;
    private BigDecimal mFeeAmount;
    private List<PhotoPanelEntity> mFeePhotoList;
    private String mRemark;

    /**
     * Returns the message for the first rule that fails, in the fixed order below, or null when
     * all required inputs are present. The fee amount and fee photos are not checked here. The
     * three checked photo lists must already be set, because isEmpty() is called on them directly.
     */
    public String check() {
        if (getSelectedCustomer() == null) {
            return "请选择门店";
        }
        if (getSelectedDealer() == null) {
            return "请选择经销商";
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getStartDate())
                || TextUtils.isEmptyOrOnlyWhiteSpace(getEndDate())) {
            // When both dates are blank, the start-date message is the one returned.
            return "请选择" + (TextUtils.isEmptyOrOnlyWhiteSpace(getStartDate()) ? "开始日期" : "结束日期");
        }
        if (getSelectedCustomerAddress() == null) {
            return "请选择门店位置";
        }
        if (getSelectedCustomerLevel() == null) {
            return "请选择门店规模";
        }
        if (getCustomerLevelPhotoList().isEmpty()) {
            return "请拍摄门店规模照片";
        }
        if (getCustomerEnvironmentPhotoList().isEmpty()) {
            return "请拍摄门店环境照片";
        }
        if (getSelectedDuiTouAddress() == null) {
            return "请选择堆头位置";
        }
        if (getSelectedDuiTouLevel() == null) {
            return "请选择堆头规模";
        }
        if (getDuiTouPhotoList().isEmpty()) {
            return "请拍摄堆头照片";
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getRemark())) {
            return "请输入创意阐述";
        }
        return null;
    }

    public List<KeyValueEntity> getCustomerAddressList() {
        return mCustomerAddressList;
    }

    private List<PhotoPanelEntity> getCustomerEnvironmentPhotoList() {
        return mCustomerEnvironmentPhotoList;
    }

    public void setCustomerEnvironmentPhotoList(List<PhotoPanelEntity> customerEnvironmentPhotoList) {
        mCustomerEnvironmentPhotoList = customerEnvironmentPhotoList;
    }

    public List<KeyValueEntity> getCustomerLevelList() {
        return mCustomerLevelList;
    }

    private List<PhotoPanelEntity> getCustomerLevelPhotoList() {
        return mCustomerLevelPhotoList;
    }

    public void setCustomerLevelPhotoList(List<PhotoPanelEntity> customerLevelPhotoList) {
        mCustomerLevelPhotoList = customerLevelPhotoList;
    }

    /**
     * Parses a "yyyy-MM-dd" string and reformats it with time and milliseconds for storage. Text
     * that does not match throws ParseException, which leaves save2db_Ms343 and reaches the
     * onError callback of save2db.
     */
    private String getDBDate(String date) throws ParseException {
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS"
                , DateTimeUtils.parse("yyyy-MM-dd", date));
    }

    /**
     * The list is cached on first use and needs a selected customer. Picking another customer
     * clears the cache and the selected dealer.
     */
    protected List<KeyValueEntity> getDealerList() {
        if (mDealerList == null) {
            mDealerList = getSelectedCustomer().getDealerIdAndNameList();
        }
        return mDealerList;
    }

    public List<KeyValueEntity> getDuiTouAddressList() {
        return mDuiTouAddressList;
    }

    public List<KeyValueEntity> getDuiTouLevelList() {
        return mDuiTouLevelList;
    }

    private List<PhotoPanelEntity> getDuiTouPhotoList() {
        return mDuiTouPhotoList;
    }

    public void setDuiTouPhotoList(List<PhotoPanelEntity> duiTouPhotoList) {
        mDuiTouPhotoList = duiTouPhotoList;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public BigDecimal getFeeAmount() {
        return mFeeAmount;
    }

    public void setFeeAmount(BigDecimal feeAmount) {
        mFeeAmount = feeAmount;
    }

    private List<PhotoPanelEntity> getFeePhotoList() {
        return mFeePhotoList;
    }

    public void setFeePhotoList(List<PhotoPanelEntity> feePhotoList) {
        mFeePhotoList = feePhotoList;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public CustomerEntity getSelectedCustomer() {
        return mSelectedCustomer;
    }

    /**
     * Customers are compared by reference, so passing the same object keeps the dealer list and
     * selected dealer. An equal but distinct instance, or null, clears both, and getDealerList
     * reloads from the new customer.
     */
    public void setSelectedCustomer(CustomerEntity selectedCustomer) {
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

    public KeyValueEntity getSelectedCustomerLevel() {
        return mSelectedCustomerLevel;
    }

    public void setSelectedCustomerLevel(KeyValueEntity selectedCustomerLevel) {
        mSelectedCustomerLevel = selectedCustomerLevel;
    }

    public KeyValueEntity getSelectedDealer() {
        return mSelectedDealer;
    }

    public void setSelectedDealer(KeyValueEntity selectedDealer) {
        mSelectedDealer = selectedDealer;
    }

    public KeyValueEntity getSelectedDuiTouAddress() {
        return mSelectedDuiTouAddress;
    }

    public void setSelectedDuiTouAddress(KeyValueEntity selectedDuiTouAddress) {
        mSelectedDuiTouAddress = selectedDuiTouAddress;
    }

    public KeyValueEntity getSelectedDuiTouLevel() {
        return mSelectedDuiTouLevel;
    }

    public void setSelectedDuiTouLevel(KeyValueEntity selectedDuiTouLevel) {
        mSelectedDuiTouLevel = selectedDuiTouLevel;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Each list is looked up by its attribute code in MS344_IdeaFeeAttr. save2db_Ms343 later
     * stores a chosen entry's key as the attribute and its value as the matching score column.
     */
    @Override
    public void initModelAsync(Bundle arguments) throws Exception {
        mCustomerAddressList = MS344_IdeaFeeAttrEntity.DAO.getListByCode("CusWZ");
        mCustomerLevelList = MS344_IdeaFeeAttrEntity.DAO.getListByCode("CusGM");
        mDuiTouAddressList = MS344_IdeaFeeAttrEntity.DAO.getListByCode("FeeItemWZ");
        mDuiTouLevelList = MS344_IdeaFeeAttrEntity.DAO.getListByCode("FeeItemGM");
    }

    /**
     * One random batch id is created per save and passed to the header row, every photo row and
     * both upload services, so the services work on exactly this submission. onSuccess also runs
     * inside the try block, so an exception it throws is reported through onError as well.
     */
    public void save2db(final Runnable onSuccess, final Runnable1<Exception> onError) {
        try {
            DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Object, Object>() {
                @Override
                public Object runInTransaction(Object... args) throws Exception {
                    String batchId = RandomUtils.getRrandomUUID();
                    MS343_IdeaFeeEntity ms343_IdeaFeeEntity = save2db_Ms343(batchId);
                    save2db_Ts152List(batchId, ms343_IdeaFeeEntity);
                    // The data and image upload services are started from inside the transaction
                    // callback, after all rows and upload entries for the batch have been written.
                    SyncService.startUploadDataService(VSfaApplication.getInstance(), "FeeAgreement", batchId);
                    SyncService.startUploadImageService(VSfaApplication.getInstance(), "FeeAgreementPhoto", batchId);
                    return null;
                }
            });
            onSuccess.run();
        } catch (Exception e) {
            onError.run(e);
        }
    }

    /**
     * Builds the header row from the current selections. Fact end date, the XX and CY attributes
     * with their scores, the total score and all audit fields are set explicitly to null. The sign
     * date and the maker time come from two separate inner-clock reads. After saving, it registers
     * an upload entry under the batch for the table name and the new TID.
     */
    private MS343_IdeaFeeEntity save2db_Ms343(String batchId) throws ParseException {
        MS343_IdeaFeeEntity ms343_IdeaFeeEntity = new MS343_IdeaFeeEntity();
        ms343_IdeaFeeEntity.setTID(RandomUtils.getRrandomUUID());
        ms343_IdeaFeeEntity.setIsDelete("0");
        ms343_IdeaFeeEntity.setCustomerID(getSelectedCustomer().getTID());
        ms343_IdeaFeeEntity.setDealerID(getSelectedDealer().getKey());
        ms343_IdeaFeeEntity.setFeeNumber(VSfaConfig.getSerialNumber());
        ms343_IdeaFeeEntity.setFeeStatus("01");
        ms343_IdeaFeeEntity.setSingDate(VSfaInnerClock.getCurrentDateTime4DB());
        // Both dates go through getDBDate, so a malformed start or end date stops the save before
        // the row is written.
        ms343_IdeaFeeEntity.setStartDate(getDBDate(getStartDate()));
        ms343_IdeaFeeEntity.setEndDate(getDBDate(getEndDate()));
        ms343_IdeaFeeEntity.setFactEndDate(null);
        ms343_IdeaFeeEntity.setCusWZ(getSelectedCustomerAddress().getKey());
        ms343_IdeaFeeEntity.setCusWZScore(getSelectedCustomerAddress().getValue());
        ms343_IdeaFeeEntity.setCusGM(getSelectedCustomerLevel().getKey());
        ms343_IdeaFeeEntity.setCusGMScore(getSelectedCustomerLevel().getValue());
        ms343_IdeaFeeEntity.setCusXX(null);
        ms343_IdeaFeeEntity.setCusXXScore(null);
        ms343_IdeaFeeEntity.setFeeItemWZ(getSelectedDuiTouAddress().getKey());
        ms343_IdeaFeeEntity.setFeeItemWZScore(getSelectedDuiTouAddress().getValue());
        ms343_IdeaFeeEntity.setFeeItemGM(getSelectedDuiTouLevel().getKey());
        ms343_IdeaFeeEntity.setFeeItemGMScore(getSelectedDuiTouLevel().getValue());
        ms343_IdeaFeeEntity.setFeeItemCY(null);
        ms343_IdeaFeeEntity.setFeeItemCYScore(null);
        ms343_IdeaFeeEntity.setTotalScore(null);
        ms343_IdeaFeeEntity.setFeeAmount(NumberUtils.getPrice(getFeeAmount()));
        ms343_IdeaFeeEntity.setFeeRemark(getRemark());
        // Maker id and name come from the last login entity, which must exist at save time.
        ms343_IdeaFeeEntity.setMakerPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        ms343_IdeaFeeEntity.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        ms343_IdeaFeeEntity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        ms343_IdeaFeeEntity.setAuditPersonID(null);
        ms343_IdeaFeeEntity.setAuditPersonName(null);
        ms343_IdeaFeeEntity.setAuditDateTime(null);
        ms343_IdeaFeeEntity.setAuditRemark(null);
        new MS343_IdeaFeeEntity.DAO(VSfaApplication.getInstance()).save(ms343_IdeaFeeEntity);
        // The returned entity's TID becomes the IdeaFeeID of every photo row written afterwards.
        SyncTaskManager.createUploadData(batchId, "MS343_IdeaFee", ms343_IdeaFeeEntity.getTID());
        return ms343_IdeaFeeEntity;
    }

    /**
     * Writes the photos in four groups, each with its own type code. One counter runs across all
     * groups and is never reset per type. With 2 level photos, 1 environment photo, 3 display
     * photos and none for the fee, the sequences are 1–2 for type 01, 3 for type 02 and 4–6 for
     * type 03.
     */
    private void save2db_Ts152List(String batchId, MS343_IdeaFeeEntity ms343_IdeaFeeEntity) {
        TS152_IdeaFeePicEntity.DAO ts152_FeePicEntityDao = new TS152_IdeaFeePicEntity.DAO(VSfaApplication.getInstance());
        final String PIC_TYPE_CUSTOMER_LEVEL4DB = "01";
        final String PIC_TYPE_CUSTOMER_ENVIRONMENT4DB = "02";
        final String PIC_TYPE_DUI_TOU4DB = "03";
        final String PIC_TYPE_FEE4DB = "04";
        int i = 1;
        for (PhotoPanelEntity imageInfo : getCustomerLevelPhotoList()) {
            save2db_Ts152List_save(batchId, ms343_IdeaFeeEntity, ts152_FeePicEntityDao, i++, imageInfo, PIC_TYPE_CUSTOMER_LEVEL4DB);
        }
        for (PhotoPanelEntity imageInfo : getCustomerEnvironmentPhotoList()) {
            save2db_Ts152List_save(batchId, ms343_IdeaFeeEntity, ts152_FeePicEntityDao, i++, imageInfo, PIC_TYPE_CUSTOMER_ENVIRONMENT4DB);
        }
        for (PhotoPanelEntity imageInfo : getDuiTouPhotoList()) {
            save2db_Ts152List_save(batchId, ms343_IdeaFeeEntity, ts152_FeePicEntityDao, i++, imageInfo, PIC_TYPE_DUI_TOU4DB);
        }
        for (PhotoPanelEntity imageInfo : getFeePhotoList()) {
            save2db_Ts152List_save(batchId, ms343_IdeaFeeEntity, ts152_FeePicEntityDao, i++, imageInfo, PIC_TYPE_FEE4DB);
        }
    }

    /**
     * Each photo row links to the header through IdeaFeeID and stores the photo path as PhotoURL.
     * Two entries are queued under the same batch: a data upload for the row and an image upload
     * for the file at that path.
     */
    private void save2db_Ts152List_save(String batchId, MS343_IdeaFeeEntity ms343_IdeaFeeEntity, TS152_IdeaFeePicEntity.DAO ts152_FeePicEntityDao, int sequence, PhotoPanelEntity imageInfo, String photoType) {
        TS152_IdeaFeePicEntity entity = new TS152_IdeaFeePicEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIdeaFeeID(ms343_IdeaFeeEntity.getTID());
        entity.setIsDelete("0");
        entity.setPhotoURL(imageInfo.getOriginalPath4save());
        // The sequence is stored as a string column, so the int is converted by concatenation.
        entity.setSequence(sequence + "");
        entity.setPhotoType(photoType);
        ts152_FeePicEntityDao.save(entity);
        SyncTaskManager.createUploadData(batchId, "TS152_IdeaFeePic", entity.getTID());
        SyncTaskManager.createUploadImage(batchId, entity.getPhotoURL());
    }
}
