/*
 * Maps the MS184 asset table. Each column has a key constant and accessors that read or write the
 * value through the base entity's setValue and getValueNoNull. The nested DAO saves lists under
 * the table name, and AssetStatus turns a status key string into one of three states. AssetName,
 * AssetNumber, AssetTypeID and DealerID have only getters here.
 */
package net.fentalio.vsfa.v104v.work.step.asset;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 资产主数据Entity
 */
public class MS184_AssetEntity extends BaseEntity {
    /**
     * Table name passed to the base DAO save; the nested DAO's save uses it, so callers only pass
     * the list.
     */
    public static final String TABLE_NAME = "MS184_Asset";

    /**
     * Kept as a plain field rather than through setValue, and starts false.
     */
    public boolean isNeedTakePhoto = false;

    /**
     * The three states a status key can map to; the inline comments give their Chinese labels.
     */
    public enum AssetStatus{
        to_complete,//待完善
        normal,//使用中
        lose;//遗失
        /**
         * Maps status keys "01", "02" and "03" to to_complete, normal and lose. Any other key, for
         * example "04", falls back to normal. The key must not be null, since a switch on a null
         * String throws NullPointerException.
         */
        public static AssetStatus getStatusnum(String statusKey){
            AssetStatus result;
            switch (statusKey){
                case "01":
                    result = to_complete;
                    break;
                case "02":
                    result = normal;
                    break;
                case "03":
                    result = lose;
                    break;
                // Unknown keys are treated as in use rather than rejected.
                default:
                    result = normal;
                    break;
            }
            return result;
        }
    }

    /**
     * DAO over BaseEntityDao whose save overload fixes the table name to MS184_Asset.
     */
    public static class DAO extends BaseEntityDao<MS184_AssetEntity>{

        public DAO(Context context) {
            super(context);
        }

        /**
         * Saves the whole list under TABLE_NAME; exceptions from the base save pass on to the
         * caller.
         */
        public void save(List<MS184_AssetEntity> list) throws Exception {
            save(MS184_AssetEntity.TABLE_NAME, list);
        }
    }

    //region TID字段
    public static final String TID = "TID";

    public void setTID(String value){
        this.setValue(TID, value);
    }

    public String getTID() {
        return this.getValueNoNull(TID);
    }
    //endregion

    //region AssetName字段
    public static final String ASSETNAME = "AssetName";

    /**
     * No setter exists for AssetName in this class, so the value comes only from the loaded row.
     */
    public String getAssetName() {
        return this.getValueNoNull(ASSETNAME);
    }
    //endregion

    //region AssetNumber字段
    public static final String ASSETNUMBER = "AssetNumber";

    public String getAssetNumber() {
        return this.getValueNoNull(ASSETNUMBER);
    }
    //endregion

    //region AssetTypeID字段
    public static final String ASSETTYPEID = "AssetTypeID";

    public String getAssetTypeID() {
        return this.getValueNoNull(ASSETTYPEID);
    }
    //endregion

    //region CustomerID字段
    public static final String CUSTOMERID = "CustomerID";

    /**
     * CustomerID is both readable and writable here, so a row's customer can be changed before
     * saving.
     */
    public String getCustomerID() {
        return this.getValueNoNull(CUSTOMERID);
    }

    public void setCustomerID(String value) {
        this.setValue(CUSTOMERID, value);
    }
    //endregion

    //region DealerID字段
    public static final String DEALERID = "DealerID";

    public String getDealerID() {
        return this.getValueNoNull(DEALERID);
    }
    //endregion

    //region StatusKey字段
    public static final String STATUSKEY = "StatusKey";

    /**
     * Only "01", "02" and "03" map to distinct states in AssetStatus; any other value written here
     * reads back as normal there.
     */
    public void setStatusKey(String value){
        this.setValue(STATUSKEY, value);
    }

    /**
     * Holds the raw key that AssetStatus.getStatusnum interprets; for example, "03" maps to lose.
     */
    public String getStatusKey() {
        return this.getValueNoNull(STATUSKEY);
    }
    //endregion

    //region IsDelete字段
    public static final String ISDELETE = "IsDelete";

    /**
     * Stored as a string, not a boolean, like every column in this class.
     */
    public void setIsDelete(String value){
        this.setValue(ISDELETE, value);
    }

    public String getIsDelete() {
        return this.getValueNoNull(ISDELETE);
    }
    //endregion

    //region Remark字段
    public static final String REMARK = "Remark";

    public String getRemark() {
        return this.getValueNoNull(REMARK);
    }
    public void setRemark(String value) {
        this.setValue(REMARK, value);
    }
    //endregion

    //region F01字段
    public static final String F01 = "F01";

    /**
     * The F columns are generic slots whose meaning this class does not fix; each has a getter and
     * a setter.
     */
    public String getF01() {
        return this.getValueNoNull(F01);
    }
    public void setF01(String value) {
        this.setValue(F01, value);
    }
    //endregion

    //region F02字段
    public static final String F02 = "F02";

    public String getF02() {
        return this.getValueNoNull(F02);
    }
    public void setF02(String value) {
        this.setValue(F02, value);
    }
    //endregion

    //region F03字段
    public static final String F03 = "F03";

    public String getF03() {
        return this.getValueNoNull(F03);
    }
    public void setF03(String value) {
        this.setValue(F03, value);
    }
    //endregion

    //region F04字段
    public static final String F04 = "F04";

    public String getF04() {
        return this.getValueNoNull(F04);
    }
    public void setF04(String value) {
        this.setValue(F04, value);
    }
    //endregion

    //region F05字段
    public static final String F05 = "F05";

    /**
     * Numbering jumps from F05 to F11; this class has no F06 to F10 columns.
     */
    public String getF05() {
        return this.getValueNoNull(F05);
    }

    public void setF05(String value) {
        this.setValue(F05, value);
    }
    //endregion

    //region F11字段
    public static final String F11 = "F11";

    public String getF11() {
        return this.getValueNoNull(F11);
    }

    public void setF11(String value) {
        this.setValue(F11, value);
    }
    //endregion

    //region F12字段
    public static final String F12 = "F12";

    public String getF12() {
        return this.getValueNoNull(F12);
    }
    public void setF12(String value) {
        this.setValue(F12, value);
    }
    //endregion

    //region F13字段
    public static final String F13 = "F13";

    public String getF13() {
        return this.getValueNoNull(F13);
    }

    public void setF13(String value) {
        this.setValue(F13, value);
    }
    //endregion

    //region F14字段
    public static final String F14 = "F14";

    public String getF14() {
        return this.getValueNoNull(F14);
    }

    public void setF14(String value) {
        this.setValue(F14, value);
    }
    //endregion

    //region F15字段
    public static final String F15 = "F15";

    public String getF15() {
        return this.getValueNoNull(F15);
    }

    public void setF15(String value) {
        this.setValue(F15, value);
    }
    //endregion

    //region F16字段
    public static final String F16 = "F16";

    public String getF16() {
        return this.getValueNoNull(F16);
    }

    public void setF16(String value) {
        this.setValue(F16, value);
    }
    //endregion

    //region F17字段
    public static final String F17 = "F17";

    public String getF17() {
        return this.getValueNoNull(F17);
    }

    public void setF17(String value) {
        this.setValue(F17, value);
    }
    //endregion

    //region F18字段
    public static final String F18 = "F18";

    public String getF18() {
        return this.getValueNoNull(F18);
    }

    public void setF18(String value) {
        this.setValue(F18, value);
    }
    //endregion

    //region F19字段
    public static final String F19 = "F19";

    public String getF19() {
        return this.getValueNoNull(F19);
    }
    public void setF19(String value) {
        this.setValue(F19, value);
    }
    //endregion

    //region F21字段
    public static final String F21 = "F21";

    /**
     * No F20 column exists in this class; the sequence resumes at F21.
     */
    public String getF21() {
        return this.getValueNoNull(F21);
    }
    public void setF21(String value) {
        this.setValue(F21, value);
    }
    //endregion

    //region F22字段
    public static final String F22 = "F22";

    public String getF22() {
        return this.getValueNoNull(F22);
    }
    public void setF22(String value) {
        this.setValue(F22, value);
    }
    //endregion

    //region F23字段
    public static final String F23 = "F23";

    public String getF23() {
        return this.getValueNoNull(F23);
    }
    public void setF23(String value) {
        this.setValue(F23, value);
    }
    //endregion

    //region F24字段
    public static final String F24 = "F24";

    public String getF24() {
        return this.getValueNoNull(F24);
    }
    public void setF24(String value) {
        this.setValue(F24, value);
    }
    //endregion

    //region F25字段
    public static final String F25 = "F25";

    public String getF25() {
        return this.getValueNoNull(F25);
    }
    /**
     * Like every setter here, this writes through setValue without checking the value.
     */
    public void setF25(String value) {
        this.setValue(F25, value);
    }
    //endregion

}
