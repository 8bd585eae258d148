package net.fentalio.vsfa.v105v.dailywork.review;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 日常工作查询中一次采集里按对象的一条记录（MS60）：一级对象、二级对象
 */
public class DailyWorkEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS60_DailyWorkCollect";

    public String getMS60_TID() {
        return getValue("MS60_TID");
    }

    public void setMS60_TID(String value) {
        setValue("MS60_TID", value);
    }

    public String getObj1ID() {
        return getValue("Obj1ID");
    }

    public void setObj1ID(String value) {
        setValue("Obj1ID", value);
    }

    public String getObj1Name() {
        return getValue("Obj1Name");
    }

    public void setObj1Name(String value) {
        setValue("Obj1Name", value);
    }

    public String getObj2ID() {
        return getValue("Obj2ID");
    }

    public void setObj2ID(String value) {
        setValue("Obj2ID", value);
    }

    public String getObj2Name() {
        return getValue("Obj2Name");
    }

    public void setObj2Name(String value) {
        setValue("Obj2Name", value);
    }

    public static class DAO extends BaseEntityDao<DailyWorkEntity> {
        public DAO(Context context) {
            super(context);
        }


        /**
         * 一次日常工作（DailyWorkID）下按对象的采集记录
         */
        public List<DailyWorkEntity> getList(String dailyWorkID) {
            return getListByArgs(R.string.sql_get_dailywork_review_object_list, dailyWorkID);
        }
    }
}
