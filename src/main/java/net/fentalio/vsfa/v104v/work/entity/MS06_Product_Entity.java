package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import java.util.List;
import java.util.Map;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 产品（MS06_Product）
 */
public class MS06_Product_Entity extends BaseEntity {
    public static final String TABLE_NAME = "MS06_Product";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getProductName() {
        return getValue("ProductName");
    }

    public void setProductName(String value) {
        setValue("ProductName", value);
    }

    public String getProductNumber() {
        return getValue("ProductNumber");
    }

    public void setProductNumber(String value) {
        setValue("ProductNumber", value);
    }

    public String getCostPrice() {
        return getValue("CostPrice");
    }

    public void setCostPrice(String value) {
        setValue("CostPrice", value);
    }

    public static class Dao extends BaseEntityDao<MS06_Product_Entity> {
        public Dao(Context context) {
            super(context);
        }


        /**
         * 全部有效产品，按产品ID（TID）索引
         */
        public Map<String, MS06_Product_Entity> getAllProductMap() {
            return getMapByArgs("TID", R.string.sql_get_all_ms06_product);
        }
    }
}
