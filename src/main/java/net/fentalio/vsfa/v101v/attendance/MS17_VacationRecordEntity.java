package net.fentalio.vsfa.v101v.attendance;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * A personal leave request (MS17_VacationRecord) with its approval state; the list query adds the leave type's name.
 */
public class MS17_VacationRecordEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS17_VacationRecord";

    public String getVacationTypeName() {
        return getValue("VacationTypeName");
    }

    public String getApplyDateTime() {
        return getValue("ApplyDateTime");
    }

    public String getApprovalDateTime() {
        return getValue("ApprovalDateTime");
    }

    public String getApprovalPersonName() {
        return getValue("ApprovalPersonName");
    }

    public String getApprovalRemark() {
        return getValue("ApprovalRemark");
    }

    public String getApprovalStatus() {
        return getValue("ApprovalStatus");
    }

    public String getEndDateTime() {
        return getValue("EndDateTime");
    }

    public String getRemark() {
        return getValue("Remark");
    }

    public String getStartDateTime() {
        return getValue("StartDateTime");
    }

    public void setAccuracy(String value) {
        setValue("Accuracy", value);
    }

    public void setApplyDateTime(String value) {
        setValue("ApplyDateTime", value);
    }

    public void setApprovalRemark(String value) {
        setValue("ApprovalRemark", value);
    }

    public void setApprovalStatus(String value) {
        setValue("ApprovalStatus", value);
    }

    public void setEndDateTime(String value) {
        setValue("EndDateTime", value);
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

    public void setRemark(String value) {
        setValue("Remark", value);
    }

    public void setStartDateTime(String value) {
        setValue("StartDateTime", value);
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public void setVacationTypeKey(String value) {
        setValue("VacationTypeKey", value);
    }

    public static class DAO extends BaseEntityDao<MS17_VacationRecordEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The person's requests, newest first. */
        public List<MS17_VacationRecordEntity> getPersonList() {
            return getList(R.string.getVacationList, VSfaConfig.getLanguageCode());
        }

        public MS17_VacationRecordEntity getPersonAbsenceByTID(String TID) {
            List<MS17_VacationRecordEntity> list = getList(R.string.getPersonAbsenceByTID, TID);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        public void save(MS17_VacationRecordEntity entity) {
            // the request is the logged-in person's (the server's leave list and approval read these)
            entity.setValue("AccountID", VSfaConfig.getLastLoginEntity().getAccountID());
            entity.setValue("PersonID", VSfaConfig.getLastLoginEntity().getPersonID());
            entity.setValue("PersonName", VSfaConfig.getLastLoginEntity().getPersonName());
            entity.setValue("IsDelete", "0");
            save(TABLE_NAME, entity);
        }
    }
}
