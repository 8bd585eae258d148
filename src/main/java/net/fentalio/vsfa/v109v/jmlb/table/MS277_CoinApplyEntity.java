package net.fentalio.vsfa.v109v.jmlb.table;

import android.content.Context;

import net.fentalio.framework.db.BaseEntityDao;

/**
 * 积分兑换现金申请单(v2): v1 的各列另加币种、申请时间、手续费支付方式、税和税后金额, 存在自己的表里。
 */
public class MS277_CoinApplyEntity extends MS203_CoinApplyEntity {
    public static final String TABLE_NAME = "MS277_CoinApply";

    public void setCoinType(String coinType) {
        this.setValue("CoinType", coinType);
    }

    public void setApplyDateTime(String applyDateTime) {
        this.setValue("ApplyDateTime", applyDateTime);
    }

    public void setPoundagePayMode(String poundagePayMode) {
        this.setValue("PoundagePayMode", poundagePayMode);
    }

    public String getTax() {
        return this.getValueNoNull("Tax");
    }

    public void setTax(String tax) {
        this.setValue("Tax", tax);
    }

    public void setAfterTaxCash(String afterTaxCash) {
        this.setValue("AfterTaxCash", afterTaxCash);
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
