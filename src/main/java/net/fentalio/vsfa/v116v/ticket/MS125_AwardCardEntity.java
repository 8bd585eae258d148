/*
 * Maps one row of the MS125_AwardCard table to getters and setters over named columns, and turns
 * the award type key into a display label. Its DAO loads only the cards that are valid at the
 * current clock time, using the query defined beside it, and returns them as a map.
 */
package net.fentalio.vsfa.v116v.ticket;

import android.content.Context;

import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

//奖券卡表
public class MS125_AwardCardEntity extends BaseEntity {
    /**
     * Table name matching the FROM clause of the validity query below.
     */
    public static final String TABLE_NAME = "MS125_AwardCard";

    //AwardCardName	奖券卡名称
    public String getAwardCardName() {
        return getValueNoNull("AwardCardName");
    }

    public void setAwardCardName(String value) {
        setValue("AwardCardName", value);
    }

    //AwardTypeKey	奖励方式 01/02/03
    public String getAwardTypeKey() {
        return getValueNoNull("AwardTypeKey");
    }

    public void setAwardTypeKey(String value) {
        setValue("AwardTypeKey", value);
    }

    //系数
    public String getCoefficient() {
        return getValueNoNull("Coefficient");
    }

    public void setCoefficient(String value) {
        setValue("Coefficient", value);
    }

    //IsDelete	删除0.未删除,1.已删除
    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    //IsEnabled	启用状态1:启用,0:停用
    public String getIsEnabled() {
        return getValueNoNull("IsEnabled");
    }

    public void setIsEnabled(String value) {
        setValue("IsEnabled", value);
    }

    //MakerAccountID	创建人ID
    public String getMakerAccountID() {
        return getValueNoNull("MakerAccountID");
    }

    public void setMakerAccountID(String value) {
        setValue("MakerAccountID", value);
    }

    //MakerPersonName	创建人
    public String getMakerPersonName() {
        return getValueNoNull("MakerPersonName");
    }

    public void setMakerPersonName(String value) {
        setValue("MakerPersonName", value);
    }

    //PaySum	费用合计
    public String getPaySum() {
        return getValueNoNull("PaySum");
    }

    public void setPaySum(String value) {
        setValue("PaySum", value);
    }

    //产品归属
    public String getProductBelongKey() {
        return getValueNoNull("ProductBelongKey");
    }

    public void setProductBelongKey(String value) {
        setValue("ProductBelongKey", value);
    }

    //TID	表编号
    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    /*
    奖券卡奖励方式对应的显示名称，未知的奖励方式抛出异常
    */
    public static String getAwardTypeName(String awardTypeKey) {
        // Only keys 01, 02 and 03 map to string resources. Every other key, including an empty
        // one, throws a RuntimeException whose message is the key, so callers must pass only these
        // three codes.
        switch (TextUtils.valueOfNoNull(awardTypeKey)) {
            case "01":
                return TextUtils.getString(R.string.label_Exchange_crash);
            case "02":
                return TextUtils.getString(R.string.label_Exchange_product);
            case "03":
                return TextUtils.getString(R.string.label_Add_money_for_product);
            default:
                throw new RuntimeException(awardTypeKey);
        }
    }

    /**
     * Instance form of the lookup, throwing for the same unknown keys. The adapter's group header
     * instead falls back to an empty name.
     */
    public String getAwardTypeName() {
        return getAwardTypeName(getAwardTypeKey());
    }

    public static class DAO extends BaseEntityDao<MS125_AwardCardEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * SQL奖券:
         * 1、状态：启用
         * 2、删除状态：未删除
         * 3、1.不限有效期， 或 2.限有效期且当前日期在开始日期与结束日期之间
         */

        public static final String SQL_GET_VALID_AWARD_CARD_LIST =
                "SELECT MS125.*\n" +
                        "FROM MS125_AwardCard AS MS125\n" +
                        "WHERE MS125.IsDelete = 0\n" +
                        "  AND MS125.IsEnabled = 1\n" +
                        "  AND ((MS125.IsValid = 0 OR MS125.IsValid IS NULL)\n" +
                        "    OR (MS125.IsValid = 1 AND\n" +
                        "        date(substr(?1, 1, 10)) BETWEEN date(substr(MS125.StartDate, 1, 10)) AND date(substr(MS125.EndDate, 1, 10))))\n" +
                        "ORDER BY MS125.AwardTypeKey, AwardCardName";

        /**
         * Runs the validity query with the current clock time as ?1 and passes TID as the key
         * column. The date test compares only the first ten characters of each value, so the time
         * of day is ignored and a card still counts as valid on its end date.
         */
        public Map<String, MS125_AwardCardEntity> getAwardCardIdAndEntityMap() {
            return this.getMapByArgs("TID", SQL_GET_VALID_AWARD_CARD_LIST, new String[]{VSfaInnerClock.getCurrentDateTime4DB()});
        }
    }
}
