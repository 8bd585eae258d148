package net.fentalio.vsfa.v109v.jmlb.table;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 积分账户余额(v2, 下载)
 */
public class MS275_CoinAccountBalanceEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS275_CoinAccountBalance";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public String getPersonID() {
        return this.getValueNoNull("PersonID");
    }

    public void setPersonID(String personID) {
        this.setValue("PersonID", personID);
    }

    public String getCoinType() {
        return this.getValueNoNull("CoinType");
    }

    public void setCoinType(String coinType) {
        this.setValue("CoinType", coinType);
    }

    public String getBalance() {
        return this.getValueNoNull("Balance");
    }

    public void setBalance(String balance) {
        this.setValue("Balance", balance);
    }

    public String getIsFrozen() {
        return this.getValueNoNull("IsFrozen");
    }

    public void setIsFrozen(String isFrozen) {
        this.setValue("IsFrozen", isFrozen);
    }

    public String getFreezePersonName() {
        return this.getValueNoNull("FreezePersonName");
    }

    public void setFreezePersonName(String freezePersonName) {
        this.setValue("FreezePersonName", freezePersonName);
    }

    public String getFreezeDateTime() {
        return this.getValueNoNull("FreezeDateTime");
    }

    public void setFreezeDateTime(String freezeDateTime) {
        this.setValue("FreezeDateTime", freezeDateTime);
    }

    public String getFreezeRemark() {
        return this.getValueNoNull("FreezeRemark");
    }

    public void setFreezeRemark(String freezeRemark) {
        this.setValue("FreezeRemark", freezeRemark);
    }

    public static class DAO extends BaseEntityDao<MS275_CoinAccountBalanceEntity> {
        public DAO(Context context) {
            super(context);
        }

        public MS275_CoinAccountBalanceEntity getByPersonID(String personID) {
            return getItemByArgs("select * from MS275_CoinAccountBalance where PersonID = ?;", personID);
        }
    }
}
