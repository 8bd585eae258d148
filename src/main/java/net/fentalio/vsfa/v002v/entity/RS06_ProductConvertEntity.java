/*
 * Wraps one row that links a big-pack product ID to a small-pack product ID with a scale factor.
 * Each accessor reads or writes one named column through BaseEntity's getValue and setValue. The
 * nested DAO runs a single SQL resource and returns the rows as a map keyed by either pack ID.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class RS06_ProductConvertEntity extends BaseEntity {
    @SuppressWarnings("unused")
    public String getBigPackProductID() {
        return getValue("BigPackProductID");
    }

    @SuppressWarnings("unused")
    public void setBigPackProductID(String bigPackProductID) {
        setValue("BigPackProductID", bigPackProductID);
    }

    @SuppressWarnings("unused")
    public String getIsDelete() {
        return getValue("IsDelete");
    }

    @SuppressWarnings("unused")
    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    @SuppressWarnings("unused")
    public String getSamllPackProductID() {
        return getValue("SamllPackProductID");
    }

    @SuppressWarnings("unused")
    public void setSamllPackProductID(String samllPackProductID) {
        setValue("SamllPackProductID", samllPackProductID);
    }

    @SuppressWarnings("unused")
    public String getScaleFactor() {
        return getValue("ScaleFactor");
    }

    @SuppressWarnings("unused")
    public void setScaleFactor(String scaleFactor) {
        setValue("ScaleFactor", scaleFactor);
    }

    @SuppressWarnings("unused")
    public String getTID() {
        return getValue("TID");
    }

    @SuppressWarnings("unused")
    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public static class DAO extends BaseEntityDao<RS06_ProductConvertEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * This runs the same query as getAllProductConvertsWithSmallPid and differs only in which
         * column becomes the map key.
         */
        public Map<String, RS06_ProductConvertEntity> getAllProductConvertsWithBigPid() {
            return getMap("BigPackProductID", R.string.sql_get_all_product_convert);
        }

        public Map<String, RS06_ProductConvertEntity> getAllProductConvertsWithSmallPid() {
            return getMap("SamllPackProductID", R.string.sql_get_all_product_convert);
        }
    }
}
