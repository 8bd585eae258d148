/*
 * Represents a submitted money amount with its check status and submit time, all read as strings.
 * The Dao lists these records for one pay tid and saves a record under the fixed name
 * BAIXIANG02_PayMoneysubmitDetail.
 */
package net.fentalio.vsfa.v106v.pay.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 提交的金额详情
 */
public class PayMoneySubmitDetail_Entity extends BaseEntity {
    public PayMoneySubmitDetail_Entity() {
    }

    /**
     * 提交的金额
     * @return
     */
    public String getMoney() {
        return getValue("Money");
    }

    /**
     * 目前审核状态
     * @return
     */
    public String getCheckStauts() {
        // The key is spelled CheckStauts; it must match the stored key exactly for a value to come
        // back.
        return getValue("CheckStauts");
    }

    /**
     * 提交时间
     * @return
     */
    public String getSubmitDateTime() {
        return getValue("SubmitDateTime");
    }

    public static class Dao extends BaseEntityDao<PayMoneySubmitDetail_Entity> {
        public Dao(Context context) {
            super(context);
        }

        /**
         * The tid is the query's single argument.
         */
        public List<PayMoneySubmitDetail_Entity> getPayCashList(String tid){
            return getList(R.string.getPayCashList,tid);
        }
        public void save(PayMoneySubmitDetail_Entity entity) {
            save("BAIXIANG02_PayMoneysubmitDetail", entity);
        }
    }

}
