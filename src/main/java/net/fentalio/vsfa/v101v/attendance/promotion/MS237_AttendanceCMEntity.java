/*
 * Wraps one row of the MS237_AttendanceCM table and holds the SQL that links these rows to
 * customers (RS101_ACMCustomer) and promotion flights (MS208_PromotionFlight). Each getter and
 * setter reads or writes one column by name through BaseEntity's getValue, getValueNoNull and
 * setValue. The nested DAO has two instance lookups that go through BaseEntityDao.getItemByArgs
 * and a Context, and four static queries that call DBHelper directly and need no instance. Every
 * query skips soft-deleted rows (IsDelete = 0), and most ordered queries sort flights by
 * cast(F.Sequence AS integer), so "10" sorts after "9" and not between "1" and "2".
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.Utils;

public class MS237_AttendanceCMEntity extends BaseEntity{
    /**
     * Only getItemById builds its SQL from this constant; the other queries write the table name
     * out literally.
     */
    public final static String TABLE_NAME = "MS237_AttendanceCM";

    public static class DAO extends BaseEntityDao<MS237_AttendanceCMEntity>{

        public DAO(Context context){
            super(context);
        }

        /**
         * Binds id to ?1 and matches it against TID, with no IsDelete filter, so a soft-deleted
         * row is still found.
         */
        public MS237_AttendanceCMEntity getItemById(String id){
            return super.getItemByArgs("select * FROM " + TABLE_NAME + " WHERE TID=?1", new String[]{id});
        }

        /**
         * Returns distinct (CustomerID, TID) pairs, in that column order, for non-default configs
         * that are linked to a customer by a live RS101 row and whose flight is live, enabled and
         * WorkType 1. Rows are grouped by customer and then ordered by numeric flight sequence
         * within each customer.
         */
        public static List<KeyValueEntity> getCustomerPromotionFlightList() {
            return DBHelper.getKeyValueEntityList(
                    DBHelper.getCursorByArgs(
                            "\nselect distinct R.CustomerID, M.TID\n" +
                                    "from MS237_AttendanceCM M\n" +
                                    "         inner join RS101_ACMCustomer R\n" +
                                    "                    oN R.IsDelete = 0\n" +
                                    "                        AND R.AttendanceCMID = M.TID\n" +
                                    "         inner join MS208_PromotionFlight F\n" +
                                    "                    ON F.IsDelete = 0\n" +
                                    "                        AND F.IsEnabled = 1\n" +
                                    "                        AND F.WorkType = 1\n" +
                                    "                        AND F.TID = M.PromotionFlightID\n" +
                                    "WHERE M.IsDelete = 0\n" +
                                    "  AND M.IsDefault = 0\n" +
                                    "order by R.CustomerID, cast(F.Sequence AS integer);", new String[0]));
        }

        /**
         * Lists the TIDs of default configs (IsDefault = 1) whose flight is live, enabled and
         * WorkType 1, in numeric flight-sequence order; no customer link is involved.
         */
        public static List<String> getDefaultMs237IdList() {
            return DBHelper.getStringList(
                    DBHelper.getCursorByArgs(
                            "select M.TID\n" +
                                    "from MS237_AttendanceCM M\n" +
                                    "         inner join MS208_PromotionFlight F\n" +
                                    "                    ON F.IsDelete = 0\n" +
                                    "                        AND F.IsEnabled = 1\n" +
                                    "                        AND F.WorkType = 1\n" +
                                    "                        AND F.TID = M.PromotionFlightID\n" +
                                    "WHERE M.IsDelete = 0\n" +
                                    "  and M.IsDefault = 1\n" +
                                    "order by cast(F.Sequence AS integer);", new String[0]));
        }

        /**
         * Maps each live config TID to its PromotionFlightID where the flight is live and enabled;
         * unlike the two queries above, it does not filter on WorkType.
         */
        public static Map<String, String> getMs237IdAndMs208IdMap() {
            return DBHelper.getStringMap(
                    DBHelper.getCursorByArgs(
                            "select M.TID, M.PromotionFlightID\n" +
                                    "from MS237_AttendanceCM M\n" +
                                    "         inner join MS208_PromotionFlight F\n" +
                                    "                    ON F.IsDelete = 0\n" +
                                    "                        AND F.IsEnabled = 1\n" +
                                    "                        AND F.TID = M.PromotionFlightID\n" +
                                    "WHERE M.IsDelete = 0\n" +
                                    "order by cast(F.Sequence AS integer);", new String[0]));
        }

        /**
         * Reads only MS208_PromotionFlight, not MS237, and returns the IDs of live, enabled
         * flights with WorkType 2.
         */
        public static List<String> getRestPromotionFlightIdList() {
            return DBHelper.getStringList(
                    DBHelper.getCursorByArgs(
                            "select distinct TID\n" +
                                    "from MS208_PromotionFlight\n" +
                                    "where IsDelete = 0\n" +
                                    "  AND IsEnabled = 1\n" +
                                    "  AND WorkType = 2;", new String[0]));
        }

        /**
         * The union gathers configs linked to this customer plus every default config; ordering by
         * IsDefault puts any IsDefault = 0 row first, and limit 1 keeps only that row. Example:
         * customer linked to config A (IsDefault 0) with default config D present gives rows A, D,
         * so A is returned; with no link only D remains. Unlike the static queries, this one does
         * not join the flight table.
         */
        public MS237_AttendanceCMEntity getItemByCustomerId(String customerId) {
            return super.getItemByArgs("select M.*\n" +
                    "from MS237_AttendanceCM M\n" +
                    "         inner join RS101_ACMCustomer R oN R.IsDelete = 0 AND R.CustomerID = ?1\n" +
                    "    AND R.AttendanceCMID = M.TID\n" +
                    "WHERE M.IsDelete = 0\n" +
                    "union\n" +
                    "select *\n" +
                    "from MS237_AttendanceCM M\n" +
                    "WHERE M.IsDelete = 0\n" +
                    "  and M.IsDefault = 1\n" +
                    "order by IsDefault\n" +
                    "limit 1;", new String[]{customerId});
        }
    }


    /**
     * The only numeric getter; Utils.obj2int is given -1 as its fallback, while the setter still
     * takes a String.
     */
    public int getAccuracy() {
        return Utils.obj2int(getValue("Accuracy"), -1);
    }
    public void setAccuracy(String value) {
        setValue("Accuracy",value);
    }

    public String getAttendanceIn() {
        return getValueNoNull("AttendanceIn");
    }
    public void setAttendanceIn(String value) {
        setValue("AttendanceIn",value);
    }

    public String getAttendanceOut() {
        return getValueNoNull("AttendanceOut");
    }
    public void setAttendanceOut(String value) {
        setValue("AttendanceOut",value);
    }

    public String getCmName() {
        return getValueNoNull("CmName");
    }
    public void setCmName(String value) {
        setValue("CmName",value);
    }

    public String getEffectDistance() {
        return getValueNoNull("EffectDistance");
    }
    public void setEffectDistance(String value) {
        setValue("EffectDistance",value);
    }


    /**
     * Returned as a String; the DAO's SQL compares this column with 0 and 1.
     */
    public String getIsDefault() {
        return getValueNoNull("IsDefault");
    }
    public void setIsDefault(String value) {
        setValue("IsDefault",value);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }
    public void setIsDelete(String value) {
        setValue("IsDelete",value);
    }

    public String getLateAbsenteeismDifftime() {
        return getValueNoNull("LateAbsenteeismDifftime");
    }
    public void setLateAbsenteeismDifftime(String value) {
        setValue("LateAbsenteeismDifftime",value);
    }

    public String getLateDifftime() {
        return getValueNoNull("LateDifftime");
    }
    public void setLateDifftime(String value) {
        setValue("LateDifftime",value);
    }

    public String getLeaveAbsenteeismDifftime() {
        return getValueNoNull("LeaveAbsenteeismDifftime");
    }
    public void setLeaveAbsenteeismDifftime(String value) {
        setValue("LeaveAbsenteeismDifftime",value);
    }


    public String getLeaveDifftime() {
        return getValueNoNull("LeaveDifftime");
    }
    public void setLeaveDifftime(String value) {
        setValue("LeaveDifftime",value);
    }


    public String getMaxEndSignOutDifftime() {
        return getValueNoNull("MaxEndSignOutDifftime");
    }
    public void setMaxEndSignOutDifftime(String value) {
        setValue("MaxEndSignOutDifftime",value);
    }

    public String getMaxStartSignInDifftime() {
        return getValueNoNull("MaxStartSignInDifftime");
    }
    public void setMaxStartSignInDifftime(String value) {
        setValue("MaxStartSignInDifftime",value);
    }

    /**
     * Holds the MS208_PromotionFlight TID that every flight join in the DAO matches against.
     */
    public String getPromotionFlightID() {
        return getValueNoNull("PromotionFlightID");
    }
    public void setPromotionFlightID(String value) {
        setValue("PromotionFlightID",value);
    }

    public String getRemark() {
        return getValueNoNull("Remark");
    }
    public void setRemark(String value) {
        setValue("Remark",value);
    }

    public String getSequence() {
        return getValueNoNull("Sequence");
    }
    public void setSequence(String value) {
        setValue("Sequence",value);
    }

    /**
     * The key that getItemById binds and that RS101_ACMCustomer.AttendanceCMID refers to.
     */
    public String getTID() {
        return getValueNoNull("TID");
    }
    public void setTID(String value) {
        setValue("TID",value);
    }

}
