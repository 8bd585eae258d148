package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 每天按工作模板选用的线路（MS169_RouteUseRecord）
 */
public class MS169_RouteUseRecordEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS169_RouteUseRecord";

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

    public String getPersonID() {
        return getValue("PersonID");
    }

    public void setPersonID(String value) {
        setValue("PersonID", value);
    }

    public String getAccountID() {
        return getValue("AccountID");
    }

    public void setAccountID(String value) {
        setValue("AccountID", value);
    }

    public String getRouteID() {
        return getValue("RouteID");
    }

    public void setRouteID(String value) {
        setValue("RouteID", value);
    }

    public String getRouteName() {
        return getValue("RouteName");
    }

    public void setRouteName(String value) {
        setValue("RouteName", value);
    }

    public String getRouteType() {
        return getValue("RouteType");
    }

    public void setRouteType(String value) {
        setValue("RouteType", value);
    }

    public String getWorkTemplateID() {
        return getValue("WorkTemplateID");
    }

    public void setWorkTemplateID(String value) {
        setValue("WorkTemplateID", value);
    }

    public String getVisitDate() {
        return getValue("VisitDate");
    }

    public void setVisitDate(String value) {
        setValue("VisitDate", value);
    }

    public String getLineCusCount() {
        return getValue("LineCusCount");
    }

    public void setLineCusCount(String value) {
        setValue("LineCusCount", value);
    }

    public String getBlockID() {
        return getValue("BlockID");
    }

    public void setBlockID(String value) {
        setValue("BlockID", value);
    }

    public String getPinXiangID() {
        return getValue("PinXiangID");
    }

    public void setPinXiangID(String value) {
        setValue("PinXiangID", value);
    }

    public String getDutyGroupID() {
        return getValue("DutyGroupID");
    }

    public void setDutyGroupID(String value) {
        setValue("DutyGroupID", value);
    }

    public static class Dao extends BaseEntityDao<MS169_RouteUseRecordEntity> {
        public Dao(Context context) {
            super(context);
        }


        public String saveSelectRoute(MS169_RouteUseRecordEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        /**
         * 该模板当天最后一次选的线路，没有时为 null
         */
        public MS169_RouteUseRecordEntity getLastRouteUseRecord(String workTemplateID, String currentDateTime) {
            List<MS169_RouteUseRecordEntity> list = getListByArgs(R.string.sql_get_last_route_use_record, workTemplateID, currentDateTime);
            return list == null || list.isEmpty() ? null : list.get(0);
        }
    }
}
