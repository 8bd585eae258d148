package net.fentalio.vsfa.v109v.jmlb.table;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 积分兑换现金申请单(v2)
 */
public class MS277_CoinApplyEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS277_CoinApply";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public String getAccountID() {
        return this.getValueNoNull("AccountID");
    }

    public void setAccountID(String accountID) {
        this.setValue("AccountID", accountID);
    }

    public String getPersonID() {
        return this.getValueNoNull("PersonID");
    }

    public void setPersonID(String personID) {
        this.setValue("PersonID", personID);
    }

    public String getApplySerialNumber() {
        return this.getValueNoNull("ApplySerialNumber");
    }

    public void setApplySerialNumber(String applySerialNumber) {
        this.setValue("ApplySerialNumber", applySerialNumber);
    }

    public String getApplyType() {
        return this.getValueNoNull("ApplyType");
    }

    public void setApplyType(String applyType) {
        this.setValue("ApplyType", applyType);
    }

    public String getCoinType() {
        return this.getValueNoNull("CoinType");
    }

    public void setCoinType(String coinType) {
        this.setValue("CoinType", coinType);
    }

    public String getApplyDate() {
        return this.getValueNoNull("ApplyDate");
    }

    public void setApplyDate(String applyDate) {
        this.setValue("ApplyDate", applyDate);
    }

    public String getApplyDateTime() {
        return this.getValueNoNull("ApplyDateTime");
    }

    public void setApplyDateTime(String applyDateTime) {
        this.setValue("ApplyDateTime", applyDateTime);
    }

    public String getApplyRemark() {
        return this.getValueNoNull("ApplyRemark");
    }

    public void setApplyRemark(String applyRemark) {
        this.setValue("ApplyRemark", applyRemark);
    }

    public String getCostCoin() {
        return this.getValueNoNull("CostCoin");
    }

    public void setCostCoin(String costCoin) {
        this.setValue("CostCoin", costCoin);
    }

    public String getPoundage() {
        return this.getValueNoNull("Poundage");
    }

    public void setPoundage(String poundage) {
        this.setValue("Poundage", poundage);
    }

    public String getPoundagePayMode() {
        return this.getValueNoNull("PoundagePayMode");
    }

    public void setPoundagePayMode(String poundagePayMode) {
        this.setValue("PoundagePayMode", poundagePayMode);
    }

    public String getCash() {
        return this.getValueNoNull("Cash");
    }

    public void setCash(String cash) {
        this.setValue("Cash", cash);
    }

    public String getTax() {
        return this.getValueNoNull("Tax");
    }

    public void setTax(String tax) {
        this.setValue("Tax", tax);
    }

    public String getAfterTaxCash() {
        return this.getValueNoNull("AfterTaxCash");
    }

    public void setAfterTaxCash(String afterTaxCash) {
        this.setValue("AfterTaxCash", afterTaxCash);
    }

    public String getBankCardNO() {
        return this.getValueNoNull("BankCardNO");
    }

    public void setBankCardNO(String bankCardNO) {
        this.setValue("BankCardNO", bankCardNO);
    }

    public String getPhoneNumber() {
        return this.getValueNoNull("PhoneNumber");
    }

    public void setPhoneNumber(String phoneNumber) {
        this.setValue("PhoneNumber", phoneNumber);
    }

    public String getStatusKey() {
        return this.getValueNoNull("StatusKey");
    }

    public void setStatusKey(String statusKey) {
        this.setValue("StatusKey", statusKey);
    }

    public String getIsDelete() {
        return this.getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        this.setValue("IsDelete", isDelete);
    }

    public static class DAO extends BaseEntityDao<MS277_CoinApplyEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(MS277_CoinApplyEntity entity) {
            super.save(TABLE_NAME, entity);
        }
    }
}
