package net.fentalio.vsfa.v105v.dailywork.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.R;

/**
 * 日常工作的类别（MS55_DailyWorkCategory）：EnterType 1、2 先选客户再采集，其他直接采集
 */
public class MS55_DailyWorkCategoryEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS55_DailyWorkCategory";

    public String getID() {
        return getValue("ID");
    }

    public void setID(String value) {
        setValue("ID", value);
    }

    public String getName() {
        return getValue("Name");
    }

    public void setName(String value) {
        setValue("Name", value);
    }

    public String getEnterType() {
        return getValue("EnterType");
    }

    public void setEnterType(String value) {
        setValue("EnterType", value);
    }

    public String getSelectCustomerCount() {
        return getValue("SelectCustomerCount");
    }

    public void setSelectCustomerCount(String value) {
        setValue("SelectCustomerCount", value);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public static MS55_DailyWorkCategoryEntity fromJson(String json) {
        return JsonUtils.fromJson(json, MS55_DailyWorkCategoryEntity.class);
    }

    public static class DAO extends BaseEntityDao<MS55_DailyWorkCategoryEntity> {
        public DAO(Context context) {
            super(context);
        }


        /**
         * 该账号可用的日常工作类别
         */
        public List<MS55_DailyWorkCategoryEntity> getEntityList(String accountID) {
            return getListByArgs(R.string.sql_get_dailywork_category_list, accountID);
        }
    }
}
