/*
 * Holds one product line of an order, with parallel small-package and big-package fields such as
 * ID, price, limits, counts, batch and bar code, all kept as strings. The newEntity overloads
 * build it from four source types and copy different subsets; fields a source does not supply stay
 * null. It is Parcelable and carries its OrderUseTypeDetailProduct sub items, so it can be passed
 * between Android components. It also serves as a level-1, type-1 row in an expandable adapter,
 * and implements the timestamp and name comparator interfaces used to sort rows.
 */
package net.fentalio.vsfa.v002v.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v104v.work.entity.CustomerGroupProductPriceEntity;
import net.fentalio.vsfa.v104v.work.entity.ProductDeliveryDetailEntity;

public class OrderDetailProductEntity extends AbstractExpandableItem<OrderUseTypeDetailProduct>
        implements Parcelable, MultiItemEntity, TimestampComparator.ITimestampComparator, NameComparator.INameComparator
{
    /**
     * Android calls this to rebuild instances from a Parcel. It delegates to the protected Parcel
     * constructor, so reading stays in one place.
     */
    public static final Creator<OrderDetailProductEntity> CREATOR = new Creator<OrderDetailProductEntity>() {
        @Override
        public OrderDetailProductEntity createFromParcel(Parcel in) {
            return new OrderDetailProductEntity(in);
        }

        @Override
        public OrderDetailProductEntity[] newArray(int size) {
            return new OrderDetailProductEntity[size];
        }
    };
    private String ProductID; //	产品ID
    private String ProductName; //	产品名称
    private String ProductNumber; //	产品编号
    private String StandardPrice; //	标准价
    private String Unit; //	单位
    private String MinPrice; //	最低价
    private String MaxPrice; //	最高价
    private String BigProductID; //	大包装产品ID
    private String BigProductName; //	大包装产品名称
    private String BigProductNumber; //	大包装产品编号
    private String BigStandardPrice; //	大包装标准价
    private String BigUnit; //	大包装单位
    private String BigMinPrice; //	大包装最低价
    private String BigMaxPrice; //	大包装最高价
    private String StockSatus; //	产品状态
    private String TotalAmount; //	总金额
    private String BarCode; //	小包装条码
    private String Spec; //	小包装内容物
    private String PromotionContent; //	促销内容
    private String Count; //	下单数
    private String PlanCount; //	需求数量（小包装）
    private String BigCount; //	下单数（大包装）
    private String PlanBigCount; //	需求数量（大包装）
    private String ProductTypeKey; //	产品分类
    private String BigCostPrice; //	大包装成本价
    private String CostPrice; //	小包装成本价
    private String ProductionDate; //	产品的生产日期
    /**
     * Defaults to the construction time. The Parcel constructor overwrites it, so an unparcelled
     * copy keeps the original creation time for timestamp sorting rather than taking the time it
     * was rebuilt.
     */
    private long timestamp = System.currentTimeMillis();//当前时间
    private String Batch; // 小包装批号
    private String BigSpec; // 大包装内容物
    private String BigBatch; // 大包装批号
    private String BigBarCode;   // 大包装条码

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on only one side shifts every later value into the wrong field, and the
     * single long (timestamp) sits between ProductionDate and Batch on both sides.
     */
    protected OrderDetailProductEntity(Parcel in) {
        ProductID = in.readString();
        ProductName = in.readString();
        ProductNumber = in.readString();
        StandardPrice = in.readString();
        Unit = in.readString();
        MinPrice = in.readString();
        MaxPrice = in.readString();
        BigProductID = in.readString();
        BigProductName = in.readString();
        BigProductNumber = in.readString();
        BigStandardPrice = in.readString();
        BigUnit = in.readString();
        BigMinPrice = in.readString();
        BigMaxPrice = in.readString();
        StockSatus = in.readString();
        TotalAmount = in.readString();
        BarCode = in.readString();
        Spec = in.readString();
        PromotionContent = in.readString();
        Count = in.readString();
        PlanCount = in.readString();
        BigCount = in.readString();
        PlanBigCount = in.readString();
        ProductTypeKey = in.readString();
        BigCostPrice = in.readString();
        CostPrice = in.readString();
        ProductionDate = in.readString();
        timestamp = in.readLong();
        Batch = in.readString();
        BigSpec = in.readString();
        BigBatch = in.readString();
        BigBarCode = in.readString();
        // Sub items are read last, matching writeTypedList at the end of writeToParcel. Under
        // Android's Parcel contract, a null list written there comes back as null here rather than
        // as an empty list.
        setSubItems(in.createTypedArrayList(OrderUseTypeDetailProduct.CREATOR));
    }

    /**
     * Used by the newEntity factories, which then fill fields through setters. Every field not set
     * stays null except timestamp.
     */
    public OrderDetailProductEntity()
    {
        super();
    }

    /**
     * Both the item type and the level are fixed at 1, so every instance is treated as the same
     * kind of adapter row at the same expansion depth.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    /**
     * The input is ignored because the sort name is always derived from the product name and stock
     * status in getName4Comparator.
     */
    @Override
    public void setName4Comparator(String name) {
        //do nothing
    }

    /**
     * The sort key is the pinyin form of the product name (null-guarded through valueOfNoNull)
     * with the stock status appended. Rows with the same name therefore order by status string. A
     * null status is appended by Java string concatenation as the text "null".
     */
    @Override
    public String getName4Comparator() {
        return HanziToPinyinUtils.converHanZiToPinYin(TextUtils.valueOfNoNull(getProductName()))
                + getStockSatus();
    }

    public String getBarCode()
    {
        return BarCode;
    }

    public void setBarCode(String barCode)
    {
        BarCode = barCode;
    }

    public String getBatch()
    {
        return Batch;
    }

    public void setBatch(String batch)
    {
        Batch = batch;
    }

    public String getBigBarCode()
    {
        return BigBarCode;
    }

    public void setBigBarCode(String bigBarCode)
    {
        BigBarCode = bigBarCode;
    }

    public String getBigBatch()
    {
        return BigBatch;
    }

    public void setBigBatch(String bigBatch)
    {
        BigBatch = bigBatch;
    }

    public String getBigCostPrice()
    {
        return BigCostPrice;
    }

    public void setBigCostPrice(String bigCostPrice)
    {
        BigCostPrice = bigCostPrice;
    }

    public String getBigCount()
    {
        return BigCount;
    }

    public void setBigCount(String bigCount)
    {
        BigCount = bigCount;
    }

    public String getBigMaxPrice()
    {
        return BigMaxPrice;
    }

    public void setBigMaxPrice(String bigMaxPrice)
    {
        BigMaxPrice = bigMaxPrice;
    }

    public String getBigMinPrice()
    {
        return BigMinPrice;
    }

    public void setBigMinPrice(String bigMinPrice)
    {
        BigMinPrice = bigMinPrice;
    }

    public String getBigProductID()
    {
        return BigProductID;
    }

    public void setBigProductID(String bigProductID)
    {
        BigProductID = bigProductID;
    }

    public String getBigProductName()
    {
        return BigProductName;
    }

    public void setBigProductName(String bigProductName)
    {
        BigProductName = bigProductName;
    }

    public String getBigProductNumber()
    {
        return BigProductNumber;
    }

    public void setBigProductNumber(String bigProductNumber)
    {
        BigProductNumber = bigProductNumber;
    }

    public String getBigSpec()
    {
        return BigSpec;
    }

    public void setBigSpec(String bigSpec)
    {
        BigSpec = bigSpec;
    }

    public String getBigStandardPrice()
    {
        return BigStandardPrice;
    }

    public void setBigStandardPrice(String bigStandardPrice)
    {
        BigStandardPrice = bigStandardPrice;
    }

    public String getBigUnit()
    {
        return BigUnit;
    }

    public void setBigUnit(String bigUnit)
    {
        BigUnit = bigUnit;
    }

    public String getCostPrice()
    {
        return CostPrice;
    }

    public void setCostPrice(String costPrice)
    {
        CostPrice = costPrice;
    }

    public String getCount()
    {
        return Count;
    }

    public void setCount(String count)
    {
        Count = count;
    }

    public String getMaxPrice()
    {
        return MaxPrice;
    }

    public void setMaxPrice(String maxPrice)
    {
        MaxPrice = maxPrice;
    }

    public String getMinPrice()
    {
        return MinPrice;
    }

    public void setMinPrice(String minPrice)
    {
        MinPrice = minPrice;
    }

    public String getPlanBigCount()
    {
        return PlanBigCount;
    }

    public void setPlanBigCount(String planBigCount)
    {
        PlanBigCount = planBigCount;
    }

    public String getPlanCount()
    {
        return PlanCount;
    }

    public void setPlanCount(String planCount)
    {
        PlanCount = planCount;
    }

    public String getProductID()
    {
        return ProductID;
    }

    public void setProductID(String productID)
    {
        ProductID = productID;
    }

    public String getProductName()
    {
        return ProductName;
    }

    public void setProductName(String productName)
    {
        ProductName = productName;
    }

    public String getProductNumber()
    {
        return ProductNumber;
    }

    public void setProductNumber(String productNumber)
    {
        ProductNumber = productNumber;
    }

    public String getProductTypeKey()
    {
        return ProductTypeKey;
    }

    public void setProductTypeKey(String productTypeKey)
    {
        ProductTypeKey = productTypeKey;
    }

    public String getProductionDate()
    {
        return ProductionDate;
    }

    public void setProductionDate(String productionDate)
    {
        ProductionDate = productionDate;
    }

    public String getPromotionContent()
    {
        return PromotionContent;
    }

    public void setPromotionContent(String promotionContent)
    {
        PromotionContent = promotionContent;
    }

    public String getSpec()
    {
        return Spec;
    }

    public void setSpec(String spec)
    {
        Spec = spec;
    }

    public String getStandardPrice()
    {
        return StandardPrice;
    }

    public void setStandardPrice(String standardPrice)
    {
        StandardPrice = standardPrice;
    }

    public String getStockSatus()
    {
        return StockSatus;
    }

    public void setStockSatus(String stockSatus)
    {
        StockSatus = stockSatus;
    }

    /**
     * The timestamp accessors satisfy ITimestampComparator. setTimestamp lets callers re-stamp a
     * row so it sorts as newer or older.
     */
    @Override
    public long getTimestamp() {
        return timestamp;
    }
    @Override
    public void setTimestamp(long Timestamp) {
        timestamp=Timestamp;
    }

    public String getTotalAmount()
    {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount)
    {
        TotalAmount = totalAmount;
    }

    public String getUnit()
    {
        return Unit;
    }

    public void setUnit(String unit)
    {
        Unit = unit;
    }

    /**
     * Big-package limits count as enabled when either bound parses to a number above zero, with 0
     * as the fallback passed to obj2double. Example: BigMaxPrice "12.5" and BigMinPrice null gives
     * 12.5 > 0, so the result is true; both "0" gives false.
     */
    public boolean isEnableBigPriceLimits() {
        return Utils.obj2double(getBigMaxPrice(), 0D) > 0
                || Utils.obj2double(getBigMinPrice(), 0D) > 0;
    }

    /**
     * Same rule as isEnableBigPriceLimits, applied to the small-package MaxPrice and MinPrice. The
     * delivery factory and the non-"01" fallback of the V1 factory null both bounds, so the result
     * is false for those rows.
     */
    public boolean isEnableSmallPriceLimits() {
        return Utils.obj2double(getMaxPrice(), 0D) > 0
                || Utils.obj2double(getMinPrice(), 0D) > 0;
    }

    /**
     * Builds from ProductEntity using only small-package fields. All Big* fields stay null, so
     * isEnableBigPriceLimits returns false. The stock status comes from the product itself, and
     * getTID supplies the product ID.
     */
    public static OrderDetailProductEntity newEntity(ProductEntity productEntity)
    {
        String optionStockStatus = productEntity.getStockSatus();
        OrderDetailProductEntity entity = new OrderDetailProductEntity();
        entity.setStockSatus(optionStockStatus);
        entity.setProductTypeKey(productEntity.getProductTypeKey());
        entity.setPromotionContent(productEntity.getPromotion_Content());
        entity.setSpec(productEntity.getSpec());
        entity.setBatch(productEntity.getBatch());
        entity.setBarCode(productEntity.getBarCode());
        entity.setUnit(productEntity.getProductUnit());
        entity.setProductID(productEntity.getTID());
        entity.setProductName(productEntity.getProductName());
        entity.setProductNumber(productEntity.getProductNumber());
        // Both plan counts are cleared explicitly, so a new order line starts with no demand
        // quantity.
        entity.setPlanBigCount(null);
        entity.setPlanCount(null);
        entity.setCostPrice(productEntity.getCostPrice());
        entity.setStandardPrice(productEntity.getStandardPrice());
        entity.setMaxPrice(productEntity.getMaxPrice());
        entity.setMinPrice(productEntity.getMinPrce());

        return entity;
    }

    /**
     * Builds from OrderProductEntity with a stock status supplied by the caller. It copies small
     * and big package data and all six price and limit values directly, without the
     * status-dependent rules of the V1 overload.
     */
    public static OrderDetailProductEntity newEntity(OrderProductEntity productEntity, String optionStockStatus)
    {
        OrderDetailProductEntity entity = new OrderDetailProductEntity();
        entity.setStockSatus(optionStockStatus);
        entity.setProductTypeKey(productEntity.getProductTypeKey());
        entity.setPromotionContent(productEntity.getPromotionContent());
        entity.setSpec(productEntity.getSpec());
        entity.setBatch(productEntity.getBatch());
        entity.setBarCode(productEntity.getBarCode());
        entity.setUnit(productEntity.getProductUnit());
        entity.setProductID(productEntity.getProductID());
        entity.setProductName(productEntity.getProductName());
        entity.setProductNumber(productEntity.getProductNumber());
        entity.setBigSpec(productEntity.getBigSpec());
        entity.setBigBatch(productEntity.getBigBatch());
        entity.setBigBarCode(productEntity.getBigBarCode());
        entity.setBigUnit(productEntity.getBigProductUnit());
        entity.setBigProductID(productEntity.getBigProductID());
        entity.setBigProductName(productEntity.getBigProductName());
        entity.setBigProductNumber(productEntity.getBigProductNumber());
        entity.setPlanBigCount(null);
        entity.setPlanCount(null);
        entity.setCostPrice(productEntity.getCostPrice());
        entity.setBigCostPrice(productEntity.getBigCostPrice());
        entity.setStandardPrice(productEntity.getStandardPrice());
        entity.setMaxPrice(productEntity.getMaxPrice());
        entity.setMinPrice(productEntity.getMinPrice());
        entity.setBigStandardPrice(productEntity.getBigStandardPrice());
        entity.setBigMaxPrice(productEntity.getBigMaxPrice());
        entity.setBigMinPrice(productEntity.getBigMinPrice());
        return entity;
    }

    /**
     * Builds from ProductV1Entity. Prices come from the customer-group price entities when those
     * are given; otherwise the product's own prices are used. Small and big packages are decided
     * independently, so one may use a group price while the other falls back.
     */
    public static OrderDetailProductEntity newEntity(ProductV1Entity productV1Entity, CustomerGroupProductPriceEntity priceEntity, CustomerGroupProductPriceEntity bigProductPriceEntity, String optionStockStatus)
    {
        OrderDetailProductEntity entity = new OrderDetailProductEntity();
        entity.setStockSatus(optionStockStatus);
        entity.setProductTypeKey(productV1Entity.getProductTypeKey());
        entity.setPromotionContent(productV1Entity.getPromotionContent());
        entity.setSpec(productV1Entity.getSpec());
        entity.setBatch(productV1Entity.getBatch());
        entity.setBarCode(productV1Entity.getBarCode());
        entity.setUnit(productV1Entity.getProductUnit());
        entity.setProductID(productV1Entity.getProductID());
        entity.setProductName(productV1Entity.getProductName());
        entity.setProductNumber(productV1Entity.getProductNumber());
        entity.setBigSpec(productV1Entity.getBigSpec());
        entity.setBigBatch(productV1Entity.getBigBatch());
        entity.setBigBarCode(productV1Entity.getBigBarCode());
        entity.setBigUnit(productV1Entity.getBigProductUnit());
        entity.setBigProductID(productV1Entity.getBigProductID());
        entity.setBigProductName(productV1Entity.getBigProductName());
        entity.setBigProductNumber(productV1Entity.getBigProductNumber());
        entity.setPlanBigCount(null);
        entity.setPlanCount(null);
        entity.setCostPrice(productV1Entity.getCostPrice());
        entity.setBigCostPrice(productV1Entity.getBigCostPrice());
        // A non-null group price entity supplies the standard price and both limits, and none of
        // the product's own prices are used.
        if (priceEntity != null)
        {
            entity.setStandardPrice(priceEntity.getProductPrice());
            entity.setMaxPrice(priceEntity.getMaxPrice());
            entity.setMinPrice(priceEntity.getMinPrice());
        }
        else
        {
            entity.setStandardPrice(productV1Entity.getStandardPrice());
            // Without a group price, the product's own limits are kept only when the status is
            // exactly "01". Example: priceEntity null and status "02" sets MaxPrice and MinPrice
            // to null, so isEnableSmallPriceLimits returns false.
            if("01".equals(optionStockStatus)) {
                entity.setMaxPrice(productV1Entity.getMaxPrice());
                entity.setMinPrice(productV1Entity.getMinPrice());
            }else{
                entity.setMaxPrice(null);
                entity.setMinPrice(null);
            }
        }
        // The big package follows the same rule as above, using bigProductPriceEntity and the Big*
        // prices of the product.
        if (bigProductPriceEntity != null)
        {
            entity.setBigStandardPrice(bigProductPriceEntity.getProductPrice());
            entity.setBigMaxPrice(bigProductPriceEntity.getMaxPrice());
            entity.setBigMinPrice(bigProductPriceEntity.getMinPrice());
        }
        else
        {
            entity.setBigStandardPrice(productV1Entity.getBigStandardPrice());
            if("01".equals(optionStockStatus)) {
                entity.setBigMaxPrice(productV1Entity.getBigMaxPrice());
                entity.setBigMinPrice(productV1Entity.getBigMinPrice());
            }else{
                entity.setBigMaxPrice(null);
                entity.setBigMinPrice(null);
            }
        }

        return entity;
    }

    /**
     * Builds from a delivery detail line. The stock status comes from the detail. Both product
     * numbers are set to null, and the plan counts come from the planned delivery counts. The
     * standard prices come from the detail's product prices, and all four limits are null, so both
     * isEnable...PriceLimits methods return false.
     */
    public static OrderDetailProductEntity newEntity(ProductDeliveryDetailEntity productDetailEntity)
    {
        String optionStockStatus = productDetailEntity.getStockStatus();
        OrderDetailProductEntity entity = new OrderDetailProductEntity();
        entity.setStockSatus(optionStockStatus);
        entity.setProductTypeKey(productDetailEntity.getProductTypeKey());
        entity.setPromotionContent(productDetailEntity.getPromotion_Content());
        entity.setSpec(productDetailEntity.getSpec());
        entity.setBatch(productDetailEntity.getBatch());
        entity.setBarCode(productDetailEntity.getBarcode());
        entity.setUnit(productDetailEntity.getProductUnit());
        entity.setProductID(productDetailEntity.getProductID());
        entity.setProductName(productDetailEntity.getProductName());
        entity.setProductNumber(null);
        entity.setBigSpec(productDetailEntity.getBigSpec());
        entity.setBigBatch(productDetailEntity.getBigBatch());
        entity.setBigBarCode(productDetailEntity.getBigBarCode());
        entity.setBigUnit(productDetailEntity.getBigProductUnit());
        entity.setBigProductID(productDetailEntity.getBigProductID());
        entity.setBigProductName(productDetailEntity.getBigProductName());
        entity.setBigProductNumber(null);
        entity.setPlanBigCount(productDetailEntity.getBigPlanDeliveryCount());
        entity.setPlanCount(productDetailEntity.getPlanDeliveryCount());
        entity.setCostPrice(productDetailEntity.getCostPrice());
        entity.setBigCostPrice(productDetailEntity.getBigCostPrice());
        entity.setStandardPrice(productDetailEntity.getProductPrice());
        entity.setMaxPrice(null);
        entity.setMinPrice(null);
        entity.setBigStandardPrice(productDetailEntity.getBigProductPrice());
        entity.setBigMaxPrice(null);
        entity.setBigMinPrice(null);
        return entity;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract for the Parcel constructor, so any field change must be
     * made in both places in the same position. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ProductID);
        parcel.writeString(ProductName);
        parcel.writeString(ProductNumber);
        parcel.writeString(StandardPrice);
        parcel.writeString(Unit);
        parcel.writeString(MinPrice);
        parcel.writeString(MaxPrice);
        parcel.writeString(BigProductID);
        parcel.writeString(BigProductName);
        parcel.writeString(BigProductNumber);
        parcel.writeString(BigStandardPrice);
        parcel.writeString(BigUnit);
        parcel.writeString(BigMinPrice);
        parcel.writeString(BigMaxPrice);
        parcel.writeString(StockSatus);
        parcel.writeString(TotalAmount);
        parcel.writeString(BarCode);
        parcel.writeString(Spec);
        parcel.writeString(PromotionContent);
        parcel.writeString(Count);
        parcel.writeString(PlanCount);
        parcel.writeString(BigCount);
        parcel.writeString(PlanBigCount);
        parcel.writeString(ProductTypeKey);
        parcel.writeString(BigCostPrice);
        parcel.writeString(CostPrice);
        parcel.writeString(ProductionDate);
        parcel.writeLong(timestamp);
        parcel.writeString(Batch);
        parcel.writeString(BigSpec);
        parcel.writeString(BigBatch);
        parcel.writeString(BigBarCode);
        // Sub items are written last, after all scalar fields, matching the final setSubItems call
        // when reading.
        parcel.writeTypedList(getSubItems());
    }
}
