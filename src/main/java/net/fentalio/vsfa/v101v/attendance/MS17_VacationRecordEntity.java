package net.fentalio.vsfa.v101v.attendance;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v101v.attendance.entity.PersonRecordEntity;

/**
 * A personal leave request (MS17_VacationRecord) with its approval state; the list query adds the leave type's name.
 */
public class MS17_VacationRecordEntity extends PersonRecordEntity {

    public String getVacationTypeName() {
        return getValue("VacationTypeName");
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

    public void setApprovalRemark(String value) {
        setValue("ApprovalRemark", value);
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
            new PersonRecordEntity.Dao(getContext()).savePerson(entity);
        }
    }
}
