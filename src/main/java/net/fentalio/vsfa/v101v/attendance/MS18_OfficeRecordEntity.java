package net.fentalio.vsfa.v101v.attendance;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v101v.attendance.entity.OfficRecordEntity;

/**
 * A business-trip request (MS18_OfficeRecord): the same columns as a leave request (MS17); the list
 * query adds the trip type's name and RecordDateTime.
 */
public class MS18_OfficeRecordEntity extends MS17_VacationRecordEntity {

    public String getRecordDateTime() {
        return getValue("RecordDateTime");
    }

    public static class DAO extends BaseEntityDao<MS18_OfficeRecordEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The person's requests, newest first. */
        public List<MS18_OfficeRecordEntity> getOfficeList() {
            return getList(R.string.getOfficeList, VSfaConfig.getLanguageCode());
        }

        public MS18_OfficeRecordEntity getOfficeAbsenceByTID(String TID) {
            List<MS18_OfficeRecordEntity> list = getList(R.string.getOfficeAbsenceByTID, TID);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        /** Writes a request of the trip screen (held as a leave request) to MS18_OfficeRecord. */
        public void save(MS17_VacationRecordEntity entity) {
            OfficRecordEntity record = new OfficRecordEntity();
            record.setValues(entity.getValues());
            new OfficRecordEntity.Dao(getContext()).saveOffice(record);
        }
    }
}
