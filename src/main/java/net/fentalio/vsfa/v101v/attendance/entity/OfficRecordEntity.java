/*
 * Represents one office record, with its time span, location, office type, remark and approval
 * fields kept as string values under column-name keys. The nested Dao reads a single record by TID
 * or the full list in the current language. It saves records into the MS18_OfficeRecord table
 * after stamping the deletion flag and the logged-in user's person and account fields.
 */
package net.fentalio.vsfa.v101v.attendance.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class OfficRecordEntity extends BaseEntity {
    public String getAccuracy() {
        return getValue("Accuracy");
    }

    public void setAccuracy(String accuracy) {
        setValue("Accuracy", accuracy);
    }

    public String getEndDateTime() {
        return getValue("EndDateTime");
    }

    public void setEndDateTime(String EndDateTime) {
        setValue("EndDateTime", EndDateTime);
    }

    public String getLAT() {
        return getValue("LAT");
    }

    public void setLAT(String LAT) {
        setValue("LAT", LAT);
    }

    public String getLNG() {
        return getValue("LNG");
    }

    public void setLNG(String LNG) {
        setValue("LNG", LNG);
    }


    public String getLocation() {
        // The key matches the Location column. getLocation and seLocation must use the identical string to
        // read and write the same value.
        return getValue("Location");
    }

    public void seLocation(String Location) {
        setValue("Location", Location);
    }

    public String getOfficeTypeKey() {
        return getValue("OfficeTypeKey");
    }

    public void setOfficeTypeKey(String OfficeTypeKey) {
        setValue("OfficeTypeKey", OfficeTypeKey);
    }

    public String getRecordDateTime() {
        return getValue("RecordDateTime");
    }

    public void setRecordDateTime(String RecordDateTime) {
        setValue("RecordDateTime", RecordDateTime);
    }

    public String getRemark() {
        return getValue("Remark");
    }

    public void setRemark(String Remark) {
        setValue("Remark", Remark);
    }

    public String getStartDateTime() {
        return getValue("StartDateTime");
    }

    public void setStartDateTime(String StartDateTime) {
        setValue("StartDateTime", StartDateTime);
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    /**
     * Overload of the inherited keyed getter that reads the "va" key, which no setter in this
     * class writes.
     */
    public String getValue() {
        return getValue("va");
    }
    /**
     * The approval fields are write-only here, so reading them back needs getValue with the key.
     */
    public void setApprovalRemark(String ApprovalRemark) {
        setValue("ApprovalRemark", ApprovalRemark);
    }
    public void setApprovalStatus(String ApprovalStatus) {
        setValue("ApprovalStatus", ApprovalStatus);
    }

    public static class Dao extends BaseEntityDao<OfficRecordEntity> {

        public Dao(Context context) {
            super(context);
        }
        /**
         * Uses the getOfficeAbsenceByTID query and returns its first row, or null when the list is
         * null or empty.
         */
        public OfficRecordEntity getOfficeByTID(String TID) {
            List<OfficRecordEntity> list = getList(R.string.getOfficeAbsenceByTID, TID);
            return list != null && !list.isEmpty() ? list.get(0) : null;
        }

        /**
         * Passes the current language code as the query argument, so the list follows the language
         * set at call time.
         */
        public List<OfficRecordEntity> getOfficeList() {
            return getList(R.string.getOfficeList, VSfaConfig.getLanguageCode());
        }

        /**
         * Replaces any IsDelete, PersonID, PersonName and AccountID the caller set with "0" and
         * the login entity's values, then saves to MS18_OfficeRecord and returns save's result.
         * Throws NullPointerException if no login entity is available.
         */
        public String saveOffice(OfficRecordEntity savesignin) {
            savesignin.setValue("IsDelete", "0");
            savesignin.setValue("PersonID", VSfaApplication.getInstance().getLoginEntity().getPersonID());
            savesignin.setValue("PersonName", VSfaApplication.getInstance().getLoginEntity().getPersonName());
            savesignin.setValue("AccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
            return save("MS18_OfficeRecord", savesignin);
        }
    }


}
