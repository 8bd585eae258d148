package net.fentalio.vsfa.v002v.entity;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;

/**
 * 仓库(工厂)可供产品 (RS112_Warehouse_Product): which products (SKU) a warehouse or factory supplies.
 */
public class RS112_Warehouse_ProductEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS112_Warehouse_Product";

    public static boolean isTheFactoryHadTheProduct(String factoryId, String sku) {
        return DBHelper.getIntByArgs(R.string.sql_is_the_factory_had_the_product, factoryId, sku) > 0;
    }
}
