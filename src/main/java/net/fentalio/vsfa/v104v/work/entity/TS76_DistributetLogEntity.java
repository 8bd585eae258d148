/*
 * Writes distribution operation records to TS76_DistributetLog: who acted (account, person ID and
 * name), when, for which dealer and asset type, which operation type, and the details before and
 * after. Apart from getAccountID, the entity offers only setters, so records are built here and
 * written through the DAO, which saves a list under TABLE_NAME.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**分发操作记录表
 */
public class TS76_DistributetLogEntity extends BaseEntity
{
    public static final String TABLE_NAME = "TS76_DistributetLog";
    /**账户ID*/
    public String getAccountID()
    {
        // AccountID is the only value in this class that can be read back.
        return getValueNoNull("AccountID");
    }
    /**账户ID*/
    public void setAccountID(String value)
    {
        setValue("AccountID",value);
    }


    /**操作后明细*/
    public void setAfterOperateDetail(String value)
    {
        // AfterOperateDetail and OperateDetail are separate columns, each set on its own; neither
        // setter fills the other.
        setValue("AfterOperateDetail",value);
    }

    /**资产类型*/
    public void setAssetTypeID(String value)
    {
        setValue("AssetTypeID",value);
    }

    /**分销商*/
    public void setDealerID(String value)
    {
        setValue("DealerID",value);
    }

    /**是否删除*/
    public void setIsDelete(String value)
    {
        setValue("IsDelete",value);
    }

    /**操作时间*/
    public void setOperateDateTime(String value)
    {
        setValue("OperateDateTime",value);
    }

    /**操作明细*/
    public void setOperateDetail(String value)
    {
        setValue("OperateDetail",value);
    }

    /**操作类型*/
    public void setOperateTypeKey(String value)
    {
        setValue("OperateTypeKey",value);
    }

    /**执行人ID*/
    public void setPersonID(String value)
    {
        setValue("PersonID",value);
    }


    /**执行人姓名*/
    public void setPersonName(String value)
    {
        setValue("PersonName",value);
    }


    /**唯一标识*/
    public void setTID(String value)
    {
        setValue("TID",value);
    }

    public static class DAO extends BaseEntityDao<TS76_DistributetLogEntity>
    {
        public DAO(Context context)
        {
            super(context);
        }

        public void save(List<TS76_DistributetLogEntity> list) throws Exception {
            // Calls the base save with TABLE_NAME and lets any exception propagate to the caller.
            super.save(TABLE_NAME,list);
        }
    }

}
