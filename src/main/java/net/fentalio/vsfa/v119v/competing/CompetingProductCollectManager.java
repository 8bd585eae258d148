/*
 * Saves one competitor-product collection. It reads the step's collected values and photos, writes
 * one MS302 record and one TS128 row per photo, and queues every row, plus each photo file, for
 * upload under the work record ID. It returns null without writing anything when either list is
 * empty, and true after all writes.
 */
package net.fentalio.vsfa.v119v.competing;

import android.content.Context;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.List;

import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;

public class CompetingProductCollectManager extends CprListSimpleManager {
    public CompetingProductCollectManager(String taskID) {
        super(taskID);
    }
    public static final String KPI_ITEM_JPPP = "竞品品牌";
    public static final String KPI_ITEM_KCSL = "库存数量";
    public static final String KPI_ITEM_JZZP = "举证照片";
    @Override
    public Boolean save(Context context,Bundle args) throws Exception {
        String WorkStepUniqueID = getWorkStepUniqueID(args);
        List<MS141_WorkCPRCollectEntity> dataList = getDataList(WorkStepUniqueID);
        // A null return means nothing was written. This happens when there are no collected values
        // or, next, when there are no photos.
        if(dataList==null || dataList.isEmpty())return null;
        List<TS52_WorkCPRCollectPhotoEntity> photoDataList = getPhotoDataList(WorkStepUniqueID);
        if(photoDataList==null || photoDataList.isEmpty())return null;

        String workRecordID = getVisitRecordID(args);

        MS302_CompetingProductCusEntity competingProductCusEntity = new MS302_CompetingProductCusEntity();
        String 竞品品牌 = null;
        String 库存数量 = null;
        // Only the first value found for each KPI key is used, and entries with other RS24IDs are
        // ignored. A key that never appears leaves its field null.
        for (MS141_WorkCPRCollectEntity entity : dataList) {
            if(竞品品牌 == null&& KPI_ITEM_JPPP.equals(entity.getRS24ID())){
                竞品品牌 = entity.getItemValue();
            }else if(库存数量 == null && KPI_ITEM_KCSL.equals(entity.getRS24ID())){
                库存数量 = entity.getItemValue();
            }
        }
        // The record's TID uses index 0 with the work record ID. Photos use indexes 1 and up, so
        // no photo shares the record's index.
        competingProductCusEntity.setTID(RandomUtils.getFixedUUID(workRecordID,0));
        competingProductCusEntity.setIsDelete("0");

        competingProductCusEntity.setCustomerID(getCustomerId(args));
        competingProductCusEntity.setCompetingProduct(竞品品牌);
        competingProductCusEntity.setStockCount(库存数量);


        competingProductCusEntity.setApplyAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        competingProductCusEntity.setApplyPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        competingProductCusEntity.setApplyDate(VSfaInnerClock.getCurrentDateTime4DB());
        competingProductCusEntity.setApplyDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        competingProductCusEntity.setApplyRemark(null);

        // A new submission starts with AuditStatus "01" and every audit field null.
        competingProductCusEntity.setAuditStatus("01");
        competingProductCusEntity.setAuditStockCount(null);
        competingProductCusEntity.setAuditAccountID(null);
        competingProductCusEntity.setAuditPersonID(null);
        competingProductCusEntity.setAuditPersonName(null);
        competingProductCusEntity.setAuditDate(null);
        competingProductCusEntity.setAuditDateTime(null);
        competingProductCusEntity.setAuditRemark(null);

        competingProductCusEntity.setWorkRecordID(workRecordID);

        new MS302_CompetingProductCusEntity.DAO(context).save(competingProductCusEntity);
        // The upload task is grouped under workRecordID, the same group the photo rows and images
        // below use.
        SyncTaskManager.createUploadData(workRecordID, "MS302_CompetingProductCus", competingProductCusEntity.getTID());

        int iPic = 1;
        for (TS52_WorkCPRCollectPhotoEntity entity : photoDataList) {
            TS128_CompetingProductCusPicEntity picEntity = new TS128_CompetingProductCusPicEntity();
            // iPic is incremented after use, so photo n gets TID index n, and Sequence, read
            // afterwards as iPic - 1, is n: the first photo gets index 1 and Sequence "1".
            picEntity.setTID(RandomUtils.getFixedUUID(workRecordID,iPic++));
            picEntity.setIsDelete("0");
            // Links each photo row to the record just saved, through the record's TID.
            picEntity.setCompetingProductCusID(competingProductCusEntity.getTID());

            picEntity.setPhotoURL(entity.getCPRItemImageUrl());
            picEntity.setSequence(String.valueOf(iPic - 1));
            new TS128_CompetingProductCusPicEntity.DAO(context).save(picEntity);
            SyncTaskManager.createUploadData(workRecordID, "TS128_CompetingProductCusPic", picEntity.getTID());
            // The image file is queued separately from its TS128 row, grouped under the same work
            // record ID.
            SyncTaskManager.createUploadImage(workRecordID,picEntity.getPhotoURL());
        }
        return true;
    }
}
