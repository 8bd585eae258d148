/*
 * Holds one row of the MS300_PaymentMonthly table as a set of string values keyed by column name,
 * read and written through the BaseEntity accessors below. The nested DAO queries the same table
 * directly with SQL and ignores these accessors. It sums the logged-in person's TotalCoin per
 * month for display.
 */
package net.fentalio.vsfa.v118v.money_report;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class MS300_PaymentMonthlyEntity extends BaseEntity {

    /**
     * The DAO query builds its FROM clause from this constant, so renaming it changes the table
     * the monthly totals are read from.
     */
    public static final String TABLE_NAME = "MS300_PaymentMonthly";
    public static class DAO extends BaseEntityDao<MS300_PaymentMonthlyEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * 获取月度收入:总收益
         *
         * @return 某员工的收益
         */
        public static List<KeyValueEntity> getTotalIncomeList() {
            // Keeps only rows with IsDelete = 0 for the last-login person, bound to ?1, and sums
            // TotalCoin per (MonthCode, MonthName) pair. The result comes in descending MonthCode
            // order. For example, two live rows for one month with TotalCoin 100 and 50 collapse
            // into one row carrying that month's name and 150.
            Cursor cur = DBHelper.getCursorByArgs("select " +
                        "MonthName, sum(TotalCoin)\n" +
                        "from " + TABLE_NAME + "\n" +
                        "where IsDelete = 0\n" +
                        "  and PersonID = ?1\n" +
                        "group by MonthCode, MonthName\n" +
                        "order by MonthCode desc;", new String[]{VSfaConfig.getLastLoginEntity().getPersonID()});
            // DBHelper turns the two-column cursor into the returned key/value list, so the SELECT
            // must keep exactly the month name and the sum.
            return DBHelper.getKeyValueEntityList(cur);
        }
    }

    /**
     * 是否删除[1:删除 / 0：没删除]
     * 服务器字段:IsDelete
     */
    public String getIsDelete(){
        // Every accessor pair uses the server column name as its key. A key that differs from the
        // column name would not line up with the SQL above.
        return getValueNoNull("IsDelete");
    }
    public void setIsDelete(String value){
        setValue("IsDelete",value);
    }

    /**
     * 月份编码
     * 服务器字段:MonthCode
     */
    public String getMonthCode(){
        return getValueNoNull("MonthCode");
    }
    public void setMonthCode(String value){
        setValue("MonthCode",value);
    }

    /**
     * 月份名称
     * 服务器字段:MonthName
     */
    public String getMonthName(){
        return getValueNoNull("MonthName");
    }
    public void setMonthName(String value){
        setValue("MonthName",value);
    }

    /**
     * 发放人
     * 服务器字段:PayPersonID
     */
    public String getPayPersonID(){
        return getValueNoNull("PayPersonID");
    }
    public void setPayPersonID(String value){
        setValue("PayPersonID",value);
    }

    /**
     * 员工ID
     * 服务器字段:PersonID
     */
    public String getPersonID(){
        return getValueNoNull("PersonID");
    }
    public void setPersonID(String value){
        setValue("PersonID",value);
    }

    /**
     * 员工名称
     * 服务器字段:PersonName
     */
    public String getPersonName(){
        return getValueNoNull("PersonName");
    }
    public void setPersonName(String value){
        setValue("PersonName",value);
    }

    /**
     * ID
     * 服务器字段:TID
     */
    public String getTID(){
        return getValueNoNull("TID");
    }
    public void setTID(String value){
        setValue("TID",value);
    }

    /**
     * 总金额
     * 服务器字段:TotalCoin
     */
    public String getTotalCoin(){
        // The getter hands back TotalCoin as a string. Monthly totals do not come from it, because
        // the DAO adds them up in SQL.
        return getValueNoNull("TotalCoin");
    }
    public void setTotalCoin(String value){
        setValue("TotalCoin",value);
    }

    /**
     * 年份编码
     * 服务器字段:YearCode
     */
    public String getYearCode(){
        return getValueNoNull("YearCode");
    }
    public void setYearCode(String value){
        setValue("YearCode",value);
    }
}
