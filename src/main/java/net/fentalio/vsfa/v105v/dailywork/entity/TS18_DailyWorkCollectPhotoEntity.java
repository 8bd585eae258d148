package net.fentalio.vsfa.v105v.dailywork.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 日常工作一个指标值（TS16）的照片（TS18_DailyWorkCollectPhoto）
 */
public class TS18_DailyWorkCollectPhotoEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS18_DailyWorkCollectPhoto";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getTS16ID() {
        return getValue("TS16ID");
    }

    public void setTS16ID(String value) {
        setValue("TS16ID", value);
    }

    public String getPhotoURL() {
        return getValue("PhotoURL");
    }

    public void setPhotoURL(String value) {
        setValue("PhotoURL", value);
    }

    public String getSequence() {
        return getValue("Sequence");
    }

    public void setSequence(String value) {
        setValue("Sequence", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public static class DAO extends BaseEntityDao<TS18_DailyWorkCollectPhotoEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(List<TS18_DailyWorkCollectPhotoEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
