package net.fentalio.vsfa.v002v.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import net.fentalio.vsfa.v104v.work.entity.ProductDeliveryDetailEntity;

/**
 * 订单明细的一种使用类型: one use type (销, 赠, ...) of an order line, with the small-unit and big-unit
 * product, count, plan count and price. It is the child row of an OrderDetailProductEntity.
 */
public class OrderUseTypeDetailProduct implements MultiItemEntity, Parcelable {
    /** The item type of a use-type row in the order lists. */
    public static final int ITEM_TYPE_USE_TYPE = 2;

    private String UseTypeKey;
    private String UseType;
    private String ProductTypeKey;
    private String StockSatus;
    private String Remark;
    private String ProductID;
    private String ProductName;
    private String ProductUnit;
    private String Spec;
    private String BarCode;
    private String Batch;
    private String ProductCount;
    private String ProductPlanCount;
    private String ProductPrice;
    private String BigProductID;
    private String BigProductName;
    private String BigProductUnit;
    private String BigSpec;
    private String BigBarCode;
    private String BigBatch;
    private String BigProductCount;
    private String BigProductPlanCount;
    private String BigProductPrice;
    private String SuggestionPrice;
    private String BigSuggestionPrice;

    public OrderUseTypeDetailProduct() {
    }

    private static OrderUseTypeDetailProduct create(String useTypeKey, String useType) {
        OrderUseTypeDetailProduct result = new OrderUseTypeDetailProduct();
        result.UseTypeKey = useTypeKey;
        result.UseType = useType;
        return result;
    }

    /** A use type of a selected product line (counts and prices left empty). */
    public static OrderUseTypeDetailProduct newInstance(String useTypeKey, String useType, OrderDetailProductEntity entity) {
        OrderUseTypeDetailProduct result = create(useTypeKey, useType);
        result.ProductTypeKey = entity.getProductTypeKey();
        result.StockSatus = entity.getStockSatus();
        result.ProductID = entity.getProductID();
        result.ProductName = entity.getProductName();
        result.ProductUnit = entity.getUnit();
        result.Spec = entity.getSpec();
        result.BarCode = entity.getBarCode();
        result.Batch = entity.getBatch();
        result.ProductPrice = entity.getStandardPrice();
        result.BigProductID = entity.getBigProductID();
        result.BigProductName = entity.getBigProductName();
        result.BigProductUnit = entity.getBigUnit();
        result.BigSpec = entity.getBigSpec();
        result.BigBarCode = entity.getBigBarCode();
        result.BigBatch = entity.getBigBatch();
        result.BigProductPrice = entity.getBigStandardPrice();
        return result;
    }

    /** A use type of a product picked from the product list (counts and prices from the product). */
    public static OrderUseTypeDetailProduct newInstance(String useTypeKey, String useType, OrderProductEntity entity) {
        OrderUseTypeDetailProduct result = create(useTypeKey, useType);
        result.ProductTypeKey = entity.getProductTypeKey();
        result.StockSatus = entity.getStockSatus();
        result.ProductID = entity.getProductID();
        result.ProductName = entity.getProductName();
        result.ProductUnit = entity.getProductUnit();
        result.Spec = entity.getSpec();
        result.BarCode = entity.getBarCode();
        result.Batch = entity.getBatch();
        result.ProductPrice = entity.getStandardPrice();
        result.BigProductID = entity.getBigProductID();
        result.BigProductName = entity.getBigProductName();
        result.BigProductUnit = entity.getBigProductUnit();
        result.BigSpec = entity.getBigSpec();
        result.BigBarCode = entity.getBigBarCode();
        result.BigBatch = entity.getBigBatch();
        result.BigProductPrice = entity.getBigStandardPrice();
        return result;
    }

    /**
     * A use type of a line of a saved order: the products' names, units and codes from the small-unit
     * and big-unit products (the big one may be null), counts and prices from the line and its big-unit
     * line.
     */
    public static OrderUseTypeDetailProduct newInstance(String useTypeKey, String useType, OrderDetailsEntity entity, ProductEntity smallProduct, ProductEntity bigProduct) {
        OrderUseTypeDetailProduct result = create(useTypeKey, useType);
        result.ProductTypeKey = entity.getProductTypeKey();
        result.StockSatus = entity.getStockSatus();
        result.Remark = entity.getRemark();
        result.ProductID = entity.getProductID();
        result.ProductName = entity.getProductName();
        result.ProductUnit = entity.getProductUnit();
        result.Spec = entity.getSpec();
        result.BarCode = entity.getBarCode();
        result.Batch = entity.getBatch();
        result.ProductCount = entity.getCount();
        result.ProductPrice = entity.getPrice();
        if (smallProduct != null) {
            result.ProductID = smallProduct.getTID();
            result.ProductName = smallProduct.getProductName();
            result.ProductUnit = smallProduct.getProductUnit();
            result.SuggestionPrice = smallProduct.getStandardPrice();
        }
        if (bigProduct != null) {
            result.BigProductID = bigProduct.getTID();
            result.BigProductName = bigProduct.getProductName();
            result.BigProductUnit = bigProduct.getProductUnit();
            result.BigSpec = bigProduct.getSpec();
            result.BigBarCode = bigProduct.getBarCode();
            result.BigBatch = bigProduct.getBatch();
            result.BigSuggestionPrice = bigProduct.getStandardPrice();
        }
        OrderDetailsEntity bigLine = entity.getBigOrderDetailsEntity();
        if (bigLine != null) {
            result.BigProductCount = bigLine.getCount();
            result.BigProductPrice = bigLine.getPrice();
        }
        return result;
    }

    /** A use type of a line of a delivery order (the planned delivery counts as plan counts). */
    public static OrderUseTypeDetailProduct newInstance(String useTypeKey, String useType, ProductDeliveryDetailEntity entity) {
        OrderUseTypeDetailProduct result = create(useTypeKey, useType);
        result.ProductTypeKey = entity.getProductTypeKey();
        result.StockSatus = entity.getStockStatus();
        result.Remark = entity.getRemark();
        result.ProductID = entity.getProductID();
        result.ProductName = entity.getProductName();
        result.ProductUnit = entity.getProductUnit();
        result.Spec = entity.getSpec();
        result.BarCode = entity.getBarcode();
        result.Batch = entity.getBatch();
        result.ProductPrice = entity.getProductPrice();
        result.ProductPlanCount = entity.getPlanDeliveryCount();
        result.BigProductID = entity.getBigProductID();
        result.BigProductName = entity.getBigProductName();
        result.BigProductUnit = entity.getBigProductUnit();
        result.BigSpec = entity.getBigSpec();
        result.BigBarCode = entity.getBigBarCode();
        result.BigBatch = entity.getBigBatch();
        result.BigProductPrice = entity.getBigProductPrice();
        result.BigProductPlanCount = entity.getBigPlanDeliveryCount();
        return result;
    }

    public String getUseTypeKey() {
        return UseTypeKey;
    }

    public void setUseTypeKey(String value) {
        UseTypeKey = value;
    }

    public String getUseType() {
        return UseType;
    }

    public void setUseType(String value) {
        UseType = value;
    }

    public String getProductTypeKey() {
        return ProductTypeKey;
    }

    public void setProductTypeKey(String value) {
        ProductTypeKey = value;
    }

    public String getStockSatus() {
        return StockSatus;
    }

    public void setStockSatus(String value) {
        StockSatus = value;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String value) {
        Remark = value;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String value) {
        ProductID = value;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String value) {
        ProductName = value;
    }

    public String getProductUnit() {
        return ProductUnit;
    }

    public void setProductUnit(String value) {
        ProductUnit = value;
    }

    public String getSpec() {
        return Spec;
    }

    public void setSpec(String value) {
        Spec = value;
    }

    public String getBarCode() {
        return BarCode;
    }

    public void setBarCode(String value) {
        BarCode = value;
    }

    public String getBatch() {
        return Batch;
    }

    public void setBatch(String value) {
        Batch = value;
    }

    public String getProductCount() {
        return ProductCount;
    }

    public void setProductCount(String value) {
        ProductCount = value;
    }

    public String getProductPlanCount() {
        return ProductPlanCount;
    }

    public void setProductPlanCount(String value) {
        ProductPlanCount = value;
    }

    public String getProductPrice() {
        return ProductPrice;
    }

    public void setProductPrice(String value) {
        ProductPrice = value;
    }

    public String getBigProductID() {
        return BigProductID;
    }

    public void setBigProductID(String value) {
        BigProductID = value;
    }

    public String getBigProductName() {
        return BigProductName;
    }

    public void setBigProductName(String value) {
        BigProductName = value;
    }

    public String getBigProductUnit() {
        return BigProductUnit;
    }

    public void setBigProductUnit(String value) {
        BigProductUnit = value;
    }

    public String getBigSpec() {
        return BigSpec;
    }

    public void setBigSpec(String value) {
        BigSpec = value;
    }

    public String getBigBarCode() {
        return BigBarCode;
    }

    public void setBigBarCode(String value) {
        BigBarCode = value;
    }

    public String getBigBatch() {
        return BigBatch;
    }

    public void setBigBatch(String value) {
        BigBatch = value;
    }

    public String getBigProductCount() {
        return BigProductCount;
    }

    public void setBigProductCount(String value) {
        BigProductCount = value;
    }

    public String getBigProductPlanCount() {
        return BigProductPlanCount;
    }

    public void setBigProductPlanCount(String value) {
        BigProductPlanCount = value;
    }

    public String getBigProductPrice() {
        return BigProductPrice;
    }

    public void setBigProductPrice(String value) {
        BigProductPrice = value;
    }

    public String getSuggestionPrice() {
        return SuggestionPrice;
    }

    public void setSuggestionPrice(String value) {
        SuggestionPrice = value;
    }

    public String getBigSuggestionPrice() {
        return BigSuggestionPrice;
    }

    public void setBigSuggestionPrice(String value) {
        BigSuggestionPrice = value;
    }

    public void setProductCount(int count) {
        ProductCount = String.valueOf(count);
    }

    public void setBigProductCount(int count) {
        BigProductCount = String.valueOf(count);
    }

    /** 具有有效价格的，且不是赠品 */
    public boolean isHadValidPriceAndNotGiftType() {
        return UseTypeHelper.isHadValidPriceAndNotGiftType(UseTypeKey, ProductTypeKey);
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_USE_TYPE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UseTypeKey);
        dest.writeString(UseType);
        dest.writeString(ProductTypeKey);
        dest.writeString(StockSatus);
        dest.writeString(Remark);
        dest.writeString(ProductID);
        dest.writeString(ProductName);
        dest.writeString(ProductUnit);
        dest.writeString(Spec);
        dest.writeString(BarCode);
        dest.writeString(Batch);
        dest.writeString(ProductCount);
        dest.writeString(ProductPlanCount);
        dest.writeString(ProductPrice);
        dest.writeString(BigProductID);
        dest.writeString(BigProductName);
        dest.writeString(BigProductUnit);
        dest.writeString(BigSpec);
        dest.writeString(BigBarCode);
        dest.writeString(BigBatch);
        dest.writeString(BigProductCount);
        dest.writeString(BigProductPlanCount);
        dest.writeString(BigProductPrice);
        dest.writeString(SuggestionPrice);
        dest.writeString(BigSuggestionPrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderUseTypeDetailProduct> CREATOR = new Creator<OrderUseTypeDetailProduct>() {
        @Override
        public OrderUseTypeDetailProduct createFromParcel(Parcel in) {
            OrderUseTypeDetailProduct result = new OrderUseTypeDetailProduct();
            result.UseTypeKey = in.readString();
            result.UseType = in.readString();
            result.ProductTypeKey = in.readString();
            result.StockSatus = in.readString();
            result.Remark = in.readString();
            result.ProductID = in.readString();
            result.ProductName = in.readString();
            result.ProductUnit = in.readString();
            result.Spec = in.readString();
            result.BarCode = in.readString();
            result.Batch = in.readString();
            result.ProductCount = in.readString();
            result.ProductPlanCount = in.readString();
            result.ProductPrice = in.readString();
            result.BigProductID = in.readString();
            result.BigProductName = in.readString();
            result.BigProductUnit = in.readString();
            result.BigSpec = in.readString();
            result.BigBarCode = in.readString();
            result.BigBatch = in.readString();
            result.BigProductCount = in.readString();
            result.BigProductPlanCount = in.readString();
            result.BigProductPrice = in.readString();
            result.SuggestionPrice = in.readString();
            result.BigSuggestionPrice = in.readString();
            return result;
        }

        @Override
        public OrderUseTypeDetailProduct[] newArray(int size) {
            return new OrderUseTypeDetailProduct[size];
        }
    };
}
