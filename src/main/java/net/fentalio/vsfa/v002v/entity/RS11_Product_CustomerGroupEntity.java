/*
 * Decides whether a product is missing from the product list of a customer group and dealer pair
 * in RS11_Product_CustomerGroup. It caches each pair's list of product IDs in
 * WhenFullInitSyncThenAutoClearCache under the table name. The Dao saves entity lists to the same
 * table and turns any failure into an unchecked exception.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.v020v.sync.WhenFullInitSyncThenAutoClearCache;

public class RS11_Product_CustomerGroupEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS11_Product_CustomerGroup";

    public static class Dao extends BaseEntityDao<RS11_Product_CustomerGroupEntity> {
        public Dao(Context context) {
            super(context);
        }

        /**
         * Save failures are logged as warnings under the table name and rethrown unchecked, so
         * callers learn of them.
         */
        public void save(List<RS11_Product_CustomerGroupEntity> entityList) {
            try {
                save(TABLE_NAME, entityList);
            } catch (Exception ex) {
                LogEx.w(TABLE_NAME, ex);
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Returns true when the pair has no product rows or the product is not in its list. For
     * example, the list [P1, P2] gives false for P1 and true for P3, and an empty list gives true
     * for any product.
     */
    public static boolean isDoNotHadTheProduct(String customerGroupID,String dealerID,String productID){

        List link;
        HashMap map = (HashMap) WhenFullInitSyncThenAutoClearCache.get(TABLE_NAME);
        if (map == null || map.isEmpty()) {
            link = null;
        } else {
            // The cache key is customerGroupID followed directly by dealerID.
            link = (List) map.get(customerGroupID + dealerID);
        }

        if (link == null) {
            Cursor cursor;
            String sql = "SELECT DISTINCT ProductID\n" +
                         "FROM RS11_Product_CustomerGroup\n" +
                         "WHERE IsDelete = 0\n" +
                         "  AND CustomerGroupID = ?1\n" +
                         "  AND DealerId = ?2";
            // ?1 and ?2 bind the group and the dealer, and only rows with IsDelete = 0 are
            // counted.
            cursor = DBHelper.getCursorByArgs(sql, customerGroupID, dealerID);
            link = DBHelper.getStringList(cursor);
            // On a miss the cache entry for TABLE_NAME is given a new map that holds only this
            // pair, instead of adding the pair to the map read above.
            HashMap sample = new HashMap();
            sample.put(customerGroupID + dealerID, link);
            WhenFullInitSyncThenAutoClearCache.put(TABLE_NAME, sample);
        }

        if (link.isEmpty()) {
            return true;
        }
        return !link.contains(productID);
    }

}
