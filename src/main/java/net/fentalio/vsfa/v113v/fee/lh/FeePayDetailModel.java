/*
 * Loads one fee-pay application and its photos for the detail screen, and carries out its soft
 * delete. initModelAsync must run first. It reads the agreement id from the bundle, loads the
 * agreement and then the application, builds one photo entry per picture row, and copies the
 * remark. If no application is found it returns early, which leaves the photo list empty, the
 * remark null, and isCanDelete false. delete dereferences the application, so it depends on
 * isCanDelete having gated the button.
 */
package net.fentalio.vsfa.v113v.fee.lh;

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
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.MS311_FeePlayApplyEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.TS133_FeePlayApplyPicEntity;

class FeePayDetailModel implements IBaseModel{
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";
    private String ms174Id;
    private MS174_FeeAgreementEntity ms174FeeAgreementEntity;
    private MS311_FeePlayApplyEntity mMS311_FeePlayApplyEntity;
    private CharSequence mRemark;

    protected final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<>();

    public FeePayDetailModel() {
    }

    /**
     * Sets the delete flag to "1" and saves the row instead of removing it. It then queues an
     * upload under a fresh random id with the record's TID and starts the upload service with the
     * "FeePay" tag.
     */
    public void delete() {
        mMS311_FeePlayApplyEntity.setIsDelete("1");
        new MS311_FeePlayApplyEntity.DAO(VSfaApplication.getInstance()).save(
                mMS311_FeePlayApplyEntity);
        String guid = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(guid, "MS311_FeePlayApply", mMS311_FeePlayApplyEntity.getTID());
        SyncService.startUploadDataService(VSfaApplication.getInstance(), "FeePay", guid);
    }

    /**
     * Looks up the agreement's fee flag key in the "C267" key set, and returns empty text when no
     * agreement is loaded.
     */
    public CharSequence getFeeFlag() {
        return ms174FeeAgreementEntity == null ? "" : (CharSequence) SCM04_LesseeKey.getKeyValues("C267").get(getMS174_FeeAgreementEntity().getFeeFlagKey());
    }

    public MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
        return ms174FeeAgreementEntity;
    }

    public String getMs174Id() {
        return ms174Id;
    }

    public CharSequence getRemark() {
        return mRemark;
    }

    public List<PhotoPanelEntity> getTakedPhotoList() {
        return mTakedPhotoList;
    }

    @Override
    public void initModelAsync(Bundle savedInstanceState) throws Exception {
        // The bundle must be non-null and carry the agreement id.
        this.ms174Id = savedInstanceState.getString(EXTRA_KEY_STR_MS174_ID);
        ms174FeeAgreementEntity = new MS174_FeeAgreementEntity.DAO(VSfaApplication.getInstance()).getItem(ms174Id);
        // The application is looked up with the same agreement id.
        mMS311_FeePlayApplyEntity = new MS311_FeePlayApplyEntity.DAO(VSfaApplication.getInstance()).getItem(getMs174Id());
        if (mMS311_FeePlayApplyEntity == null) {
            return;
        }

        List<TS133_FeePlayApplyPicEntity> picEntityList = new TS133_FeePlayApplyPicEntity.DAO(VSfaApplication.getInstance())
                .getByMS311Tid(mMS311_FeePlayApplyEntity.getTID());
        // Each picture row becomes one photo entry built from its URL, in the order the DAO
        // returns them.
        for (TS133_FeePlayApplyPicEntity item : picEntityList) {
            mTakedPhotoList.add(new PhotoPanelEntity(item.getPhotoURL()));
        }
        mRemark = mMS311_FeePlayApplyEntity.getApplyRemark();
    }

    /**
     * Nothing is saved here; the state is rebuilt from the launch bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    /**
     * Example: applicant "P1", logged-in person "P1" and audit result "04" gives true. An audit
     * result of "02" or a different person gives false.
     */
    public boolean isCanDelete() {
        return mMS311_FeePlayApplyEntity != null
                && mMS311_FeePlayApplyEntity.getApplyPersonID().equals(VSfaConfig.getLastLoginEntity().getPersonID())
                && Arrays.asList("01","04").contains(mMS311_FeePlayApplyEntity.getAuditResult());
    }
}
