package net.fentalio.vsfa.v105v.dailywork.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.R;

/**
 * 日常工作类别下的一个采集组（RS33）：对象组与指标组，ModeKey 02 为必填
 */
public class DailyWorkObjectGroupAndKpiGroupEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS33_DailyWorkGroup";

    public String getRS33_TID() {
        return getValue("RS33_TID");
    }

    public void setRS33_TID(String value) {
        setValue("RS33_TID", value);
    }

    public String getGroupName() {
        return getValue("GroupName");
    }

    public void setGroupName(String value) {
        setValue("GroupName", value);
    }

    public String getModeKey() {
        return getValue("ModeKey");
    }

    public void setModeKey(String value) {
        setValue("ModeKey", value);
    }

    public String getObjectGroupID_MS68() {
        return getValue("ObjectGroupID_MS68");
    }

    public void setObjectGroupID_MS68(String value) {
        setValue("ObjectGroupID_MS68", value);
    }

    public String getKpiItemGroupID_MS56() {
        return getValue("KpiItemGroupID_MS56");
    }

    public void setKpiItemGroupID_MS56(String value) {
        setValue("KpiItemGroupID_MS56", value);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public static DailyWorkObjectGroupAndKpiGroupEntity fromJson(String json) {
        return JsonUtils.fromJson(json, DailyWorkObjectGroupAndKpiGroupEntity.class);
    }

    public static class DAO extends BaseEntityDao<DailyWorkObjectGroupAndKpiGroupEntity> {
        public DAO(Context context) {
            super(context);
        }


        /**
         * 某个日常工作类别下的全部采集组
         */
        public List<DailyWorkObjectGroupAndKpiGroupEntity> getEntityList(String ms55ID) {
            return getListByArgs(R.string.sql_get_dailywork_group_list, ms55ID);
        }
    }
}
