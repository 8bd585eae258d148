/*
 * Holds the non-priced exchange draft: the selected recycled id-status strings, the return
 * id-statuses chosen for each, per-unit replacement counts, and optional per-unit price overrides.
 * ExchangeProductManager_MPU.save reads the list, the return map, the count map and
 * getProductUnitPrice to build linked in and out rows.
 */
package net.fentalio.vsfa.v104v.work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.INeedSaveData;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;

public class ExchangeProductNeedSaveData_MPU implements INeedSaveData
{
    public final List<String> mSelecedRecycleIdStatusList = new ArrayList<>();
    public final Map<String,Boolean> mSelecedRecycleIdStatusAndIsExchangeSelfMap = new HashMap<>();
    public final Map<String,List<String>> mSelecedRecycleIdStatusAndReturnIdStatusListMap = new HashMap<>();
    /**
     * Key is recycle id-status + return id-status + the returned unit's product id; the value is
     * the count to exchange.
     */
    public final Map<String,Integer> mSelecedRecycleIdStatusReturnIdStatusUnitPidAndCountMap = new HashMap<>();

    /**
     * Price overrides keyed by recycle id-status + product id; the map is private, so every read
     * goes through getProductUnitPrice and its fallback.
     */
    private final Map<String,String> mSelecedRecycleIdStatusUnitIdAndPriceMap = new HashMap<>();

    /**
     * Returns the override when it has non-whitespace text, otherwise the unit's product price
     * formatted by NumberFormatUtils.getPrice; the ProductUnitEntity overload below falls back to
     * the standard price instead.
     */
    public String getProductUnitPrice(String recycleIdStatus, ProductUnit productUnit)
    {
        String price = mSelecedRecycleIdStatusUnitIdAndPriceMap.get(recycleIdStatus + productUnit.getProductID());
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(price))
            return price;
        return NumberFormatUtils.getPrice(productUnit.getProductPrice());
    }
    public String getProductUnitPrice(String recycleIdStatus, ProductUnitEntity productUnit)
    {
        String price = mSelecedRecycleIdStatusUnitIdAndPriceMap.get(recycleIdStatus + productUnit.getProductID());
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(price))
            return price;
        return NumberFormatUtils.getPrice(productUnit.getStandardPrice());
    }
    /**
     * Only this ProductUnit overload writes overrides; a blank price stored here still falls back
     * to the default on read.
     */
    public void putProductPrice(String recycleIdStatus, ProductUnit productUnit, String price)
    {
        mSelecedRecycleIdStatusUnitIdAndPriceMap.put(recycleIdStatus + productUnit.getProductID(),price);
    }
}
