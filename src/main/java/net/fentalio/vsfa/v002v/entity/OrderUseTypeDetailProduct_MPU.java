/*
 * Builds one per-use-type order line from an OrderDetailProductEntity_MPU and exposes it as an
 * item in a multi-item list. A public factory picks the price query, and newInstanceInternal
 * copies the product's fields and clones its units. It then sets unit prices from the looked-up
 * price map, or zeroes them, and presets unit counts from the AI OCR counts through the shared
 * StockOperationPresentation_MPU singleton. restoreStockCount later gives those counts back to
 * that singleton and zeroes them.
 */
package net.fentalio.vsfa.v002v.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v104v.work.entity.CustomerGroupProductPriceEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

public class OrderUseTypeDetailProduct_MPU implements MultiItemEntity
{
    /**
     * Private, so instances come only from the static factories, which fill every field.
     */
    private OrderUseTypeDetailProduct_MPU(){}

    /**
     * Concatenates SKU, stock status and use type key with no separator; for example SKU "P1",
     * status "A" and key "K" give "P1AK".
     */
    public static String getPidStatusUseTypeAsKey(OrderUseTypeDetailProduct_MPU src,String UseTypeKey)
    {
        return src.getSKU() + TextUtils.valueOfNoNull(src.getStockStatus()) + UseTypeKey;
    }

    /**
     * Uses the instance's own use type key, so the result matches the two-argument form called
     * with getUseTypeKey().
     */
    public static String getPidStatusUseTypeAsKey(OrderUseTypeDetailProduct_MPU src)
    {
        return getPidStatusUseTypeAsKey(src,src.getUseTypeKey());
    }

    public static OrderUseTypeDetailProduct_MPU newInstance(final String useTypeKey,final OrderDetailProductEntity_MPU orderDetailProductEntity_mpu, final String priceGroupId)
    {
        // The display use type is the long name UseTypeHelper gives for the key.
        return newInstance(useTypeKey, UseTypeHelper.getUseTypeLongName(useTypeKey),orderDetailProductEntity_mpu,priceGroupId);

    }


    public static OrderUseTypeDetailProduct_MPU newInstanceByDealerId(String UseTypeKey,String UseType,final OrderDetailProductEntity_MPU orderDetailProductEntity_mpu, final String priceGroupId, String dealerId)
    {
        // The price query runs inside the Callable, so newInstanceInternal can skip it when the
        // line takes no price; this one filters by customer, price group and dealer.
        return newInstanceInternal(UseTypeKey, UseType,orderDetailProductEntity_mpu, new Callable<Map<String, CustomerGroupProductPriceEntity>>()
        {
            @Override
            public Map<String, CustomerGroupProductPriceEntity> call()
            {
                return new CustomerGroupProductPriceEntity.Dao(VSfaApplication.getInstance()).
                        getPricingByGroupIdAndDealerId(orderDetailProductEntity_mpu.getCustomerId(), priceGroupId, dealerId);
            }
        });
    }

    public static OrderUseTypeDetailProduct_MPU newInstance(String useTypeKey,String useTypeUpdate,final OrderDetailProductEntity_MPU orderDetailProductEntity_mpu, final String priceGroupId)
    {
          // Same as the dealer variant, but prices are looked up by customer and price group only.
          return newInstanceInternal(useTypeKey, useTypeUpdate,orderDetailProductEntity_mpu, new Callable<Map<String, CustomerGroupProductPriceEntity>>()
          {
              @Override
              public Map<String, CustomerGroupProductPriceEntity> call()
              {
                  return new CustomerGroupProductPriceEntity.Dao(VSfaApplication.getInstance()).
                          getPricingByGropId(orderDetailProductEntity_mpu.getCustomerId(),priceGroupId);
              }
          });
    }

    /**
     * 按使用方式复制产品，并通过callable获取的价格表设置各单位价格
     */
    private  static  OrderUseTypeDetailProduct_MPU newInstanceInternal(String UseTypeKey,String useTypeUpdate,OrderDetailProductEntity_MPU orderDetailProductEntity_mpu,Callable<Map<String, CustomerGroupProductPriceEntity>> callable)
    {
        // Remark always starts as null, and the stock status and product type are copied from the
        // source product.
        OrderUseTypeDetailProduct_MPU instance = new OrderUseTypeDetailProduct_MPU();
        instance.setSKU(orderDetailProductEntity_mpu.getSKU());
        instance.setRemark(null);
        instance.setStockStatus(orderDetailProductEntity_mpu.getStockStatus());
        instance.setProductTypeKey(orderDetailProductEntity_mpu.getProductTypeKey());
        instance.setUseTypeKey(UseTypeKey);
        instance.setUseType(useTypeUpdate);

        // The result is fixed at creation; later setter calls do not re-price the units.
        boolean isHadValidPriceAndNotGiftType = UseTypeHelper.isHadValidPriceAndNotGiftType(UseTypeKey, orderDetailProductEntity_mpu.getProductTypeKey());
        Map<String, CustomerGroupProductPriceEntity> hashMap = null;
        if (isHadValidPriceAndNotGiftType && callable != null) {
            try {
                // A failing query is only logged and leaves hashMap null, so the units keep their
                // cloned prices but still pass through the suggestion and final price steps.
                hashMap = callable.call();
            } catch (Exception e1) {
                LogEx.w("mCustomerProductPricingRunnable.call", e1);
            }
        }
        for(ProductUnit productUnit : orderDetailProductEntity_mpu.getUnits())
        {
            // Units are cloned so that price and count changes here leave the source product's
            // units untouched.
            ProductUnit copy = productUnit.clone();
            instance.getUnits().add(copy);
            // When the helper check fails, all four prices become "0" whatever the price map
            // holds.
            if (!isHadValidPriceAndNotGiftType) {
                copy.setMaxPrice("0");
                copy.setMinPrice("0");
                copy.setProductPrice("0");
                copy.setSuggestionPrice("0");
            } else {
                // The map key is the unit's product ID followed by the stock status, for example
                // "U7" and "A" give "U7A".
                CustomerGroupProductPriceEntity priceEntity = hashMap == null ? null : hashMap.get(copy.getProductID() + orderDetailProductEntity_mpu.getStockStatus());
                if (priceEntity != null) {
                    copy.setMaxPrice(priceEntity.getMaxPrice());
                    copy.setMinPrice(priceEntity.getMinPrice());
                    copy.setProductPrice(priceEntity.getProductPrice());
                }
                // Must follow the map step and precede the next line: the suggestion price keeps
                // the list or cloned price before getFinalProductPrice overwrites the product
                // price.
                copy.setSuggestionPrice(copy.getProductPrice());
                copy.setProductPrice(MS182_ProductLastSalesPriceEntity.DAO.getFinalProductPrice(orderDetailProductEntity_mpu.getCustomerId(), copy));
            }
            String productUnitIdAndAiOcrCount = orderDetailProductEntity_mpu.getProductUnitIdAndAiOcrCount(productUnit.getProductID());
            // Counts are preset only when the source has a non-blank OCR count for this unit.
            if ((TextUtils.isNotEmptyAndNotOnlyWhiteSpace(productUnitIdAndAiOcrCount))) {
                // Passes 0 and the OCR count to changeUseCount; if that returns true the unit
                // takes the OCR count.
                if (StockOperationPresentation_MPU.getInstance().changeUseCount(orderDetailProductEntity_mpu.getSKU(), orderDetailProductEntity_mpu.getStockStatus(), copy.getProductID(), 0, Utils.obj2int(productUnitIdAndAiOcrCount, 0))) {
                    copy.setProductCount(productUnitIdAndAiOcrCount);
                } else {
                    // When the OCR count is refused, it falls back to the stock count and retries
                    // with it, but only when that count is above zero. If the retry also fails,
                    // the count stays as cloned.
                    int nStockCount = StockOperationPresentation_MPU.getInstance().getCount(orderDetailProductEntity_mpu.getSKU(), orderDetailProductEntity_mpu.getStockStatus(), copy.getProductID());
                    if (nStockCount > 0) {
                        if (StockOperationPresentation_MPU.getInstance().changeUseCount(orderDetailProductEntity_mpu.getSKU(), orderDetailProductEntity_mpu.getStockStatus(), copy.getProductID(),0, nStockCount)) {
                            copy.setProductCount(nStockCount);
                        }
                   }
                }
            }
        }
        return instance;
    }

    private String  SKU;  //产品ID

    private String  StockStatus;  //状态。
    private String  ProductTypeKey;  //产品类别。

    private String  Remark;  //现场备注
    private String  UseTypeKey;  //使用方式主键
    private String  UseType;  //使用方式
    /**
     * Created lazily by getUnits, so it may be null until first read.
     */
    private List<ProductUnit> mUnits;

    public  String getProductTypeKey()
    {
        return ProductTypeKey;
    }
    public  void    setProductTypeKey(String productTypeKey)
    {
        ProductTypeKey = productTypeKey;
    }

    public  String getRemark()
    {
        return Remark;
    }
    public  void    setRemark(String remark)
    {
        Remark = remark;
    }

    public  String getSKU()
    {
        return SKU;
    }
    public  void    setSKU(String SKU)
    {
        this.SKU = SKU;
    }

    public  String getStockStatus()
    {
        return StockStatus;
    }
    public  void    setStockStatus(String stockStatus)
    {
        StockStatus = stockStatus;
    }

    public  List<ProductUnit>  getUnits()
    {
        // A null list, even one set through setUnits(null), becomes a new empty list, so callers
        // can add to the result straight away.
        if(mUnits ==null)
        {
            mUnits = new ArrayList<ProductUnit>();
        }
        return mUnits;
    }
    public  void    setUnits(List<ProductUnit> units)
    {
        mUnits = units;
    }

    public  String getUseType()
    {
        return UseType;
    }
    public  void setUseType(String useType)
    {
        UseType = useType;
    }

    public  String getUseTypeKey()
    {
        return UseTypeKey;
    }
    public  void    setUseTypeKey(String useTypeKey)
    {
        UseTypeKey = useTypeKey;
    }

    public boolean isHadNoCount() //是否没有数量
    {
        for(ProductUnit unit : getUnits())
        {
            // Null or unparsable counts read as 0, so an empty unit list or one with only such
            // counts returns true.
            if(Utils.obj2int(unit.getProductCount(),0) !=0)
            {
                return false;
            }
        }
        return true;
    }

    public boolean isHadNoPlanCount() //是否没有计划数量
    {
        for(ProductUnit unit : getUnits())
        {
            // Same test as isHadNoCount, applied to the plan counts.
            if(Utils.obj2int(unit.getProductPlanCount(), 0) != 0)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemType()
    {
        // Constant, so every instance takes the same view type in a MultiItemEntity adapter.
        return 2;
    }

    /**
     * 具有有效价格的，且不是赠品
     */
    public boolean isHadValidPriceAndNotGiftType()
    {
        // Recomputed from the current fields on each call, unlike the value newInstanceInternal
        // used for pricing.
        return UseTypeHelper.isHadValidPriceAndNotGiftType(UseTypeKey, ProductTypeKey);
    }

    /**
     * 不是特价的，且需要管控价格的
     */
    public boolean isNotTeJiaAndNeedCtrlPrice()
    {
        return CM01_LesseeCM.isNotTeJiaAndNeedCtrlPrice(UseTypeKey);
    }

    public  void    restoreStockCount() //还原库存
    {
        for(ProductUnit unit : getUnits())
        {
            // Each unit's count is subtracted and then set to "0", so a second call passes "0"
            // rather than the same count again.
            StockOperationPresentation_MPU.getInstance().subtractUseCount(getSKU(),getStockStatus(),unit.getProductID(),unit.getProductCount());
            unit.setProductCount("0");
        }
    }
}
