/*
 * Maps one row of the MS174_FeeAgreement table onto BaseEntity's column-keyed value store, and
 * turns its status and type codes into display labels. The nested DAO holds the table's queries:
 * per-customer lists filtered by status and date windows, soft deletes, a special-fee lookup, and
 * a cached check of which customers currently hold a valid agreement. Many answers depend on
 * CM01_LesseeCM.getFeeMode(), which picks the status key sets, the status decoder and the SQL
 * variant. On the instance side, the linked MS311 apply record is loaded lazily to derive the
 * current month's pay status, time and applicant. Permission checks combine the agreement status,
 * the block of the current account from RS124 and RS140, and the dealer from TS69.
 */
package net.fentalio.vsfa.v113v.fee;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.MS311_FeePlayApplyEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.RS124_Block_AccountEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.RS140_FeeBlockEntity;
import net.fentalio.vsfa.v113v.fee.jmlyp.special.RS154_SpecialFee_FeeEntity;

/**
 * 费用协议主表
 */
public class MS174_FeeAgreementEntity extends BaseEntity {
        /**
         * Codes stored in the PayType column and decoded by getFeePayTypeDisplayName.
         */
        public static final String FeePayType_02_现金 = "02";
        public static final String FeePayType_01_物品 = "01";

        /**
         * An empty code is labelled the same as "01", and any other unknown code yields 未知
         * followed by the code, so "09" gives 未知09. A switch on a String dereferences key, so a
         * null key throws NullPointerException.
         */
        public static String getFeePayTypeDisplayName(String key){
            switch (key){
                case FeePayType_01_物品:
                case "":
                    return "物品";
                case FeePayType_02_现金:
                    return "现金";
                default:
                    return "未知" + key;
            }
        }
        ///////////////////////

        public static final String FeePayPeriod_01_现场兑现 = "01";
        /**
         * Codes stored in the PayPeriod column and decoded by getFeePayPeriodDisplayName.
         */
        public static final String FeePayPeriod_02_周期兑现 = "02";

        /**
         * Unlike the pay type decoder, an empty code gets no label here and falls to 未知 with
         * nothing appended; a null key throws NullPointerException from the String switch.
         */
        public static String getFeePayPeriodDisplayName( String key){
            switch (key){
                case FeePayPeriod_01_现场兑现:
                    return "现场兑现";
                case FeePayPeriod_02_周期兑现:
                    return "周期兑现";
                default:
                    return "未知" + key;
            }
        }

        //Setter&Getter..........................................start
        public void setFeeType(String value){setValue("FeeType", value);}
        /**
         * Each setter writes under a key spelled exactly like its column, so these strings must
         * match the MS174_FeeAgreement column names as they stand, including TargetSocre and
         * FeeExChangeDay.
         */
        public void setDataSource(String value){setValue("DataSource", value);}
        public void setTID(String value){
            setValue("TID", value);
        }
        public void setTargetSocre(String value){
            setValue("TargetSocre", value);
        }
        public void setStartDate(String value){
            setValue("StartDate", value);
        }
        public void setSingleAmount(String value){
            setValue("SingleAmount", value);
        }
        public void setSingDate(String value){
            setValue("SingDate", value);
        }
        public void setSalesVolumeMonthly(String value){
            setValue("SalesVolumeMonthly", value);
        }
        public void setRemark(String value){
            setValue("Remark", value);
        }
        public void setPersonID(String value){
            setValue("PersonID", value);
        }
        public void setPayType(String value){
            setValue("PayType", value);
        }
        public void setPayPeriod(String value){
            setValue("PayPeriod", value);
        }
        public void setOptRemark(String value){
            setValue("OptRemark", value);
        }
        public void setMonthAmountAvgType(String value){
            setValue("MonthAmountAvgType", value);
        }
        public void setMakerPersonName(String value){
            setValue("MakerPersonName", value);
        }
        public void setMakerPersonID(String value){
            setValue("MakerPersonID", value);
        }
        public void setMakerDateTime(String value){
            setValue("MakerDateTime", value);
        }
        public void setMakerAccountID(String value){
            setValue("MakerAccountID", value);
        }
        public void setIsDelete(String value){
            setValue("IsDelete", value);
        }
        public void setFirstExChangeDate(String value){
            setValue("FirstExChangeDate", value);
        }
        public void setFeeStatus(String value){
            setValue("FeeStatus", value);
        }
        public void setFeePaymentConfigID(String value){
            setValue("FeePaymentConfigID", value);
        }
        public void setFeeNumber(String value){
            setValue("FeeNumber", value);
        }
        public void setFeeLevelID(String value){
            setValue("FeeLevelID", value);
        }
        public void setFeeFlagKey(String value){
            setValue("FeeFlagKey", value);
        }
        public void setFeeExecuteStatus(String value){
            setValue("FeeExecuteStatus", value);
        }
        public void setFeeExChangeDay(String value){
            setValue("FeeExChangeDay", value);
        }
        public void setFeeExChangeCount(String value){
            setValue("FeeExChangeCount", value);
        }
        public void setFactTargetSocre(String value){
            setValue("FactTargetSocre", value);
        }
        public void setFactEndDate(String value){
            setValue("FactEndDate", value);
        }
        public void setEndDate(String value){
            setValue("EndDate", value);
        }
        /**
         * Stores the name only in a field, not through setValue; getCustomerName reads this field
         * before any lookup.
         */
        public void setCustomerName(String value){mCustomerName=value;}
        public void setCustomerID(String value){
            setValue("CustomerID", value);
        }
        public void setCusBossSignature(String value){
            setValue("CusBossSignature", value);
        }
        public void setCusBossPhone(String value){
            setValue("CusBossPhone", value);
        }
        public void setCostBenefitRatio(String value){
            setValue("CostBenefitRatio", value);
        }
        public void setAmount(String value){
            setValue("Amount", value);
        }
        public void setActivityName(String value){
            setValue("ActivityName", value);
        }
        public void setAccountID(String value){
            setValue("AccountID", value);
        }

        /**
         * Getters read through getValueNoNull with the same keys the setters write, so each pair
         * shares one column.
         */
        public String getTID(){
            return getValueNoNull("TID");
        }
        public String getTargetSocre(){
            return getValueNoNull("TargetSocre");
        }
        public String getStartDate(){
            return getValueNoNull("StartDate");
        }
        public String getSingleAmount(){
            return getValueNoNull("SingleAmount");
        }
        public String getSingDate(){
            return getValueNoNull("SingDate");
        }
        public String getSalesVolumeMonthly(){
            return getValueNoNull("SalesVolumeMonthly");
        }
        public String getRemark(){
            return getValueNoNull("Remark");
        }
        public String getPersonID(){
            return getValueNoNull("PersonID");
        }
        public String getPayType(){
            return getValueNoNull("PayType");
        }
        public String getPayPeriod(){
            return getValueNoNull("PayPeriod");
        }
        public String getOptRemark(){
            return getValueNoNull("OptRemark");
        }
        public String getMonthAmountAvgType(){
            return getValueNoNull("MonthAmountAvgType");
        }
        public String getMakerPersonName(){
            return getValueNoNull("MakerPersonName");
        }
        public String getMakerPersonID(){
            return getValueNoNull("MakerPersonID");
        }
        public String getMakerDateTime(){
            return getValueNoNull("MakerDateTime");
        }
        public String getMakerAccountID(){
            return getValueNoNull("MakerAccountID");
        }
        public String getIsDelete(){
            return getValueNoNull("IsDelete");
        }
        public String getFirstExChangeDate(){
            return getValueNoNull("FirstExChangeDate");
        }
        public String getFeeStatus(){
            return getValueNoNull("FeeStatus");
        }
        public String getFeeLevelID(){
            return getValueNoNull("FeeLevelID");
        }
        public String getFeeFlagKey(){
            return getValueNoNull("FeeFlagKey");
        }
        public String getFeeExChangeDay(){
            return getValueNoNull("FeeExChangeDay");
        }
        public String getFeeExChangeCount(){
            return getValueNoNull("FeeExChangeCount");
        }
        public String getEndDate(){
            return getValueNoNull("EndDate");
        }
        /**
         * Name supplied from outside; while it is blank, getCustomerName falls back to a customer
         * lookup.
         */
        private String mCustomerName;
        /**
         * Returns the stored name when it has non-blank text. Otherwise it looks the customer up
         * by CustomerID on every call, without storing the result back into mCustomerName, and
         * returns "" when no customer is found.
         */
        public String getCustomerName(){
            if(TextUtils.isEmptyOrOnlyWhiteSpace(mCustomerName)){
                CustomerEntity customerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(getCustomerID());
                if(customerEntity==null){
                    return "";
                }
                return customerEntity.getCustomerName();
            }
            return mCustomerName;
        }
        public String getCustomerID(){
            return getValueNoNull("CustomerID");
        }
        public String getCusBossSignature(){
            return getValueNoNull("CusBossSignature");
        }
        public String getCusBossPhone(){
            return getValueNoNull("CusBossPhone");
        }
        public String getCostBenefitRatio(){
            return getValueNoNull("CostBenefitRatio");
        }
        public String getAmount(){
            return getValueNoNull("Amount");
        }
        public String getActivityName(){
            return getValueNoNull("ActivityName");
        }
        public String getAccountID(){
            return getValueNoNull("AccountID");
        }
        public String getFeeNumber(){
            return getValueNoNull("FeeNumber");
        }
        public String getFeePaymentConfigID(){
            return getValueNoNull("FeePaymentConfigID");
        }
        public String getFactTargetSocre(){return getValueNoNull("FactTargetSocre");}
        public String getFactEndDate(){return getValueNoNull("FactEndDate");}
        /**
         * LH, YDL and JXPJ share one decoder, the three JML modes share another, and SMRY and BX
         * each have their own. Any other mode throws IllegalStateException, so a new fee mode
         * needs a case here.
         */
        public String getFeeStatusDisplayName(){
            switch (CM01_LesseeCM.getFeeMode()){
                case "LH":
                case "YDL":
                case "JXPJ":
                    return FeeStatusJXPJ.getFeeStatusDisplayName(getFeeStatus());
                case "JMLYP_OLD":
                case "JMLYP":
                case "JMLMP":
                    return FeeStatusJML.getFeeStatusDisplayName(getFeeStatus());
                case "SMRY":
                    return FeeStatusSMRY.getFeeStatusDisplayName(getFeeStatus());
                case "BX":
                    return FeeStatusBX.getFeeStatusDisplayName(getFeeStatus());
                default:
                    throw new IllegalStateException("Unexpected value: " + CM01_LesseeCM.getFeeMode());
            }
        }

        public String getFeeExecuteStatus() {
            return getValueNoNull("FeeExecuteStatus");
        }
        /**
         * Per-instance cache of the C153 key-to-name map, loaded on first use by
         * getFeeExecuteStatusDisplayName.
         */
        private Map<String, String> mC153KeyAndNameMap;
        /**
         * The C153 system-key name wins when it has non-blank text; only then do the built-in
         * labels apply. For example, with no C153 entry for "04" the result is 已完成, and a code
         * with neither a map entry nor a built-in label is returned unchanged.
         */
        public String getFeeExecuteStatusDisplayName() {
            if(mC153KeyAndNameMap==null)mC153KeyAndNameMap = SCM03_SystemKey.getKeyValues("C153");
            String displayName = mC153KeyAndNameMap.get(getFeeExecuteStatus());
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(displayName))
                return displayName;
            switch (getFeeExecuteStatus()){
                case "01":
                    return "待执行";
                case "02":
                    return "执行中";
                case "05":
                    return "已过期";
                case "03":
                    return "提前终止";
                case "04":
                    return "已完成";
                default:
                    return getFeeExecuteStatus();
            }
        }

        //Setter&Getter..........................................end

        public static final String TABLE_NAME = "MS174_FeeAgreement";
        /**
         * Instance methods go through BaseEntityDao and need a Context. The static methods use
         * DBHelper directly, and several read CM01_LesseeCM.getFeeMode() to choose status sets or
         * SQL.
         */
        @SuppressWarnings("unused")
        public static class DAO extends BaseEntityDao<MS174_FeeAgreementEntity>{
            public DAO(Context context) {
                super(context);
            }

            /**
             * Soft delete: marks IsDelete "1" and saves the row locally first. It then queues an
             * upload task for this TID under a fresh random action ID and starts the upload
             * service for "Fee" with that same ID, so the service is pointed at the task just
             * created.
             */
            public static void delete(Context context, MS174_FeeAgreementEntity mS170_FeePaymentEntity) {
                mS170_FeePaymentEntity.setIsDelete("1");
                new DAO(context).save(mS170_FeePaymentEntity);
                String ActionID = RandomUtils.getRrandomUUID();
                SyncTaskManager.createUploadData(ActionID, TABLE_NAME, mS170_FeePaymentEntity.getTID());
                SyncService.startUploadDataService(context, "Fee", ActionID);
            }

            /**
             * Finds the distinct agreements linked to the given special fee through undeleted
             * RS154_SpecialFee_Fee rows, marks each deleted by plain SQL, and returns their TIDs.
             * Unlike delete, no upload task is queued, and the RS154 rows themselves are not
             * changed.
             */
            public static List<String> deleteByMs355Id(String ms355Id) {
                String cursorSQL = "select distinct FeeAgreementID\n" +
                        "from RS154_SpecialFee_Fee\n" +
                        "where IsDelete = 0\n" +
                        "  AND SpecialFeeID = ?1;";
                Cursor cursor = DBHelper.getCursorByArgs(cursorSQL, new String[]{ms355Id});
                List<String> resultList = DBHelper.getStringList(cursor);
                for (String ms174Id:resultList){
                    DBHelper.execSQLByArgs("update MS174_FeeAgreement set IsDelete = 1 where TID = ?1", new Object[]{ms174Id});
                }
                return resultList;
            }

            public void save(List<MS174_FeeAgreementEntity> msFeePlayList) throws Exception {
                save(TABLE_NAME, msFeePlayList);
            }
            public void save(MS174_FeeAgreementEntity item){
                save(TABLE_NAME, item);
            }
            /**
             * Keeps only agreements whose customer has an undeleted RS07_Customer_User link and is
             * undeleted and enabled in MS07_Customer, with the newest SingDate first.
             */
            public List<MS174_FeeAgreementEntity> getALLList(){
                String sql = "SELECT M.*\n" +
                        "FROM "+ TABLE_NAME +" AS M\n" +
                        "         inner join RS07_Customer_User as R on R.IsDelete = 0\n" +
                        "    AND R.CustomerID = M.CustomerID\n" +
                        "         inner join MS07_Customer as C on C.IsDelete = 0\n" +
                        "    AND C.IsEnabled = 1\n" +
                        "    AND R.CustomerID = C.TID\n" +
                        "WHERE M.IsDelete = 0\n" +
                        "ORDER BY SingDate DESC;";
                return getListByArgs(sql, new String[0]);
            }
            /**
             * fiteDay is added in days to the inner-clock time, so a negative value looks back;
             * with -30 the cut-off is 30 days ago. Agreements with a status from
             * getValidFeeStatusKeyList4ShowOnly always appear. Other statuses appear only when
             * SingDate's first 10 characters give a date on or after the cut-off's date.
             */
            public List<MS174_FeeAgreementEntity> getList(String customerID, int fiteDay){
                Calendar calendar = VSfaInnerClock.getCurrentCalendar();
                calendar.add(Calendar.DAY_OF_MONTH, fiteDay);
                String filteDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar);
                // The keys are joined with ',' inside the surrounding quotes, so 03, 01, 02
                // becomes in ('03','01','02'). StatusIndex is 0 for those statuses and 1
                // otherwise. Sorting it descending lists the other statuses first, and each group
                // is ordered by SingDate, newest first.
                String sql = String.format("SELECT MS174.*,\n" +
                        "       CASE WHEN MS174.FeeStatus in ('%1$s') THEN 0 ELSE 1 END StatusIndex\n" +
                        "FROM MS174_FeeAgreement AS MS174\n" +
                        "WHERE MS174.IsDelete = 0\n" +
                        "  and MS174.CustomerID = ?1\n" +
                        "  and (MS174.FeeStatus in ('%1$s')\n" +
                        "    or (MS174.FeeStatus not in ('%1$s') and date(substr(MS174.SingDate, 1, 10)) >= date(substr(?2, 1, 10))))\n" +
                        "ORDER BY StatusIndex desc,\n" +
                        "         MS174.SingDate DESC;", android.text.TextUtils.join("','", getValidFeeStatusKeyList4ShowOnly()));
                return getListByArgs(sql, new String[]{customerID, filteDate});
            }
            /**
             * Uses the lessee's configured day offset from getFeeDisplayTimeRangeOfInvalid as
             * fiteDay.
             */
            public List<MS174_FeeAgreementEntity> getList(String customerID){
                return getList(customerID, CM01_LesseeCM.getFeeDisplayTimeRangeOfInvalid());
            }
            /**
             * The window runs from the first day of last month up to the current time; mid-month
             * it covers all of last month and this month so far. Show-only statuses always appear.
             * Status 07 appears only if FactEndDate falls in the window, and 08 only if EndDate
             * does, comparing date parts only.
             */
            public List<MS174_FeeAgreementEntity> getList4jmlmp(String customerID){
                Calendar calendarlastMonath = VSfaInnerClock.getCurrentCalendar();
                calendarlastMonath.set(Calendar.DAY_OF_MONTH, 1);//月初
                calendarlastMonath.add(Calendar.MONTH, -1);//上个月
                String filteDate0 = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendarlastMonath);
                String sql = String.format("SELECT MS174.*,\n" +
                        "       CASE WHEN MS174.FeeStatus in ('%1$s') THEN 0 ELSE 1 END StatusIndex\n" +
                        "FROM MS174_FeeAgreement AS MS174\n" +
                        "WHERE MS174.IsDelete = 0\n" +
                        "  and MS174.CustomerID = ?1\n" +
                        "  and (        MS174.FeeStatus in ('%1$s')\n" +
                        "        or (MS174.FeeStatus = '07' AND date(substr(MS174.FactEndDate, 1, 10)) between date(substr(?2, 1, 10)) and date(substr(?3, 1, 10)))\n" +
                        "        or (MS174.FeeStatus = '08' AND date(substr(MS174.EndDate, 1, 10)) between date(substr(?2, 1, 10)) and date(substr(?3, 1, 10)))\n" +
                        "      )" +
                        "ORDER BY StatusIndex desc,\n" +
                        "         MS174.SingDate DESC;", android.text.TextUtils.join("','", getValidFeeStatusKeyList4ShowOnly()));
                // ?2 is the start of the window and ?3 the current inner-clock time.
                return getListByArgs(sql, new String[]{customerID, filteDate0, VSfaInnerClock.getCurrentDateTime4DB()});
            }
            /**
             * SQLite column names are case-insensitive, so Tid matches the TID column. The
             * agreement must exist and be undeleted, because an empty result makes get(0) throw
             * IndexOutOfBoundsException.
             */
            public MS174_FeeAgreementEntity getItem(String MS174AgreementID){
                String SQL = "SELECT * FROM "+TABLE_NAME+" WHERE IsDelete=0 AND Tid=?1";
                return getListByArgs(SQL, new String[]{MS174AgreementID}).get(0);
            }

            /**
             * Keeps agreements linked to an undeleted special fee through undeleted RS154 rows,
             * keyed by their TID column; distinct drops repeats when one agreement is linked more
             * than once.
             */
            public Map<String, MS174_FeeAgreementEntity> getMS174IdAndEntityMapByMs355Id4jmlyp(String specialFeeID) {
                String sql="select distinct FA.*\n" +
                        "from MS355_SpecialFee SF\n" +
                        "         INNER JOIN RS154_SpecialFee_Fee RS\n" +
                        "                    ON RS.IsDelete = 0\n" +
                        "                        AND RS.SpecialFeeID = SF.TID\n" +
                        "         INNER JOIN MS174_FeeAgreement FA\n" +
                        "                    ON FA.IsDelete = 0\n" +
                        "                        AND FA.TID = RS.FeeAgreementID\n" +
                        "where SF.IsDelete = 0\n" +
                        "  and SF.TID = ?1;";
                return getMapByArgs("TID", sql, new String[]{specialFeeID});
            }

            /**
             * Reads FeeFlagKey without an IsDelete filter, so soft-deleted rows are found too; the
             * TID goes through TextUtils.valueOfNoNull before binding.
             */
            public static String getFeeFlagKey(String ms174TID) {
                return DBHelper.getStringByArgs("select FeeFlagKey from MS174_FeeAgreement where TID=?1", new String[]{TextUtils.valueOfNoNull(ms174TID)});
            }

            /**
             * elapsedRealtime value at the last rebuild of sValidCustomerIDList; that clock is
             * monotonic, so wall-clock changes do not shift the five-minute expiry.
             */
            private static long sValidCustomerIDListBuildTime = 0L;
            /**
             * Process-wide list of customer IDs holding a currently valid agreement, shared by
             * every caller of isHadValidFee.
             */
            private static List<String> sValidCustomerIDList;
            /**
             * Rebuilds when the list has never been built or is more than 300000 ms (five minutes)
             * old, then answers from it. A rebuild loads all matching customers, not just the one
             * asked about, so calls within the next five minutes answer any customer without a
             * query. Status or date changes in that span appear only after the next rebuild.
             */
            public static boolean isHadValidFee(String customerID) {
                if(sValidCustomerIDList==null || (SystemClock.elapsedRealtime() - sValidCustomerIDListBuildTime) > 300000){//默认超过5分钟重新构造
                    sValidCustomerIDListBuildTime = SystemClock.elapsedRealtime();
                    if(sValidCustomerIDList==null){
                        sValidCustomerIDList = new ArrayList<>();
                    }else {
                        // The existing list is cleared and refilled in place rather than replaced.
                        sValidCustomerIDList.clear();
                    }
                    sValidCustomerIDList.addAll(DBHelper.getStringList(isHadValidFee_getSQLCursor(customerID)));
                }
                return sValidCustomerIDList.contains(customerID);
            }
            /**
             * Selects the distinct CustomerIDs of undeleted agreements with a status from
             * getValidFeeStatusKeyList whose StartDate to EndDate range contains the current time,
             * compared as text. In LH, YDL and JXPJ modes the execute status must also be 01 or
             * 02. Neither query binds customerID; only the current time is bound.
             */
            private static Cursor isHadValidFee_getSQLCursor(String customerID) {
                String cursorSql;
                String curTime = VSfaInnerClock.getCurrentDateTime4DB();
                switch (CM01_LesseeCM.getFeeMode()){
                    case "JXPJ":
                    case "YDL":
                    case "LH":
                        cursorSql = String.format("SELECT DISTINCT\n" +
                                "\tCustomerID\n" +
                                "FROM\n" +
                                "\tMS174_FeeAgreement\n" +
                                "WHERE\n" +
                                "\tIsDelete = 0\n" +
                                "AND FeeStatus IN ('%1$s')\n" +
                                "AND FeeExecuteStatus in ('01','02')\n" +
                                "AND ?1 BETWEEN StartDate AND EndDate", android.text.TextUtils.join("','", getValidFeeStatusKeyList()));
                        return DBHelper.getCursorByArgs(cursorSql, new String[]{curTime});
                    default:
                        cursorSql = String.format("SELECT DISTINCT\n" +
                                "\tCustomerID\n" +
                                "FROM\n" +
                                "\tMS174_FeeAgreement\n" +
                                "WHERE\n" +
                                "\tIsDelete = 0\n" +
                                "AND FeeStatus IN ('%1$s')\n" +
                                "AND ?1 BETWEEN StartDate AND EndDate", android.text.TextUtils.join("','", getValidFeeStatusKeyList()));
                        return DBHelper.getCursorByArgs(cursorSql, new String[]{curTime});
                }
            }

            /**
             * Returns one row per fee item line of the customer's valid agreements: ShowColor
             * first, then the item's short name, a space and the line's Count, so short name X
             * with count 3 gives "X 3". Only undeleted lines of enabled, undeleted items appear.
             */
            public static List<KeyValueEntity> getShortInfo(String customerID) {
                String sql;
                switch (CM01_LesseeCM.getFeeMode()){
                    case "JXPJ":
                    case "YDL":
                    case "LH":
                        // In these modes the agreement must also be pending or executing (01 or
                        // 02), and today's date must fall between the date parts of StartDate and
                        // EndDate; ?2 carries the current time.
                        sql = "SELECT\n" +
                                "\tM5.ShowColor,\n" +
                                "\tM5.FeeItemShortName || ' ' || T68.Count \n" +
                                "FROM\n" +
                                "\tMS174_FeeAgreement AS M4\n" +
                                "\tINNER JOIN TS68_FeeAgreementDtl AS T68 ON T68.IsDelete = 0 \n" +
                                "\tAND T68.FeeAgreementID = M4.TID\n" +
                                "\tINNER JOIN MS175_FeeItem AS M5 ON M5.IsDelete = 0 \n" +
                                "\tAND M5.IsEnabled = 1 \n" +
                                "\tAND M5.TID = T68.FeeItemID \n" +
                                "WHERE\n" +
                                "\tM4.IsDelete = 0 \n" +
                                "\tAND M4.FeeStatus in ('%1$s') \n" +
                                "\tAND M4.FeeExecuteStatus in ('01','02')\n" +
                                "\tAND date(substr(?2, 1, 10)) BETWEEN date(substr(M4.StartDate, 1, 10)) AND date(substr(M4.EndDate, 1, 10))\n" +
                                "\tAND M4.CustomerID = ?1";
                        sql = String.format(sql, android.text.TextUtils.join("','", getValidFeeStatusKeyList()));
                        return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(sql, new String[]{customerID, VSfaInnerClock.getCurrentDateTime4DB()} ));
                    default:
                        // Other modes apply no execute-status or date check, so any agreement with
                        // a valid status counts.
                        sql = "SELECT\n" +
                                "\tM5.ShowColor,\n" +
                                "\tM5.FeeItemShortName || ' ' || T68.Count \n" +
                                "FROM\n" +
                                "\tMS174_FeeAgreement AS M4\n" +
                                "\tINNER JOIN TS68_FeeAgreementDtl AS T68 ON T68.IsDelete = 0 \n" +
                                "\tAND T68.FeeAgreementID = M4.TID\n" +
                                "\tINNER JOIN MS175_FeeItem AS M5 ON M5.IsDelete = 0 \n" +
                                "\tAND M5.IsEnabled = 1 \n" +
                                "\tAND M5.TID = T68.FeeItemID \n" +
                                "WHERE\n" +
                                "\tM4.IsDelete = 0 \n" +
                                "\tAND M4.FeeStatus in ('%1$s') \n" +
                                "\tAND M4.CustomerID = ?1";
                        sql = String.format(sql, android.text.TextUtils.join("','", getValidFeeStatusKeyList()));
                        return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(sql, new String[]{customerID} ));
                }
            }

            /**
             * SMRY has no break and runs on into the default branch, giving 05, 03, 05, 03;
             * repeats do not change an IN list. BX and unknown modes give 05 and 03. LH, YDL and
             * JXPJ give 03 alone, and the three JML modes give 05 alone.
             */
            public static List<String> getValidFeeStatusKeyList(){
                List<String> validFeeStatusKeyList = new ArrayList<>();
                switch (CM01_LesseeCM.getFeeMode()){
                    case "SMRY":
                        validFeeStatusKeyList.add("05");
                        validFeeStatusKeyList.add("03");
                    case "BX":
                    default:
                        validFeeStatusKeyList.add("05");
                        validFeeStatusKeyList.add("03");
                        break;
                    case "YDL":
                    case "LH":
                    case "JXPJ":
                        validFeeStatusKeyList.add("03");
                        break;
                    case "JMLYP_OLD":
                    case "JMLYP":
                    case "JMLMP":
                        validFeeStatusKeyList.add("05");
                        break;
                }
                return validFeeStatusKeyList;
            }
            /**
             * This wider set decides which agreements are listed regardless of date. Default and
             * BX give 05, 03, 01, and SMRY runs on into them to give that trio twice. LH, YDL and
             * JXPJ give 03, 01, 02, and the JML modes give 05, 01, 02, 04.
             */
            public static List<String> getValidFeeStatusKeyList4ShowOnly(){
                List<String> validFeeStatusKeyList = new ArrayList<>();
                switch (CM01_LesseeCM.getFeeMode()){
                    case "SMRY":
                        validFeeStatusKeyList.add("05");
                        validFeeStatusKeyList.add("03");
                        validFeeStatusKeyList.add("01");
                    case "BX":
                    default:
                        validFeeStatusKeyList.add("05");
                        validFeeStatusKeyList.add("03");
                        validFeeStatusKeyList.add("01");
                        break;
                    case "YDL":
                    case "LH":
                    case "JXPJ":
                        validFeeStatusKeyList.add("03");
                        validFeeStatusKeyList.add("01");
                        validFeeStatusKeyList.add("02");
                        break;
                    case "JMLYP_OLD":
                    case "JMLMP":
                    case "JMLYP":
                        validFeeStatusKeyList.add("05");
                        validFeeStatusKeyList.add("01");
                        validFeeStatusKeyList.add("02");
                        validFeeStatusKeyList.add("04");
                        break;
                }
                return validFeeStatusKeyList;
            }
        }


        /**
         * 链接FeePlayApply,此属性是由ms311赋值过来的,用于保存此对象的审核状态,审核时间
         */
        private MS311_FeePlayApplyEntity mMS311_FeePlayApplyEntity;

        /**
         * Loads the MS311 apply record for this TID on the first call and keeps it. When none is
         * found the field stays null, so each later call queries again.
         */
        public MS311_FeePlayApplyEntity getMS311_FeePlayApplyEntity() {
                if (mMS311_FeePlayApplyEntity == null) {
                        mMS311_FeePlayApplyEntity = new MS311_FeePlayApplyEntity.DAO(VSfaApplication.getInstance()).getItem(getTID());
                }
                return mMS311_FeePlayApplyEntity;
        }

        /**
         * Apply date cut to minutes, cached by getCurrentMonthPayTime.
         */
        private String mCurrentMonthPayTime;
        private String mCurrentMonthPayStatus; //最后的审核状态
        /**
         * Returns the MS311 AuditResult, cached once a record supplies one; null while no record
         * exists, in which case the lookup repeats.
         */
        public String getCurrentMonthPayStatusKey() {
                if (mCurrentMonthPayStatus == null) {
                        if (getMS311_FeePlayApplyEntity() != null) {
                                mCurrentMonthPayStatus = getMS311_FeePlayApplyEntity().getAuditResult();
                        }
                }
                return mCurrentMonthPayStatus;
        }

        /**
         * A null key becomes "" for the switch and so reaches default, where concatenating the
         * original null gives 未知null.
         */
        public String getCurrentMonthPayStatusName() {
                String statusKey = getCurrentMonthPayStatusKey();
                switch (TextUtils.valueOfNoNull(statusKey)) {
                        case "01":
                                return "待审核";
                        case "02":
                                return "审核通过";
                        case "03":
                                return "审核不通过";
                        case "04":
                                return "无效";
                        default:
                                return "未知" + statusKey;
                }
        }

        /**
         * Keeps the first 16 characters of the MS311 ApplyDate, so yyyy-MM-dd HH:mm:ss SSS becomes
         * yyyy-MM-dd HH:mm; shorter strings stay whole. Returns null when there is no record.
         */
        public String getCurrentMonthPayTime() {
                if (mCurrentMonthPayTime == null) {
                        if (getMS311_FeePlayApplyEntity() != null) {
                                mCurrentMonthPayTime = getMS311_FeePlayApplyEntity().getApplyDate();
                                if(mCurrentMonthPayTime!=null && mCurrentMonthPayTime.length()>=16){
                                        mCurrentMonthPayTime = mCurrentMonthPayTime.substring(0, 16);
                                }
                        }
                }
                return mCurrentMonthPayTime;
        }

        private String mCurrentMonthPayApplyPersonID = null;

        /**
         * Unlike the pay status and time, this caches "" when no MS311 record is found, so in that
         * case the lookup is not repeated.
         */
        public String getCurrentMonthPayApplyPersonID() {
                if (mCurrentMonthPayApplyPersonID == null) {
                        if (getMS311_FeePlayApplyEntity() != null) {
                                mCurrentMonthPayApplyPersonID = getMS311_FeePlayApplyEntity().getApplyPersonID();
                        } else {
                                mCurrentMonthPayApplyPersonID = "";
                        }
                }
                return mCurrentMonthPayApplyPersonID;
        }

        /**
         * Status 03 is shown by its execute status, such as 执行中; any other status is shown through
         * the fee mode's status decoder.
         */
        public CharSequence getFinalStatusName() {

                return "03".equals(getFeeStatus())? getFeeExecuteStatusDisplayName() : getFeeStatusDisplayName();
        }


        /**
         * New agreements start as not deleted, with DataSource "0".
         */
        public MS174_FeeAgreementEntity() {
                setIsDelete("0");
                setDataSource("0");
                //默认执行状态为待执行
                setFeeExecuteStatus("01");
        }

        /**
         * Asks RS154_SpecialFee_Fee whether this TID is linked to a special fee, querying on every
         * call.
         */
        public boolean isSpecialFee() {
                return RS154_SpecialFee_FeeEntity.DAO.isSpecialFee(this.getTID());
        }

        /**
         * Only status "01" may be modified. Beyond that, editing is allowed when the current
         * account has no block, when the agreement has no block, or when the two match; an account
         * in block B and an agreement in block A gives false. getBlockId runs its lookup twice
         * here.
         */
        public boolean isCanModify() {
                String feeStatus = getFeeStatus();
                if (!feeStatus.equals("01")) {
                        return false;
                }
                KeyValueEntity blockKeyValueEntity = RS124_Block_AccountEntity.DAO.getCurrentAccountBlockIdAndName();
                if (blockKeyValueEntity == null) {
                        return true;
                }
                if (TextUtils.isEmptyOrOnlyWhiteSpace(getBlockId())) {
                        return true;
                }
                return getBlockId().equals(blockKeyValueEntity.getKey());
        }

        /**
         * Same block rule as isCanModify but without the status check: true unless the account and
         * the agreement both have a block and the two differ.
         */
        public boolean isTheOwer() {
                KeyValueEntity blockKeyValueEntity = RS124_Block_AccountEntity.DAO.getCurrentAccountBlockIdAndName();
                if (blockKeyValueEntity == null) {
                        return true;
                }
                if (TextUtils.isEmptyOrOnlyWhiteSpace(getBlockId())) {
                        return true;
                }
                return getBlockId().equals(blockKeyValueEntity.getKey());
        }

        /**
         * Compares the dealer on this agreement's TS69 payment detail with the dealer of the
         * current account's block. A missing TS69 row logs a warning and returns false. A mismatch
         * does the same, and its log lists both IDs and marks an empty agreement dealer.
         */
        public boolean isTheSameDealer() {
                TS69_FeePaymentDtlEntity ts69FeePaymentDtlEntity = new TS69_FeePaymentDtlEntity.DAO(VSfaApplication.getInstance()).getByMs174Id(getTID());
                if(ts69FeePaymentDtlEntity==null){
                        LogEx.w(this.getClass().getSimpleName(), "铺货时从ts69拿不到对应协议的数据", "MS174.TID=", getTID());
                        return false;
                }
                String ts69DealerID = ts69FeePaymentDtlEntity.getDealerID();
                String rs124DealerID = RS124_Block_AccountEntity.DAO.getCurrentAccountBlockDealerID();
                if(ts69DealerID.equals(rs124DealerID)){
                        return true;
                }
                LogEx.w(this.getClass().getSimpleName(),
                        "此协议不允许费用发放 因为 协议的所属经销商 不是 自己所属的经销商"
                        , "MS174.ID=" , getTID(), "MS174.Number=", getFeeNumber()
                        , "协议的经销商ID=", TextUtils.isEmptyOrOnlyWhiteSpace(ts69DealerID) ? "ts69.DealerID=空" : ts69DealerID
                        , "自己的经销商ID=RS124.MS320.DealerID=", rs124DealerID
                );
                return false;
        }

        /**
         * 仅JMLMP模式下按状态及日期判断协议当前是否可兑现
         */
        public boolean isStatusCanPay() {
                // Only JMLMP can return true; other modes, and statuses other than 05, 07 and 08,
                // reach the final false.
                switch (CM01_LesseeCM.getFeeMode()) {
                        case "JMLMP":
                                String feeStatus = getFeeStatus();
                                switch (feeStatus) {
                                        case "05":
                                        case "07":
                                        case "08":
                                                // Four values come from the inner clock: the first
                                                // of last month, the last day of last month (the
                                                // first of this month minus one day), the first of
                                                // this month, and the current time. Time of day is
                                                // kept, but the query compares date parts only.
                                                Calendar calendarlastMonath = VSfaInnerClock.getCurrentCalendar();
                                                calendarlastMonath.set(Calendar.DAY_OF_MONTH, 1);//月初
                                                calendarlastMonath.add(Calendar.MONTH, -1);//上个月
                                                String filteDate0 = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendarlastMonath);

                                                Calendar calendarfirstdayOfMonth = VSfaInnerClock.getCurrentCalendar();
                                                calendarfirstdayOfMonth.set(Calendar.DAY_OF_MONTH, 1);
                                                calendarfirstdayOfMonth.add(Calendar.DAY_OF_MONTH, -1);
                                                String filteDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendarfirstdayOfMonth);
                                                Calendar calendarmonthNextFirstDay = VSfaInnerClock.getCurrentCalendar();
                                                calendarmonthNextFirstDay.set(Calendar.DAY_OF_MONTH, 1);
                                                String filteDate2 = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendarmonthNextFirstDay);

                                                // A non-blank isStatusCanPaySQL from the main server
                                                // replaces the built-in query. The built-in markers
                                                // %1$s to %4$s are numbered in the order of the four
                                                // values passed below; the second value is not
                                                // referenced.
                                                final String serverSql = CM01_LesseeCM.getValueOnlyFromMainServer("isStatusCanPaySQL");
                                                // Status 05 qualifies once StartDate is before this
                                                // month. Statuses 08 and 07 qualify when EndDate or
                                                // FactEndDate respectively falls between the first
                                                // of last month and now, and StartDate is before
                                                // this month. Mid-month, an 08 agreement started
                                                // last month and ended earlier this month qualifies.
                                                final String sql = TextUtils.isEmptyOrOnlyWhiteSpace(serverSql) ?
                                                        "select TID\n" +
                                                        "from "+TABLE_NAME +" MS174\n" +
                                                        "where (MS174.FeeStatus = '05' AND date(substr(MS174.StartDate, 1, 10)) < date(substr('%3$s', 1, 10)))\n" +
                                                        "   OR (\n" +
                                                        "        MS174.FeeStatus = '08'\n" +
                                                        "        AND date(substr(MS174.EndDate, 1, 10)) between date(substr('%1$s', 1, 10)) and date(substr('%4$s', 1, 10))\n" +
                                                        "        AND date(substr(MS174.StartDate, 1, 10)) < date(substr('%3$s', 1, 10))\n" +
                                                        "    )\n" +
                                                        "   OR (\n" +
                                                        "        MS174.FeeStatus = '07'\n" +
                                                        "        AND date(substr(MS174.FactEndDate, 1, 10)) between date(substr('%1$s', 1, 10)) and date(substr('%4$s', 1, 10))\n" +
                                                        "        AND date(substr(MS174.StartDate, 1, 10)) < date(substr('%3$s', 1, 10))\n" +
                                                        "    );"
                                                        : serverSql;
                                                String CurrentTimeString = VSfaInnerClock.getCurrentDateTime4DB();
                                                // The query returns every qualifying agreement in
                                                // the table, and this one counts only if its TID is
                                                // among them.
                                                List<String> StatusCanPayList = DBHelper.getStringList(DBHelper.getCursor(sql, new Object[]{filteDate0, filteDate, filteDate2, CurrentTimeString}));
                                                if (StatusCanPayList.contains(getTID())) {
                                                        return true;
                                                } else {
                                                        return false;
                                                }
                                }
                                break;
                }
                return false;
        }

        /**
         * Looks up the block assigned to this agreement in RS140_FeeBlock on every call; returns
         * null when there is none.
         */
        public String getBlockId() {
                KeyValueEntity keyValueEntity = RS140_FeeBlockEntity.DAO.getBlockIdAndNameByFeeId(getTID());
                return keyValueEntity != null ? keyValueEntity.getKey() : null;
        }
}
