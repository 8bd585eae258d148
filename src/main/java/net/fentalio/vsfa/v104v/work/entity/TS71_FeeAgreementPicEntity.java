/*
 * Represents a photo attached to a fee application in TS71_FeeAgreementPic, holding its fee
 * application ID, URL, delete flag, TID and sequence as named values read with getValue and
 * written with setValue. The nested Dao saves lists of photos and loads either every photo row or
 * only those matching one fee ID and one fee detail ID.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**费用申请照片表
 */
public class TS71_FeeAgreementPicEntity extends BaseEntity
{
    /**关联费用申请*/
    public String getFeeAgreementID()
    {
        return getValue("FeeAgreementID");
    }
    /**关联费用申请*/
    public void setFeeAgreementID(String value)
    {
        setValue("FeeAgreementID",value);
    }


    /**删除标志*/
    public String getIsDelete()
    {
        return getValue("IsDelete");
    }
    /**删除标志*/
    public void setIsDelete(String value)
    {
        setValue("IsDelete",value);
    }


    /**照片地址*/
    public String getPhotoURL()
    {
        return getValue("PhotoURL");
    }
    /**照片地址*/
    public void setPhotoURL(String value)
    {
        setValue("PhotoURL",value);
    }


    /**唯一标记ID*/
    public String getTID()
    {
        return getValue("TID");
    }
    /**唯一标记ID*/
    public void setTID(String value)
    {
        setValue("TID",value);
    }
    /**
     * Sequence can only be written here, since this class has no getter for it.
     */
    public void setSequence(String value){
        setValue("Sequence",value);
    }
    public static class Dao extends BaseEntityDao<TS71_FeeAgreementPicEntity> {
        public static String table_name = "TS71_FeeAgreementPic";
        public Dao(Context context) {
            super(context);
        }
        public void save(List<TS71_FeeAgreementPicEntity> list) throws Exception {
            // Saves the list into table_name; a failure reaches the caller as an exception.
            save(table_name, list);
        }

        public List<TS71_FeeAgreementPicEntity> getAllList(){
            // Calls the query with no arguments, so the SQL under sql_get_ts71_list_all needs no
            // parameters.
            return getListByArgs(R.string.sql_get_ts71_list_all);
        }
        public List<TS71_FeeAgreementPicEntity> getList(String feeId ,String feeDtlId){
            // feeId and feeDtlId are passed in that order, as the first and second query
            // arguments.
            return getListByArgs(R.string.sql_get_ts71_list ,feeId ,feeDtlId);
        }
    }
}
