/*
 * Adds display fields from the asset list query to the asset entity: brand, theme, photo URL and
 * type name. Its DAO loads a customer's asset list or one asset's detail from stored SQL
 * resources, passing the configured language code.
 */
package net.fentalio.vsfa.v120v.asset;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class AssetMaintainEntity extends MS184_AssetEntity {
    /**
     * These names are the keys that the getters below look up in the entity values through
     * getValueNoNull.
     */
    public static String BRANDTYPENAME = "BrandTypeName";
    public static String THEMETYPENAME = "ThemeTypeName";
    public static String PHOTOURL = "PhotoURL";
    public static String TYPENAME = "TypeName";

    /**
     * 品牌
     */
    public String getBrandTypeName() {
        return getValueNoNull(BRANDTYPENAME);
    }

    /**
     * 画面
     */
    public String getPhotoURL() {
        return getValueNoNull(PHOTOURL);
    }

    /**
     * 主题类别
     */
    public String getThemeTypeName() {
        return getValueNoNull(THEMETYPENAME);
    }

    /**
     * 资产类别
     */
    public String getTypeName() {
        return getValueNoNull(TYPENAME);
    }

    public static class DAO extends BaseEntityDao<AssetMaintainEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * The customer ID and the language code fill the query's parameters in that order.
         */
        public List<AssetMaintainEntity> getList(String customerID) {
            return super.getListByArgs(R.string.sql_get_asset_list_v210702,
                    new String[]{
                            customerID,
                            VSfaConfig.getLanguageCode()
                    });
        }

        /**
         * The asset ID and the language code fill the detail query's parameters in that order.
         */
        public AssetMaintainEntity getAssetDetail(String assetID) {
            return super.getItemByArgs(R.string.sql_get_asset_detail_v210702,
                    new String[]{
                            assetID,
                            VSfaConfig.getLanguageCode(),
                    });
        }
    }
}
