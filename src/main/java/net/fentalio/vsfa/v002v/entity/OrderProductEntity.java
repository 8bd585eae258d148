package net.fentalio.vsfa.v002v.entity;

import android.os.Parcel;

import java.util.Calendar;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v110v.vehicle.stock.StockProductEntity;

/**
 * 可下单的产品: a product (small and big unit) offered for an order, built from the app's product rows
 * by newEntity. The fields are those of the JML order product, plus batch and big-unit spec.
 */
public class OrderProductEntity extends net.fentalio.vsfa.v104v.work.step.order.jml.OrderProductEntity {
    private String Batch;
    private String BigBatch;
    private String BigSpec;

    public OrderProductEntity() {
    }

    protected OrderProductEntity(Parcel in) {
        super(in);
        Batch = in.readString();
        BigBatch = in.readString();
        BigSpec = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(Batch);
        dest.writeString(BigBatch);
        dest.writeString(BigSpec);
    }

    public static final Creator<OrderProductEntity> CREATOR = new Creator<OrderProductEntity>() {
        @Override
        public OrderProductEntity createFromParcel(Parcel in) {
            return new OrderProductEntity(in);
        }

        @Override
        public OrderProductEntity[] newArray(int size) {
            return new OrderProductEntity[size];
        }
    };

    public String getBatch() {
        return Batch;
    }

    public void setBatch(String batch) {
        Batch = batch;
    }

    public String getBigBatch() {
        return BigBatch;
    }

    public void setBigBatch(String bigBatch) {
        BigBatch = bigBatch;
    }

    public String getBigSpec() {
        return BigSpec;
    }

    public void setBigSpec(String bigSpec) {
        BigSpec = bigSpec;
    }

    /** Whether the big unit has a maximum or minimum price. */
    public boolean isEnableBigPriceLimits() {
        return Utils.obj2double(getBigMaxPrice(), 0D) > 0 || Utils.obj2double(getBigMinPrice(), 0D) > 0;
    }

    /** Whether the small unit has a maximum or minimum price. */
    public boolean isEnableSmallPriceLimits() {
        return Utils.obj2double(getMaxPrice(), 0D) > 0 || Utils.obj2double(getMinPrice(), 0D) > 0;
    }

    /** Whether the product has an enabled promotion with a text that runs now. */
    public boolean isNeedShowPromotion() {
        if (!"1".equals(getPromotionIsEnabled()) || TextUtils.isEmptyOrOnlyWhiteSpace(getPromotionContent())) return false;
        Calendar now = VSfaInnerClock.getCurrentCalendar();
        try {
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(getPromotionStartDateTime())
                    && now.before(DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss", getPromotionStartDateTime()))) return false;
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(getPromotionEndDateTime())
                    && now.after(DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss", getPromotionEndDateTime()))) return false;
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    public static OrderProductEntity newEntity(StockProductEntity entity) {
        OrderProductEntity result = new OrderProductEntity();
        result.setSKU(entity.getSKU());
        result.setProductID(entity.getProductID());
        result.setProductName(entity.getProductName());
        result.setProductNumber(entity.getProductNumber());
        result.setProductUnit(entity.getProductUnit());
        result.setProductCount(entity.getProductCount());
        result.setProductTypeKey(entity.getProductTypeKey());
        result.setProductBelongKey(entity.getProductBelongKey());
        result.setProductCategoryKey(entity.getProductCategoryKey());
        result.setBarCode(entity.getBarCode());
        result.setSpec(entity.getSpec());
        result.setBatch(entity.getBatch());
        result.setStandardPrice(entity.getStandardPrice());
        result.setMaxPrice(entity.getMaxPrice());
        result.setMinPrice(entity.getMinPrice());
        result.setCostPrice(entity.getCostPrice());
        result.setScaleFactor(entity.getScaleFactor());
        result.setStockSatus(entity.getStockSatus());
        result.setBigProductID(entity.getBigProductID());
        result.setBigProductName(entity.getBigProductName());
        result.setBigProductNumber(entity.getBigProductNumber());
        result.setBigProductUnit(entity.getBigProductUnit());
        result.setBigProductCount(entity.getBigProductCount());
        result.setBigBarCode(entity.getBigBarCode());
        result.setBigSpec(entity.getBigSpec());
        result.setBigBatch(entity.getBigBatch());
        result.setBigStandardPrice(entity.getBigStandardPrice());
        result.setBigMaxPrice(entity.getBigMaxPrice());
        result.setBigMinPrice(entity.getBigMinPrice());
        result.setBigCostPrice(entity.getBigCostPrice());
        return result;
    }

    public static OrderProductEntity newEntity(OrderDetailProductEntity entity) {
        OrderProductEntity result = new OrderProductEntity();
        result.setProductID(entity.getProductID());
        result.setProductName(entity.getProductName());
        result.setProductNumber(entity.getProductNumber());
        result.setProductUnit(entity.getUnit());
        result.setProductCount(entity.getCount());
        result.setProductTypeKey(entity.getProductTypeKey());
        result.setBarCode(entity.getBarCode());
        result.setSpec(entity.getSpec());
        result.setBatch(entity.getBatch());
        result.setStandardPrice(entity.getStandardPrice());
        result.setMaxPrice(entity.getMaxPrice());
        result.setMinPrice(entity.getMinPrice());
        result.setCostPrice(entity.getCostPrice());
        result.setStockSatus(entity.getStockSatus());
        result.setPromotionContent(entity.getPromotionContent());
        result.setBigProductID(entity.getBigProductID());
        result.setBigProductName(entity.getBigProductName());
        result.setBigProductNumber(entity.getBigProductNumber());
        result.setBigProductUnit(entity.getBigUnit());
        result.setBigProductCount(entity.getBigCount());
        result.setBigBarCode(entity.getBigBarCode());
        result.setBigSpec(entity.getBigSpec());
        result.setBigBatch(entity.getBigBatch());
        result.setBigStandardPrice(entity.getBigStandardPrice());
        result.setBigMaxPrice(entity.getBigMaxPrice());
        result.setBigMinPrice(entity.getBigMinPrice());
        result.setBigCostPrice(entity.getBigCostPrice());
        return result;
    }

    /** A product of a vehicle's stock: the small-unit row with its big-unit row (getBigPackEntity). */
    public static OrderProductEntity newEntity(VehicleProductDetailEntity entity) {
        OrderProductEntity result = new OrderProductEntity();
        result.setSKU(entity.getSKU());
        result.setProductID(entity.getProductID());
        result.setProductName(entity.getProductName());
        result.setProductUnit(entity.getProductUnit());
        result.setProductCount(entity.getProductStockCount());
        result.setProductTypeKey(entity.getProductTypeKey());
        result.setProductBelongKey(entity.getProductBelongKey());
        result.setProductCategoryKey(entity.getProductCategoryKey());
        result.setBarCode(entity.getBarcode());
        result.setSpec(entity.getSpec());
        result.setBatch(entity.getBatch());
        result.setStockSatus(entity.getStockSatus());
        VehicleProductDetailEntity big = entity.getBigPackEntity();
        if (big != null) {
            result.setBigProductID(big.getProductID());
            result.setBigProductName(big.getProductName());
            result.setBigProductUnit(big.getProductUnit());
            result.setBigProductCount(big.getProductStockCount());
            result.setBigBarCode(big.getBarcode());
            result.setBigSpec(big.getSpec());
            result.setBigBatch(big.getBatch());
        }
        return result;
    }

    /** A copy of entity for another stock status (stockStatus, e.g. "01" normal, "02" damaged). */
    public static OrderProductEntity newEntity(OrderProductEntity entity, String stockStatus) {
        Parcel parcel = Parcel.obtain();
        try {
            entity.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            OrderProductEntity result = new OrderProductEntity(parcel);
            result.setStockSatus(stockStatus);
            result.setSelected(false);
            result.setTimestamp(System.currentTimeMillis());
            return result;
        } finally {
            parcel.recycle();
        }
    }
}
