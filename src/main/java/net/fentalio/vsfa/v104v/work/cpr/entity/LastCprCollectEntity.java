package net.fentalio.vsfa.v104v.work.cpr.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;

/**
 * 客户在某个关怀分组上最近一次采集的值（用来带出上次的采集）
 */
public class LastCprCollectEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS77_CPRCollectLast";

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

    public int getControlType() {
        return net.fentalio.framework.utils.Utils.obj2int(getValue("ControlType"), -1);
    }

    public String getMS51_TID() {
        return getValue("MS51_TID");
    }

    public String getMS50_TID() {
        return getValue("MS50_TID");
    }


    public static class LastCprCollectEntityDao extends BaseEntityDao<LastCprCollectEntity> {
        public LastCprCollectEntityDao(Context context) {
            super(context);
        }


        /**
         * 客户在该关怀分组上最近一次采集的各项值
         */
        public List<LastCprCollectEntity> getLastCustomerCollect(String customerID, String rs28ID, String rs27ID) {
            return getListByArgs(R.string.sql_get_last_cpr_collect_list, customerID, rs28ID, rs27ID);
        }

        /**
         * 用本次采集替换该客户在这些分组上的上次采集
         */
        public void save(List<LastCprCollectEntity> entities) throws Exception {
            for (LastCprCollectEntity entity : entities) {
                DBHelper.execSQLByArgs(R.string.sql_delete_last_cpr_collect_by_group, entity.getCustomerID(), entity.getRS28ID());
            }
            super.save(TABLE_NAME, entities);
        }
    }
}
