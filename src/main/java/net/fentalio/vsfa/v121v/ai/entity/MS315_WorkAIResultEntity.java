/*
 * Holds the master record of a workflow recognition result in the MS315_WorkAIResult table. Every
 * field is a string column read or written through BaseEntity's getValueNoNull and setValue. FKID
 * and FKTableKey point at the record the recognition belongs to, and TotalResultStr holds the
 * final result text. TS135 detail rows refer back to a master through their WorkAIResultID column.
 * The nested DAO persists an entity under TABLE_NAME.
 */
package net.fentalio.vsfa.v121v.ai.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/** MS315 工作流程识别结果主表 */
public class MS315_WorkAIResultEntity extends BaseEntity {

    /**
     * The table name used by DAO.save for every record of this type.
     */
    public static final String TABLE_NAME = "MS315_WorkAIResult";

    public String getAISupplier() {
        return getValueNoNull("AISupplier");
    }

    public void setAISupplier(String value) {
        setValue("AISupplier", value);
    }

    /**
     * FKID together with FKTableKey points at the record this result belongs to. The test screen
     * passes literal placeholders for these two values into its request.
     */
    public String getFKID() {
        return getValueNoNull("FKID");
    }

    public void setFKID(String value) {
        setValue("FKID", value);
    }

    public String getFKTableKey() {
        return getValueNoNull("FKTableKey");
    }

    public void setFKTableKey(String value) {
        setValue("FKTableKey", value);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }


    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getIsUpdate() {
        return getValueNoNull("IsUpdate");
    }

    public void setIsUpdate(String value) {
        setValue("IsUpdate", value);
    }

    public String getPhotoCount() {
        return getValueNoNull("PhotoCount");
    }

    public void setPhotoCount(String value) {
        setValue("PhotoCount", value);
    }

    public String getStartTime() {
        return getValueNoNull("StartTime");
    }

    public void setStartTime(String value) {
        setValue("StartTime", value);
    }


    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    /**
     * Stored as a string like every other column, so callers must convert it themselves to do
     * arithmetic.
     */
    public String getTotalMillisecond() {
        return getValueNoNull("TotalMillisecond");
    }

    public void setTotalMillisecond(String value) {
        setValue("TotalMillisecond", value);
    }

    /**
     *  最后识别结果字符串
     */
    public String getTotalResultStr() {
        return getValueNoNull("TotalResultStr");
    }

    public void setTotalResultStr(String value) {
        setValue("TotalResultStr", value);
    }

    public String getWorkRecordID() {
        return getValueNoNull("WorkRecordID");
    }

    public void setWorkRecordID(String value) {
        setValue("WorkRecordID", value);
    }

    public static class DAO extends BaseEntityDao<MS315_WorkAIResultEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * Delegates to BaseEntityDao.save with TABLE_NAME. Any detail rows have to be saved
         * separately through the TS135 DAO.
         */
        public void save(MS315_WorkAIResultEntity entity) {
            super.save(TABLE_NAME, entity);
        }

    }
}
