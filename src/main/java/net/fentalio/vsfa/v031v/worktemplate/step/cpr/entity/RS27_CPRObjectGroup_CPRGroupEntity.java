package net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**陈列对象分类和陈列小组表
 */
public class RS27_CPRObjectGroup_CPRGroupEntity extends BaseEntity
{
    /**表名*/
    public static final String TABLE_NAME = "RS27_CPRObjectGroup_CPRGroup";

    /**陈列小组ID
     它和TID组成联合主键*/

    public String getCPRGroupID()
    {
        return getValueNoNull("CPRGroupID");
    }

    /**陈列对象分类ID*/
    public String getCPRObjectGroupID()
    {
        return getValueNoNull("CPRObjectGroupID");
    }

    /**陈列小组名称*/
    public String getGroupName()
    {
        return getValueNoNull("GroupName");
    }

    /**删除标记*/
    public String getIsDelete()
    {
        return getValueNoNull("IsDelete");
    }
    /**删除标记*/
    public void setIsDelete(String value)
    {
        setValue("IsDelete",value);
    }


    /**序号*/
    public String getSequence()
    {
        return getValueNoNull("Sequence");
    }
    /**序号*/
    public void setSequence(String value)
    {
        setValue("Sequence",value);
    }


    /**唯一标记ID
     它是联合主键，包含以下字段：CPRGroupID*/
    public String getTID()
    {
        return getValueNoNull("TID");
    }
    /**唯一标记ID
     它是联合主键，包含以下字段：CPRGroupID*/
    public void setTID(String value)
    {
        setValue("TID",value);
    }


    public static class DAO extends BaseEntityDao<RS27_CPRObjectGroup_CPRGroupEntity>
    {
        public DAO(Context context)
        {
            super(context);
        }

        /**
         * Runs the query held in the string resource, with cprSetId as its only argument. Returns
         * every matching row.
         */
        public List<RS27_CPRObjectGroup_CPRGroupEntity> getByCprSetId(String cprSetId){
            return super.getListByArgs(R.string.sql_get_cpr_info_by_cpr_set_id,cprSetId);
        }

        /**
         * Returns the first matching row only. Returns null when the query gives a null or empty
         * list, so callers must check for null.
         */
        public RS27_CPRObjectGroup_CPRGroupEntity getByRs27Id(String rsId){
            List<RS27_CPRObjectGroup_CPRGroupEntity> list = super.getListByArgs(R.string.sql_get_cpr_info_by_rs27_id,rsId);
            return list!= null && list.size() != 0 ? list.get(0) :null;
        }
    }

}
