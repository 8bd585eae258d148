/*
 * Models one line of a fee application in TS68_FeeAgreementDtl, linked to its parent application
 * by FeeAgreementID and to a fee item by FeeItemID, with amounts, counts, scores and an
 * unqualified flag held as strings through BaseEntity. getFeeItemName prefers the stored name and
 * falls back to a direct database lookup. Unlike the sale-note classes, this class keeps its table
 * name on the nested Dao. The Dao saves lists and loads lines by customer, by fee application or
 * all at once, using SQL from string resources.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

/**费用申请明细表
 */
public class TS68_FeeAgreementDtlEntity extends BaseEntity
{
    /**费用申请金额*/
    public String getAmount()
    {
        return getValueNoNull("Amount");
    }
    /**费用申请金额*/
    public void setAmount(String value)
    {
        setValue("Amount",value);
    }


    /**费用名额数量*/
    public String getCount()
    {
        return getValueNoNull("Count");
    }
    /**费用名额数量*/
    public void setCount(String value)
    {
        setValue("Count",value);
    }


    /**关联费用申请*/
    public String getFeeAgreementID()
    {
        return getValueNoNull("FeeAgreementID");
    }
    /**关联费用申请*/
    public void setFeeAgreementID(String value)
    {
        setValue("FeeAgreementID",value);
    }


    /**关联费用项目*/
    public String getFeeItemID()
    {
        return getValueNoNull("FeeItemID");
    }
    /**关联费用项目*/
    public void setFeeItemID(String value)
    {
        setValue("FeeItemID",value);
    }


    /**关联费用项目名称，为空时按费用项目ID从费用项目表中查询*/
    public String getFeeItemName()
    {
        // If the stored FeeItemName is empty or only whitespace, the name is read from
        // MS175_FeeItem for the row whose TID equals getFeeItemID(), bound to ?1. For example,
        // FeeItemName "  " with FeeItemID "A1" returns the name stored for TID "A1". Each call
        // with a blank name runs the query again, and this class has no setter for FeeItemName.
        return !TextUtils.isEmptyOrOnlyWhiteSpace(getValueNoNull("FeeItemName"))
                ? getValueNoNull("FeeItemName")
                :DBHelper.getStringByArgs("SELECT FeeItemName FROM MS175_FeeItem WHERE TID=?1",new String[]{getFeeItemID()});
    }


    /**删除标志*/
    public String getIsDelete()
    {
        return getValueNoNull("IsDelete");
    }
    /**删除标志*/
    public void setIsDelete(String value)
    {
        setValue("IsDelete",value);
    }


    /**是否不达标*/
    public String getIsUnqualified()
    {
        return getValueNoNull("IsUnqualified");
    }
    /**是否不达标*/
    public void setIsUnqualified(String value)
    {
        setValue("IsUnqualified",value);
    }

    /**单次申请金额*/
    public String getSingleAmount()
    {
        // SingleAmount is stored independently of Amount; nothing in this class derives one from
        // the other.
        return getValueNoNull("SingleAmount");
    }
    /**单次申请金额*/
    public void setSingleAmount(String value)
    {
        setValue("SingleAmount",value);
    }

    /**唯一标记ID*/
    public String getTID()
    {
        return getValueNoNull("TID");
    }
    /**唯一标记ID*/
    public void setTID(String value)
    {
        setValue("TID",value);
    }



    /**目标分数*/
    public String getTargetSocre()
    {
        return getValueNoNull("TargetSocre");
    }
    /**目标分数*/
    public void setTargetSocre(String value)
    {
        setValue("TargetSocre",value);
    }

    /**单位积分值*/
    public String getUnitScore()
    {
        return getValueNoNull("UnitScore");
    }
    /**单位积分值*/
    public void setUnitScore(String value)
    {
        setValue("UnitScore",value);
    }

    public static class Dao extends BaseEntityDao<TS68_FeeAgreementDtlEntity>
    {
        /**
         * table_name is public, static and not final, so every save uses whatever value the field
         * holds at the moment of the call.
         */
        public static String table_name = "TS68_FeeAgreementDtl";
        public Dao(Context context) {
            super(context);
        }
        public void save(List<TS68_FeeAgreementDtlEntity> list) throws Exception {
            // Writes the whole list into table_name; any exception from the base save reaches the
            // caller.
            save(table_name,list);
        }

        public List<TS68_FeeAgreementDtlEntity> getTS68DetailListByCustomerId(String customerId) {
            // customerId is bound as the only argument of the SQL under sql_get_list_ts68.
            return super.getListByArgs(R.string.sql_get_list_ts68,customerId);
        }
        public List<TS68_FeeAgreementDtlEntity> getAllTS68DetailList() {
            // Runs the SQL under sql_get_list_ts68_all without arguments.
            return super.getList(R.string.sql_get_list_ts68_all);
        }
        public List<TS68_FeeAgreementDtlEntity> getTS68DetailListByFeeId(String fee_id) {
            // fee_id is the only argument of the SQL under sql_get_ts68_detail_by_fee_id.
            return super.getListByArgs(R.string.sql_get_ts68_detail_by_fee_id , fee_id);
        }
    }
}
