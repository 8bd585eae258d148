/*
 * Holds one row of the TS52_WorkCPRCollectPhoto table: a photo linked to a collection record by
 * WorkCPRCollectID, with its image URL, time, sequence, type, remark and GPS fields. Getters read
 * columns through getValueNoNull and setters write them through setValue. The nested DAO saves a
 * whole list in a single inherited call.
 */
package net.fentalio.vsfa.v104v.work.step.cpr.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 竞品收集图片明细
 */
@SuppressWarnings("unused")
public class TS52_WorkCPRCollectPhotoEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS52_WorkCPRCollectPhoto";

    public String getCPRItemImageUrl(){
        return getValueNoNull("CPRItemImageUrl");
    }

    public void setCPRItemImageUrl(String aValue){
        setValue("CPRItemImageUrl",aValue);
    }

    public String getPhotoDateTime() {
        return getValueNoNull("PhotoDateTime");
    }

    public void setPhotoDateTime(String aPhotoDateTime) {
        setValue("PhotoDateTime", aPhotoDateTime);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public String getWorkCPRCollectID() {
        return getValueNoNull("WorkCPRCollectID");
    }

    public void setWorkCPRCollectID(String aWorkCPRCollectID) {
        setValue("WorkCPRCollectID", aWorkCPRCollectID);
    }

    public void setIsDelete(String aValue){
        setValue("IsDelete", aValue);
    }

    public void setPhotoTypeKey(String aValue){
        setValue("PhotoTypeKey", aValue);
    }

    public void setRemark(String aValue){
        setValue("Remark", aValue);
    }

    /**
     * The int overload stores the decimal string of the number, so setSequence(3) and
     * setSequence("3") write the same text.
     */
    public void setSequence(int aValue){
        setValue("Sequence", String.valueOf(aValue));
    }

    public void setSequence(String aValue){
        setValue("Sequence", aValue);
    }

    public void setAccuracy(String value) {
        setValue("Accuracy", value);
    }

    public void setLAT(String value) {
        setValue("LAT", value);
    }

    public void setLNG(String value) {
        setValue("LNG", value);
    }

    public void setLocation(String value) {
        setValue("Location", value);
    }

    public void setWorkRecordID(String value) {
        setValue("WorkRecordID", value);
    }

    public static class DAO extends BaseEntityDao<TS52_WorkCPRCollectPhotoEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * Hands the whole list and the table name to the inherited list save, and any exception
         * reaches the caller. Unlike the MS76 DAO, it does no empty check and deletes no earlier
         * rows first.
         */
        public void save(List<TS52_WorkCPRCollectPhotoEntity> itemList) throws Exception {
            super.save(TABLE_NAME,itemList);
        }
    }
}
