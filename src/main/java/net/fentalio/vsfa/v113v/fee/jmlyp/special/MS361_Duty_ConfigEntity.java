/*
 * Row wrapper for MS361_Duty_Config with getters and setters over named columns. Its DAO has
 * static helpers that read the current duty's ConfigJson and decide whether adding special fees is
 * enabled for that duty.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class MS361_Duty_ConfigEntity  extends BaseEntity {
    /**
     * TABLE_NAME
     */
    public static final String TABLE_NAME = "MS361_Duty_Config";

    public String getConfigJson() {
        return getValueNoNull("ConfigJson");
    }
    public void setConfigJson(String value) {
        setValue("ConfigJson", value);
    }

    public String getDutyKey(){
        return getValueNoNull("DutyKey");
    }
    public void setDutyKey(String value) {
        setValue("DutyKey",value);
    }

    /**

     * IsDelete

     */

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }
    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    /**

     * TID

     */

    public String getTID() {
        return getValueNoNull("TID");
    }
    public void setTID(String value) {
        setValue("TID", value);
    }

    public static class DAO extends BaseEntityDao<MS361_Duty_ConfigEntity> {


        public DAO(Context context) {

            super(context);

        }

        /**
         * Selects ConfigJson from non-deleted rows whose DutyKey matches the current duty id bound
         * to ?1, then parses the string into DutyConfig with JsonUtils.
         */
        public static DutyConfig getCurrentDutySpecialFee(){
            String dutyKey = VSfaConfig.getCurrentDutyId();
            String sql = "select ConfigJson\n" +
                    "from MS361_Duty_Config\n" +
                    "where IsDelete = 0\n" +
                    "  and DutyKey = ?1\n";
            String jsonStr = DBHelper.getStringByArgs(sql, new String[]{dutyKey});
            return JsonUtils.fromJson(jsonStr, DutyConfig.class);
        }

        /**
         * True only when a config was parsed and its FeeSpecialType holds non-whitespace text. For
         * example, a FeeSpecialType of " " gives false, and so does a null config.
         */
        public static boolean isCurrentDutyEnableAddSpecialFee(){
            DutyConfig dutyConfig = getCurrentDutySpecialFee();
            return  dutyConfig != null && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(dutyConfig.FeeSpecialType);
        }

    }

    /**
     * Holds only the FeeSpecialType value parsed from ConfigJson; isCurrentDutyEnableAddSpecialFee
     * reads the field directly.
     */
    public static class DutyConfig{
        String FeeSpecialType;
    }
}
