/*
 * Maps the MS188 asset revise record table. A DAO saves lists under the table name, and key
 * constants with setters cover the row key, customer, asset, work record, delete flag and status.
 */
package net.fentalio.vsfa.v104v.work.step.asset;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * Only TID can be read back; every other column has a setter alone.
 */
public class MS188_AssetReviseRecEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS188_AssetReviseRec";

    public static class DAO extends BaseEntityDao<MS188_AssetReviseRecEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * Saves the list under MS188_AssetReviseRec; exceptions from the base save pass on to the
         * caller.
         */
        public void save(List<MS188_AssetReviseRecEntity> list) throws Exception {
            save(MS188_AssetReviseRecEntity.TABLE_NAME, list);
        }
    }

    //region TID字段
    public static final String TID = "TID";

    public void setTID(String value) {
        this.setValue(TID, value);
    }

    /**
     * The TID getter lets a record's key be copied onto rows that refer to it.
     */
    public String getTID() {
        return this.getValueNoNull(TID);
    }
    //endregion

    //region CustomerID字段
    public static final String CUSTOMERID = "CustomerID";

    public void setCustomerID(String value) {
        this.setValue(CUSTOMERID, value);
    }
    //endregion

    //region AssetID字段
    public static final String ASSETID = "AssetID";

    public void setAssetID(String value) {
        this.setValue(ASSETID, value);
    }
    //endregion

    //region WorkRecordID字段
    public static final String WORKRECORDID = "WorkRecordID";

    public void setWorkRecordID(String value) {
        this.setValue(WORKRECORDID, value);
    }
    //endregion

    //region IsDelete字段
    public static final String ISDELETE = "IsDelete";

    public void setIsDelete(String value) {
        this.setValue(ISDELETE, value);
    }
    //endregion

    //region Status字段
    public static final String STATUS = "Status";

    /**
     * Status is a free string; nothing here limits which values are written.
     */
    public void setStatus(String value) {
        this.setValue(STATUS, value);
    }
    //endregion

}
