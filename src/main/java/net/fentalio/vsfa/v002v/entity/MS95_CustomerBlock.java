/*
 * Entity for customer blocks, with four columns read and written by name, plus a DAO.
 * getCustomerBlockOptions runs a stored SQL resource with no arguments and returns the rows keyed
 * by their TID column, so callers can look up a block by id.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.Map;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 区块表(MS95_CustomerBlock)对应的实体类对象
 */
public class MS95_CustomerBlock extends BaseObjectEntity {

    public static final String TABLE_NAME = "MS95_CustomerBlock";

    //region 4个字段

    /**
     * 区块名称
     */
    public String getBlockName() {
        return getValue("BlockName");
    }

    public void setBlockName(String val) {
        setValue("BlockName", val);
    }

    /**
     * 区块编号
     */
    public String getBlockNumber() {
        return getValue("BlockNumber");
    }

    public void setBlockNumber(String val) {
        setValue("BlockNumber", val);
    }

    /**
     * 是否启用
     */
    public String getIsEnabled() {
        return getValue("IsEnabled");
    }

    public void setIsEnabled(String val) {
        setValue("IsEnabled", val);
    }

    /**
     * 备注
     */
    public String getRemark() {
        return getValue("Remark");
    }

    public void setRemark(String val) {
        setValue("Remark", val);
    }

    //endregion


    /**
     * Dao类，增加一些自定义函数
     */
    
    public static class Dao extends BaseEntityDao<MS95_CustomerBlock> {
        public Dao(Context context) { super(context); }

        public Map<String, MS95_CustomerBlock> getCustomerBlockOptions() {
            // An empty argument array is passed because the query binds no parameters.
            return getMap("TID", R.string.sql_get_customer_block_options, new Object[0]);
        }
    }


}
