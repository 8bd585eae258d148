/*
 * A sales return record whose values are stored by key in a BaseEntity and saved to the table
 * MS32_SalesReturn through the nested DAO. Each accessor reads or writes one named value through
 * getValue or setValue; MakerDateTime, NumberTypeKey and ReturnTypeKey are read through
 * getValueNoNull instead. The customer name is kept in a plain Java field, not among the keyed
 * values. Status is written under both "Stauts" and "Status", and getStatus chooses between them.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;

/**
 * 客户退货单抬头信息
 */
public class MS32_SalesReturnEntity extends BaseEntity {
    /**
     * Table name that DAO.save passes to the base DAO.
     */
    public static final String TABLE_NAME = "MS32_SalesReturn";
    public String getAccountID() {
        return getValue("AccountID");
    }
    public void setAccountID(String value) {
        setValue("AccountID",value);
    }

    public String getApprovalAccountID(){
        return getValue("ApprovalAccountID");
    }
    public void setApprovalAccountID(String value) {
        setValue("ApprovalAccountID", value);
    }

    public String getApprovalDateTime(){
        return getValue("ApprovalDateTime");
    }
    public void setApprovalDateTime(String value) {
        setValue("ApprovalDateTime", value);
    }

    public String getApprovalPersonID(){
        return getValue("ApprovalPersonID");
    }
    public void setApprovalPersonID(String value) {
        setValue("ApprovalPersonID", value);
    }

    public String getApprovalPersonName(){
        return getValue("ApprovalPersonName");
    }
    public void setApprovalPersonName(String value) {
        setValue("ApprovalPersonName", value);
    }

    public String getCollectionStauts(){
        return getValue("CollectionStauts");
    }
    public void setCollectionStauts(String value) {
        setValue("CollectionStauts", value);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }
    public void setCustomerID(String value) {
        setValue("CustomerID",value);
    }

    /**
     * Kept in a Java field outside the values held by setValue, unlike the other properties here.
     */
    private String mCustomerName;
    public String getCustomerName() {
        return mCustomerName;
    }
    public void setCustomerName(String value) {
        mCustomerName =value;
    }

    public String getDeliveryTaskID(){
        return getValue("DeliveryTaskID");
    }
    public void setDeliveryTaskID(String value) {
        setValue("DeliveryTaskID", value);
    }

    public String getIsDelete(){
        return getValue("IsDelete");
    }
    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getMakerAccountID(){
        return getValue("MakerAccountID");
    }
    public void setMakerAccountID(String value) {
        setValue("MakerAccountID", value);
    }

    public String getMakerDateTime(){
        // Unlike most getters here, reads through getValueNoNull.
        return getValueNoNull("MakerDateTime");
    }
    public void setMakerDateTime(String value) {
        setValue("MakerDateTime", value);
    }

    public String getMakerPersonName(){
        return getValue("MakerPersonName");
    }
    public void setMakerPersonName(String value) {
        setValue("MakerPersonName", value);
    }

    public String getNumberTypeKey() {
        return getValueNoNull("NumberTypeKey");
    }
    public void setNumberTypeKey(String value) {
        setValue("NumberTypeKey", value);
    }

    public String getPersonID() {
        return getValue("PersonID");
    }
    public void setPersonID(String value) {setValue("PersonID",value);
    }

    public String getRemark() {
        return getValue("Remark");
    }
    public void setRemark(String value) {
        setValue("Remark",value);
    }

    public String getReturnDateTime(){
        return getValue("ReturnDateTime");
    }
    public void setReturnDateTime(String value) {
        setValue("ReturnDateTime", value);
    }

    @Deprecated
    public String getReturnTypeKey(){
        return getValueNoNull("ReturnTypeKey");
    }
    @Deprecated
    public void setReturnTypeKey(String value) {
        setValue("ReturnTypeKey", value);
    }

    public String getSalesAccountID(){
        return getValue("SalesAccountID");
    }
    public void setSalesAccountID(String value) {
        setValue("SalesAccountID", value);
    }

    public String getSalesPersonName(){
        return getValue("SalesPersonName");
    }
    public void setSalesPersonName(String value) {
        setValue("SalesPersonName", value);
    }

    public String getSalesReturnNO() {
        return getValue("SalesReturnNO");
    }
    public void setSalesReturnNO(String value) {setValue("SalesReturnNO",value);}

    public String getStatus() {
        // Reads "Stauts" unless it is blank, then falls back to "Status"; with Stauts "" and
        // Status "1" it returns "1", and with Stauts "2" it returns "2" whatever Status holds.
        return getValue(TextUtils.isEmptyOrOnlyWhiteSpace(getValue("Stauts"))?"Status":"Stauts");
    }
    public void setStatus(String value) {
        // Writes both spellings so getStatus finds the value whichever key it reads.
        setValue("Stauts",value);
        setValue("Status",value);
    }

    public String getTID(){
        return getValue("TID");
    }
    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getTotalSum(){
        return getValue("TotalSum");
    }
    public void setTotalSum(String value) {
        setValue("TotalSum", value);
    }

    public String getVechileID(){
        return getValue("VechileID");
    }
    public void setVechileID(String value) {
        setValue("VechileID", value);
    }

    public String getVerification(){
        return getValue("Verification");
    }
    public void setVerification(String value) {
        setValue("Verification", value);
    }

    public String getVisitID() {
        return getValue("VisitID");
    }
    public void setVisitID(String value) {setValue("VisitID",value);}

    public String getWarehouseID() {
        return getValue("WarehouseID");
    }
    public void setWarehouseID(String value) {
        setValue("WarehouseID",value);
    }

    /**
     * Writes a "ReturnDate" value separate from "ReturnDateTime"; this class has no getter for it.
     */
    public void setReturnDate(String value) { setValue("ReturnDate",value); }

    // region DAO
    public static class DAO extends BaseEntityDao<MS32_SalesReturnEntity>{
        public DAO(Context context) {
            super(context);
        }

        /**
         * Supplies TABLE_NAME, so callers save an entity without naming the table.
         */
        public void save(MS32_SalesReturnEntity entity) {
            super.save(MS32_SalesReturnEntity.TABLE_NAME, entity);
        }
    }
    // endregion
}
