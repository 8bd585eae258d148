/*
 * Wraps one row of the MS31_SaleNote table as a map of named column values, read and written
 * through BaseEntity's getValue, getValueNoNull and setValue. A private factory fills the fields
 * that every new note shares from the logged-in user, the inner clock, lessee configuration and
 * vehicle configuration. Two public factories then add what differs between a plain sale and a
 * note tied to a delivery order: the TypeKey, the linked order and a TID built from the caller's
 * request id plus an index. The nested DAO writes notes to the table and runs a query for the SKUs
 * a customer bought recently, used to prefill a new sale.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

/**
 * All values are strings keyed by column name. Most getters use getValue, but IsPrint, OrderType,
 * Remark, SaleNoteStatus, VechileID and VisitActivityID are read with getValueNoNull.
 */
public class MS31_SaleNoteEntity extends BaseEntity {

    /**
     * Both DAO save overloads pass this name, so every note they write goes to MS31_SaleNote.
     */
    public final static String TABLE_NAME = "MS31_SaleNote";

    ///////////////////////////////////////////////////////////////////////////////////

    public String getAccountID() {
        return getValue("AccountID");
    }

    public void setAccountID(String value) {
        setValue("AccountID", value);
    }

    public String getApprovalAccountID() {
        return getValue("ApprovalAccountID");
    }

    public void setApprovalAccountID(String value) {
        setValue("ApprovalAccountID", value);
    }

    /**
     * 日期
     */
    public String getApprovalDateTime() {
        return getValue("ApprovalDateTime");
    }

    public void setApprovalDateTime(String value) {
        setValue("ApprovalDateTime", value);
    }

    public String getApprovalPersonID() {
        return getValue("ApprovalPersonID");
    }

    public void setApprovalPersonID(String value) {
        setValue("ApprovalPersonID", value);
    }

    public String getApprovalPersonName() {
        return getValue("ApprovalPersonName");
    }

    public void setApprovalPersonName(String value) {
        setValue("ApprovalPersonName", value);
    }

    /**
     * 找零金额
     */
    public String getClearChange() {
        return getValue("ClearChange");
    }

    public void setClearChange(String value) {
        setValue("ClearChange", value);
    }

    public String getCollectionStauts() {
        return getValue("CollectionStauts");
    }

    public void setCollectionStauts(String value) {
        setValue("CollectionStauts", value);
    }

    public String getCustomer() {
        return getValue("Customer");
    }

    public void setCustomer(String value) {
        setValue("Customer", value);
    }

    public String getCustomerName() {
        return getValue("CustomerName");
    }

    public void setCustomerName(String value) {
        setValue("CustomerName", value);
    }

    /**
     * 小票关联领用单
     */
    public String getDeliveryOrderID() {
        return getValue("DeliveryOrderID");
    }

    public void setDeliveryOrderID(String value) {
        setValue("DeliveryOrderID", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    /**
     * 打印标志
     */
    public String getIsPrint() {
        return getValueNoNull("IsPrint");
    }

    public void setIsPrint(String value) {
        setValue("IsPrint", value);
    }

    public String getMakerAccountID() {
        return getValue("MakerAccountID");
    }

    public void setMakerAccountID(String value) {
        setValue("MakerAccountID", value);
    }

    /**
     * 日期
     */
    public String getMakerDateTime() {
        return getValue("MakerDateTime");
    }

    public void setMakerDateTime(String value) {
        setValue("MakerDateTime", value);
    }

    public String getMakerPersonName() {
        return getValue("MakerPersonName");
    }

    public void setMakerPersonName(String value) {
        setValue("MakerPersonName", value);
    }

    /**
     * 开单方式
     */
    public String getNumberTypeKey() {
        return getValue("NumberTypeKey");
    }

    public void setNumberTypeKey(String value) {
        setValue("NumberTypeKey", value);
    }

    /**
     * 订单类型
     */
    public String getOrderType() {
        return getValueNoNull("OrderType");
    }

    public void setOrderType(String value) {
        setValue("OrderType", value);
    }

    public String getPersonID() {
        return getValue("PersonID");
    }

    public void setPersonID(String value) {
        setValue("PersonID", value);
    }

    public String getPersonName() {
        return getValue("PersonName");
    }

    public void setPersonName(String value) {
        setValue("PersonName", value);
    }

    public String getPrivilege() {
        return getValue("Privilege");
    }

    public void setPrivilege(String value) {
        setValue("Privilege", value);
    }

    public String getReceivable() {
        return getValue("Receivable");
    }

    public void setReceivable(String value) {
        setValue("Receivable", value);
    }

    public String getRemark() {
        return getValueNoNull("Remark");
    }

    public void setRemark(String value) {
        setValue("Remark", value);
    }

    /**
     * 销售时间
     */
    public String getSaleDateTime() {
        return getValue("SaleDateTime");
    }

    public void setSaleDateTime(String value) {
        setValue("SaleDateTime", value);
    }

    /**
     * 小票状态
     */
    public String getSaleNoteStatus() {
        return getValueNoNull("SaleNoteStatus");
    }

    public void setSaleNoteStatus(String value) {
        setValue("SaleNoteStatus", value);
    }

    public String getSaleNumber() {
        return getValue("SaleNumber");
    }

    public void setSaleNumber(String value) {
        setValue("SaleNumber", value);
    }

    /**
     * 单据来源(1代表vsfa)
     */
    public String getSaleSource() {
        return getValue("SaleSource");
    }

    public void setSaleSource(String value) {
        setValue("SaleSource", value);
    }

    public String getSalesAccountID() {
        return getValue("SalesAccountID");
    }

    public void setSalesAccountID(String value) {
        setValue("SalesAccountID", value);
    }

    public String getSalesPersonName() {
        return getValue("SalesPersonName");
    }

    public void setSalesPersonName(String value) {
        setValue("SalesPersonName", value);
    }

    /**
     * 销售时间
     */
    public void setSaleDate(String value) {
        // SaleDate has a setter but no getter here. newEntity fills it with the inner clock's
        // DB-formatted time, the same source it uses for SaleDateTime.
        setValue("SaleDate", value);
    }

    public String getStauts() {
        return getValue("Stauts");
    }

    public void setStauts(String value) {
        setValue("Stauts", value);
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    /**
     * 总金额
     */
    public String getTotalSum() {
        return getValue("TotalSum");
    }

    public void setTotalSum(String value) {
        setValue("TotalSum", value);
    }

    /**
     * 开单类型（销售开单还是领用单）
     */
    public String getTypeKey() {
        return getValue("TypeKey");
    }

    public void setTypeKey(String value) {
        setValue("TypeKey", value);
    }

    public String getVechileID() {
        return getValueNoNull("VechileID");
    }

    public void setVechileID(String value) {
        setValue("VechileID", value);
    }

    /**
     * “核销”状态
     */
    public String getVerification() {
        return getValue("Verification");
    }

    public void setVerification(String value) {
        setValue("Verification", value);
    }

    public String getVisit() {
        return getValue("Visit");
    }

    public void setVisit(String value) {
        setValue("Visit", value);
    }

    public String getVisitActivityID() {
        return getValueNoNull("VisitActivityID");
    }

    public void setVisitActivityID(String value) {
        setValue("VisitActivityID", value);
    }

    /**
     * CD01_Warehouse的TID
     */
    public String getWarehouseID() {
        return getValue("WarehouseID");
    }

    public void setWarehouseID(String value) {
        setValue("WarehouseID", value);
    }

    /**
     * Sets every field except TID, TypeKey and DeliveryOrderID, which the public factories add. It
     * reads the login entity, the inner clock, lessee config and vehicle config, so all of these
     * must be ready before any note is built.
     */
    private static MS31_SaleNoteEntity newEntity() {
        MS31_SaleNoteEntity result = new MS31_SaleNoteEntity();
        result.setSaleNumber(VSfaConfig.getSerialNumber());
        // A new note starts undeleted, with OrderType and NumberTypeKey "01", SaleSource "1" and
        // an explicitly null SaleNoteStatus.
        result.setIsDelete("0");
        result.setOrderType("01");
        result.setSaleSource("1");
        result.setSaleNoteStatus(null);
        result.setNumberTypeKey("01");
        // getLoginEntity() is called once for each of the three fields. A null login entity would
        // throw NullPointerException here, so a user must be logged in.
        result.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        result.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        result.setPersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());
        result.setSaleDate(VSfaInnerClock.getCurrentDateTime4DB());
        result.setSaleDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        // The maker fields copy AccountID and PersonName back out of this note. These lines must
        // stay after the setters above, or they would copy nulls.
        result.setMakerAccountID(result.getAccountID());
        result.setMakerPersonName(result.getPersonName());
        result.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());

        // The initial Stauts comes from lessee configuration through CM01_LesseeCM, not from a
        // constant.
        result.setStauts(CM01_LesseeCM.getDefaultStatus4Ms31());
        // The approval fields mirror the creating user. ApprovalDateTime reuses SaleDateTime
        // rather than reading the clock again, so the two values are identical.
        result.setApprovalAccountID(result.getAccountID());
        result.setApprovalPersonID(result.getPersonID());
        result.setApprovalPersonName(result.getPersonName());
        result.setApprovalDateTime(result.getSaleDateTime());
        result.setWarehouseID(VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance()));//将配送车库存也置为领用单的库存ID
        // VechileID comes from the same vehicle configuration as WarehouseID above.
        result.setVechileID(VSfaConfig.getVehicleID(VSfaApplication.getInstance()));
        return result;
    }

    /**
     * Builds a plain sale note: TypeKey "01", no linked delivery order, and a TID from
     * newEntity4Sell_getTID. Because that method is public, a caller can compute the TID without
     * building the note.
     */
    public static MS31_SaleNoteEntity newEntity4Sell(String requestedByPid) {
        MS31_SaleNoteEntity result = newEntity();
        result.setTID(newEntity4Sell_getTID(requestedByPid));
        result.setTypeKey("01");
        result.setDeliveryOrderID(null);
        return result;
    }

    /**
     * @see #newEntity4Delivery_getTID(String, int)
     */
    public static String newEntity4Sell_getTID(String requestedByPid) {
        return RandomUtils.getFixedUUID(requestedByPid, 1);
    }

    /**
     * @param deliveryOrderID 对应的领用单的TID
     * @see #newEntity4Delivery_getTID(String, int)
     */
    public static MS31_SaleNoteEntity newEntity4Delivery(String requestedByPid, String deliveryOrderID, int skuIndex) {
        MS31_SaleNoteEntity result = newEntity();
        result.setTID(newEntity4Delivery_getTID(requestedByPid, skuIndex));
        result.setTypeKey("02");
        result.setDeliveryOrderID(deliveryOrderID);
        return result;
    }

    /**
     * The index is 2 + skuIndex: skuIndex 0 gives 2 and skuIndex 3 gives 5. A skuIndex of -1 would
     * give 1, the index used for sale notes, so skuIndex is expected to be zero or more.
     */
    public static String newEntity4Delivery_getTID(String requestedByPid, int skuIndex) {
        return RandomUtils.getFixedUUID(requestedByPid, 2 + skuIndex);
    }


    /**
     * Adds MS31_SaleNote saves to the base DAO. The SKU query is static and uses DBHelper
     * directly, so it needs no DAO instance.
     */
    public static class DAO extends BaseEntityDao<MS31_SaleNoteEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * @return 默认填充的商品SKU列表
         */
        public static List<String> getDefaultFillProductSkuList(String customerID) {
            CM01_LesseeCM.DefaultFillConfig defaultFillConfig = CM01_LesseeCM.getDefaultFillConfig4Sell();
            // An invalid fill config means no prefill, so an empty list is returned without
            // touching the database.
            if (defaultFillConfig.isInvalid()) {
                return new ArrayList<>();
            }
            Cursor cursor;
            // ByCount takes precedence whenever it is positive. ByDays and ByMonths are consulted
            // only when it is zero or negative.
            if (defaultFillConfig.ByCount > 0) {
                // The notes are limited to the ByCount newest undeleted notes of this customer,
                // ordered by SaleDateTime. ByCount is bound as its decimal string.
                cursor = DBHelper.getCursorByArgs("" +
                        "select distinct P.SKU\n" +
                        "from MS31_SaleNote M\n" +
                        "         inner join TS09_SaleNoteDetail T\n" +
                        "                    ON T.IsDelete = 0\n" +
                        "                        AND T.SaleNoteID = M.TID\n" +
                        "         inner join MS06_Product P\n" +
                        "                    ON P.IsDelete = 0\n" +
                        "                        AND P.IsEnabled = 1\n" +
                        "                        AND P.TID = T.ProductID\n" +
                        "where M.IsDelete = 0\n" +
                        "  and M.Customer = ?1\n" +
                        "  and M.TID IN (\n" +
                        "    select TID\n" +
                        "    from MS31_SaleNote\n" +
                        "    where IsDelete = 0\n" +
                        "      and Customer = ?1\n" +
                        "    order by SaleDateTime desc\n" +
                        "    limit ?2\n" +
                        ")", new String[]{customerID, String.valueOf(defaultFillConfig.ByCount)});
            } else {
                Calendar target;
                // ByDays is checked before ByMonths. When neither is positive there is no date
                // window, so the result is an empty list.
                if (defaultFillConfig.ByDays > 0) {
                    target = defaultFillConfig.getTargetCalendarByDays();
                } else if (defaultFillConfig.ByMonths > 0) {
                    target = defaultFillConfig.getTargetCalendarByMonths();
                } else {
                    return new ArrayList<>();
                }
                // Only the first ten characters, the yyyy-MM-dd part, of SaleDateTime and of the
                // formatted target are compared as dates. Every note from the target day onward
                // counts, whatever its time of day.
                cursor = DBHelper.getCursorByArgs("" +
                        "select distinct P.SKU\n" +
                        "from MS31_SaleNote M\n" +
                        "         inner join TS09_SaleNoteDetail T\n" +
                        "                    ON T.IsDelete = 0\n" +
                        "                        AND T.SaleNoteID = M.TID\n" +
                        "         inner join MS06_Product P\n" +
                        "                    ON P.IsDelete = 0\n" +
                        "                        AND P.IsEnabled = 1\n" +
                        "                        AND P.TID = T.ProductID\n" +
                        "where M.IsDelete = 0\n" +
                        "  and M.Customer = ?1\n" +
                        "  and date(substr(M.SaleDateTime, 1, 10)) >= date(substr(?2, 1, 10))", new String[]{customerID, DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", target)});
            }
            // DBHelper turns the single SKU column of the cursor into the returned list.
            return DBHelper.getStringList(cursor);
        }


        /**
         * The list overload declares throws Exception; the single-note overload below does not.
         */
        public void save(List<MS31_SaleNoteEntity> data) throws Exception {
            save(MS31_SaleNoteEntity.TABLE_NAME, data);
        }

        public void save(MS31_SaleNoteEntity data) {
            save(MS31_SaleNoteEntity.TABLE_NAME, data);
        }
    }
}
