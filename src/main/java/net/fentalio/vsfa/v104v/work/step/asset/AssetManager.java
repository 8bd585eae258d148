/*
 * Holds the asset step's pending work in preferences under three keys: lost assets, CPR collection
 * IDs, and maintenance pictures per asset ID. On save it turns that work into database rows and
 * upload tasks. The setters store each value as JSON, and check and save read it back. For each
 * stored CPR ID, check and save put the ID in the bundle and hand the work to a new
 * AssetCprManager. save writes lost-asset updates and logs first, then CPR data, then one revise
 * record per asset with its pictures linked to it.
 */
package net.fentalio.vsfa.v104v.work.step.asset;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkBaseStateManager;
import net.fentalio.vsfa.v120v.asset.MS184_AssetEntity;
import net.fentalio.vsfa.v104v.work.entity.TS76_DistributetLogEntity;
import net.fentalio.vsfa.v104v.work.entity.TS78_AssetRevisePicEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

/**
 * 在AssetManager中处理资产状态的记录和资产的采集
 */
public class AssetManager extends WorkBaseStateManager {
    /**
     * Preference keys for the three stored values; the setters write these keys and the getters
     * read the same keys back.
     */
    protected static final String SP_KEY_LOSE_ASSET = "资产遗失列表";
    protected static final String SP_KEY_ASSET_ACPR_ASSET = "采集资产CPR列表";
    protected static final String SP_KEY_ASSET_PIC =  "资产维护图片列表";

    private String mWorkTemplateId;

    /**
     * @param workTemplateId 当前的workTemplateId
     */
    public AssetManager(String workTemplateId) {
        // The second argument names this manager's stored state. The template ID is also kept in a
        // field because AssetCprManager instances are created later with it.
        super(workTemplateId, "AssetData");
        mWorkTemplateId = workTemplateId;
    }

    @Override
    public List<String> check(Context context, Bundle bundle) {
        List<String> list = new ArrayList<>();

        //检查CPR采集是否必填选项有为填选项
        List<String> cprIDs = getAssetCPRIDCPRList();
        if (cprIDs != null && cprIDs.size() > 0) {
            for (String cprID : cprIDs) {
                // The same bundle key is overwritten on every pass, so each AssetCprManager gets
                // the current ID. After the loop, the caller's bundle still holds the last ID.
                bundle.putString("资产cpr采集对应的ID", cprID);
                AssetCprManager manager = new AssetCprManager(mWorkTemplateId);
                List<String> check = manager.check(context, bundle);
                if (check != null) {
                    list.addAll(check);
                }
            }
        }
        return list;
    }

    @Override
    public void clear(Context context) {
        // Clears this manager's stored state, then the state of an AssetCprManager built for the
        // same template.
        clear();
        AssetCprManager manager = new AssetCprManager(mWorkTemplateId);
        manager.clear();
    }

    /**
     * 获取记忆列表中的AssetCPRID列表
     * @return AssetCPRID列表
     */
    public List<String> getAssetCPRIDCPRList() {
        // Returns null, not an empty list, when nothing is stored. setAssetIDCPRList removes the
        // key for a null or empty list, so callers must null-check.
        String listJson = mPreferences.getString(SP_KEY_ASSET_ACPR_ASSET, null);
        if (listJson == null) {
            return null;
        } else {
            return JsonUtils.fromJson(listJson, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
    }

    /**
     *
     * @return 资产ID对应维护图片列表的map表
     */
    public Map<String, List<TS78_AssetRevisePicEntity>> getAssetPicEntityList() {
        return getObjectFromJson(SP_KEY_ASSET_PIC, new TypeToken<Map<String, List<TS78_AssetRevisePicEntity>>>() {
        }.getType());
    }

    /**
     * Builds one revise record whose TID comes from RandomUtils.getFixedUUID with the work record
     * ID and the index, so within one save each asset gets a different index. Status is set to
     * "01" and IsDelete to "0".
     */
    private MS188_AssetReviseRecEntity getBaseMS188_AssetReviseRecEntity(String workRecordId, String assetTID,
                                                                         String customerID, int index) {
        MS188_AssetReviseRecEntity item = new MS188_AssetReviseRecEntity();
        item.setTID(RandomUtils.getFixedUUID(workRecordId, index));
        item.setAssetID(assetTID);
        item.setCustomerID(customerID);
        item.setStatus("01");
        item.setIsDelete("0");
        item.setWorkRecordID(workRecordId);
        return item;
    }

    /**
     * Builds one log row for a lost asset. It uses a random TID, the last logged-in person and
     * account, the current database time, operate type "03", and detail texts built from the asset
     * number.
     */
    private TS76_DistributetLogEntity getBaseTS76Entity(String assetNumber, String dealerID, String assetTypeID) {
        TS76_DistributetLogEntity item = new TS76_DistributetLogEntity();
        item.setTID(RandomUtils.getRrandomUUID());
        item.setDealerID(dealerID);
        item.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        item.setPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        item.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        item.setOperateDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        item.setOperateTypeKey("03");
        item.setOperateDetail(VSfaConfig.getLastLoginEntity().getPersonName() + "对资产" + assetNumber + "进行了遗失操作");
        item.setAfterOperateDetail("资产" + assetNumber + "已遗失");
        item.setIsDelete("0");
        item.setAssetTypeID(assetTypeID);
        return item;
    }

    /**
     * 获取资产遗失列表
     * @return 资产遗失列表
     */
    public List<MS184_AssetEntity> getLoseAssetEntityList() {
        return getObjectFromJson(SP_KEY_LOSE_ASSET, new TypeToken<ArrayList<MS184_AssetEntity>>() {
        }.getType());
    }

    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        // The customer is only used when pictures are stored, so the bundle must carry this JSON
        // in that case.
        WorkCustomerEntity customer = JsonUtils.fromJson(bundle.getString("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)"), WorkCustomerEntity.class);
        String VisitRecordKey = bundle.getString("通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY");

        //保存遗失资产
        List<MS184_AssetEntity> loseAssetEntityList = getLoseAssetEntityList();
        if (loseAssetEntityList != null && loseAssetEntityList.size() > 0) {
            TS76_DistributetLogEntity.DAO TS76DAO = new TS76_DistributetLogEntity.DAO(context);
            List<TS76_DistributetLogEntity> TS76EntityList = new ArrayList<>();
            for (MS184_AssetEntity assetEntity : loseAssetEntityList) {
                // Updates each lost asset's row by TID, recording the current person and time, and
                // queues that MS184 row for upload under the visit record key.
                DBHelper.execSQLByArgs(R.string.sql_update_ms184_status
                        , assetEntity.getTID()
                        , VSfaConfig.getLastLoginEntity().getPersonID()
                        , VSfaInnerClock.getCurrentDateTime4DB());
                // 上传
                SyncTaskManager.createUploadData(context, VisitRecordKey
                        , MS184_AssetEntity.TABLE_NAME, assetEntity.getTID());
                // Log rows are gathered here, then saved in one batch after the loop and queued
                // for upload by their TID column.
                TS76EntityList.add(getBaseTS76Entity(assetEntity.getAssetNumber()
                        , assetEntity.getDealerID(), assetEntity.getAssetTypeID()));
            }
            TS76DAO.save(TS76EntityList);
            // 上传
            SyncTaskManager.createUploadData(context, VisitRecordKey, "TS76_DistributetLog"
                    , "TID", TS76EntityList);
        }



        //保存cpr
        List<String> cprIDs = getAssetCPRIDCPRList();
        if (cprIDs != null && cprIDs.size() > 0) {
            for (String cprID : cprIDs) {
                // Same bundle hand-off as in check: each AssetCprManager saves the CPR data for
                // the ID just put in the bundle.
                bundle.putString("资产cpr采集对应的ID", cprID);
                AssetCprManager manager = new AssetCprManager(mWorkTemplateId);
                manager.save(context, bundle);
            }
        }

        //保存维护图片
        Map<String, List<TS78_AssetRevisePicEntity>> picEntityListMap = getAssetPicEntityList();
        if (picEntityListMap != null) {
            List<MS188_AssetReviseRecEntity> recEntityList = new ArrayList<>();
            List<TS78_AssetRevisePicEntity> picEntityList1 = new ArrayList<>();
            // Counts map entries so each revise record gets its own index. With two assets, the
            // first gets index 0 and the second gets 1.
            int index = 0;
            for (Map.Entry<String, List<TS78_AssetRevisePicEntity>> entry : picEntityListMap.entrySet()) {
                String assetID = entry.getKey();
                List<TS78_AssetRevisePicEntity> picEntityList = entry.getValue();
                // VisitRecordKey serves as the work record ID here, both for the TID and for the
                // WorkRecordID column.
                MS188_AssetReviseRecEntity item = getBaseMS188_AssetReviseRecEntity(VisitRecordKey, assetID, customer.getCustomerID(), index++);
                recEntityList.add(item);
                for (TS78_AssetRevisePicEntity picEntity : picEntityList) {
                    // Links each picture to its asset's revise record, then collects all pictures
                    // into one list for a batch save.
                    picEntity.setAssetReviseRecID(item.getTID());
                    picEntityList1.add(picEntity);
                }
            }
            // Skips writing when the stored map has no entries. Revise records are saved before
            // pictures, and the image upload queues files by the PhotoURL column of the picture
            // rows.
            if (recEntityList.size() > 0) {
                MS188_AssetReviseRecEntity.DAO MS188DAO = new MS188_AssetReviseRecEntity.DAO(context);
                MS188DAO.save(recEntityList);
                SyncTaskManager.createUploadData(VisitRecordKey, MS188_AssetReviseRecEntity.TABLE_NAME, MS188_AssetReviseRecEntity.TID, recEntityList);
                TS78_AssetRevisePicEntity.DAO TS78DAO = new TS78_AssetRevisePicEntity.DAO(context);
                TS78DAO.save(picEntityList1);
                SyncTaskManager.createUploadData(VisitRecordKey, "TS78_AssetRevisePic", "TID", picEntityList1);
                SyncTaskManager.createUploadImage(VisitRecordKey, "PhotoURL", picEntityList1);
            }
        }

        return true;
    }

    /**
     * A null or empty list removes the key instead of storing an empty JSON array.
     */
    public void setAssetEntity(List<MS184_AssetEntity> entityList) {
        if (entityList == null || entityList.size() == 0) {
            remove(SP_KEY_LOSE_ASSET).commit();
        } else {
            putObjectAsJson(SP_KEY_LOSE_ASSET, entityList).commit();
        }
    }

    /**
     * 设置AssetCPRIDCPR的列表，并提交到偏好设置当中
     * @param cprIDs 采集资产的列表
     */
    public void setAssetIDCPRList(List<String> cprIDs) {
        if (cprIDs == null || cprIDs.size() == 0) {
            remove(SP_KEY_ASSET_ACPR_ASSET).commit();
        } else {
            putString(SP_KEY_ASSET_ACPR_ASSET, JsonUtils.toJson(cprIDs)).commit();
        }
    }

    /**
     * 设置维护图片的列表
     * @param picEntityListMap 资产ID对应维护图片列表的map表
     */
    public void setAssetPICEntity(Map<String, List<TS78_AssetRevisePicEntity>> picEntityListMap) {
        // Unlike the other two setters, this stores the map as given, with no removal for null or
        // empty input.
        putObjectAsJson(SP_KEY_ASSET_PIC, picEntityListMap).commit();
    }
}
