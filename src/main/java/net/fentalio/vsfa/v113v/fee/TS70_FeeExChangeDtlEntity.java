/*
 * Stores fee exchange detail rows from TS70_FeeExChangeDtl (product, price, counts, month) as
 * named values on BaseEntity. Its DAO saves them and reads them by agreement. For a special fee,
 * it groups the rows by agreement into month-ordered lists, because one agreement can have many
 * exchange rows.
 */
package net.fentalio.vsfa.v113v.fee;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

public class TS70_FeeExChangeDtlEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS70_FeeExChangeDtl";
    public String getAmount() { return this.getValueNoNull("Amount"); }
    public void setAmount(String value) { this.setValue("Amount", value); }
    public String getCount() { return this.getValueNoNull("Count"); }
    public void setCount(String value) { this.setValue("Count", value); }
    public String getFeeAgreementID() { return this.getValueNoNull("FeeAgreementID"); }
    public void setFeeAgreementID(String value) { this.setValue("FeeAgreementID", value); }
    public String getFeeItemID() { return this.getValueNoNull("FeeItemID"); }
    public void setFeeItemID(String value) { this.setValue("FeeItemID", value); }
    public String getFeeProductID() { return this.getValueNoNull("FeeProductID"); }
    public void setFeeProductID(String value) { this.setValue("FeeProductID", value); }
    public String getIsDelete() { return this.getValueNoNull("IsDelete"); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public String getMonthID() { return this.getValueNoNull("MonthID"); }
    public void setMonthID(String value) { this.setValue("MonthID", value); }
    public String getPrice() { return this.getValueNoNull("Price"); }
    public void setPrice(String value) { this.setValue("Price", value); }
    public String getProductName() { return this.getValueNoNull("ProductName"); }
    public void setProductName(String value) { this.setValue("ProductName", value); }
    public String getStandardCount() { return this.getValueNoNull("StandardCount"); }
    public void setStandardCount(String value) { this.setValue("StandardCount", value); }
    public String getTID() { return this.getValueNoNull("TID"); }
    public void setTID(String value) { this.setValue("TID", value); }

    public static class DAO extends BaseEntityDao<TS70_FeeExChangeDtlEntity>{
        public DAO(Context context) {
            super(context);
        }

        /**
         * Both save overloads write to TS70_FeeExChangeDtl through the base DAO.
         */
        public void save(List<TS70_FeeExChangeDtlEntity> list) throws Exception {
            super.save(TABLE_NAME,list);
        }
        public void save(TS70_FeeExChangeDtlEntity entity) throws Exception {
            super.save(TABLE_NAME,entity);
        }

        public List<TS70_FeeExChangeDtlEntity> getItems(String feeAgreementId) {
            // Returns only non-deleted exchange rows of one MS174 agreement, in no particular
            // order.
            return getListByArgs("SELECT * FROM TS70_FeeExChangeDtl WHERE IsDelete=0 AND FeeAgreementID=?1",new String[]{feeAgreementId});
        }

        /**
         * @return Map< TS70.FeeAgreementID(MS174ID), 按MonthID排序的TS70实体清单 >
         */
        public Map<String, List<TS70_FeeExChangeDtlEntity>> getMS174IdAndEntityListMapByMs355Id4jmlyp(String ms355Id) {
            // A list per key is used here because, unlike the TS68 and TS69 lookups, several
            // exchange rows can share one agreement.
            Map<String, List<TS70_FeeExChangeDtlEntity>> items = new HashMap<>();
            // ORDER BY MonthID matters because rows are appended in query order, so each
            // agreement's list comes out sorted by month without any later sort.
            for (TS70_FeeExChangeDtlEntity item : getListByArgs("select distinct DT.*\n" +
                    "from MS355_SpecialFee SF\n" +
                    "         INNER JOIN RS154_SpecialFee_Fee RS\n" +
                    "                    ON RS.IsDelete = 0\n" +
                    "                        AND RS.SpecialFeeID = SF.TID\n" +
                    "         INNER JOIN MS174_FeeAgreement FA\n" +
                    "                    ON FA.IsDelete = 0\n" +
                    "                        AND FA.TID = RS.FeeAgreementID\n" +
                    "         INNER JOIN TS70_FeeExChangeDtl DT\n" +
                    "                    ON DT.IsDelete = 0\n" +
                    "                        AND DT.FeeAgreementID = FA.TID\n" +
                    "where SF.IsDelete = 0\n" +
                    "  and SF.TID = ?1\n" +
                    "ORDER BY DT.MonthID;", new String[]{ms355Id})) {
                // Rows A/month1, B/month1, A/month2 build {A: [month1, month2], B: [month1]}. The
                // first row seen for an agreement creates its list.
                List<TS70_FeeExChangeDtlEntity> subItems = items.get(item.getFeeAgreementID());
                if (subItems == null) {
                    items.put(item.getFeeAgreementID(), (subItems = new ArrayList<>()));
                }
                subItems.add(item);
            }

            // When the special fee has no matching rows, the result is an empty map, not null.
            return items;
        }
    }
}
