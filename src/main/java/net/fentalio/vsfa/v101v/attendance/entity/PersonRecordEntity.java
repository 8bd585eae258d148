/*
 * Models a vacation record as string values under column-name keys: applicant, apply time, start
 * and end, vacation type, location and approval status. The nested Dao fetches one record by TID
 * through getPersonAbsenceByTID, lists records with the current language code, and saves into
 * MS17_VacationRecord. Values set through setIsDelete, setPersonID, setPersonName and setAccountID
 * are replaced when the record is saved through savePerson.
 */
package net.fentalio.vsfa.v101v.attendance.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class PersonRecordEntity extends BaseEntity {
    public String getAccountID() {
        return getValue("AccountID");
    }

    public void setAccountID(String AccountID) {
        setValue("AccountID", AccountID);
    }

    public String getAccuracy() {
        return getValue("Accuracy");
    }

    public void setAccuracy(String Accuracy) {
        setValue("Accuracy", Accuracy);
    }

    public String getApplyDateTime() {
        return getValue("ApplyDateTime");
    }

    public void setApplyDateTime(String ApplyDateTime) {
        setValue("ApplyDateTime", ApplyDateTime);
    }

    public String getEndDateTime() {
        return getValue("EndDateTime");
    }

    public void setEndDateTime(String EndDateTime) {
        setValue("EndDateTime", EndDateTime);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String IsDelete) {
        setValue("IsDelete", IsDelete);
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
        return getValue("Location");
    }

    public void setLocation(String Location) {
        setValue("Location", Location);
    }

    public String getPersonID() {
        return getValue("PersonID");
    }

    public void setPersonID(String PersonID) {
        setValue("PersonID", PersonID);
    }

    public String getPersonName() {
        return getValue("PersonName");
    }

    public void setPersonName(String PersonName) {
        setValue("PersonName", PersonName);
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

    public String getVacationTypeKey() {
        return getValue("VacationTypeKey");
    }

    public void setVacationTypeKey(String VacationTypeKey) {
        setValue("VacationTypeKey", VacationTypeKey);
    }

    /**
     * Reads the "va" key rather than a column key, and nothing in this class sets it.
     */
    public String getValue() {
        return getValue("va");
    }
    public void setApprovalStatus(String ApprovalStatus) {
        setValue("ApprovalStatus", ApprovalStatus);
    }


    public static class Dao extends BaseEntityDao<PersonRecordEntity> {

        public Dao(Context context) {
            super(context);
        }

        /**
         * Returns the first record the query yields for this TID; a null or empty result gives
         * null, and extra rows are dropped.
         */
        public PersonRecordEntity getPersonAbsenceByTID(String TID) {
            List<PersonRecordEntity> list = getList(R.string.getPersonAbsenceByTID, TID);
            return list != null && !list.isEmpty() ? list.get(0) : null;

        }

        /**
         * The getVacationList query receives the current language code, so the result follows the
         * language setting at call time.
         */
        public List<PersonRecordEntity> getPersonList() {
            return getList(R.string.getVacationList, VSfaConfig.getLanguageCode());
        }

        /**
         * Reads the login entity three times, so it must be non-null or the first access throws
         * NullPointerException. Sets IsDelete to "0" and returns whatever save reports for
         * MS17_VacationRecord.
         */
        public String savePerson(PersonRecordEntity signin) {
            signin.setValue("IsDelete", "0");
            signin.setValue("PersonID", VSfaApplication.getInstance().getLoginEntity().getPersonID());
            signin.setValue("PersonName", VSfaApplication.getInstance().getLoginEntity().getPersonName());
            signin.setValue("AccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
            return save("MS17_VacationRecord", signin);
        }
    }

}
