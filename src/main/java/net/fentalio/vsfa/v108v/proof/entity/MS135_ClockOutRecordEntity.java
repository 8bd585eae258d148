/*
 * Holds clock-out records stored in MS135_ClockOutRecord, reading and writing columns by name
 * through the inherited getValue, getValueNoNull and setValue. The nested DAO lists, looks up and
 * saves these records. Each record links to a rule in CM14_ClockOutRule through ClockOutRuleID,
 * which the history list joins to fetch the rule's name. Single lookups and per-rule lists run
 * query text taken from string resources rather than inline SQL.
 */
package net.fentalio.vsfa.v108v.proof.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class MS135_ClockOutRecordEntity extends BaseEntity {

    public static final String PROOF_STATU_01 = "01";
    public static final String PROOF_STATU_02 = "02";
    public static final String PROOF_STATU_03 = "03";
    public static final String PROOF_STATU_04 = "04";
    public static final String TABLE_NAME = "MS135_ClockOutRecord";

    public String getClockOutDate() {
        return getValue("ClockOutDate");
    }

    public void setClockOutDate(String clockOutDate) {
        setValue("ClockOutDate", clockOutDate);
    }

    public String getClockOutRuleID() {
        return getValue("ClockOutRuleID");
    }

    public void setClockOutRuleID(String clockOutRuleID) {
        setValue("ClockOutRuleID", clockOutRuleID);
    }

    public String getClockOutTime() {
        return getValue("ClockOutTime");
    }

    public void setClockOutTime(String clockOutTime) {
        setValue("ClockOutTime", clockOutTime);
    }

    public String getFaceValidated() {
        return getValueNoNull("FaceValidated");
    }

    public void setFaceValidated(String value) {
        setValue("FaceValidated", value);
    }

    public String getFaceValidatedScore() {
        return getValueNoNull("FaceValidatedScore");
    }

    public void setFaceValidatedScore(String faceValidatedScore) {
        setValue("FaceValidatedScore", faceValidatedScore);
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

    public void setLocation(String location) {
        setValue("Location", location);
    }

    public String getRemark() {
        return getValue("Remark");
    }

    public void setRemark(String remark) {
        setValue("Remark", remark);
    }

    public String getRuleTypeKey() {
        return getValueNoNull("RuleTypeKey");
    }

    public void setRuleTypeKey(String ruleTypeKey) {
        setValue("RuleTypeKey", ruleTypeKey);
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public String getWorkTypeKey() {
        return getValueNoNull("WorkTypeKey");
    }

    public void setWorkTypeKey(String workTypeKey) {
        setValue("WorkTypeKey", workTypeKey);
    }

    /**
     * Accuracy, FaceLiveness, IsValid and PhoneModel are write-only in this class: they are set
     * before saving but have no getter here.
     */
    public void setAccuracy(String Accuracy) {
        setValue("Accuracy", Accuracy);
    }

    public void setFaceLiveness(String FaceLiveness) {
        setValue("FaceLiveness", FaceLiveness);
    }

    public void setIsValid(String IsValid) {
        setValue("IsValid", IsValid);
    }

    public void setPhoneModel(String PhoneModel) {
        setValue("PhoneModel", PhoneModel);
    }

    /**
     * 电子考勤记录
     */
    public static class DAO extends BaseEntityDao<MS135_ClockOutRecordEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * 电子考勤记录
         */
        public List<MS135_ClockOutRecordEntity> getAllList() {
            // Selects only six columns, so entities in this list carry TID, ClockOutRuleName,
            // ClockOutRuleID, Remark, ClockOutDate and ClockOutTime, and no location or face
            // fields. The INNER JOIN drops records whose ClockOutRuleID matches no rule row, while
            // the rule's own IsDelete and IsEnabled are not checked. Rows come newest first,
            // ordered by date and then by time within a date.
            return getListByArgs("" +
                    "SELECT M.TID              AS TID,\n" +
                    "       C.ClockOutRuleName AS ClockOutRuleName,\n" +
                    "       M.ClockOutRuleID   AS ClockOutRuleID,\n" +
                    "       M.Remark           AS Remark,\n" +
                    "       M.ClockOutDate     AS ClockOutDate,\n" +
                    "       M.ClockOutTime     AS ClockOutTime\n" +
                    "FROM MS135_ClockOutRecord M\n" +
                    "         INNER JOIN CM14_ClockOutRule C\n" +
                    "                    ON C.TID = M.ClockOutRuleID\n" +
                    "WHERE M.IsDelete = 0\n" +
                    "order by M.ClockOutDate desc, M.ClockOutTime desc", new String[]{});
        }

        /**
         * Runs the R.string.getClockOutByTid resource query with tid. When several rows match,
         * only the first is returned, and a null or empty result gives null.
         */
        public MS135_ClockOutRecordEntity getClockOutByTid(String tid) {
            List<MS135_ClockOutRecordEntity> list = getList(R.string.getClockOutByTid, tid);
            if (list == null || list.isEmpty()) {
                return null;
            } else {
                return list.get(0);
            }
        }

        /**
         * 查询电子考勤记录
         */
        public List<MS135_ClockOutRecordEntity> getLastProofInDataList() {
            return getList(R.string.getLastProofInDataList);
        }

        /**
         * 根据不同的规则查询电子考勤记录
         */
        public List<MS135_ClockOutRecordEntity> getLastProofInDataListByRuleId(String ruleTypeKey, String workTypeKey) {
            // Passes ruleTypeKey then workTypeKey, in that order, to the
            // R.string.getProofInDataList resource query.
            return getListByArgs(R.string.getProofInDataList, ruleTypeKey, workTypeKey);
        }

        /**
         * 保存上下班考勤
         */
        public void saveProofIn(MS135_ClockOutRecordEntity data) {
            // Writes the record to MS135_ClockOutRecord through the inherited save. Any exception
            // it throws is not caught here, unlike the list saves in MS136_WorkRecordScoreEntity
            // and TS51_ClockOutPicEntity.
            save(TABLE_NAME, data);
        }
    }

}
