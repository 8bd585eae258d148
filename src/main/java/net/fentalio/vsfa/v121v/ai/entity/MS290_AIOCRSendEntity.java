/*
 * Stores one recognition request record in the MS290_AIOCRSend table. Each accessor reads or
 * writes a named string column through BaseEntity's setValue and getValueNoNull, and the getters
 * return values through getValueNoNull. APIVersion has only a setter, so it can be written but not
 * read back here. The nested DAO saves an entity under TABLE_NAME.
 */
package net.fentalio.vsfa.v121v.ai.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/** MS290 AI识别请求包 */
public class MS290_AIOCRSendEntity extends BaseEntity {
    /**
     * The table name that DAO.save passes to BaseEntityDao, so records are stored under this name.
     */
    public static final String TABLE_NAME = "MS290_AIOCRSend";

    /**
     * Write-only column, since no getter for it exists in this class.
     */
    public void setAPIVersion(String value) {
        setValue("APIVersion", value);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getIsSucceed() {
        return getValueNoNull("IsSucceed");
    }

    public void setIsSucceed(String value) {
        setValue("IsSucceed", value);
    }

    public String getPhotoCount() {
        return getValueNoNull("PhotoCount");
    }

    public void setPhotoCount(String value) {
        setValue("PhotoCount", value);
    }

    public String getResponseId() {
        return getValueNoNull("ResponseId");
    }

    public void setResponseId(String value) {
        setValue("ResponseId", value);
    }

    /**
     * The column key is spelled RetrunJson. Stored data is keyed by this exact string, so renaming
     * it would stop the getter from finding existing values.
     */
    public String getRetrunJson() {
        return getValueNoNull("RetrunJson");
    }

    public void setRetrunJson(String value) {
        setValue("RetrunJson", value);
    }

    public String getSendDate() {
        return getValueNoNull("SendDate");
    }

    public void setSendDate(String value) {
        setValue("SendDate", value);
    }

    public String getSendDateTime() {
        return getValueNoNull("SendDateTime");
    }

    public void setSendDateTime(String value) {
        setValue("SendDateTime", value);
    }

    public String getSupplierNumber() {
        return getValueNoNull("SupplierNumber");
    }

    public void setSupplierNumber(String value) {
        setValue("SupplierNumber", value);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getWorkRecordID() {
        return getValueNoNull("WorkRecordID");
    }

    public void setWorkRecordID(String value) {
        setValue("WorkRecordID", value);
    }

    public static class DAO extends BaseEntityDao<MS290_AIOCRSendEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * Delegates to BaseEntityDao.save with this class's TABLE_NAME.
         */
        public void save(MS290_AIOCRSendEntity entity) {
            super.save(TABLE_NAME, entity);
        }

    }
}
