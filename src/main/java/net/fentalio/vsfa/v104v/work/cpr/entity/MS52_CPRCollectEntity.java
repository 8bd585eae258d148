package net.fentalio.vsfa.v104v.work.cpr.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 关怀采集（今日拜访中的 CPR 采集）的一项指标值（MS52_CPRCollect）
 */
public class MS52_CPRCollectEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS52_CPRCollect";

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

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getVisitRecordID() {
        return getValue("VisitRecordID");
    }

    public void setVisitRecordID(String value) {
        setValue("VisitRecordID", value);
    }

    public String getCollectDate() {
        return getValue("CollectDate");
    }

    public void setCollectDate(String value) {
        setValue("CollectDate", value);
    }

    public String getCollectAccountID() {
        return getValue("CollectAccountID");
    }

    public void setCollectAccountID(String value) {
        setValue("CollectAccountID", value);
    }

    public String getCollectPersonID() {
        return getValue("CollectPersonID");
    }

    public void setCollectPersonID(String value) {
        setValue("CollectPersonID", value);
    }

    public String getRS24ID() {
        return getValue("RS24ID");
    }

    public void setRS24ID(String value) {
        setValue("RS24ID", value);
    }

    public String getRS26ID() {
        return getValue("RS26ID");
    }

    public void setRS26ID(String value) {
        setValue("RS26ID", value);
    }

    public String getRS27ID() {
        return getValue("RS27ID");
    }

    public void setRS27ID(String value) {
        setValue("RS27ID", value);
    }

    public String getRS28ID() {
        return getValue("RS28ID");
    }

    public void setRS28ID(String value) {
        setValue("RS28ID", value);
    }

    public String getCPRItemName() {
        return getValue("CPRItemName");
    }

    public void setCPRItemName(String value) {
        setValue("CPRItemName", value);
    }

    public String getItemValue() {
        return getValue("ItemValue");
    }

    public void setItemValue(String value) {
        setValue("ItemValue", value);
    }

    public String getObject1ID() {
        return getValue("Object1ID");
    }

    public void setObject1ID(String value) {
        setValue("Object1ID", value);
    }

    public String getObject1Name() {
        return getValue("Object1Name");
    }

    public void setObject1Name(String value) {
        setValue("Object1Name", value);
    }

    public String getObject1Type() {
        return getValue("Object1Type");
    }

    public void setObject1Type(String value) {
        setValue("Object1Type", value);
    }

    public String getObject2ID() {
        return getValue("Object2ID");
    }

    public void setObject2ID(String value) {
        setValue("Object2ID", value);
    }

    public String getObject2Name() {
        return getValue("Object2Name");
    }

    public void setObject2Name(String value) {
        setValue("Object2Name", value);
    }

    public String getObject2Type() {
        return getValue("Object2Type");
    }

    public void setObject2Type(String value) {
        setValue("Object2Type", value);
    }

    public static class DAO extends BaseEntityDao<MS52_CPRCollectEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(MS52_CPRCollectEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS52_CPRCollectEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
