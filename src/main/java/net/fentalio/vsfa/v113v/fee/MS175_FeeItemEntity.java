/*
 * Represents one row of the MS175_FeeItem table and the queries and checks built around fee items.
 * The nested DAO has two kinds of methods. Its static methods run raw SQL over fee agreements
 * (MS174), their detail rows (TS68) and the mutex, block and tag tables, and report whether a
 * customer already holds an agreement whose dates overlap a new one for the same or a conflicting
 * item or tag. Its instance methods load item lists for selection screens. The entity reads column
 * values through getValueNoNull, caches derived objects lazily in fields, builds HTML summaries
 * for pickers, and runs signing checks that show a message box and return false on the first
 * failure.
 */
package net.fentalio.vsfa.v113v.fee;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaI18N;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

//收费项目定义
public class MS175_FeeItemEntity extends BaseEntity implements Cloneable{
    /**
     * Object.clone makes a shallow copy. The lazily cached fields (config object, tree node and
     * amount caches) are copied as references, so a clone shares them with its source, and the
     * shared tree node's tag still points to the source entity.
     */
    @Override
    public MS175_FeeItemEntity clone() {
        try {
            return (MS175_FeeItemEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);//Never Throw;
        }
    }

    /**
     * Static helpers take their ids and dates as arguments and query through DBHelper directly.
     * Instance methods go through the BaseEntityDao list and map helpers, which build
     * MS175_FeeItemEntity rows.
     */
    public static class DAO extends BaseEntityDao<MS175_FeeItemEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * Builds the map with one lookup per agreement id through
         * MS174_FeeAgreementEntity.DAO.getFeeFlagKey. Agreements that share a flag key collapse
         * into one map entry, and agreements with a blank key are skipped. A null or empty id
         * list, or an empty C267 key-value category, yields an empty map. If a flag key is missing
         * from that category, the key is still added but its name is null.
         */
        public static Map<String, String> getSameFeeFlagKeyAndNameMapByFeeIdList(List<String> feeAgreementIdList)
        {
            Map<String, String> result = new HashMap<>();
            if(feeAgreementIdList == null || feeAgreementIdList.isEmpty())
            {
                return result;
            }
            Map<String, String> feeFlagKeyAndNameMap = SCM04_LesseeKey.getKeyValues("C267");
            if(feeFlagKeyAndNameMap.isEmpty())
            {
                LogEx.w(TABLE_NAME,"DAO","getSameFeeFlagKeyAndNameMapByFeeIdList","SCM04.C267“费用标签列表”居然没有值,后台没有配置好!");
                return result;
            }
            for(String feeAgreementId : feeAgreementIdList)
            {
                String feeFlagKey = MS174_FeeAgreementEntity.DAO.getFeeFlagKey(feeAgreementId);
                if(!TextUtils.isNotEmptyAndNotOnlyWhiteSpace(feeFlagKey))
                {
                    continue;
                }
                // put overwrites, so duplicate keys simply rewrite the same name.
                result.put(feeFlagKey,feeFlagKeyAndNameMap.get(feeFlagKey));
            }
            return result;
        }

        /**
         * Same search as the four-argument overload, but the agreement being edited is dropped
         * from the result so that it does not count as conflicting with itself. The SELECT is
         * DISTINCT, so one remove is enough. Passing null makes the remove a no-op.
         */
        public static List<String> getTheSameFeeFlagItemFeeIdListInValidDateForJMLMP(String customerId,String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeFlagKey, String currentFeeAgreementId)
        {
            List<String> feeIdList = getTheSameFeeFlagItemFeeIdListInValidDateForJMLMP_getValidIdList(customerId,feeAgreementStartDateTime,feeAgreementEndDateTime,feeFlagKey);
            feeIdList.remove(currentFeeAgreementId);
            return feeIdList;
        }

        public static List<String> getTheSameFeeFlagItemFeeIdListInValidDateForJMLMP(String customerId,String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeFlagKey)
        {
            return getTheSameFeeFlagItemFeeIdListInValidDateForJMLMP_getValidIdList(customerId,feeAgreementStartDateTime,feeAgreementEndDateTime,feeFlagKey);
        }

        /**
         * Returns the ids of the customer's live agreements that carry the given flag key, or any
         * key listed as its mutex in RS134_FeeTagMutex for that key, and whose dates overlap the
         * requested range. The mutex lookup runs one way only: it reads rows whose FeeTagKey is
         * the given key.
         */
        private static List<String> getTheSameFeeFlagItemFeeIdListInValidDateForJMLMP_getValidIdList(String customerId,String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeFlagKey)
        {
            String sql;
            String[] args;
            {
                // Overlap test: the inner OR is true when the ranges are disjoint, and "= 0" keeps
                // the rest. Only the first 10 characters (the date) are compared, so the ends are
                // inclusive. Example: an existing agreement from day 10 to day 20 against a
                // request from day 20 to day 25 gives "day 20 > day 20" false and "day 25 < day
                // 10" false, so the two count as overlapping. Agreements whose status is bound to
                // ?8 are measured against FactEndDate, and those bound to ?5, ?6, ?7 and ?9
                // against EndDate.
                sql="SELECT DISTINCT M.TID\n" +
                        "FROM MS174_FeeAgreement AS M\n" +
                        "WHERE M.IsDelete = 0\n" +
                        "  AND M.CustomerID = ?1\n" +
                        "  AND (\n" +
                        "        M.FeeFlagKey = ?4\n" +
                        "        OR M.FeeFlagKey IN (\n" +
                        "            select distinct MutexFeeTagKey\n" +
                        "            from RS134_FeeTagMutex\n" +
                        "            where IsDelete = 0\n" +
                        "              AND FeeTagKey = ?4\n" +
                        "        )\n" +
                        "    )" +
                        "  AND (" +
                        "   (     M.FeeStatus IN (?5, ?6, ?7, ?9)\n" +
                        "     AND (\n" +
                        "           (date(substr(?2, 1, 10)) > date(substr(M.EndDate, 1, 10)) OR\n" +
                        "           date(substr(?3, 1, 10)) < date(substr(M.StartDate, 1, 10)))\n" +
                        "         ) = 0\n" +
                        "   )" +
                        "  OR (    M.FeeStatus IN (?8)\n" +
                        "    AND (\n" +
                        "          (date(substr(?2, 1, 10)) > date(substr(M.FactEndDate, 1, 10)) OR\n" +
                        "          date(substr(?3, 1, 10)) < date(substr(M.StartDate, 1, 10)))\n" +
                        "        ) = 0\n" +
                        "   ))";
                // SQLite numbered parameters bind by position, with ?N taking args[N-1]. ?4
                // appears twice in the SQL and both uses take feeFlagKey. Reordering this array
                // changes which status goes to which branch.
                args = new String[]{customerId, feeAgreementStartDateTime, feeAgreementEndDateTime, feeFlagKey, "01", "04"
                        , "05"
                        , "07"
                        , "08"};
            }
            Cursor cursor = DBHelper.getCursorByArgs(sql, args);
            return DBHelper.getStringList(cursor);
        }

        /**
         * Counts enabled, non-deleted MS175 rows with this item's TID that appear in a detail row
         * of one of the customer's overlapping agreements in the bound statuses. Only the given
         * item's own TID is checked; mutex items are not considered. The count can only be 0 or 1,
         * so the result is whether that single item is already taken.
         */
        public static boolean isHadTheSameItemInValidDate(String customerId, MS175_FeeItemEntity feeItemEntity, String startDate, String endDate)
        {
            // Status '09' is written literally into the CASE, separate from the bound ?7. For that
            // status, the overlap is measured against FactEndDate.
            String sql = "SELECT DISTINCT count(FI.TID)\n" +
                    "FROM MS175_FeeItem AS FI\n" +
                    "WHERE FI.IsDelete = 0\n" +
                    "  AND FI.IsEnabled = 1\n" +
                    "  AND FI.TID IN\n" +
                    "      (\n" +
                    "          SELECT DISTINCT T.FeeItemID\n" +
                    "          FROM MS174_FeeAgreement AS M\n" +
                    "                   INNER JOIN TS68_FeeAgreementDtl AS T\n" +
                    "                              ON T.IsDelete = 0\n" +
                    "                                  AND T.FeeAgreementID = M.TID\n" +
                    "                                  AND M.IsDelete = 0\n" +
                    "                                  AND M.FeeStatus IN (?1, ?6, ?7)\n" +//05,03,09
                    "                                  AND M.CustomerID = ?3\n" +
                    "                                  AND (\n" +
                    "                                        (date(substr(?4, 1, 10)) > date(substr(CASE WHEN M.FeeStatus='09' THEN M.FactEndDate ELSE M.EndDate END, 1, 10)) OR\n" +
                    "                                        date(substr(?5, 1, 10)) < date(substr(M.StartDate, 1, 10)))\n" +
                    "                                      ) = 0\n" +
                    "      )\n" +
                    "  AND FI.TID = ?2";
            // The array order must follow the ?N numbering, not the order of use in the SQL. ?2
            // (item TID) and ?3 (customer) sit between the statuses.
            String[] args = {
                     "05" // 状态是05的
                    , feeItemEntity.getTID()
                    , customerId
                    , startDate
                    , endDate
                    , "03" // 状态是03的
                    , "09"// 状态是09的
            };
            // A null or non-numeric count falls back to 0 through obj2int, which reads as "no
            // conflict".
            return Utils.obj2int(DBHelper.getString(DBHelper.getCursorByArgs(sql, args)), 0) > 0;
        }

        /**
         * The parameter is named for several ids, but the value is bound as one PinXiangID in an
         * equality test.
         */
        public static boolean isHadTheSameItemInValidDateForJMLYP(String customerId,String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeItemID, String pinXiangIds) {
            List<String> feeAgreementIdList = isHadTheSameItemInValidDateForJMLYP_getValidIdList(customerId,feeAgreementStartDateTime,feeAgreementEndDateTime,feeItemID,pinXiangIds);
            return feeAgreementIdList.size() > 0;
        }

        /**
         * Same as the five-argument overload, but with the given agreement removed before the
         * emptiness test. Unlike the JML and JXPJ variants, the exclusion is not guarded by a
         * blank check.
         */
        public static boolean isHadTheSameItemInValidDateForJMLYP(String customerId, String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeItemID, String pinXiangId, String feeAgreementId_Ke_Excluded) {
            List<String> feeAgreementIdList = isHadTheSameItemInValidDateForJMLYP_getValidIdList(customerId,feeAgreementStartDateTime,feeAgreementEndDateTime,feeItemID,pinXiangId);
            feeAgreementIdList.remove(feeAgreementId_Ke_Excluded);
            return feeAgreementIdList.size() > 0;
        }

        // 查询有效日期内的已提交的相同项目的费用协议
        private static List<String> isHadTheSameItemInValidDateForJMLYP_getValidIdList(String customerId, String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeItemID, String pinXiangId) {
            // Three conditions must all hold: an overlapping date range, a detail row with the
            // item or one of its RS142 mutex items, and an RS140_FeeBlock row for the same
            // agreement and PinXiangID. Status '07' is literal in the CASE, so agreements in that
            // status are measured against FactEndDate.
            String sql = "SELECT DISTINCT M.TID\n" +
                    "FROM MS174_FeeAgreement AS M\n" +
                    "         inner join TS68_FeeAgreementDtl AS D\n" +
                    "                    ON D.IsDelete = 0\n" +
                    "                        AND D.FeeAgreementID = M.TID\n" +
                    "         inner join RS140_FeeBlock R\n" +
                    "                    on r.IsDelete = 0\n" +
                    "                        AND R.FeeAgreementID = m.TID\n" +
                    "                        AND R.PinXiangID = ?8\n" +
                    "WHERE M.IsDelete = 0\n" +
                    "  AND M.CustomerID = ?1\n" +
                    "  AND (\n" +
                    "        (date(substr(?2, 1, 10)) > date(substr(CASE WHEN M.FeeStatus='07' THEN M.FactEndDate ELSE M.EndDate END, 1, 10)) OR\n" +
                    "        date(substr(?3, 1, 10)) < date(substr(M.StartDate, 1, 10)))\n" +
                    "      ) = 0\n" +
                    "AND M.FeeStatus IN (?4, ?5, ?6, ?9, ?10)\n" +
                    "  AND (\n" +
                    "        D.FeeItemID = ?7\n" +
                    "        OR D.FeeItemID IN\n" +
                    "           (\n" +
                    "               select distinct MutexFeeItemID\n" +
                    "               from RS142_FeeItemMutex\n" +
                    "               where IsDelete = 0\n" +
                    "                 AND FeeItemID = ?7\n" +
                    "           )\n" +
                    "    )";
            // The statuses are bound at ?4, ?5, ?6, ?9 and ?10. ?7 and ?8 take the item and
            // PinXiang id. pinXiangId goes through TextUtils.valueOfNoNull before binding.
            String[] args = {
                    customerId
                    , feeAgreementStartDateTime
                    , feeAgreementEndDateTime
                    , "01"
                    , "04"
                    , "05"
                    , feeItemID
                    , TextUtils.valueOfNoNull(pinXiangId)
                    , "02"
                    , "07"
            };
            Cursor cursor = DBHelper.getCursorByArgs(sql, args);
            return DBHelper.getStringList(cursor);
        }

        /**
         * Convenience overload that excludes no agreement.
         */
        public static boolean isHadTheSameItemInValidDateForJML(String customerId, String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeItemID) {
            return isHadTheSameItemInValidDateForJML(customerId, feeAgreementStartDateTime, feeAgreementEndDateTime, feeItemID, null);
        }

        /**
         * An agreement of the customer with the same item (or a mutex item) whose dates overlap,
         * other than feeAgreementId_Excluded, in a status that is submitted or in force.
         */
        public static boolean isHadTheSameItemInValidDateForJML(String customerId, String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeItemID, String feeAgreementId_Excluded) {
            // Same overlap, status and mutex logic as the JMLYP query, without the RS140 block
            // join, so any PinXiang counts.
            String sql = "SELECT DISTINCT M.TID\n" +
                    "FROM MS174_FeeAgreement AS M\n" +
                    "         inner join TS68_FeeAgreementDtl AS D\n" +
                    "                    ON D.IsDelete = 0\n" +
                    "                        AND D.FeeAgreementID = M.TID\n" +
                    "WHERE M.IsDelete = 0\n" +
                    "  AND M.CustomerID = ?1\n" +
                    "  AND (\n" +
                    "        (date(substr(?2, 1, 10)) > date(substr(CASE WHEN M.FeeStatus='07' THEN M.FactEndDate ELSE M.EndDate END, 1, 10)) OR\n" +
                    "        date(substr(?3, 1, 10)) < date(substr(M.StartDate, 1, 10)))\n" +
                    "      ) = 0\n" +
                    "AND M.FeeStatus IN (?4, ?5, ?6, ?8, ?9)\n" +
                    "  AND (\n" +
                    "        D.FeeItemID = ?7\n" +
                    "        OR D.FeeItemID IN\n" +
                    "           (\n" +
                    "               select distinct MutexFeeItemID\n" +
                    "               from RS142_FeeItemMutex\n" +
                    "               where IsDelete = 0\n" +
                    "                 AND FeeItemID = ?7\n" +
                    "           )\n" +
                    "    )";
            // The status values sit at ?4, ?5, ?6, ?8 and ?9 in the inline array, with the item id
            // at ?7.
            List<String> feeAgreementIdList = DBHelper.getStringList(DBHelper.getCursorByArgs(sql, new String[]{
                    customerId, feeAgreementStartDateTime, feeAgreementEndDateTime, "01", "04", "05", feeItemID, "02", "07"}));
            // The exclusion runs only for a non-blank id, so a null or blank id leaves the list as
            // queried.
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(feeAgreementId_Excluded)) {
                feeAgreementIdList.remove(feeAgreementId_Excluded);
            }
            return feeAgreementIdList.size() > 0;
        }

        /**
         * Reports a conflict when any overlapping agreement other than the current one lists
         * exactly this item. No mutex items are checked here.
         */
        public static boolean isHadTheSameItemInValidDateForJXPJ(String customerId,String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeItemID, String currentFeeAgreementId)
        {
            List<String> feeAgreementIdList = isHadTheSameItemInValidDateForJXPJ_getValidIdList(customerId,feeAgreementStartDateTime,feeAgreementEndDateTime,feeItemID);
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(currentFeeAgreementId))
            {
                feeAgreementIdList.remove(currentFeeAgreementId);
            }
            return feeAgreementIdList.size() > 0;
        }

        // 查询有效日期内的已提交的相同项目的费用协议
        private static List<String> isHadTheSameItemInValidDateForJXPJ_getValidIdList(String customerId, String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeItemID)
        {
            // Here the end date switches on whether FactEndDate is set, not on the status. Any
            // agreement with a recorded FactEndDate uses it in the overlap test.
            String sql = "SELECT DISTINCT M.TID\n" +
                    "FROM MS174_FeeAgreement AS M\n" +
                    "         inner join TS68_FeeAgreementDtl AS D\n" +
                    "                    ON D.IsDelete = 0\n" +
                    "                        AND D.FeeAgreementID = M.TID\n" +
                    "WHERE M.IsDelete = 0\n" +
                    "  AND M.CustomerID = ?1\n" +
                    "  AND (\n" +
                    "        (date(substr(?2, 1, 10)) > date(substr(CASE WHEN M.FactEndDate IS NOT NULL THEN M.FactEndDate ELSE M.EndDate END, 1, 10)) OR\n" +
                    "        date(substr(?3, 1, 10)) < date(substr(M.StartDate, 1, 10)))\n" +
                    "      ) = 0\n" +
                    "  AND M.FeeStatus IN (?4, ?5, ?6, ?8)\n" +
                    "  AND D.FeeItemID = ?7;";
            // The statuses are bound at ?4, ?5, ?6 and ?8, with the item id at ?7.
            String[] args = {
                    customerId
                    , feeAgreementStartDateTime
                    , feeAgreementEndDateTime
                    , "01"
                    , "02"
                    , "03"
                    , feeItemID
                    , "05"
            };
            Cursor cursor = DBHelper.getCursorByArgs(sql,args);
            return DBHelper.getStringList(cursor);
        }

        /**
         * Like the JXPJ check, but a conflict also requires that the same detail row carries the
         * given tag (lightID) in TS155_FeeAgreementTagDetail.
         */
        public static boolean isHadTheSameItemInValidDateForLH(String customerId,String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeItemID, String lightID, String currentFeeAgreementId)
        {
            List<String> feeAgreementIdList = isHadTheSameItemInValidDateForLH_getValidIdList(customerId,feeAgreementStartDateTime,feeAgreementEndDateTime,feeItemID,lightID);
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(currentFeeAgreementId))
            {
                feeAgreementIdList.remove(currentFeeAgreementId);
            }
            return feeAgreementIdList.size() > 0;
        }

        // 查询有效日期内的已提交的相同项目、相同标签的费用协议
        private static List<String> isHadTheSameItemInValidDateForLH_getValidIdList(String customerId, String feeAgreementStartDateTime, String feeAgreementEndDateTime, String feeItemID, String lightID)
        {
            // The tag row must match both the agreement and the specific detail row
            // (FeeAgreementDtlID = d.TID). A tag on another item of the same agreement therefore
            // does not count. lower() on both sides makes the key comparison case-insensitive.
            String sql = "\n" +
                    "SELECT DISTINCT M.TID\n" +
                    "FROM MS174_FeeAgreement AS M\n" +
                    "         inner join TS68_FeeAgreementDtl AS D\n" +
                    "                    ON D.IsDelete = 0\n" +
                    "                        AND D.FeeAgreementID = M.TID\n" +
                    "         inner join TS155_FeeAgreementTagDetail t\n" +
                    "                    on t.IsDelete = 0\n" +
                    "                        and t.FeeAgreementID = m.TID\n" +
                    "                        and t.FeeAgreementDtlID = d.TID\n" +
                    "WHERE M.IsDelete = 0\n" +
                    "  AND M.CustomerID = ?1\n" +
                    "  AND (\n" + // 日期区间有重叠
                    "        (date(substr(?2, 1, 10)) > date(substr(CASE WHEN M.FactEndDate IS NOT NULL THEN M.FactEndDate ELSE M.EndDate END, 1, 10)) OR\n" +
                    "        date(substr(?3, 1, 10)) < date(substr(M.StartDate, 1, 10)))\n" +
                    "      ) = 0\n" +
                    "  AND M.FeeStatus IN (?4, ?5, ?6, ?9)\n" +
                    "  AND D.FeeItemID = ?7\n" +
                    "  and lower(t.FeeTagKey) = lower(?8);";
            // The ninth element is ?9, the fourth status in the IN list.
            String[] args = {
                    customerId // ?1
                    , feeAgreementStartDateTime // ?2
                    , feeAgreementEndDateTime // ?3
                    , "01" // ?4
                    , "02"
                    , "03"
                    , feeItemID // ?7
                    , lightID // ?8
                    , "05"
            };
            Cursor cursor = DBHelper.getCursorByArgs(sql,args);
            return DBHelper.getStringList(cursor);
        }

        /**
         * Every enabled, non-deleted item, sorted by FeeItemNumber. No customer or date filter is
         * applied.
         */
        public List<MS175_FeeItemEntity> getList() {
            String sql = "SELECT * FROM MS175_FeeItem WHERE IsDelete=0 AND IsEnabled=1 ORDER BY FeeItemNumber ASC";
            return getListByArgs(sql,new String[0]);
        }
        /**
         * Collects items linked to the PinXiang directly through RS141, plus those linked to the
         * PinXiang and dealer pair through RS178 and RS179. UNION removes ids found by both paths,
         * so each item appears once.
         */
        public List<MS175_FeeItemEntity> getList4PinXiangIdAndDealerId(String pinXiangId,String dealerId) {
            String sql = "SELECT F.*\n" +
                    "FROM MS175_FeeItem AS F\n" +
                    "         inner join\n" +
                    "     (\n" +
                    "         select rs141.FeeItemID\n" +
                    "         from RS141_PinXiang_FeeItem rs141\n" +
                    "         where rs141.IsDelete = 0\n" +
                    "           and rs141.PinXiangID = ?1\n" +
                    "         union\n" +
                    "         select rs179.FeeItemID\n" +
                    "         from RS178_PinXiang_Dealer rs178\n" +
                    "                  inner join RS179_PinXiangDealer_FeeItem rs179\n" +
                    "                             on rs179.IsDelete = 0\n" +
                    "                                 and rs179.RS178ID = rs178.TID\n" +
                    "         where rs178.IsDelete = 0\n" +
                    "           and rs178.PinXiangID = ?1\n" +
                    "           and rs178.DealerID = ?2\n" +
                    "     ) c on c.FeeItemID = F.TID\n" +
                    "WHERE F.IsDelete = 0\n" +
                    "  AND F.IsEnabled = 1\n" +
                    "ORDER BY FeeItemKey, FeeItemNumber;";
            // ?1 is used in both halves of the UNION and binds the same PinXiang id. Both values
            // go through TextUtils.valueOfNoNull.
            String[] args = {TextUtils.valueOfNoNull(pinXiangId), TextUtils.valueOfNoNull(dealerId)};
            return getListByArgs(sql, args);
        }

        /**
         * Limits the items to those visible to the customer, as given by the TS122 subquery, whose
         * FeeItemEndDay date is not before the current date from VSfaInnerClock. Items still
         * sign-able today stay in the list.
         */
        public List<MS175_FeeItemEntity> getListByCustomerId(String customerId) {
            String sql = "SELECT *\n" +
                    "FROM MS175_FeeItem\n" +
                    "WHERE IsDelete = 0\n" +
                    "  AND IsEnabled = 1\n" +
                    "  AND TID in (%1$s)\n" +
                    "  AND date(substr('%2$s', 1, 10)) <= date(substr(FeeItemEndDay, 1, 10))\n" +
                    "ORDER BY FeeItemNumber ASC;";
            // The arguments after sql fill %1$s (visible-item subquery on the MS175ID column) and
            // %2$s (current date-time). Both are written into the SQL text rather than bound.
            return getList(sql,TS122_FeeItemAmountEntity.DAO.getSelectSQL4VisibleFeeItemList(customerId,"MS175ID"),VSfaInnerClock.getCurrentDateTime4DB());
        }
        // 移除已在状态为03的费用协议中签过的费用项目
        public List<MS175_FeeItemEntity> getListByCustomerId4YDL(String customerId) {
            // The status is inlined into the subquery text with String.format, not bound.
            String theAgreementStatusIsReject = "03";
            // The placeholders are indexed, so %3$s can appear before %2$s in the text and still
            // take the third extra argument.
            String sql = "SELECT *\n" +
                    "FROM MS175_FeeItem\n" +
                    "WHERE IsDelete = 0\n" +
                    "  AND IsEnabled = 1\n" +
                    "  AND TID in (%1$s)\n" +
                    "  AND TID not in (%3$s)\n" +
                    "  AND date(substr('%2$s', 1, 10)) <= date(substr(FeeItemEndDay, 1, 10))\n" +
                    "ORDER BY FeeItemNumber ASC;";
            // The exclusion subquery has no customer filter. An item used in a status-03 agreement
            // of any customer is removed from this customer's list.
            return getList(sql, TS122_FeeItemAmountEntity.DAO.getSelectSQL4VisibleFeeItemList(customerId, "MS175ID"), VSfaInnerClock.getCurrentDateTime4DB()
                    , String.format("select distinct d.FeeItemID\n" +
                                    "from MS174_FeeAgreement m\n" +
                                    "         inner join TS68_FeeAgreementDtl d\n" +
                                    "                    on d.IsDelete = 0\n" +
                                    "                        and d.FeeAgreementID = m.TID\n" +
                                    "where m.IsDelete = 0\n" +
                                    "  and m.FeeStatus = '%1$s'"
                            , theAgreementStatusIsReject
                    ));
        }

        /**
         * Items linked to the special type through MS354, returned as a map keyed by each entity's
         * TID column. Whether the ORDER BY survives depends on the map built by getMapByArgs.
         */
        public Map<String,MS175_FeeItemEntity>getTidAndEntityMapByFeeSpecialType(String feeSpecialType) {
            String sql = "SELECT distinct M.*\n" +
                    "FROM MS175_FeeItem M\n" +
                    "         INNER JOIN MS354_SpecialFeeCoinfig R\n" +
                    "                    ON R.IsDelete = 0\n" +
                    "                        AND R.FeeItemID = M.TID\n" +
                    "                        AND R.SpecialType = ?1\n" +
                    "WHERE M.IsDelete = 0\n" +
                    "  AND M.IsEnabled = 1\n" +
                    "ORDER BY M.FeeItemNumber ASC;";
            // A null type becomes the value from valueOfNoNull, so it matches only rows with that
            // SpecialType.
            return getMapByArgs("TID",sql,TextUtils.valueOfNoNull(feeSpecialType));
        }

        // 根据费用项目标签的 Key,
        // 查询出所有属于该标签的费用项目
        public List<MS175_FeeItemEntity> getListByFeeTagKey(String feeTagKey)
        {
            // DISTINCT M.* keeps an item once even if several RS128 rows link it to the same tag.
            String sql = "SELECT distinct M.*\n" +
                    "FROM MS175_FeeItem M\n" +
                    "         INNER JOIN RS128_FeeTag_FeeItem R\n" +
                    "                    ON R.IsDelete = 0\n" +
                    "                        AND R.FeeItemID = M.TID\n" +
                    "                        AND R.FeeTagKey = ?1\n" +
                    "WHERE M.IsDelete = 0\n" +
                    "  AND M.IsEnabled = 1\n" +
                    "ORDER BY M.FeeItemNumber ASC;";
            return getListByArgs(sql,feeTagKey);
        }
        /**
         * Filters only on IsDelete, so disabled items are still found by id.
         */
        public MS175_FeeItemEntity getNoDeleteItemById(String feeItemId) {
            String sqlNoDelete = "SELECT * FROM MS175_FeeItem WHERE IsDelete=0 AND TID=?1";// 不用过滤有效
            return getItemByArgs(sqlNoDelete,feeItemId);
        }
    }

    public String getTID() {
        return getValueNoNull("TID");
    }
    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getFactor() {
        return getValueNoNull("Factor");
    }
    public void setFactor(String value) {
        setValue("Factor", value);
    }

    public String getIsAsset() {
        return getValueNoNull("IsAsset");
    }
    public void setIsAsset(String value) {
        setValue("IsAsset", value);
    }

    public String getMaxIntervalMonth() {
        return getValueNoNull("MaxIntervalMonth");
    }
    public void setMaxIntervalMonth(String value) {
        setValue("MaxIntervalMonth", value);
    }

    public String getUnit() {
        return getValueNoNull("Unit");
    }
    public String getMinCount() {
        return getValueNoNull("MinCount");
    }

    public String getFeeItemNumber() {
        return getValueNoNull("FeeItemNumber");
    }
    public void setFeeItemNumber(String value) {
        setValue("FeeItemNumber", value);
    }
    public String getFeeItemName() {
        return getValueNoNull("FeeItemName");
    }
    public void setFeeItemName(String value) {
        setValue("FeeItemName", value);
    }
    public String getFeeItemShortName() {
        return getValueNoNull("FeeItemShortName");
    }
    public void setFeeItemShortName(String value) {
        setValue("FeeItemShortName", value);
    }
    public String getFeeItemStartDay() {
        return getValueNoNull("FeeItemStartDay");
    }
    public void setFeeItemStartDay(String value) {
        setValue("FeeItemStartDay", value);
    }
    public String getFeeItemEndDay() {
        return getValueNoNull("FeeItemEndDay");
    }
    public void setFeeItemEndDay(String value) {
        setValue("FeeItemEndDay", value);
    }
    public String getFeeExeStartDay() {
        return getValueNoNull("FeeExeStartDay");
    }
    public void setFeeExeStartDay(String value) {
        setValue("FeeExeStartDay", value);
    }
    public String getFeeExeEndDay() {
        return getValueNoNull("FeeExeEndDay");
    }
    public void setFeeExeEndDay(String value) {
        setValue("FeeExeEndDay", value);
    }

    public String getRemark() {
        return getValueNoNull("Remark");
    }

    public String getDigits() {
        return getValueNoNull("Digits");
    }
    /**
     * Non-numeric or missing values give 0, and negatives are clamped to 0. For example, "-2"
     * becomes 0 and "3" stays 3.
     */
    public int getDigitsAsNumber() {
        int result = Utils.obj2int(getDigits(),0);
        return result < 0 ? 0 : result;
    }

    public  String getFeeItemGroupKey() {
        return getValueNoNull("FeeItemKey");
    }
    /**
     * Reads the stored name first. If it is blank, the name is resolved from the C280 key-value
     * category by FeeItemKey and written back into the entity, so later calls skip the lookup. A
     * key absent from C280 stores null, and the next call looks it up again.
     */
    public  String getFeeItemGroupName() {
        String result = getValueNoNull("FeeItemGroupName");
        if(TextUtils.isEmptyOrOnlyWhiteSpace(result)) {
            result = SCM04_LesseeKey.getKeyValues("C280").get(getFeeItemGroupKey());
            setValue("FeeItemGroupName", result);
        }
        return result;
    }

    /**
     * Missing or non-numeric values give 0.
     */
    public int getAssetNumberLength() {
        return Utils.obj2int(getValueNoNull("AssetNumberLength"), 0);
    }
    public void setAssetNumberLength(String value) {
        setValue("AssetNumberLength", value);
    }
    /**
     * Only the exact string "1" counts as an asset.
     */
    public boolean isAsset() {
        return "1".equals(getIsAsset());
    }
    /**
     * Parsed from the ConfigObject column on first access and then reused. setValue on that column
     * does not refresh it.
     */
    private MS175_FeeItemConfigEntity mConfigObject;
    /**
     * JsonUtils.fromJson gets a fresh MS175_FeeItemConfigEntity as its template for each parse.
     */
    public MS175_FeeItemConfigEntity getConfigObject(){
        if(mConfigObject == null){
            mConfigObject = JsonUtils.fromJson(getValueNoNull("ConfigObject"),new MS175_FeeItemConfigEntity());
        }
        return mConfigObject;
    }
    public String getShowColor() {
        return getValueNoNull("ShowColor");
    }
    public void setShowColor(String value) {
        setValue("ShowColor", value);
    }
    /**
     * Built once, at level 0, with the entity itself as tag. Its ID is taken from TID at creation,
     * so a later setTID does not change it.
     */
    private NLevelRecyclerTreeView.NLevelTreeNode mTreeNode;
    public NLevelRecyclerTreeView.NLevelTreeNode getTreeNode() {
        if(mTreeNode == null){
            mTreeNode = new NLevelRecyclerTreeView.NLevelTreeNode()
                    .setID(getTID())
                    .setTag(this)
                    .setLevel(0);
        }
        return mTreeNode;
    }
    /**
     * Also used as the tag in log calls in this class and in the DAO.
     */
    public static final String TABLE_NAME = "MS175_FeeItem";

    /**
     * Builds an HTML block: the bold name, then one line each for number, minimum count, sign-able
     * period, activity period, maximum months and remark. Each line appears only when its field is
     * non-blank, and the two periods need both ends set. Html.fromHtml turns the markup into
     * styled text for the picker.
     */
    public CharSequence getDisplayInfo4Select() {
        StringBuilder sb = new StringBuilder();
        sb.append("<b>");
        sb.append(String.format("<font color=\"#323232\">%s</font>", getFeeItemName()));
        sb.append("</b>");
        // Each optional line is preceded by <br/>, since the name line is always present.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getFeeItemNumber())){
            sb.append("<br/>");
            sb.append("&nbsp;&nbsp;&nbsp;&nbsp;编号:").append(getFeeItemNumber());
        }
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getMinCount())){
            sb.append("<br/>");
            sb.append(
                    String.format("&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#787878\">%s</font>&nbsp;", "最小签约数量:") +
                    String.format("<font color=\"#323232\">%s</font>", NumberUtils.getInt(getMinCount()))
            );
        }
        // The regex strips a trailing " HH:mm:ss SSS" part, so a value ending in " 12:30:00 000"
        // shows only its date. Values without that exact suffix are shown unchanged.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getFeeItemStartDay())
           && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getFeeItemEndDay())) {
            sb.append("<br/>");
            sb.append(
                  String.format("&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#787878\">%s</font>&nbsp;", "可签约时间:") +
                  String.format("<font color=\"#323232\">%s至%s</font>"
                          ,getFeeItemStartDay().replaceAll(" \\d\\d:\\d\\d:\\d\\d \\d\\d\\d", "")
                          ,getFeeItemEndDay().replaceAll(" \\d\\d:\\d\\d:\\d\\d \\d\\d\\d", "")))
            ;
        }
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getFeeExeStartDay())
                && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getFeeExeEndDay())) {
            sb.append("<br/>");
            sb.append(
                    String.format("&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#787878\">%s</font>&nbsp;", "活动时间:") +
                    String.format("<font color=\"#323232\">%s至%s</font>"
                            ,getFeeExeStartDay().replaceAll(" \\d\\d:\\d\\d:\\d\\d \\d\\d\\d", "")
                            ,getFeeExeEndDay().replaceAll(" \\d\\d:\\d\\d:\\d\\d \\d\\d\\d", "")))
            ;
        }
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getMaxIntervalMonth())) {
            sb.append("<br/>");
            sb.append(
                    String.format("&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#787878\">%s</font>&nbsp;", VSfaI18N.getResTextWithNoCache("FeeItemMaxIntervalMonthLabel","活动时长")+":") +
                            String.format("<font color=\"#323232\">%s个月</font>", getMaxIntervalMonth())
            );
        }
        // The remark line uses an empty label, so only the indent and the remark text show.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getRemark())) {
            sb.append("<br/>");
            sb.append(
                  String.format("&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#787878\">%s</font>&nbsp;", "") +
                  String.format("<font color=\"#323232\">%s</font>", getRemark()))
            ;
        }
        // Field values are inserted into the markup as they are, so any HTML in them is
        // interpreted by fromHtml.
        return Html.fromHtml(sb.toString());
    }

    /**
     * Compact variant for an item already chosen. It has no name, number or sign-able period, and
     * sections are separated by <p/>.
     */
    public CharSequence getDisplayInfo4Selected() {
        StringBuilder sb = new StringBuilder();
        // sb is still empty here, so this first check never adds a separator. The later checks add
        // <p/> only after an earlier section, and all fields blank yields empty text.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getMinCount())){
            if(sb.length() > 0){
                sb.append("<p/>");
            }
            sb.append(
                    String.format("<font color=\"#787878\">%s</font>&nbsp;", "最小签约数量:") +
                    String.format("<font color=\"#323232\">%s</font>", NumberUtils.getInt(getMinCount())));
        }
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getFeeExeStartDay())
                && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getFeeExeEndDay())) {
            if(sb.length() > 0){
                sb.append("<p/>");
            }
            sb.append(
                    String.format("<font color=\"#787878\">%s</font>&nbsp;", "活动时间:") +
                    String.format("<font color=\"#323232\">%s至%s</font>"
                            ,getFeeExeStartDay().replaceAll(" \\d\\d:\\d\\d:\\d\\d \\d\\d\\d", "")
                            ,getFeeExeEndDay().replaceAll(" \\d\\d:\\d\\d:\\d\\d \\d\\d\\d", ""))
            );
        }
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getMaxIntervalMonth())) {
            if(sb.length() > 0){
                sb.append("<p/>");
            }
            sb.append(
                    String.format("<font color=\"#787878\">%s</font>&nbsp;", VSfaI18N.getResTextWithNoCache("FeeItemMaxIntervalMonthLabel","活动时长")+":") +
                            String.format("<font color=\"#323232\">%s个月</font>", getMaxIntervalMonth())
            );
        }
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getRemark())) {
            if(sb.length() > 0){
                sb.append("<p/>");
            }
            sb.append(
                    String.format("<font color=\"#787878\">%s</font>&nbsp;", "") +
                    String.format("<font color=\"#323232\">%s</font>", getRemark()));
        }
        return Html.fromHtml(sb.toString());
    }

    /**
     * Checks today's time against the item's sign-able window and stops at the first failure. An
     * unparsable date and a date outside the window each show a message box and return false. A
     * blank start or end day skips that side of the check, so an item with neither is always
     * valid.
     */
    public boolean isValidToday(Activity activity)
    {
        // The start check compares the full current time against the parsed start. The end check
        // below first truncates this same Calendar to midnight.
        Calendar currentDate = VSfaInnerClock.getCurrentCalendar();

        // 判断该费用项目可签约日期是否为空,存在时再判断是否与当前日期冲突
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getFeeItemStartDay())){
            Calendar canSignStartDate;
            // A parse failure is logged and shown, and returns false without trying the end date.
            try {
                // 时间为标准格式 yyyy-MM-dd HH:mm:ss SSS
                canSignStartDate =  DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS",getFeeItemStartDay());
            } catch (ParseException ex) {
                LogEx.w(TABLE_NAME, "“最早可签订的日期”格式有误",ex);
                MessageUtils.showOkMessageBox(activity, "出现未知异常", String.format("“%s”的“最早可签订的日期”格式有误:%s", getFeeItemName(), getFeeItemStartDay()));
                return false;
            }
            // 当前日期小于可签约日期,提示报错
            if(currentDate.compareTo(canSignStartDate)<0) {
                MessageUtils.showOkMessageBox(activity, "还没到可签订日期", String.format("“%s”的“最早可签订的日期”为:%s", getFeeItemName(),DateTimeUtils.getFormatedDateTime("yyyy-MM-dd",canSignStartDate)));
                return false;
            }
        }

        // 判断该费用项目最晚可签约日期是否为空,存在时再判断是否与当前日期冲突
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getFeeItemEndDay())){
            // The current date is cut to midnight before the comparison, so the whole end day
            // stays valid. Example: end "… 00:00:00 000" at 18:00 on that day becomes 00:00, which
            // compares equal, is not > 0, and passes.
            Calendar canSignEndDate;
            try {
                // 时间为标准格式 yyyy-MM-dd HH:mm:ss SSS
                canSignEndDate =  DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS",getFeeItemEndDay());
            } catch (ParseException ex) {
                LogEx.w(TABLE_NAME, "“最晚可签订的日期”格式有误",ex);
                MessageUtils.showOkMessageBox(activity, "出现未知异常", String.format("“%s”的“最晚可签订的日期”格式有误:%s", getFeeItemName(), getFeeItemEndDay()));
                return false;
            }
            // 当前日期大于可签约日期,提示报错
            currentDate.set(Calendar.HOUR_OF_DAY,0);
            currentDate.set(Calendar.MINUTE,0);
            currentDate.set(Calendar.SECOND,0);
            currentDate.set(Calendar.MILLISECOND, 0);
            // Because of the truncation above, the end check follows the start check. Reversing
            // them would make the start check use midnight as well.
            if(currentDate.compareTo(canSignEndDate)>0) {
                MessageUtils.showOkMessageBox(activity, "过了最晚可签订的日期", String.format("“%s”的“最晚可签订的日期”为:%s", getFeeItemName(),DateTimeUtils.getFormatedDateTime("yyyy-MM-dd",canSignEndDate)));
                return false;
            }
        }

        // 如果上面的校验都通过了,则表示可以签约
        return true;
    }

    /**
     * Returns true when the lessee setting turns TS122 checking off. Otherwise it needs a fee
     * standard for this customer and item. When TS122AmountMaxAmountAtLeastHadOne is on (default
     * true), at least one of unit amount and total cap must also be positive.
     */
    public boolean isHadTs122(BaseActivity activity, String customerId)
    {

        if(!CM01_LesseeCM.isNeedCheckTs122FeeItemAmount()) // 不需要检查,则没有差异
        {
            return true;
        }

        // 如果未找到对应的费用标准,也提示
        if(null == getFeeItemPreAmountAndMaxTotalAmountInfo(customerId))
        {
            MessageUtils.showOkMessageBox(activity, getFeeItemName(),"没有找到对应的费用标准");
            return false;
        }

        // 费用标准设置的 每单位费用或总费用上限 最少有一个值将有大于0
        // 如果全部都不大于0,则本客户就不可以签约本费用项目
        if(CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("TS122AmountMaxAmountAtLeastHadOne",true))
        {
            // Both getters return -1 when a value is missing or non-numeric. Example: unit 0 with
            // cap -1 is rejected, while unit 5 with cap 0 passes.
            if(getFeeItemPreAmount(customerId) <= 0 && getFeeItemMaxTotalAmount(customerId) <= 0)
            {
                MessageUtils.showOkMessageBox(activity, getFeeItemName(), "无效的费用标准,每单位费用(Amount)和总费用上限(MaxAmount)必须至少有一个>0");
                return false;
            }
        }

        return true;
    }

    /**
     * The first call's customerId decides the cached result, and later calls return it whatever
     * customerId they pass. A null result is not cached, so the query runs again on the next call.
     */
    public KeyValueEntity getFeeItemPreAmountAndMaxTotalAmountInfo(String customerId) {
        if(mFeeItemPreAmountAndMaxTotalAmountInfo == null)
        {
            mFeeItemPreAmountAndMaxTotalAmountInfo = TS122_FeeItemAmountEntity.DAO.getPreAmountAndMaxTotalAmount(customerId,getTID()
            );
        }
        return mFeeItemPreAmountAndMaxTotalAmountInfo;
    }
    /**
     * Shared cache for both amount getters below; their own caches are filled from it.
     */
    private KeyValueEntity mFeeItemPreAmountAndMaxTotalAmountInfo;

    /**
     * Unit amount taken from the key of the TS122 result. Missing info or an unparsable key gives
     * -1.0, and that value is cached like any other.
     */
    public double getFeeItemPreAmount(String customerId) {
        if(mFeeItemPreAmount == null)
        {
            KeyValueEntity item = getFeeItemPreAmountAndMaxTotalAmountInfo(customerId);
            // The boxed Double field acts as the "not yet computed" marker through null, so a
            // cached -1.0 is not recomputed.
            mFeeItemPreAmount = (item != null) ? Utils.obj2double(item.getKey(),-1) : -1.0;
        }
        return mFeeItemPreAmount;
    }
    private Double mFeeItemPreAmount;

    /**
     * Total cap taken from the value of the TS122 result, with the same -1.0 fallback and caching
     * as the unit amount.
     */
    public double getFeeItemMaxTotalAmount(String customerId) {
        if(mFeeItemMaxTotalAmount == null)
        {
            KeyValueEntity item = getFeeItemPreAmountAndMaxTotalAmountInfo(customerId);
            mFeeItemMaxTotalAmount = (item != null) ? Utils.obj2double(item.getValue(),-1) : -1.0;
        }
        return mFeeItemMaxTotalAmount;
    }

    /**
     * Once set, it stays fixed for the entity's lifetime, like the other amount caches.
     */
    private Double mFeeItemMaxTotalAmount;

    /**
     * Splits the PlaceInfoConfig column on commas with no trimming, so "a, b" gives "a" and " b".
     * A blank value returns an empty ArrayList.
     */
    public List<String> getPlaceInfoConfig() {
        String sql = getValue("PlaceInfoConfig");
        if(TextUtils.isEmptyOrOnlyWhiteSpace(sql))
        {
            return new ArrayList<>();
        }
        // Arrays.asList returns a fixed-size list, so add or remove on a non-empty result throws
        // UnsupportedOperationException. The empty case returns a resizable list.
        return Arrays.asList(sql.split(","));
    }

    /**
     * Looks up a display name in the C254 key-value category for the current language.
     */
    public static String getPositionDescDisplayNameByKey(String key) {
        String sql = "" +
                "SELECT\n" +
                "\tLK.Value\n" +
                "FROM\n" +
                "\tSCM04_LesseeKey AS LK\n" +
                "WHERE\n" +
                "\tLK.CodeCategory = ?1\n" +
                "AND LK.[Key] = ?2\n" +
                "AND LK.LanguageKey = ?3";
        String result = DBHelper.getStringByArgs(sql,"C254",key, VSfaConfig.getLanguageCode());
        // When no row exists for the current language, or its value is blank, the key itself is
        // returned, so callers always get non-blank text for a non-blank key.
        return TextUtils.isEmptyOrOnlyWhiteSpace(result) ? key : result;
    }
}
