/*
 * Maps MS262_CodeCount rows, each holding a list of codes and their count for one work record,
 * plus the customer, person and work date copied from that record. The DAO's saveAllAndUpload
 * builds such a row from a visit entity and a code list, saves it locally, and then registers an
 * upload task for it through SyncTaskManager.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import com.sylatia.datasync2.SyncTaskManager;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS140_WorkRecordEntity;
import java.util.List;

public class MS262_CodeCountEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS262_CodeCount";

    public String getCodeCount() {
        return getValueNoNull("CodeCount");
    }

    public void setCodeCount(String value) {
        setValue("CodeCount", value);
    }

    public String getCodeInfo() {
        return getValueNoNull("CodeInfo");
    }

    public void setCodeInfo(String value) {
        setValue("CodeInfo", value);
    }

    public String getCustomerID() {
        return getValueNoNull("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getExpandCodeCount() {
        return getValueNoNull("ExpandCodeCount");
    }

    public void setExpandCodeCount(String value) {
        setValue("ExpandCodeCount", value);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public void setPersonID(String value) {
        setValue("PersonID", value);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getWorkDate() {
        return getValueNoNull("WorkDate");
    }

    public void setWorkDate(String value) {
        setValue("WorkDate", value);
    }

    public String getWorkRecordID() {
        return getValueNoNull("WorkRecordID");
    }

    public void setWorkRecordID(String value) {
        setValue("WorkRecordID", value);
    }


    /**
     * Writes go to TABLE_NAME; apart from the inherited methods, this DAO adds only the two save
     * paths.
     */
    public static class DAO extends BaseEntityDao<MS262_CodeCountEntity> {

        public DAO(Context context) {
            super(context);
        }

        public void save(MS262_CodeCountEntity entity) {
            save(TABLE_NAME, entity);
        }

        /** Stores the visit's codes (one row per visit, its TID the visit's) and queues it for upload. */
        public MS262_CodeCountEntity saveAllAndUpload(MS140_WorkRecordEntity visit, List<String> codeList) {
            // A new entity is built on each call. ExpandCodeCount is not set here.
            MS262_CodeCountEntity entity = new MS262_CodeCountEntity();
            entity.setValue("TID", visit.getTID());
            entity.setValue("IsDelete", "0");
            entity.setValue("WorkRecordID", visit.getTID());
            entity.setValue("CustomerID", visit.getCustomerID());
            entity.setValue("PersonID", visit.getPersonID());
            entity.setValue("WorkDate", visit.getWorkDate());
            // A null list counts as 0 and stores an empty CodeInfo. For example, ["A1", "B2"]
            // stores CodeCount "2" and CodeInfo "A1,B2".
            entity.setValue("CodeCount", String.valueOf(codeList == null ? 0 : codeList.size()));
            entity.setValue("CodeInfo", codeList == null ? "" : android.text.TextUtils.join(",", codeList));
            save(entity);
            // The upload task ID is the visit's TID, which is the same value as the row's TID.
            // This method only registers the task; no upload service is started here.
            SyncTaskManager.createUploadData(visit.getTID(), TABLE_NAME, entity.getTID());
            return entity;
        }
    }
}
