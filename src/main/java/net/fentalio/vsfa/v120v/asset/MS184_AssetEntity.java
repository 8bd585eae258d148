/*
 * Holds one asset row of table MS184_Asset as named string values, read and written through the
 * base entity's getValueNoNull and setValue helpers under the column names shown. AssetStatus
 * turns a stored status code into an enum value. The nested DAO saves entities under TABLE_NAME
 * and lists them by fee agreement. Its static isHadAsset check runs its own SQL through DBHelper
 * instead of going through a DAO instance.
 */
package net.fentalio.vsfa.v120v.asset;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;

public class MS184_AssetEntity extends BaseEntity {
    /**
     * The DAO's save and getItems build on this constant, but the SQL in isHadAsset spells the
     * table name out literally, so a rename has to change both places.
     */
    public static final String TABLE_NAME = "MS184_Asset";
    //资产编码
    public String getAssetNumber() {return getValueNoNull("AssetNumber");}
    public void setAssetNumber(String value) {setValue("AssetNumber", value);}
    //资产名称
    public String getAssetName() {return getValueNoNull("AssetName");}
    public void setAssetName(String value) {setValue("AssetName", value);}
    //资产类型标识
    public String getAssetTypeID() {return getValueNoNull("AssetTypeID");}
    public void setAssetTypeID(String value) {setValue("AssetTypeID", value);}
    //经销商标识
    public String getDealerID() {return getValueNoNull("DealerID");}
    public void setDealerID(String value) {setValue("DealerID", value);}

    /**客户标识*/
    public String getCustomerID() {return getValueNoNull("CustomerID");}
    public void setCustomerID(String value) {setValue("CustomerID", value);}

    /**资产状态*/
    public String getStatusKey() {return getValueNoNull("StatusKey");}
    public void setStatusKey(String value){setValue("StatusKey",value);}
    /**
     * Maps a status code string to an enum value and never returns null for a non-null code.
     */
    public static enum AssetStatus {
        to_complete,normal,lose;
        /**
         * "01", "02" and "03" map to to_complete, normal and lose, and any other code, such as
         * "04" or "", falls to normal. A switch on a null String throws NullPointerException, so
         * callers must not pass null.
         */
        public static AssetStatus getStatusnum(String statusNum){
            switch (statusNum){
                case "01":
                    return to_complete;
                case "02":
                    return normal;
                case "03":
                    return lose;
                default:
                    return normal;
            }
        }
    }

    /**资产品牌类型：字典项，内置*/
    public String getBrandTypeKey() {return getValueNoNull("BrandTypeKey");}
    public void setBrandTypeKey(String value) {setValue("BrandTypeKey", value);}

    /**缺省服务费用标识*/
    public String getFeeAgreementID() {return getValueNoNull("FeeAgreementID");}
    public void setFeeAgreementID(String value) {setValue("FeeAgreementID", value);}

    /**资产自定义列*/
    public String getF01() {return getValueNoNull("F01");}
    public void setF01(String value) {setValue("F01", value);}
    public String getF02() {return getValueNoNull("F02");}
    public void setF02(String value) {setValue("F02", value);}
    public String getF03() {return getValueNoNull("F03");}
    public void setF03(String value) {setValue("F03", value);}
    public String getF04() {return getValueNoNull("F04");}
    public void setF04(String value) {setValue("F04", value);}
    public String getF05() {return getValueNoNull("F05");}
    public void setF05(String value) {setValue("F05", value);}

    /**资产自定义列*/
    public String getF11() {return getValueNoNull("F11");}
    public void setF11(String value) {setValue("F11", value);}
    public String getF12() {return getValueNoNull("F12");}
    public void setF12(String value) {setValue("F12", value);}
    public String getF13() {return getValueNoNull("F13");}
    public void setF13(String value) {setValue("F13", value);}
    public String getF14() {return getValueNoNull("F14");}
    public void setF14(String value) {setValue("F14", value);}
    public String getF15() {return getValueNoNull("F15");}
    public void setF15(String value) {setValue("F15", value);}

    /**资产自定义列*/
    public String getF16() {return getValueNoNull("F16");}
    public void setF16(String value) {setValue("F16", value);}
    public String getF17() {return getValueNoNull("F17");}
    public void setF17(String value) {setValue("F17", value);}
    public String getF18() {return getValueNoNull("F18");}
    public void setF18(String value) {setValue("F18", value);}
    public String getF19() {return getValueNoNull("F19");}
    public void setF19(String value) {setValue("F19", value);}

    /**资产自定义列*/
    public String getF21() {return getValueNoNull("F21");}
    public void setF21(String value) {setValue("F21", value);}
    public String getF22() {return getValueNoNull("F22");}
    public void setF22(String value) {setValue("F22", value);}
    public String getF23() {return getValueNoNull("F23");}
    public void setF23(String value) {setValue("F23", value);}
    public String getF24() {return getValueNoNull("F24");}
    public void setF24(String value) {setValue("F24", value);}
    public String getF25() {return getValueNoNull("F25");}
    public void setF25(String value) {setValue("F25", value);}

    /**: 投放日期*/
    public String getLaunchDate() {return getValueNoNull("LaunchDate");}
    public void setLaunchDate(String value) {setValue("LaunchDate", value);}

    /**: 首次投放日期*/
    public String getFirstLaunchDate() {return getValueNoNull("FirstLaunchDate");}
    public void setFirstLaunchDate(String value) {setValue("FirstLaunchDate", value);}

    /**: 丢失日期*/
    public String getLostDate() {return getValueNoNull("LostDate");}
    public void setLostDate(String value) {setValue("LostDate", value);}

    /**: 投放人标识*/
    public String getLaunchPersonID() {return getValueNoNull("LaunchPersonID");}
    public void setLaunchPersonID(String value) {setValue("LaunchPersonID", value);}

    /**: 丢失人标识*/
    public String getLostPersonID() {return getValueNoNull("LostPersonID");}
    public void setLostPersonID(String value) {setValue("LostPersonID", value);}

    /**是否已启用*/
    public String getIsEnabled() {return getValueNoNull("IsEnabled");}
    public void setIsEnabled(String value) {setValue("IsEnabled", value);}

    /**: 是否已删除*/
    public String getIsDelete() {return getValueNoNull("IsDelete");}
    public void setIsDelete(String value) {setValue("IsDelete", value);}

    /**:备注*/
    public String getRemark() {return getValueNoNull("Remark");}
    public void setRemark(String value) {setValue("Remark", value);}

    /**: 业务表标识*/
    public String getTID() {return getValueNoNull("TID");}
    public void setTID(String value) {setValue("TID", value);}

/**是否需要拍照*/
    public boolean isNeedTakePhoto=false;
    /**
     * A data-access object bound to a Context. Every instance method here passes TABLE_NAME to the
     * inherited base methods.
     */
    public static class DAO extends BaseEntityDao<MS184_AssetEntity> {
        public DAO(Context context) {
            super(context);
        }
        public void save(MS184_AssetEntity entity) {
            save(TABLE_NAME , entity);
        }
        /**
         * The list overload declares Exception, unlike the single-entity save, so callers must
         * handle a failure for the batch.
         */
        public void save(List<MS184_AssetEntity> entities) throws Exception {
            save(TABLE_NAME , entities);
        }

        /**
         * feeAgreementID binds to ?1. The trailing space after ?1 keeps the optional clause apart.
         * For example, getItems("A", true) runs "SELECT * FROM MS184_Asset WHERE FeeAgreementID=?1
         * AND IsEnabled=1 AND IsDelete=0", and with false it stops after ?1 and returns rows
         * whatever their enabled or deleted flags are.
         */
        public List<MS184_AssetEntity> getItems(String feeAgreementID, boolean isShowValidDataOnly) {
            return super.getListByArgs("SELECT * FROM "+ TABLE_NAME+" WHERE FeeAgreementID=?1 "+(isShowValidDataOnly?"AND IsEnabled=1 AND IsDelete=0":""),new String[]{feeAgreementID});
        }
        /**
         * Counts enabled, non-deleted assets that have a non-deleted link row in
         * RS164_Asset_Customer for this customer. The count is parsed with Utils.obj2int, and only
         * a result above zero gives true. An asset with two links counts twice, which does not
         * change the answer. A null customerID is passed through valueOfNoNull before binding.
         */
        public static boolean isHadAsset(String customerID) {
            String sql = "SELECT count(*)\n" +
                    "FROM MS184_Asset AS ms184\n" +
                    "         INNER JOIN RS164_Asset_Customer R\n" +
                    "                    ON R.IsDelete = 0\n" +
                    "                        AND R.AssetID = ms184.TID\n" +
                    "WHERE ms184.IsDelete = 0\n" +
                    "  AND ms184.IsEnabled = 1\n" +
                    "  AND R.CustomerID = ?1";
            return Utils.obj2int(DBHelper.getStringByArgs(sql,new String[]{TextUtils.valueOfNoNull(customerID)}))>0;
        }

    }
}
