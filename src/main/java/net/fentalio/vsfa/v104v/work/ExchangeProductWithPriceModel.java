/*
 * Loads the data behind a product exchange screen. initModelAsync reads a customer ID and a
 * product customer group ID from the extras Bundle under two fixed keys. It then asks the
 * ProductSKUEntity DAO for a map from SKU to entity filtered by that pair. Unit lists per SKU are
 * fetched on demand and cached in a map. The save and restore hooks are empty, so none of this
 * state is kept in a saved instance state.
 */
package net.fentalio.vsfa.v104v.work;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;

class ExchangeProductWithPriceModel implements IBaseModel {

    /**
     * Stays null until initModelAsync has run, so the getter below returns null before then.
     */
    private Map<String, ProductSKUEntity> mProductSkuAndProductEntityMap;
    private String mCustomerID;

    public String getCustomerID() {
        return mCustomerID;
    }

    public String getProductCustomerGroupIdDownloaded() {
        return mProductCustomerGroupIdDownloaded;
    }

    private String mProductCustomerGroupIdDownloaded;
    private final Map<String, List<ProductUnit>> mProductSkuAndUnitListMap = new HashMap<>();

    public Map<String, ProductSKUEntity> getProductSkuAndProductEntityMap() {
        return mProductSkuAndProductEntityMap;
    }

    /**
     * Cache lookup and fill in one expression. A null result from ProductUnit.getUnitList is
     * stored, but the next get sees null again and fetches anew.
     */
    public List<ProductUnit> getUnits(String productSku) {
        List<ProductUnit> products;
        if ((products = mProductSkuAndUnitListMap.get(productSku)) == null) {
            mProductSkuAndUnitListMap.put(productSku, products = ProductUnit.getUnitList(productSku));
        }
        return products;
    }

    @Override
    public void initModelAsync(Bundle extras) throws Exception {
        mCustomerID = extras.getString("拜访的客户ID");
        mProductCustomerGroupIdDownloaded = extras.getString("产品客户组id");

        // Calls the getters rather than the fields, so both IDs must be read from the Bundle
        // first.
        mProductSkuAndProductEntityMap = new ProductSKUEntity.Dao(VSfaApplication.getInstance()).getAllSkuAndEntityMap(getCustomerID(), getProductCustomerGroupIdDownloaded());
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
