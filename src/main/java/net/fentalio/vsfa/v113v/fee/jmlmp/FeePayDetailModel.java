/*
 * Loads, in initModelAsync, everything a fee pay detail screen shows: the fee agreement for the id
 * in the bundle, a text summary of that agreement's first exchange product, and the apply row with
 * its photos and remark. The apply row is looked up with the agreement id, and when there is none
 * the photo list stays empty and the remark stays null. The getters only return what init has
 * filled. delete marks the apply row deleted, saves it locally and queues an upload, so it needs a
 * loaded row; isCanDelete checks for that row, the applicant and the audit result.
 */
package net.fentalio.vsfa.v113v.fee.jmlmp;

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

class FeePayDetailModel implements IBaseModel {
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";
    private String ms174Id;
    private MS174_FeeAgreementEntity ms174FeeAgreementEntity;
    private MS311_FeePlayApplyEntity mMS311_FeePlayApplyEntity;
    protected final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<>();
    private CharSequence mRemark;
    private StringBuilder mProductInfo = new StringBuilder();

    @Override
    public void initModelAsync(Bundle savedInstanceState) throws Exception {
        ms174Id = savedInstanceState.getString(EXTRA_KEY_STR_MS174_ID);
        ms174FeeAgreementEntity = new MS174_FeeAgreementEntity.DAO(VSfaApplication.getInstance()).getItem(ms174Id);

        // 只取第一个兑现产品
        for (TS70_FeeExChangeDtlEntity item : new TS70_FeeExChangeDtlEntity.DAO(VSfaApplication.getInstance()).getItems(ms174Id)) {
            // A comma goes in front of the product and is removed again below, so a name "A"
            // yields ",A <count>/月" and then "A <count>/月"; the count passes through
            // NumberUtils.getRoundPoint with 1.
            mProductInfo.append(',').append(item.getProductName());
            mProductInfo.append(' ').append(NumberUtils.getRoundPoint(item.getCount(), 1)).append("/月");
            break;
        }
        // With no product rows the builder stays empty, and this guard keeps deleteCharAt(0) from
        // throwing StringIndexOutOfBoundsException.
        if(mProductInfo.length() > 0) {
            mProductInfo.deleteCharAt(0);
        }

        // The apply row is looked up by the agreement id.
        mMS311_FeePlayApplyEntity = new MS311_FeePlayApplyEntity.DAO(VSfaApplication.getInstance()).getItem(getMs174Id());
        // Without an apply row, mTakedPhotoList stays empty and mRemark stays null, and
        // isCanDelete returns false.
        if (mMS311_FeePlayApplyEntity == null) {
            return;
        }
        for(TS133_FeePlayApplyPicEntity photoEntity : new TS133_FeePlayApplyPicEntity.DAO(VSfaApplication.getInstance()).getByMS311Tid(mMS311_FeePlayApplyEntity.getTID())){
            // Each stored photo URL becomes one panel entry, kept in the order the DAO returns
            // them.
            mTakedPhotoList.add(new PhotoPanelEntity(photoEntity.getPhotoURL()));
        }
        mRemark = mMS311_FeePlayApplyEntity.getApplyRemark();
    }

    public MS174_FeeAgreementEntity getMS174_FeeAgreementEntity(){
        return ms174FeeAgreementEntity;
    }

    public String getMs174Id() {
        return ms174Id;
    }

    public CharSequence getFeeFlag() {
        // Returns "" until the agreement is loaded or when none was found. Otherwise the flag key
        // is looked up in the "C267" key values.
        return ms174FeeAgreementEntity == null ? "" : SCM04_LesseeKey.getKeyValues("C267").get(getMS174_FeeAgreementEntity().getFeeFlagKey());
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public CharSequence getPayProductInfo() {
        // Returns the builder itself as a CharSequence, so it shows the text as it is when read.
        return  mProductInfo;
    }

    public List<PhotoPanelEntity> getTakedPhotoList() {
        // Returns the internal list itself, so a caller that changes it changes the model's list.
        return mTakedPhotoList;
    }

    public CharSequence getRemark() {
        return mRemark;
    }

    /**
     * Requires a loaded apply row, because mMS311_FeePlayApplyEntity is dereferenced without a
     * check. The save runs first, and then one fresh transaction id ties the queued upload record
     * to the upload service start.
     */
    public void delete() {
        mMS311_FeePlayApplyEntity.setIsDelete("1");
        new MS311_FeePlayApplyEntity.DAO(VSfaApplication.getInstance()).save(mMS311_FeePlayApplyEntity);
        String tranID = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(tranID,"MS311_FeePlayApply",mMS311_FeePlayApplyEntity.getTID());
        SyncService.startUploadDataService(VSfaApplication.getInstance(),"FeePay",tranID);

    }

    /**
     * True only when an apply row exists, its applicant is the logged-in person and its audit
     * result is "01" or "04". For example, an audit result of "02" gives false.
     */
    public boolean isCanDelete() {
        return  (mMS311_FeePlayApplyEntity != null
                && mMS311_FeePlayApplyEntity.getApplyPersonID().equals(VSfaConfig.getLastLoginEntity().getPersonID())
                && Arrays.asList("01","04").contains(mMS311_FeePlayApplyEntity.getAuditResult()));
    }
}
