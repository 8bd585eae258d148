package net.fentalio.vsfa.v105v.dailywork.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 日常工作的采集记录（MS60_DailyWorkCollect）
 */
public class MS60_DailyWorkCollectEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS60_DailyWorkCollect";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getDailyWorkID() {
        return getValue("DailyWorkID");
    }

    public void setDailyWorkID(String value) {
        setValue("DailyWorkID", value);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getCategoryID() {
        return getValue("CategoryID");
    }

    public void setCategoryID(String value) {
        setValue("CategoryID", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getObj1ID() {
        return getValue("Obj1ID");
    }

    public void setObj1ID(String value) {
        setValue("Obj1ID", value);
    }

    public String getObj2ID() {
        return getValue("Obj2ID");
    }

    public void setObj2ID(String value) {
        setValue("Obj2ID", value);
    }

    public String getCollectTime() {
        return getValue("CollectTime");
    }

    public void setCollectTime(String value) {
        setValue("CollectTime", value);
    }

    public String getAccountID() {
        return getValue("AccountID");
    }

    public void setAccountID(String value) {
        setValue("AccountID", value);
    }

    public String getPersonID() {
        return getValue("PersonID");
    }

    public void setPersonID(String value) {
        setValue("PersonID", value);
    }

    public static class DAO extends BaseEntityDao<MS60_DailyWorkCollectEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(MS60_DailyWorkCollectEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS60_DailyWorkCollectEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }

        /**
         * 某个类别下已采集过的记录
         */
        public List<MS60_DailyWorkCollectEntity> getList(String categoryID) {
            return getListByArgs(R.string.sql_get_dailywork_collect_list, categoryID);
        }
    }
}
