/*
 * Links a fee application to a month range in TS74_FeeExChangeRecord, using an entity that has
 * only setters. The Dao saves either a list, which passes checked exceptions to the caller, or a
 * single entity through the base save, which declares none.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**费用兑现
 */
public class TS74_FeeExChangeRecordEntity extends BaseEntity
{
    /**关联费用申请表*/
    public void setFeeAgreementID(String value)
    {
        setValue("FeeAgreementID",value);
    }


    /**删除标志*/
    public void setIsDelete(String value)
    {
        setValue("IsDelete",value);
    }

    /**关联月份区间表*/
    public void setMonthID(String value)
    {
        setValue("MonthID",value);
    }

    /**唯一标记ID*/
    public void setTID(String value)
    {
        setValue("TID",value);
    }

    public static class Dao extends BaseEntityDao<TS74_FeeExChangeRecordEntity>{
        public static String table_name = "TS74_FeeExChangeRecord";
        public Dao(Context context){
            super(context);
        }

        public void save(List<TS74_FeeExChangeRecordEntity> list) throws Exception {
            save(table_name, list);
        }
        public void save(TS74_FeeExChangeRecordEntity entity){
            // Writes one record into table_name through the base DAO.
            super.save(table_name ,entity);
        }
    }
}
