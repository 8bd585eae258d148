/*
 * Keeps the in-progress state of a visit's fee agreements as JSON strings in key-value storage,
 * then writes it to the local database when the visit is saved. Each setter serialises one list or
 * map under its own key, and each getter reads it back. save reads every key, persists each
 * non-empty set through its entity DAO and queues that set for upload under the visit ID. Picture
 * records also queue image uploads, and exchange records are built from plain agreement IDs. check
 * reports the stored picture-error list, which setErrorList writes.
 */
package net.fentalio.vsfa.v113v.fee;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;
import net.fentalio.vsfa.v104v.work.entity.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v104v.work.entity.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v104v.work.entity.TS71_FeeAgreementPicEntity;
import net.fentalio.vsfa.v104v.work.entity.TS73_FeeOperateLogEntity;
import net.fentalio.vsfa.v104v.work.entity.TS74_FeeExChangeRecordEntity;

public class FeeAgreementManager extends WorkBaseStateManager {
    /**
     * Storage keys for each serialised collection; the string values are the actual keys, so
     * renaming one strands data already stored under the old value.
     */
    protected static final String SP_KEY_FEEAGREMNT = "协议列表";
    protected static final String SP_KEY_FEEAGREMNT_OPERATION_LOG = "协议操作日志列表";
    protected static final String SP_KEY_FEEAGREMNT_DUI_HUO = "协议兑货记录列表";
    protected static final String SP_KEY_FEEAGREMNT_PIC = "协议图片列表";
    protected static final String SP_KEY_FEEAGREMNT_PIC_ERROR = "协议图片列表不全";
    protected static final String SP_KEY_FEEAGREMNT_OF_NEW_ADD = "新增的协议列表";
    protected static final String SP_KEY_FEEAGREMNT_OF_NEW_ADD_TS68 = "新增的协议列表TS68";
    protected static final String SP_KEY_FEEAGREMNT_OF_JIEAN = "结案的协议列表";

    /**
     * Hands the caller's uniqueID and the fixed name "FeeAgreementData" to the base state manager.
     */
    public FeeAgreementManager(String uniqueID) {
        super(uniqueID, "FeeAgreementData");
    }

    /**
     * Returns whatever setErrorList last stored under the picture-error key, so the check result
     * is only as current as the last call to that setter.
     */
    @Override
    public List<String> check(Context context, Bundle args) {
        return getStringList(SP_KEY_FEEAGREMNT_PIC_ERROR);
    }

    /**
     * Delegates to the base class's no-argument clear, wiping every key this manager wrote.
     */
    @Override
    public void clear(Context context) {
        clear();
    }

    /**
     * Returns null rather than an empty list when the key is absent, which is what the setters
     * leave behind for null or empty input; callers must null-check.
     */
    public List<String> getFeeAgreementDuiHuoList() {
        String json = mPreferences.getString(SP_KEY_FEEAGREMNT_DUI_HUO, null);
        return json == null ? null : JsonUtils.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public List<MS174_FeeAgreementEntity> getFeeAgreementEntityList() {
        String json = mPreferences.getString(SP_KEY_FEEAGREMNT, null);
        return json == null ? null : JsonUtils.fromJson(json, new TypeToken<ArrayList<MS174_FeeAgreementEntity>>() {
        }.getType());
    }

    public List<MS174_FeeAgreementEntity> getFeeAgreementEntityList_JieAn() {
        String json = mPreferences.getString(SP_KEY_FEEAGREMNT_OF_JIEAN, null);
        return json == null ? null : JsonUtils.fromJson(json, new TypeToken<ArrayList<MS174_FeeAgreementEntity>>() {
        }.getType());
    }

    /**
     * Null and empty input both remove the key instead of storing an empty JSON array; every
     * setter below follows this pattern and commits immediately.
     */
    public void setFeeAgreementEntityList_JieAn(List<MS174_FeeAgreementEntity> value) {
        if (value == null || value.size() == 0) {
            remove(SP_KEY_FEEAGREMNT_OF_JIEAN).commit();
        } else {
            putString(SP_KEY_FEEAGREMNT_OF_JIEAN, JsonUtils.toJson(value)).commit();
        }
    }

    public List<TS73_FeeOperateLogEntity> getFeeAgreementOperationLogEntityList() {
        String json = mPreferences.getString(SP_KEY_FEEAGREMNT_OPERATION_LOG, null);
        return json == null ? null : JsonUtils.fromJson(json, new TypeToken<ArrayList<TS73_FeeOperateLogEntity>>() {
        }.getType());
    }

    public List<TS71_FeeAgreementPicEntity> getFeeAgreementPicEntityList() {
        String json = mPreferences.getString(SP_KEY_FEEAGREMNT_PIC, null);
        return json == null ? null : JsonUtils.fromJson(json, new TypeToken<ArrayList<TS71_FeeAgreementPicEntity>>() {
        }.getType());
    }

    /**
     * Unlike the other getters, this passes an empty list to fromJson as the fallback value, and
     * save calls size() on the result without a null check.
     */
    public List<MS174_FeeAgreementEntity> getNewAddFeeAgreementEntityList() {
        String json = mPreferences.getString(SP_KEY_FEEAGREMNT_OF_NEW_ADD, null);
        return JsonUtils.fromJson(json, new TypeToken<ArrayList<MS174_FeeAgreementEntity>>() {
        }.getType(), new ArrayList<MS174_FeeAgreementEntity>());
    }

    /**
     * Same fallback pattern as the new-agreement getter, with an empty HashMap; save uses only the
     * map's values, not its keys.
     */
    public Map<String, TS68_FeeAgreementDtlEntity> getNewAddFeeAgreementEntityTs68Map() {
        String json = mPreferences.getString(SP_KEY_FEEAGREMNT_OF_NEW_ADD_TS68, null);
        return JsonUtils.fromJson(json, new TypeToken<HashMap<String, TS68_FeeAgreementDtlEntity>>() {
        }.getType(), new HashMap<String, TS68_FeeAgreementDtlEntity>());
    }

    /**
     * Steps run in a fixed order: new agreements, their detail rows, the JieAn list, operation
     * logs, pictures, then exchange records. Each non-empty set is saved locally before it is
     * queued for upload, and an exception from any DAO stops the remaining steps.
     */
    @Override
    public Boolean save(Context context, Bundle args) throws Exception {
        // The visit ID comes from args under a fixed key and tags every upload queued below; a
        // missing key yields null.
        String visitID = args.getString("通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY");
        List<MS174_FeeAgreementEntity> newAgreementList = getNewAddFeeAgreementEntityList();
        if (newAgreementList.size() > 0) {
            new MS174_FeeAgreementEntity.DAO(context).save(newAgreementList);
            SyncTaskManager.createUploadData(context, visitID,
                    "MS174_FeeAgreement",
                    "TID", newAgreementList);
        }
        // Only the map's values are persisted, so two keys that point to the same entity save it
        // twice.
        Map<String, TS68_FeeAgreementDtlEntity> map = getNewAddFeeAgreementEntityTs68Map();
        if (map.size() > 0) {
            List<TS68_FeeAgreementDtlEntity> entityList = new ArrayList<>(map.values());
            new TS68_FeeAgreementDtlEntity.Dao(context).save(entityList);
            SyncTaskManager.createUploadData(visitID,
                    TS68_FeeAgreementDtlEntity.Dao.table_name,
                    "TID", entityList);
        }
        // JieAn agreements use the same MS174 table and upload name as the new ones, so both lists
        // reach the same store.
        List<MS174_FeeAgreementEntity> jieAnAgreementList = getFeeAgreementEntityList_JieAn();
        if (jieAnAgreementList != null && jieAnAgreementList.size() > 0) {
            new MS174_FeeAgreementEntity.DAO(context).save(jieAnAgreementList);
            SyncTaskManager.createUploadData(context, visitID,
                    "MS174_FeeAgreement",
                    "TID", jieAnAgreementList);
        }
        List<TS73_FeeOperateLogEntity> operationLogList = getFeeAgreementOperationLogEntityList();
        if (operationLogList != null && !operationLogList.isEmpty()) {
            new TS73_FeeOperateLogEntity.TS73_FeeOperateLogEntityDao(context).save(operationLogList);
            SyncTaskManager.createUploadData(context, visitID,
                    "TS73_FeeOperateLog",
                    "TID", operationLogList);
        }
        // Any picture without a TID gets one from visitID plus a counter that advances only for
        // such items. If the first and third items lack IDs, they get indices 0 and 1.
        List<TS71_FeeAgreementPicEntity> picList = getFeeAgreementPicEntityList();
        if (picList != null && picList.size() > 0) {
            List<TS71_FeeAgreementPicEntity> picUploadList = new ArrayList<>();
            int i = 0;
            for (TS71_FeeAgreementPicEntity item : picList) {
                if (TextUtils.isEmpty(item.getTID())) {
                    item.setTID(RandomUtils.getFixedUUID(visitID, i++));
                }
                // Records flagged "1" still keep their assigned TID and are saved and queued as
                // data below, but are left out of picUploadList, so their images are not queued.
                if ("1".equals(item.getIsDelete())) {
                    continue;
                }
                picUploadList.add(item);
            }
            new TS71_FeeAgreementPicEntity.Dao(context).save(picList);
            SyncTaskManager.createUploadData(visitID,
                    TS71_FeeAgreementPicEntity.Dao.table_name,
                    "TID", picList);

            // Image upload is queued from the PhotoURL field of the non-deleted subset only.
            SyncTaskManager.createUploadImage(visitID, "PhotoURL", picUploadList);
        }
        List<String> duiHuoAgreementIDList = getFeeAgreementDuiHuoList();
        if (duiHuoAgreementIDList != null && duiHuoAgreementIDList.size() > 0) {
            // The first six characters of the yyyyMMddHHmmss string are the four-digit year and
            // the two-digit month, read from the app's inner clock.
            String monthID = DateTimeUtils.getFormatedDateTime("yyyyMMddHHmmss", VSfaInnerClock.getCurrentCalendar()).substring(0, 6);
            TS74_FeeExChangeRecordEntity.Dao dao = new TS74_FeeExChangeRecordEntity.Dao(context);
            for (String item : duiHuoAgreementIDList) {
                // Each agreement ID gets a fresh random TID, and the record is saved and queued by
                // that TID one at a time, so a repeated ID produces two exchange records.
                String tid = RandomUtils.getRrandomUUID();
                TS74_FeeExChangeRecordEntity entity = new TS74_FeeExChangeRecordEntity();
                entity.setTID(tid);
                entity.setFeeAgreementID(item);
                entity.setMonthID(monthID);
                entity.setIsDelete("0");
                dao.save(entity);
                SyncTaskManager.createUploadData(context, visitID,
                        TS74_FeeExChangeRecordEntity.Dao.table_name,
                        tid);
            }
        }
        // Reaching this line always yields true; failures surface only as thrown exceptions.
        return true;
    }

    /**
     * Unlike the other setters, this stores the list as given, with no null or empty check here.
     */
    public void setErrorList(List<String> ErrorList) {
        putStringList(SP_KEY_FEEAGREMNT_PIC_ERROR, ErrorList).commit();
    }

    public void setFeeAgrementDuiHuoEntity(List<String> value) {
        if (value == null || value.size() == 0) {
            remove(SP_KEY_FEEAGREMNT_DUI_HUO).commit();
        } else {
            putString(SP_KEY_FEEAGREMNT_DUI_HUO, JsonUtils.toJson(value)).commit();
        }
    }

    public void setFeeAgrementEntity(List<MS174_FeeAgreementEntity> value) {
        if (value == null || value.size() == 0) {
            remove(SP_KEY_FEEAGREMNT).commit();
        } else {
            putString(SP_KEY_FEEAGREMNT, JsonUtils.toJson(value)).commit();
        }
    }

    public void setFeeAgrementOperationLogEntity(List<TS73_FeeOperateLogEntity> value) {
        if (value == null || value.size() == 0) {
            remove(SP_KEY_FEEAGREMNT_OPERATION_LOG).commit();
        } else {
            putString(SP_KEY_FEEAGREMNT_OPERATION_LOG, JsonUtils.toJson(value)).commit();
        }
    }

    public void setFeeAgrementPICEntity(List<TS71_FeeAgreementPicEntity> value) {
        if (value == null || value.size() == 0) {
            remove(SP_KEY_FEEAGREMNT_PIC).commit();
        } else {
            putString(SP_KEY_FEEAGREMNT_PIC, JsonUtils.toJson(value)).commit();
        }
    }

    public void setNewAddFeeAgrementEntity(List<MS174_FeeAgreementEntity> value) {
        if (value == null || value.size() == 0) {
            remove(SP_KEY_FEEAGREMNT_OF_NEW_ADD).commit();
        } else {
            putString(SP_KEY_FEEAGREMNT_OF_NEW_ADD, JsonUtils.toJson(value)).commit();
        }
    }

    /**
     * Same remove-on-empty rule as the list setters, applied to the map of new detail entities
     * that save reads back.
     */
    public void setmNewMS174IdAndTS68EntityMap(Map<String, TS68_FeeAgreementDtlEntity> mNewMS174IdAndTS68EntityMap) {
        if (mNewMS174IdAndTS68EntityMap == null || mNewMS174IdAndTS68EntityMap.size() == 0) {
            remove(SP_KEY_FEEAGREMNT_OF_NEW_ADD_TS68).commit();
        } else {
            putString(SP_KEY_FEEAGREMNT_OF_NEW_ADD_TS68, JsonUtils.toJson(mNewMS174IdAndTS68EntityMap)).commit();
        }
    }
}
