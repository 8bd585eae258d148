package net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;

/**
 * 上次拜访的终端数据
 */
@SuppressWarnings("unused")
public class MS76_CPRCollectLastEntity extends BaseEntity {
    /**
     * Table name passed to the base save for every row the DAO below writes.
     */
    public static final String TABLE_NAME = "MS76_CPRCollectLast";

    /**
     * 获取控件类型，无法解析时返回-1
     */
    public int getControlType() {
        return Utils.obj2int(getMS50_ControlTypeKey(), -1);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String customerID) {
        setValue("CustomerID", customerID);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getItemValue() {
        return getValue("ItemValue");
    }

    public void setItemValue(String itemValue) {
        setValue("ItemValue", itemValue);
    }

    public String getMS50_ControlTypeKey() {
        return getValue("MS50_ControlTypeKey");
    }

    public String getMS50_TID() {
        return getValue("MS50_TID");
    }

    public String getMS51_TID() {
        return getValue("MS51_TID");
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public String getVisitRecordID() {
        return getValue("VisitRecordID");
    }

    public void setVisitRecordID(String visitRecordID) {
        setValue("VisitRecordID", visitRecordID);
    }

    public void setCPRItemName(String cprItemName) {
        setValue("CPRItemName", cprItemName);
    }

    public void setCollectAccountID(String collectAccountID) {
        setValue("CollectAccountID", collectAccountID);
    }

    public void setCollectDate(String collectDate) {
        setValue("CollectDate", collectDate);
    }

    public void setCollectPersonID(String collectPersonID) {
        setValue("CollectPersonID", collectPersonID);
    }

    public void setObject1ID(String object1ID) {
        setValue("Object1ID", object1ID);
    }

    public void setObject1Name(String object1Name) {
        setValue("Object1Name", object1Name);
    }

    public void setObject1Type(String object1Type) {
        setValue("Object1Type", object1Type);
    }

    public void setObject2ID(String object2ID) {
        setValue("Object2ID", object2ID);
    }

    public void setObject2Name(String object2Name) {
        setValue("Object2Name", object2Name);
    }

    public void setObject2Type(String object2Type) {
        setValue("Object2Type", object2Type);
    }

    public void setRS24ID(String RS24ID) {
        setValue("RS24ID", RS24ID);
    }

    public void setRS26ID(String RS26ID) {
        setValue("RS26ID", RS26ID);
    }

    public void setRS27ID(String RS27ID) {
        setValue("RS27ID", RS27ID);
    }

    /**
     * Data access for this table. The SQL statements come from string resources.
     */
    public static class DAO extends BaseEntityDao<MS76_CPRCollectLastEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * 删除【某一【拜访记录】的】上次收集
         */
        public void deleteLastVisitRecordCollect(String visitRecordID) {
            // The visit record ID is the only bound parameter of the delete statement.
            DBHelper.execSQL(R.string.sql_delete_last_cpr_collect, new Object[]{visitRecordID});
        }

        /**
         * 求出上次对某一个终端的收集
         * @param collectType 未使用，查询时该位置总是传空字符串
         */
        public List<MS76_CPRCollectLastEntity> getLastCustomerCollect(String customerID, String collectType, String currentVisitRecordID) {
            // The second bound parameter is always an empty string, whatever collectType holds.
            // The current visit record ID goes third.
            return getList(R.string.sql_get_last_collect_kpis, new Object[]{customerID, "", currentVisitRecordID});
        }

        /**
         * 保存【某一【拜访记录】的】上次收集
         */
        public void save(List<MS76_CPRCollectLastEntity> itemList, String visitRecordIDForDelete) {
            // A null or empty list returns before the delete, so the existing rows for that visit
            // record stay in place.
            if(itemList == null || itemList.size() == 0)
                return;

            // The delete runs before the inserts, so the saved list replaces the record's earlier
            // rows. An empty ID skips the delete and rows are only added.
            if(!TextUtils.isEmpty(visitRecordIDForDelete)) {
                deleteLastVisitRecordCollect(visitRecordIDForDelete);
            }

            for (MS76_CPRCollectLastEntity item : itemList) {
                // Rows are saved one at a time, not in a single batch call.
                save(TABLE_NAME, item);
            }
        }
    }
}
