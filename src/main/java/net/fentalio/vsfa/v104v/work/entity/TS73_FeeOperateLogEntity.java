/*
 * Records one operation on a fee application in TS73_FeeOperateLog: account, person, time, remark,
 * and the status before and after the operation. The entity has only setters, so it is built to be
 * written, not read. Its DAO saves a list and, unlike the other fee DAOs in this package, catches
 * any exception and logs it instead of throwing.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;

/**费用操作记录
 */
public class TS73_FeeOperateLogEntity extends BaseEntity
{
    /**账号ID*/
    public void setAccountID(String value)
    {
        setValue("AccountID",value);
    }


    /**操作后状态*/
    public void setAfterStatus(String value)
    {
        // AfterStatus and BeforeStatus are independent columns; this class does not check that
        // they differ.
        setValue("AfterStatus",value);
    }

    /**操作前状态*/
    public void setBeforeStatus(String value)
    {
        setValue("BeforeStatus",value);
    }


    /**关联费用申请单*/
    public void setFeeAgreementID(String value)
    {
        setValue("FeeAgreementID",value);
    }

    /**删除标记*/
    public void setIsDelete(String value)
    {
        setValue("IsDelete",value);
    }


    /**操作时间*/
    public void setOptDateTime(String value)
    {
        setValue("OptDateTime",value);
    }


    /**操作备注*/
    public void setOptRemark(String value)
    {
        setValue("OptRemark",value);
    }


    /**业务员*/
    public void setPersonID(String value)
    {
        setValue("PersonID",value);
    }

    /**唯一标记ID*/
    public void setTID(String value)
    {
        setValue("TID",value);
    }

    public static class TS73_FeeOperateLogEntityDao extends BaseEntityDao<TS73_FeeOperateLogEntity>
    {
        /**
         * The table name lives on the DAO rather than on the entity.
         */
        public static final String TABLE_NAME = "TS73_FeeOperateLog";
        public TS73_FeeOperateLogEntityDao(Context context)
        {
            super(context);
        }

        public void save(List<TS73_FeeOperateLogEntity> list){
            // Any exception from the base save is caught here, so this method declares none.
            try {
                super.save(TABLE_NAME,list);
            } catch (Exception e) {
                // The failure is only logged as a warning under the DAO's class name. The caller
                // gets no error and cannot tell from this method whether the rows were written.
                LogEx.w(getClass().toString(), e);
            }
        }
    }

}
