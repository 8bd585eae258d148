package net.fentalio.vsfa.v030v.main;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * A favourite product of the account (MS221_AccountOftenProduct), in the order the user keeps.
 */
public class ProductFavoriteEntity_MS221 extends BaseEntity {
    public static final String TABLE_NAME = "MS221_AccountOftenProduct";

    public ProductFavoriteEntity_MS221() {
    }

    public ProductFavoriteEntity_MS221(String productID) {
        setValue("TID", RandomUtils.getRrandomUUID());
        setValue("ProductID", productID);
        setValue("IsDelete", "0");
    }

    public String getTID() {
        return getValue("TID");
    }

    public String getProductID() {
        return getValue("ProductID");
    }

    public void setAccountID(String value) {
        setValue("AccountID", value);
    }

    public void setOrder(String value) {
        setValue("[Order]", value);   // "Order" is an SQL keyword: the insert takes the column name as given
    }

    public static class Dao extends BaseEntityDao<ProductFavoriteEntity_MS221> {
        public Dao(Context context) {
            super(context);
        }

        public List<ProductFavoriteEntity_MS221> getAllProductFavoriteList() {
            return getListByArgs(R.string.sql_get_all_product_favorite_list, VSfaConfig.getLastLoginEntity().getAccountID());
        }

        /** The favourites keyed by the product's SKU. */
        public Map<String, ProductFavoriteEntity_MS221> getAllProductFavoriteMap() {
            return getMapByArgs("SKU", R.string.sql_get_all_product_favorite_list_with_sku, VSfaConfig.getLastLoginEntity().getAccountID());
        }

        public void deleteProduct(String sku) {
            DBHelper.execSQLByArgs(R.string.sql_delete_product_favorite_by_sku, VSfaConfig.getLastLoginEntity().getAccountID(), sku);
        }

        public void save(ProductFavoriteEntity_MS221 entity) {
            // the row keeps the product's SKU, which the favourite lists read
            entity.setValue("SKU", DBHelper.getStringByArgs("SELECT SKU FROM MS06_Product WHERE TID = ?1", new String[]{entity.getProductID()}));
            save(TABLE_NAME, entity);
        }
    }
}
