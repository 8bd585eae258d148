package net.fentalio.vsfa.v105v.dailywork;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.INeedSaveData;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.DailyWorkObjectGroupAndKpiGroupEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.MS55_DailyWorkCategoryEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.MS60_DailyWorkCollectEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.TS16_DailyWorkCollectValueEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.TS18_DailyWorkCollectPhotoEntity;

/**
 * 日常工作各采集组页的状态：按采集组（RS33_TID）暂存每个对象的指标值与照片、未填的必填项；
 * 保存时每个对象写一条采集记录（MS60），每个指标一条值（TS16），每张照片一条（TS18），并生成上传任务
 */
public class CprManager extends DailyWorkBaseStateManager<CprManager.CollectRow> {
    public static final String ARGUMENTS_EXTRA_KEY_GROUP_JSON = "管理者传递过来的DailyWorkTabEntity的序列化后的JSON字符串";
    public static final String ARGUMENTS_EXTRA_KEY_CUSTOMER_ID = "接收“选择客户的客户界面”传递过来的CUSTOMER_ID";

    /** 一个对象（一级对象 Obj1ID，二级对象 Obj2ID）的采集值 */
    public static class CollectRow implements INeedSaveData {
        public String Obj1ID;
        public String Obj2ID;
        /** 存放界面状态时用的对象键（对象的 MS69_TID，没有对象时为采集组的 RS33_TID） */
        public String ObjectKey;
        public List<ItemValue> Items = new ArrayList<>();
    }

    /** 一个指标的值（多选时多个）和照片路径 */
    public static class ItemValue {
        public String ItemID;
        public String ItemName;
        public List<String> Values = new ArrayList<>();
        public List<String> Photos = new ArrayList<>();
    }

    public CprManager() {
        super("DailyWorkCprData");
    }

    public List<CollectRow> getCollectRows(String rs33ID) {
        String json = getString(rs33ID + ".Rows", null);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) return new ArrayList<>();
        List<CollectRow> rows = JsonUtils.fromJson(json, new TypeToken<ArrayList<CollectRow>>() {
        }.getType());
        return rows == null ? new ArrayList<CollectRow>() : rows;
    }

    public void setCollectRows(String rs33ID, List<CollectRow> rows) {
        if (rows == null || rows.isEmpty()) {
            remove(rs33ID + ".Rows").commit();
        } else {
            putString(rs33ID + ".Rows", JsonUtils.toJson(rows)).commit();
        }
    }

    public List<String> getErrorList(String rs33ID) {
        return getStringList(rs33ID + ".ErrorList");
    }

    public void setErrorList(String rs33ID, List<String> errors) {
        putStringList(rs33ID + ".ErrorList", errors).commit();
    }

    private static String getRS33ID(Bundle bundle) {
        DailyWorkObjectGroupAndKpiGroupEntity group = DailyWorkObjectGroupAndKpiGroupEntity.fromJson(bundle.getString(ARGUMENTS_EXTRA_KEY_GROUP_JSON));
        return group == null ? "" : group.getRS33_TID();
    }

    @Override
    public List<String> check(Context context, Bundle bundle) {
        List<String> errors = getErrorList(getRS33ID(bundle));
        return errors == null ? new ArrayList<String>() : errors;
    }

    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        List<CollectRow> rows = getCollectRows(getRS33ID(bundle));
        if (rows.isEmpty()) return null;
        String dailyWorkID = bundle.getString(WorkManagerActivity.ARGUMENTS_EXTRA_KEY_DIALYWOTK_ID);
        String imageTaskID = bundle.getString(WorkManagerActivity.ARGUMENTS_EXTRA_KEY_UPLOAD_IMAGE_TASK_ID);
        MS55_DailyWorkCategoryEntity category = MS55_DailyWorkCategoryEntity.fromJson(bundle.getString(WorkManagerActivity.ARGUMENTS_EXTRA_KEY_CATEGORY_ENTITY_JSON));
        String collectTime = VSfaInnerClock.getCurrentDateTime4DB();

        List<MS60_DailyWorkCollectEntity> collects = new ArrayList<>();
        List<TS16_DailyWorkCollectValueEntity> values = new ArrayList<>();
        List<TS18_DailyWorkCollectPhotoEntity> photos = new ArrayList<>();
        for (CollectRow row : rows) {
            MS60_DailyWorkCollectEntity collect = new MS60_DailyWorkCollectEntity();
            collect.setTID(RandomUtils.getRrandomUUID());
            collect.setDailyWorkID(dailyWorkID);
            collect.setCategoryID(category == null ? "" : category.getID());
            collect.setCustomerID(TextUtils.valueOfNoNull(bundle.getString(ARGUMENTS_EXTRA_KEY_CUSTOMER_ID)));
            collect.setObj1ID(TextUtils.valueOfNoNull(row.Obj1ID));
            collect.setObj2ID(TextUtils.valueOfNoNull(row.Obj2ID));
            collect.setCollectTime(collectTime);
            collect.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
            collect.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            collect.setIsDelete("0");
            collects.add(collect);
            int itemSequence = 0;
            for (ItemValue item : row.Items) {
                TS16_DailyWorkCollectValueEntity value = new TS16_DailyWorkCollectValueEntity();
                value.setTID(RandomUtils.getRrandomUUID());
                value.setMS60ID(collect.getTID());
                value.setItemID(item.ItemID);
                value.setItemName(item.ItemName);
                value.setItemValue(android.text.TextUtils.join(",", item.Values));
                value.setISPic(item.Photos.isEmpty() ? "0" : "1");
                value.setSequence(String.valueOf(itemSequence++));
                value.setIsDelete("0");
                values.add(value);
                int photoSequence = 0;
                for (String path : item.Photos) {
                    TS18_DailyWorkCollectPhotoEntity photo = new TS18_DailyWorkCollectPhotoEntity();
                    photo.setTID(RandomUtils.getRrandomUUID());
                    photo.setTS16ID(value.getTID());
                    photo.setPhotoURL(path);
                    photo.setSequence(String.valueOf(photoSequence++));
                    photo.setIsDelete("0");
                    photos.add(photo);
                }
            }
        }
        new MS60_DailyWorkCollectEntity.DAO(context).save(collects);
        SyncTaskManager.createUploadData(dailyWorkID, MS60_DailyWorkCollectEntity.TABLE_NAME, "TID", collects);
        if (!values.isEmpty()) {
            new TS16_DailyWorkCollectValueEntity.DAO(context).save(values);
            SyncTaskManager.createUploadData(dailyWorkID, TS16_DailyWorkCollectValueEntity.TABLE_NAME, "TID", values);
        }
        if (!photos.isEmpty()) {
            new TS18_DailyWorkCollectPhotoEntity.DAO(context).save(photos);
            SyncTaskManager.createUploadData(dailyWorkID, TS18_DailyWorkCollectPhotoEntity.TABLE_NAME, "TID", photos);
            SyncTaskManager.createUploadImage(imageTaskID, "PhotoURL", photos);
        }
        return true;
    }

    /** 指标组（MS56）下的指标 */
    public static class KpiItemDAO extends BaseEntityDao<KpiItemEntity> {
        public KpiItemDAO(Context context) {
            super(context);
        }

        public List<KpiItemEntity> getEntityList(String ms56ID) {
            return getListByArgs(R.string.sql_get_dailywork_kpi_item_list, ms56ID);
        }
    }
}
