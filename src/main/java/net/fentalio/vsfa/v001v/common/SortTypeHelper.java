/*
 * Builds key/name pairs for the sort options offered in lists. Each name is looked up through
 * VSfaI18N under "AppStrSortName" plus the key, with a Chinese fallback chosen per key. The
 * fallback for "ProductBelongKey" depends on two BuildConfig flags.
 */
package net.fentalio.vsfa.v001v.common;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.BuildConfig;

public class SortTypeHelper {
    /**
     * Built once when the class loads, so these names are looked up only then; call
     * getSortTypeEntity for a fresh lookup.
     */
    public static final KeyValueEntity SORT_BY_DEFAULT = getSortTypeEntity("Default");
    public static final KeyValueEntity SORT_BY_TIME    = getSortTypeEntity("Time");
    public static final KeyValueEntity SORT_BY_NAME    = getSortTypeEntity("Name");
    public static final KeyValueEntity SORT_BY_STOCK_STATUS = getSortTypeEntity("StockStatus");
    public static final KeyValueEntity SORT_BY_PRODUCT_BELONG    = getSortTypeEntity("ProductBelongKey");

    public static KeyValueEntity getSortTypeEntity(String resValue) {
        return new KeyValueEntity(resValue, getSortTypeName(resValue));
    }

    public static String getSortTypeName(String resValue) {
        // A null resValue throws NullPointerException in the switch. An unknown key falls back to
        // the key itself, and "Distance" is named here although it has no constant.
        switch (resValue) {
            case "Default":
                return VSfaI18N.getResTextWithNoCache("AppStrSortName" + resValue, "默认排序");
            case "ProductBelongKey":
                return BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS ? VSfaI18N.getResTextWithNoCache("AppStrSortName" + resValue, "品项排序") : VSfaI18N.getResTextWithNoCache("AppStrSortName" + resValue, "品牌排序");
            case "Distance":
                return VSfaI18N.getResTextWithNoCache("AppStrSortName" + resValue, "距离排序");
            case "Name":
                return VSfaI18N.getResTextWithNoCache("AppStrSortName" + resValue, "名称排序");
            case "StockStatus":
                return VSfaI18N.getResTextWithNoCache("AppStrSortName" + resValue, "库存状态排序");
            case "Time":
                return VSfaI18N.getResTextWithNoCache("AppStrSortName" + resValue, "添加顺序排序");
            default:
                return VSfaI18N.getResTextWithNoCache("AppStrSortName" + resValue, resValue);
        }
    }


}
