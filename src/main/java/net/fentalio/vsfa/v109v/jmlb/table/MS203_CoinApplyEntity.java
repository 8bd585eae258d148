package net.fentalio.vsfa.v109v.jmlb.table;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * 积分兑换申请单(v1)
 */
public class MS203_CoinApplyEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS203_CoinApply";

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

    public String getApplyDate() {
        return this.getValueNoNull("ApplyDate");
    }

    public void setApplyDate(String applyDate) {
        this.setValue("ApplyDate", applyDate);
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

    public String getCash() {
        return this.getValueNoNull("Cash");
    }

    public void setCash(String cash) {
        this.setValue("Cash", cash);
    }

    public String getBankCardNO() {
        return this.getValueNoNull("BankCardNO");
    }

    public void setBankCardNO(String bankCardNO) {
        this.setValue("BankCardNO", bankCardNO);
    }

    public String getAddress() {
        return this.getValueNoNull("Address");
    }

    public void setAddress(String address) {
        this.setValue("Address", address);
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

    public String getAuditRemark() {
        return this.getValueNoNull("AuditRemark");
    }

    public void setAuditRemark(String auditRemark) {
        this.setValue("AuditRemark", auditRemark);
    }

    public String getIsDelete() {
        return this.getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        this.setValue("IsDelete", isDelete);
    }

    public static class MS203_Dao extends BaseEntityDao<MS203_CoinApplyEntity> {
        public MS203_Dao(Context context) {
            super(context);
        }

        public MS203_CoinApplyEntity getMS203EntityByTID(String tid) {
            return getItemByArgs("select * from MS203_CoinApply where TID = ?;", tid);
        }

        public List<MS203_CoinApplyEntity> getMS203EntityListByPersonID(String personID) {
            return getListByArgs("select * from MS203_CoinApply where PersonID = ? and IsDelete = '0' order by ApplyDate desc;", personID);
        }

        /**
         * @param args the SQL's parameters in order (person, apply type, status)
         */
        public List<MS203_CoinApplyEntity> getMS203EntityListByArgs(int sqlResId, String... args) {
            return getListByArgs(sqlResId, args);
        }

        public void save(MS203_CoinApplyEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        /**
         * Writes the row's new status.
         */
        public void saveStatusKey(MS203_CoinApplyEntity entity) {
            DBHelper.execSQLByArgs("update MS203_CoinApply set StatusKey = ? where TID = ?;", entity.getStatusKey(), entity.getTID());
        }
    }
}
