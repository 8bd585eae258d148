package net.fentalio.vsfa.v105v.dailywork.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 日常工作一条采集记录（MS60）下一个指标的值（TS16_DailyWorkCollectValue），多选的值以逗号相连
 */
public class TS16_DailyWorkCollectValueEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS16_DailyWorkCollectValue";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getMS60ID() {
        return getValue("MS60ID");
    }

    public void setMS60ID(String value) {
        setValue("MS60ID", value);
    }

    public String getItemID() {
        return getValue("ItemID");
    }

    public void setItemID(String value) {
        setValue("ItemID", value);
    }

    public String getItemName() {
        return getValue("ItemName");
    }

    public void setItemName(String value) {
        setValue("ItemName", value);
    }

    public String getItemValue() {
        return getValue("ItemValue");
    }

    public void setItemValue(String value) {
        setValue("ItemValue", value);
    }

    public String getISPic() {
        return getValue("ISPic");
    }

    public void setISPic(String value) {
        setValue("ISPic", value);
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

    public static class DAO extends BaseEntityDao<TS16_DailyWorkCollectValueEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(List<TS16_DailyWorkCollectValueEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
