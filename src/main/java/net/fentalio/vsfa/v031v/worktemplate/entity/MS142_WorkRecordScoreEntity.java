/*
 * Wraps one row of MS142_WorkRecordScore, which holds a work record's self score, fact score and
 * status fields. Its DAO keeps SelfScore equal to the sum of the undeleted
 * MS143_WorkCPRCollectScore rows linked through undeleted MS141_WorkCPRCollect rows. save runs
 * three steps in order: saveBefore recomputes the sum and overwrites SelfScore and FactScore when
 * they differ, the row is written, and savedAndcheckIsValid queries again and only logs if the
 * stored value still differs. getDisplayScore rounds a score using the SelfScoreScale setting from
 * the main server.
 */
package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;

import java.math.BigDecimal;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class MS142_WorkRecordScoreEntity extends BaseEntity {

    public static final String TABLE_NAME = "MS142_WorkRecordScore";

    /**
     * Scores are read through getValue, not getValueNoNull, and are kept as text.
     */
    public String getFactScore() {
        return getValue("FactScore");
    }

    public void setFactScore(String factScore) {
        setValue("FactScore", factScore);
    }

    public String getSelfScore() {
        return getValue("SelfScore");
    }

    public void setSelfScore(String selfScore) {
        setValue("SelfScore", selfScore);
    }

    public void setIsValid(String isValid) {
        setValue("IsValid", isValid);
    }

    public String getWorkRecordID() {
        return getValue("WorkRecordID");
    }

    public void setWorkRecordID(String workRecordID) {
        setValue("WorkRecordID", workRecordID);
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public void setScoreStatus(String scoreStatus) {
        setValue("ScoreStatus", scoreStatus);
    }

    public void setEndDateTime(String endDateTime) {
        setValue("EndDateTime", endDateTime);
    }

    public void setIsQcCheck(String isQcCheck) {
        setValue("IsQcCheck", isQcCheck);
    }

    public void setStartDateTime(String startDateTime) {
        setValue("StartDateTime", startDateTime);
    }

    public static class DAO extends BaseEntityDao<MS142_WorkRecordScoreEntity> {

        public DAO(Context context) {
            super(context);
        }

        public void save(MS142_WorkRecordScoreEntity MS142WorkRecordScoreEntity) {
            // The order matters: the entity must be corrected before it is written, and the check
            // afterwards only sees the stored row once the write has happened.
            saveBefore(MS142WorkRecordScoreEntity);
            super.save(MS142_WorkRecordScoreEntity.TABLE_NAME,
                    MS142WorkRecordScoreEntity);
            savedAndcheckIsValid(MS142WorkRecordScoreEntity);
        }

        private void saveBefore(MS142_WorkRecordScoreEntity entity) {
            // Sums only undeleted score rows whose undeleted collect row belongs to this work
            // record.
            String sql = "select SUM(S.SelfScore)\n" +
                    "from MS143_WorkCPRCollectScore S\n" +
                    "         inner join MS141_WorkCPRCollect C\n" +
                    "                    ON C.IsDelete = 0\n" +
                    "                        AND C.TID = S.WorkCPRCollectID\n" +
                    "WHERE S.IsDelete = 0\n" +
                    "AND C.WorkRecordID=?1;";
            // A null sum, when there are no matching rows, becomes 0.0. compareTo ignores scale,
            // so "8" and "8.0" count as equal. Example: stored "8" against a sum of 7.5 differs,
            // and with a scale of 1 SelfScore becomes the rounded 7.5.
            BigDecimal newSelfScore = Utils.obj2BigDecimal(DBHelper.getStringByArgs(sql, new String[]{entity.getWorkRecordID()}), 0.0);
            if (newSelfScore.compareTo(Utils.obj2BigDecimal(entity.getSelfScore(), 0.0)) != 0) {
                LogEx.e("自评分显示值和实际值居然不一致",
                        "已经将MS142的值修改为MS143.SUM(S.SelfScore)",
                        "MS142.SelfScore=", entity.getSelfScore(),
                        "MS143.SUM(S.SelfScore)=", newSelfScore,
                        "WorkRecordID=", entity.getWorkRecordID());
                entity.setSelfScore(getDisplayScore(newSelfScore));
                // FactScore is replaced with the corrected SelfScore, and any earlier FactScore is
                // lost.
                entity.setFactScore(entity.getSelfScore());
            }
        }

        private void savedAndcheckIsValid(MS142_WorkRecordScoreEntity entity) {
            // The HAVING clause returns the sum only when it differs from the stored MS142
            // SelfScore cast to REAL. MIN is needed because of the grouping. An empty result means
            // the two match or there are no score rows.
            String sql = "select SUM(S.SelfScore)\n" +
                    "from MS143_WorkCPRCollectScore S\n" +
                    "         inner join MS141_WorkCPRCollect C\n" +
                    "                    ON C.IsDelete = 0\n" +
                    "                        AND C.TID = S.WorkCPRCollectID\n" +
                    "         INNER JOIN MS142_WorkRecordScore WS\n" +
                    "                    ON WS.IsDelete = 0\n" +
                    "                        AND WS.WorkRecordID = C.WorkRecordID\n" +
                    "WHERE S.IsDelete = 0\n" +
                    "AND C.WorkRecordID=?1\n" +
                    "group by C.WorkRecordID\n" +
                    "having SUM(S.SelfScore) != CAST(MIN(WS.SelfScore) AS REAL);";
            String notEqualSelfScore = DBHelper.getStringByArgs(sql, new String[]{entity.getWorkRecordID()});
            // A mismatch found after saving is only logged; the stored row is not changed here.
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(notEqualSelfScore)) {
                LogEx.e("自评分显示值和实际值居然不一致",
                        "MS142.SelfScore=", entity.getSelfScore(),
                        "MS143.SUM(S.SelfScore)=", notEqualSelfScore,
                        "WorkRecordID=", entity.getWorkRecordID());
            }
        }

        /** 自评分可能带有浮点数的情况下，在显示的时候，进行四舍五入*/
        public static String getDisplayScore(BigDecimal selfScore) {
            // SelfScoreScale is read as an int with 1 as the fallback and passed to getRoundPoint
            // together with the score.
            return NumberUtils.getRoundPoint(selfScore
                    , Utils.obj2int(CM01_LesseeCM.getValueOnlyFromMainServer("SelfScoreScale")
                            , 1));
        }
    }
}
