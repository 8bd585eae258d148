/*
 * Represents one SKU in an order, holding one ProductUnit per packaging unit of that SKU, with
 * OrderUseTypeDetailProduct_MPU children for an expandable list. The factories load customer-group
 * prices and optionally filter them by dealer. newInstanceInternal then prices each unit, records
 * the pre-final price as a suggestion, and collects any AI OCR counts keyed by unit product ID.
 * Keys built from SKU, stock status and use type identify a row per use type. Name and timestamp
 * accessors support the comparators.
 */
package net.fentalio.vsfa.v002v.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v104v.work.entity.CustomerGroupProductPriceEntity;

public class OrderDetailProductEntity_MPU extends AbstractExpandableItem<OrderUseTypeDetailProduct_MPU> implements MultiItemEntity, TimestampComparator.ITimestampComparator, NameComparator.INameComparator
{
    private String CustomerId;
    private String ProductCategoryKey;
    private String ProductBelongKey;
    private String ProductTypeKey;
    private String SKU;
    private String SKUName;
    private String StockStatus;
    private String ProductionDate;
    /**
     * Created lazily by getUnits. After setUnits(null), the next getUnits call returns a new empty
     * list rather than null.
     */
    private List<ProductUnit> mUnits;
    private long timestamp = System.currentTimeMillis();//当前时间

    /**
     * A static form of the instance method, handy where a function taking the entity is needed.
     */
    public static String getPidStatusUseTypeAsKey(OrderDetailProductEntity_MPU entity, String optionUseType)
    {
        return entity.getPidStatusUseTypeAsKey(optionUseType);
    }

    /**
     * Maps a unit's product ID to its AI OCR count string. newInstanceInternal fills it only for
     * non-blank values, so isHadAiOcrCount means at least one unit had a count.
     */
    private final Map<String, String> mProductUnitIdAndAiOcrCountMap = new HashMap<>();

    /**
     * Private, so instances come only from newInstance or newInstanceByDealerId, which always fill
     * units and prices.
     */
    private OrderDetailProductEntity_MPU()
    {
        super();
    }

    /**
     * Loads the price map for this customer and group, then shares the construction steps with the
     * dealer variant.
     */
    public static OrderDetailProductEntity_MPU newInstance(ProductSKUEntity productSKUEntity, String productStatus, String cusId, String groupId)
    {
        CustomerGroupProductPriceEntity.Dao giDao = new CustomerGroupProductPriceEntity.Dao(VSfaApplication.getInstance());
        Map<String, CustomerGroupProductPriceEntity> priceMap = giDao.getPricingByGropId(cusId, groupId);
        return newInstanceInternal(productSKUEntity, productStatus, cusId, priceMap);
    }

    /**
     * Differs from newInstance only in also filtering the price lookup by dealer ID.
     */
    public static OrderDetailProductEntity_MPU newInstanceByDealerId(ProductSKUEntity productSKUEntity, String productStatus, String cusId, String groupId,String dealerId)
    {
        CustomerGroupProductPriceEntity.Dao giDao = new CustomerGroupProductPriceEntity.Dao(VSfaApplication.getInstance());
        Map<String, CustomerGroupProductPriceEntity> priceMap = giDao.getPricingByGroupIdAndDealerId(cusId, groupId,dealerId);
        return newInstanceInternal(productSKUEntity, productStatus, cusId, priceMap);
    }

    /**
     * For each unit of the SKU, this applies any group price, saves it as the suggestion price and
     * replaces it with the final price. Because the suggestion is read before setProductPrice
     * overwrites it, swapping those two lines would make the suggestion equal the final price.
     */
    private static OrderDetailProductEntity_MPU newInstanceInternal(ProductSKUEntity productSKUEntity, String productStatus, String cusId, Map<String, CustomerGroupProductPriceEntity> priceMap) {
        OrderDetailProductEntity_MPU orderEntity = new OrderDetailProductEntity_MPU();
        orderEntity.setStockStatus(productStatus);
        orderEntity.setProductTypeKey(productSKUEntity.getProductTypeKey());
        orderEntity.setProductBelongKey(productSKUEntity.getProductBelongKey());
        orderEntity.setProductCategoryKey(productSKUEntity.getProductCategoryKey());
        orderEntity.setSKU(productSKUEntity.getSKU());
        orderEntity.setSKUName(productSKUEntity.getSKUName());
        orderEntity.setCustomerId(cusId);
        List<ProductUnitEntity> unitList = new ProductUnitEntity.Dao().getUnitList(orderEntity.getSKU());
        for (ProductUnitEntity unitEntity : unitList)
        {
            ProductUnit productUnit = new ProductUnit(unitEntity);
            // With a null or empty map, the unit keeps the prices that ProductUnit took from the
            // unit entity.
            if (priceMap != null && priceMap.size() > 0)
            {
                // The lookup key is the unit product ID concatenated with the status, for example
                // "P1" and "01" give "P101". An entry stored under another status is not matched.
                CustomerGroupProductPriceEntity cgpEntity = priceMap.get(productUnit.getProductID() + productStatus);
                if (cgpEntity != null)
                {
                    productUnit.setMaxPrice(cgpEntity.getMaxPrice());
                    productUnit.setMinPrice(cgpEntity.getMinPrice());
                    productUnit.setProductPrice(cgpEntity.getProductPrice());
                }
            }
            // 当前价格作为建议价，再取最终成交价格
            productUnit.setSuggestionPrice(productUnit.getProductPrice());
            productUnit.setProductPrice(MS182_ProductLastSalesPriceEntity.DAO.getFinalProductPrice(cusId,productUnit));
            orderEntity.getUnits().add(productUnit);

            // The product number must be non-null, because toUpperCase is called on it. The
            // uppercased number is appended to the fixed prefix to read the OCR value from the SKU
            // entity.
            String productUnitIdAndAiOcrCount = productSKUEntity.getValue("AI_OCR_RESULT_COUNT" + unitEntity.getProductNumber().toUpperCase());
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(productUnitIdAndAiOcrCount)){
                orderEntity.putProductUnitIdAndAiOcrCount(unitEntity.getProductID(), productUnitIdAndAiOcrCount);
            }
        }
        return orderEntity;
    }

    public String getCustomerId()
    {
        return CustomerId;
    }

    public void setCustomerId(String customerId)
    {
        CustomerId = customerId;
    }

    @Override
    public String getName4Comparator()
    {
        // Uses pinyin of the SKU name plus the stock status; getStockStatus is null-guarded,
        // unlike the single-unit class.
        return HanziToPinyinUtils.converHanZiToPinYin(TextUtils.valueOfNoNull(getSKUName())) + getStockStatus();
    }

    /**
     * Concatenates the SKU, status and use type, each null-guarded. For example SKU "S1", status
     * "01" and use type "A" give "S101A", so one SKU gets a distinct key per status and use type.
     */
    public String getPidStatusUseTypeAsKey(String optionUseType)
    {
        return getSKUAndStatusAsKey()+TextUtils.valueOfNoNull(optionUseType);
    }

    public String getProductBelongKey()
    {
        return ProductBelongKey;
    }

    public void setProductBelongKey(String productBelongKey)
    {
        ProductBelongKey = productBelongKey;
    }

    public String getProductCategoryKey()
    {
        return ProductCategoryKey;
    }

    public void setProductCategoryKey(String productCategoryKey)
    {
        ProductCategoryKey = productCategoryKey;
    }

    public String getProductTypeKey()
    {
        return ProductTypeKey;
    }

    public void setProductTypeKey(String productTypeKey)
    {
        ProductTypeKey = productTypeKey;
    }

    public String getProductUnitIdAndAiOcrCount(String productUnitId)
    {
        return mProductUnitIdAndAiOcrCountMap.get(productUnitId);
    }

    public String getProductionDate()
    {
        return ProductionDate;
    }

    public void setProductionDate(String productionDate)
    {
        ProductionDate = productionDate;
    }

    /**
     * Null-guarded so that key building never concatenates a null SKU.
     */
    public String getSKU()
    {
        return TextUtils.valueOfNoNull(SKU);
    }

    public void setSKU(String SKU)
    {
        this.SKU = SKU;
    }

    public String getSKUAndStatusAsKey()
    {
        return getSKU() + getStockStatus();
    }

    public String getSKUName()
    {
        return SKUName;
    }

    public void setSKUName(String SKUName)
    {
        this.SKUName = SKUName;
    }

    public String getStockStatus()
    {
        return TextUtils.valueOfNoNull(StockStatus);
    }

    public void setStockStatus(String stockStatus)
    {
        StockStatus = stockStatus;
    }

    @Override
    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public void setTimestamp(long Timestamp)
    {
        timestamp = Timestamp;
    }

    /**
     * Returns one entry per unit, in unit order; a unit without a bar code contributes a null
     * entry.
     */
    public List<String> getUnitBarCodeList()
    {
        ArrayList<String> result = new ArrayList<>(getUnits().size());
        for (ProductUnit unit : getUnits())
        {
            result.add(unit.getBarCode());
        }
        return result;
    }

    public List<ProductUnit> getUnits()
    {
        if (mUnits == null)
        {
            mUnits = new ArrayList<ProductUnit>();
        }
        return mUnits;
    }

    public void setUnits(List<ProductUnit> value)
    {
        mUnits = value;
    }

    @Override
    public int getItemType()
    {
        return 1;
    }

    @Override
    public int getLevel()
    {
        return 1;
    }

    @Override
    public void setName4Comparator(String name)
    {
        //do nothing
    }

    /**
     * True only when the product type key equals "02"; a null key is guarded and gives false.
     */
    public boolean isGiftProductType()
    {
        return TextUtils.valueOfNoNull(getProductTypeKey()).equals("02");
    }

    public boolean isHadAiOcrCount() {
        return mProductUnitIdAndAiOcrCountMap.size() > 0;
    }

    public void putProductUnitIdAndAiOcrCount(String productUnitId, String aiOcrCount) {
        mProductUnitIdAndAiOcrCountMap.put(productUnitId, aiOcrCount);
    }

    /**
     * Always null; this class stores no promotion content.
     */
    public String getPromotionContent() {
        return null;
    }

    /**
     * Delegates to every child row; it does nothing when there are no sub items or the list is
     * null.
     */
    public void restoreStockCount() {
        if(getSubItems()!=null && !getSubItems().isEmpty()){
            for (OrderUseTypeDetailProduct_MPU item : getSubItems()) {
                item.restoreStockCount();
            }
        }
    }
}
