/*
 * Stores visit-summary rows in TS98_VisitSummary and runs two read queries over them for
 * next-visit planning. All of the entity's getters read through getValueNoNull, and its setters
 * write the same column names through the base setValue. The DAO's instance save writes one row.
 * Its two static queries need no DAO instance: they go straight to DBHelper, one finding customers
 * due on a given day and the other fetching a customer's latest planned next visit with its task
 * label.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * 用于记录拜访总结详情
 * */
public class TS98_VisitSummaryEntity extends BaseEntity {

    public String getCommonSummary() {
        return getValueNoNull("CommonSummary");
    }

    public void setCommonSummary(String commonSummary) {
        super.setValue("CommonSummary", commonSummary);
    }

    public String getCustomerID() {
        return getValueNoNull("CustomerID");
    }

    public void setCustomerID(String customerID) {
        super.setValue("CustomerID", customerID);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        super.setValue("IsDelete", isDelete);
    }

    public String getNextVisitDate() {
        return getValueNoNull("NextVisitDate");
    }

    public void setNextVisitDate(String nextVisitDate) {
        super.setValue("NextVisitDate", nextVisitDate);
    }

    public String getNextVisitTask() {
        return getValueNoNull("NextVisitTask");
    }

    public void setNextVisitTask(String nextVisitTask) {
        super.setValue("NextVisitTask", nextVisitTask);
    }

    public String getOtherSummary() {
        return getValueNoNull("OtherSummary");
    }

    public void setOtherSummary(String otherSummary) {
        super.setValue("OtherSummary", otherSummary);
    }

    /**
     * TID and IsDelete are declared here because this class extends BaseEntity directly rather
     * than BaseObjectEntity.
     */
    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String tID) {
        super.setValue("TID", tID);
    }

    public String getVisitDateTime() {
        return getValueNoNull("VisitDateTime");
    }

    public void setVisitDateTime(String visitDateTime) {
        super.setValue("VisitDateTime", visitDateTime);
    }

    public String getVisitID() {
        return getValueNoNull("VisitID");
    }

    public void setVisitID(String visitID) {
        super.setValue("VisitID", visitID);
    }

    /**
     * Both static queries below write this table name out literally rather than using the
     * constant.
     */
    public static final String TABLE_NAME = "TS98_VisitSummary";

    public static class DAO extends BaseEntityDao<TS98_VisitSummaryEntity>{

        public DAO(Context pContext) {
            super(pContext);
        }

        public void save(TS98_VisitSummaryEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        /**根据日期查询存在“下次拜访日期”数据的DB客户TID值集合
         *
         * @param pDate 日期
         * @return 下次拜访日期为该日期的 DB客户TID值集合 */
        public static List<String> getMatchedCustomerIdList(String pDate) {
            // Only the first ten characters of each side reach SQLite's date(). A stored
            // "yyyy-MM-dd HH:mm:ss" value therefore matches a "yyyy-MM-dd" argument when the day
            // parts agree. If either prefix is not a valid date, date() gives NULL and the row
            // does not match. DISTINCT returns each customer once even when several summaries
            // point to the same day.
            String sql = "SELECT DISTINCT\n" +
                    "\tCustomerID \n" +
                    "FROM\n" +
                    "\tTS98_VisitSummary \n" +
                    "WHERE\n" +
                    "\tIsDelete = 0 \n" +
                    "AND\n" +
                    "\tdate(substr(NextVisitDate,1,10))=date(substr(?1,1,10))";
            // The single argument binds to ?1 in the SQL.
            Cursor cursor = DBHelper.getCursorByArgs(sql, new String[]{pDate});
            return DBHelper.getStringList(cursor);
        }

        /**传入客户DB的TID值，查询该客户最近的一次拜访总结里配置的下次拜访日期和任务
         * @param pCustomerID DB客户TID值
         * @return K/V实体集合*/
        public static List<KeyValueEntity> getNextVisitDateAndNextVisitTask(String pCustomerID){
            // The LEFT JOIN keeps the summary row even when no C256 key matches NextVisitTask for
            // the current language; in that case the Value column comes back NULL. ORDER BY
            // VisitDateTime DESC with LIMIT 1 picks the latest summary by text comparison of the
            // stored strings, so the result holds at most one entry.
            String sql = "SELECT\n" +
                    "\tT.NextVisitDate,\n" +
                    "\tS.[Value]\n" +
                    "FROM\n" +
                    "\tTS98_VisitSummary AS T\n" +
                    "\tLEFT JOIN SCM04_LesseeKey AS S ON S.IsDelete = 0 \n" +
                    "\tAND S.IsEnabled = 1 \n" +
                    "\tAND (S.ShowType IS NULL OR S.ShowType = 1)\n" +
                    "\tAND S.CodeCategory = 'C256'\n" +
                    "\tAND S.LanguageKey = ?1 \n" +
                    "\tAND S.[KEY] = T.NextVisitTask \n" +
                    "WHERE\n" +
                    "\tT.IsDelete = 0 \n" +
                    "\tAND T.CustomerID = ?2 \n" +
                    "ORDER BY\n" +
                    "\tT.VisitDateTime DESC \n" +
                    "\tLIMIT 1";
            // The array order must match the placeholders: the language code binds to ?1 and the
            // customer TID to ?2.
            Cursor cursor = DBHelper.getCursorByArgs(sql, new String[]{VSfaConfig.getLanguageCode(), pCustomerID});
            return DBHelper.getKeyValueEntityList(cursor);
        }
    }

}
