/*
 * Validates and persists the save data of the level upgrade step. check and save both treat a step
 * with neither a selected condition nor photos as unused and return null, while a partial entry
 * fails check with one message. save writes one pending application record, then one picture row
 * per photo linked to that record, and queues each row and each image for upload under the visit
 * record ID.
 */
package net.fentalio.vsfa.v102v.customer.upgrade_level;

import android.content.Context;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkBaseStateManager_NeedSaveData;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;

/** 客户升级 */
public class CustomerLevelUpgradeManager extends WorkBaseStateManager_NeedSaveData<CustomerLevelUpgradeManagerNeedSaveData> {

    public CustomerLevelUpgradeManager(String workStrarType) {
        super(workStrarType, "CustomerLevelUpgrade");
    }

    @Override
    public List<String> check(Context context, Bundle args) {
        CustomerLevelUpgradeManagerNeedSaveData needSaveData = getNeedSaveData();
        // Nothing entered means the step was not used, so there is no error. For example, a
        // condition with no photo yields only the photo message.
        if(needSaveData == null || (TextUtils.isEmptyOrOnlyWhiteSpace(needSaveData.mSelectedButtonKey) && needSaveData.mTakedPhotoList.isEmpty())){
            return null;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(needSaveData.mSelectedButtonKey)){
            return Collections.singletonList("请选择一个升级条件");
        }
        if(needSaveData.mTakedPhotoList.isEmpty()){
            return Collections.singletonList("请拍摄举证照片");
        }
        return null;
    }

    @Override
    public Boolean save(Context context, Bundle args) throws Exception {
        // Uses the same unused-step rule as check, so saving an untouched step writes nothing.
        CustomerLevelUpgradeManagerNeedSaveData needSaveData = getNeedSaveData();
        if(needSaveData == null || (TextUtils.isEmptyOrOnlyWhiteSpace(needSaveData.mSelectedButtonKey) && needSaveData.mTakedPhotoList.isEmpty())){
            return null;
        }

        // The record's TID and WorkRecordID are both the visit record ID, so the application's key
        // is tied to the visit. Audit fields start null, with status '01', the pending value the
        // fragment checks for.
        MS288_CusLevelUpRecordEntity ms288_cusLevelUpRecordEntity = new MS288_CusLevelUpRecordEntity();
        ms288_cusLevelUpRecordEntity.setTID(getVisitRecordID(args));
        ms288_cusLevelUpRecordEntity.setIsDelete("0");
        ms288_cusLevelUpRecordEntity.setWorkRecordID(getVisitRecordID(args));
        ms288_cusLevelUpRecordEntity.setCustomerID(getCustomerId(args));
        ms288_cusLevelUpRecordEntity.setCustomerLevelKey(needSaveData.mSelectedCustomerLevelKey);
        ms288_cusLevelUpRecordEntity.setUpTag(needSaveData.mSelectedButtonValue);
        ms288_cusLevelUpRecordEntity.setApplyDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        ms288_cusLevelUpRecordEntity.setApplyRemark(null);
        ms288_cusLevelUpRecordEntity.setAuditStatus("01");
        ms288_cusLevelUpRecordEntity.setAuditAccountID(null);
        ms288_cusLevelUpRecordEntity.setAuditPersonID(null);
        ms288_cusLevelUpRecordEntity.setAuditPersonName(null);
        ms288_cusLevelUpRecordEntity.setAuditDate(null);
        ms288_cusLevelUpRecordEntity.setAuditRemark(null);

        new MS288_CusLevelUpRecordEntity.DAO(context).save(ms288_cusLevelUpRecordEntity);

        // Each saved row is registered for upload under the visit record ID.
        SyncTaskManager.createUploadData(getVisitRecordID(args), "MS288_CusLevelUpRecord", ms288_cusLevelUpRecordEntity.getTID());

        TS123_CusLevelUpPicEntity.DAO ts123_cusLevelUpPicEntityDao = new TS123_CusLevelUpPicEntity.DAO(context);
        int sequence = 0;
        File vsfaDir = VSfaConfig.getImageSDFile("");
        String rootSdCardPath = vsfaDir.getAbsolutePath();
        // Photos are written in list order, each linked to the application through MS288ID.
        for(PhotoPanelEntity photoPanelEntity : needSaveData.mTakedPhotoList){
            TS123_CusLevelUpPicEntity ts123_cusLevelUpPicEntity = new TS123_CusLevelUpPicEntity();
            ts123_cusLevelUpPicEntity.setTID(RandomUtils.getFixedUUID(getVisitRecordID(args), (sequence++)));
            ts123_cusLevelUpPicEntity.setIsDelete("0");
            ts123_cusLevelUpPicEntity.setMS288ID(ms288_cusLevelUpRecordEntity.getTID());
            // Stores the path form meant for saving, and that same stored path is then queued for
            // image upload.
            ts123_cusLevelUpPicEntity.setPhotoURL(photoPanelEntity.getOriginalPath4save());
            ts123_cusLevelUpPicEntity.setSequence(String.valueOf(sequence++));
            ts123_cusLevelUpPicEntityDao.save(ts123_cusLevelUpPicEntity);

            SyncTaskManager.createUploadData(getVisitRecordID(args), "TS123_CusLevelUpPic", ts123_cusLevelUpPicEntity.getTID());
            SyncTaskManager.createUploadImage(getVisitRecordID(args), ts123_cusLevelUpPicEntity.getPhotoURL());
        }
        return true;
    }
}
