/*
 * Wraps one row of MS296_PromotionsPersonInfo. Its getters and setters read and write named
 * columns through BaseEntity's getValueNoNull and setValue. The nested DAO loads and saves these
 * rows. getTodayInfo finds the row for the last login account whose WorkDate falls on the same
 * calendar day as VSfaInnerClock. isHadInfoToday reports whether such a row exists. save writes
 * through BaseEntityDao under TABLE_NAME.
 */
package net.fentalio.vsfa.v010v.login;

import android.content.Context;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class MS296_PromotionsPersonInfoEntity extends BaseEntity {

    public static final String TABLE_NAME = "MS296_PromotionsPersonInfo";

    public String getAccountID() {
        return getValueNoNull("AccountID");
    }

    public void setAccountID(String accountID) {
        setValue("AccountID", accountID);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public void setPersonID(String personID) {
        setValue("PersonID", personID);
    }

    public String getPersonIDCardNumber() {
        return getValueNoNull("PersonIDCardNumber");
    }

    public void setPersonIDCardNumber(String personIDCardNumber) {
        setValue("PersonIDCardNumber", personIDCardNumber);
    }

    public String getPersonName() {
        return getValueNoNull("PersonName");
    }

    public void setPersonName(String personName) {
        setValue("PersonName", personName);
    }

    public String getPersonPhone() {
        return getValueNoNull("PersonPhone");
    }

    public void setPersonPhone(String personPhone) {
        setValue("PersonPhone", personPhone);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public String getWorkDate() {
        return getValueNoNull("WorkDate");
    }

    public void setWorkDate(String workDate) {
        setValue("WorkDate", workDate);
    }


    public static class DAO extends BaseEntityDao<MS296_PromotionsPersonInfoEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * ?1 binds the account ID and ?2 the current clock value. Both sides keep only their first
         * 10 characters and go through SQLite date(), so a WorkDate with any time part still
         * matches a clock value with a different time on the same day. A WorkDate not in
         * yyyy-MM-dd form gives NULL and never matches. VSfaConfig.getLastLoginEntity() is
         * dereferenced directly, so a login must already be stored.
         */
        public MS296_PromotionsPersonInfoEntity getTodayInfo(){
            return super.getItemByArgs("select *\n" +
                    "from MS296_PromotionsPersonInfo\n" +
                    "where AccountID = ?1\n" +
                    "  and date(substr(?2, 1, 10)) = date(substr(WorkDate, 1, 10));", new String[]{VSfaConfig.getLastLoginEntity().getAccountID(), VSfaInnerClock.getCurrentDateTime4DB()});
        }

        public void save(MS296_PromotionsPersonInfoEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        /**
         * Builds a fresh DAO with the activity as context on each call.
         */
        public static boolean isHadInfoToday(BaseActivity activity) {
            return new DAO(activity).getTodayInfo() != null;
        }
    }
}
