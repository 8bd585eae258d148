/*
 * Holds one row of the TS135_WorkAIResultDetail table, the many side of a recognition result whose
 * master row is an MS315 record. The row links to its master through the WorkAIResultID column.
 * Each row keeps a photo URL, its result string, timing columns and an upload time, all as string
 * columns accessed through BaseEntity's getValueNoNull and setValue. The nested DAO saves a row
 * under TABLE_NAME.
 */
package net.fentalio.vsfa.v121v.ai.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 工作流程识别结果详情表 （1=多）
 */
public class TS135_WorkAIResultDetailEntity extends BaseEntity {
    /**
     * The table name that DAO.save passes to BaseEntityDao.
     */
    public static final String TABLE_NAME = "TS135_WorkAIResultDetail";


    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getPhotoURL() {
        return getValueNoNull("PhotoURL");
    }

    public void setPhotoURL(String value) {
        setValue("PhotoURL", value);
    }

    public String getResultStr() {
        return getValueNoNull("ResultStr");
    }

    public void setResultStr(String value) {
        setValue("ResultStr", value);
    }

    public String getResultTime() {
        return getValueNoNull("ResultTime");
    }

    public void setResultTime(String value) {
        setValue("ResultTime", value);
    }


    public String getSBMillisecond() {
        return getValueNoNull("SBMillisecond");
    }

    public void setSBMillisecond(String value) {
        setValue("SBMillisecond", value);
    }


    public String getSCMillisecond() {
        return getValueNoNull("SCMillisecond");
    }

    public void setSCMillisecond(String value) {
        setValue("SCMillisecond", value);
    }


    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }


    public String getTotalMillisecond() {
        return getValueNoNull("TotalMillisecond");
    }

    public void setTotalMillisecond(String value) {
        setValue("TotalMillisecond", value);
    }


    /**
     * Holds the id of the MS315 master row, which ties a set of detail rows to one recognition
     * result.
     */
    public String getWorkAIResultID() {
        return getValueNoNull("WorkAIResultID");
    }

    public void setWorkAIResultID(String value) {
        setValue("WorkAIResultID", value);
    }


    /**
     * The column key starts with a lowercase letter, unlike the other columns. Accessors must use
     * this exact key to reach the stored value.
     */
    public String getuploadTime() {
        return getValueNoNull("uploadTime");
    }

    public void setuploadTime(String value) {
        setValue("uploadTime", value);
    }


    public static class DAO extends BaseEntityDao<TS135_WorkAIResultDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * Saves one detail row under TABLE_NAME. Each row needs its own call.
         */
        public void save(TS135_WorkAIResultDetailEntity entity) {
            super.save(TABLE_NAME, entity);
        }
    }


}
