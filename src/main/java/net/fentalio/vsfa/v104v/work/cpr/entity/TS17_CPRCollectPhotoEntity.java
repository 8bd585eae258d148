package net.fentalio.vsfa.v104v.work.cpr.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 关怀采集一项指标值的照片（TS17_CPRCollectPhoto），RecordID 为 MS52 的 TID
 */
public class TS17_CPRCollectPhotoEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS17_CPRCollectPhoto";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getRecordID() {
        return getValue("RecordID");
    }

    public void setRecordID(String value) {
        setValue("RecordID", value);
    }

    public String getItemImageUrl() {
        return getValue("ItemImageUrl");
    }

    public void setItemImageUrl(String value) {
        setValue("ItemImageUrl", value);
    }

    public String getPhotoDateTime() {
        return getValue("PhotoDateTime");
    }

    public void setPhotoDateTime(String value) {
        setValue("PhotoDateTime", value);
    }

    public String getPhotoTypeKey() {
        return getValue("PhotoTypeKey");
    }

    public void setPhotoTypeKey(String value) {
        setValue("PhotoTypeKey", value);
    }

    public static class DAO extends BaseEntityDao<TS17_CPRCollectPhotoEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(TS17_CPRCollectPhotoEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<TS17_CPRCollectPhotoEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
