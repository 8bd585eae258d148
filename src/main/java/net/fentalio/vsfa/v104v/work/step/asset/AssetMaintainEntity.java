/*
 * Provides an asset row extended with display columns for type, theme type, brand type and photo
 * URL. Its DAO loads those rows by asset or by customer through string-resource SQL, and passes
 * the current language code as the last query argument.
 */
package net.fentalio.vsfa.v104v.work.step.asset;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * 资产维护的实体类
 */
public class AssetMaintainEntity extends MS184_AssetEntity {
    /**
     * Column keys for the extra values the asset queries return; each getter below reads its value
     * through getValueNoNull under one of these keys.
     */
    public static String TYPENAME = "TypeName";
    public static String THEMETYPENAME = "ThemeTypeName";
    public static String BRANDTYPENAME = "BrandTypeName";
    public static String PHOTOURL = "PhotoURL";

    public static class DAO extends BaseEntityDao<AssetMaintainEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * Runs the detail query with the asset ID and language code, then returns the first row,
         * or null when no rows come back.
         */
        public AssetMaintainEntity getAssetDetail(String assetId) {
            List<AssetMaintainEntity> entityList = super.getListByArgs(R.string.sql_get_asset_detail, assetId, VSfaConfig.getLanguageCode());
            return entityList.size() == 0 ? null : entityList.get(0);
        }

        /**
         * 获取资产列表
         *
         * @param customerId 查询参数
         * @return 资产列表
         */
        public List<AssetMaintainEntity> getList(String customerId) {
            return getListByArgs(R.string.sql_get_asset_list, customerId, VSfaConfig.getLanguageCode());
        }
    }

    public String getTypeName() {
        return getValueNoNull(TYPENAME);
    }

    public String getThemeTypeName() {
        return getValueNoNull(THEMETYPENAME);
    }

    public String getBrandTypeName() {
        return getValueNoNull(BRANDTYPENAME);
    }

    public String getPhotoURL() {
        return getValueNoNull(PHOTOURL);
    }

}
