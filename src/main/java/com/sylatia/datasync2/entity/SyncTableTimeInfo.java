/*
 * Entity for a sync-time row, storing each value in BaseEntity's value map under the keys id,
 * f_last_sync_time and f_table_name. The id key has no f_ prefix, unlike the ids of the other
 * entities.
 */
package com.sylatia.datasync2.entity;

import net.fentalio.framework.db.BaseEntity;

public class SyncTableTimeInfo extends BaseEntity {

    /**
     * ID
     */
    public String getTID() {
        return this.getValue("id");
    }

    public void setTID(String logId) {
        this.setValue("id", logId);
    }


    /**
     * 同步的时间
     */
    public String getSyncTime() {
        return this.getValue("f_last_sync_time");
    }

    public void setSyncTime(String syncTime) {
        this.setValue("f_last_sync_time", syncTime);
    }

    /**
     * 同步表的名字
     */
    public String getTableName() {
        return this.getValue("f_table_name");
    }

    public void setTableName(String tableName) {
        this.setValue("f_table_name", tableName);
    }




}
