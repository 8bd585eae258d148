/*
 * Loads everything the payment detail screen shows for one fee agreement id taken from the launch
 * extras. That covers the agreement, its exchange detail lines condensed into a product summary,
 * and the linked apply record with its photos and remark. The activity reads these only through
 * getters after initModelAsync has run. delete marks the loaded apply record deleted, saves it
 * locally, records an upload entry under a fresh log id and starts the upload service. Save and
 * restore of instance state are empty, so everything is rebuilt from the extras.
 */
package net.fentalio.vsfa.v113v.fee.jxpj;

import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.MS311_FeePlayApplyEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.TS133_FeePlayApplyPicEntity;

class FeePayDetailModel implements IBaseModel {
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";
    private MS311_FeePlayApplyEntity mMS311_FeePlayApplyEntity;

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void initModelAsync(Bundle extra) throws Exception {
        // This id keys all three lookups below: the agreement, its detail lines and the apply
        // record.
        ms174Id = extra.getString(EXTRA_KEY_STR_MS174_ID);

        ms174FeeAgreementEntity = new MS174_FeeAgreementEntity.DAO(VSfaApplication.getInstance()).getItem(ms174Id);

        List<TS70_FeeExChangeDtlEntity> items = new TS70_FeeExChangeDtlEntity.DAO(VSfaApplication.getInstance()).getItems(ms174Id);
        // Each line adds a leading comma, the product name, a space, the count rounded to 0
        // decimals and "/月". For products A (count 3) and B (count 2) this builds ",A 3/月,B 2/月".
        for (TS70_FeeExChangeDtlEntity item : items) {
            mProductInfo.append(',').append(item.getProductName());
            mProductInfo.append(' ').append(NumberUtils.getRoundPoint(item.getCount(),0)).append("/月");
        }
        //去掉第一个","
        if(mProductInfo.length()>0){
            mProductInfo.deleteCharAt(0);
        }

        //备注，图片
        this.mMS311_FeePlayApplyEntity = new MS311_FeePlayApplyEntity.DAO(VSfaApplication.getInstance()).getItem(getMs174Id());
        List<TS133_FeePlayApplyPicEntity> itemPhotoList = new TS133_FeePlayApplyPicEntity.DAO(VSfaApplication.getInstance()).getByMS311Tid(mMS311_FeePlayApplyEntity.getTID());
        for (TS133_FeePlayApplyPicEntity itemPhoto : itemPhotoList) {
            // Each stored photo URL becomes one panel entry, in the order the DAO returns them.
            mTakedPhotoList.add(new PhotoPanelEntity(itemPhoto.getPhotoURL()));
        }
        this.mRemark = mMS311_FeePlayApplyEntity.getApplyRemark();
    }

    //region 详情数据
    private MS174_FeeAgreementEntity ms174FeeAgreementEntity;
    public MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
        return ms174FeeAgreementEntity;
    }
    private String ms174Id;
    public String getMs174Id() {
        return ms174Id;
    }

    public CharSequence getFeeFlag(){
        if(ms174FeeAgreementEntity==null) return "";
        // Translates the agreement's fee flag key through the "C267" key group and returns ""
        // while no agreement is loaded.
        return (CharSequence) SCM04_LesseeKey.getKeyValues("C267").get(getMS174_FeeAgreementEntity().getFeeFlagKey());
    }
    private StringBuilder mProductInfo = new StringBuilder();
    public CharSequence getPayProductInfo(){
        // Returns the builder itself rather than a copy.
        return mProductInfo;
    }

    private CharSequence mRemark;
    public CharSequence getRemark() {
        return mRemark;
    }
    //endregion

    //region 图片
    protected final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<>();

    public List<PhotoPanelEntity> getTakedPhotoList() {
        return mTakedPhotoList;
    }
    //endregion

    public boolean isCanDelete() {
        // Deletable only when the apply record was loaded, its applicant is the person from the
        // last login, and its audit result is "01" or "04".
        if(this.mMS311_FeePlayApplyEntity == null) return false;
        return mMS311_FeePlayApplyEntity.getApplyPersonID().equals(VSfaConfig.getLastLoginEntity().getPersonID()) &&
                Arrays.asList(new String[]{"01", "04"}).contains(this.mMS311_FeePlayApplyEntity.getAuditResult());
    }


    public void delete() {
        // Soft delete: the flag is set to "1" and the record is saved locally. The same LogID then
        // ties the upload entry for table MS311_FeePlayApply and this TID to the "FeePay" upload
        // service start.
        mMS311_FeePlayApplyEntity.setIsDelete("1");
        new MS311_FeePlayApplyEntity.DAO(VSfaApplication.getInstance()).save(this.mMS311_FeePlayApplyEntity);
        String LogID = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(LogID,"MS311_FeePlayApply",mMS311_FeePlayApplyEntity.getTID());
        SyncService.startUploadDataService(VSfaApplication.getInstance(), "FeePay",LogID);
    }
}
