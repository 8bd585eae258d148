package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 配送单明细（TS34_DeliveryOrderDetail）连同产品信息的读取模型；非多单位时大包装的一行并到小包装行的 Big* 字段里
 */
public class ProductDeliveryDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS34_DeliveryOrderDetail";

    public String getProductID() {
        return getValue("ProductID");
    }

    public void setProductID(String value) {
        setValue("ProductID", value);
    }

    public String getProductName() {
        return getValue("ProductName");
    }

    public void setProductName(String value) {
        setValue("ProductName", value);
    }

    public String getProductUnit() {
        return getValue("ProductUnit");
    }

    public void setProductUnit(String value) {
        setValue("ProductUnit", value);
    }

    public String getSpec() {
        return getValue("Spec");
    }

    public void setSpec(String value) {
        setValue("Spec", value);
    }

    public String getBarcode() {
        return getValue("Barcode");
    }

    public void setBarcode(String value) {
        setValue("Barcode", value);
    }

    public String getBatch() {
        return getValue("Batch");
    }

    public void setBatch(String value) {
        setValue("Batch", value);
    }

    public String getCostPrice() {
        return getValue("CostPrice");
    }

    public void setCostPrice(String value) {
        setValue("CostPrice", value);
    }

    public String getProductPrice() {
        return getValue("ProductPrice");
    }

    public void setProductPrice(String value) {
        setValue("ProductPrice", value);
    }

    public String getPlanDeliveryCount() {
        return getValue("PlanDeliveryCount");
    }

    public void setPlanDeliveryCount(String value) {
        setValue("PlanDeliveryCount", value);
    }

    public String getProductTypeKey() {
        return getValue("ProductTypeKey");
    }

    public void setProductTypeKey(String value) {
        setValue("ProductTypeKey", value);
    }

    public String getPromotion() {
        return getValue("Promotion");
    }

    public void setPromotion(String value) {
        setValue("Promotion", value);
    }

    public String getStockStatus() {
        return getValue("StockStatus");
    }

    public void setStockStatus(String value) {
        setValue("StockStatus", value);
    }

    public String getUseTypeKey() {
        return getValue("UseTypeKey");
    }

    public void setUseTypeKey(String value) {
        setValue("UseTypeKey", value);
    }

    public String getRemark() {
        return getValue("Remark");
    }

    public void setRemark(String value) {
        setValue("Remark", value);
    }

    public String getBigProductID() {
        return getValue("BigProductID");
    }

    public void setBigProductID(String value) {
        setValue("BigProductID", value);
    }

    public String getBigProductName() {
        return getValue("BigProductName");
    }

    public void setBigProductName(String value) {
        setValue("BigProductName", value);
    }

    public String getBigProductUnit() {
        return getValue("BigProductUnit");
    }

    public void setBigProductUnit(String value) {
        setValue("BigProductUnit", value);
    }

    public String getBigSpec() {
        return getValue("BigSpec");
    }

    public void setBigSpec(String value) {
        setValue("BigSpec", value);
    }

    public String getBigBarCode() {
        return getValue("BigBarCode");
    }

    public void setBigBarCode(String value) {
        setValue("BigBarCode", value);
    }

    public String getBigBatch() {
        return getValue("BigBatch");
    }

    public void setBigBatch(String value) {
        setValue("BigBatch", value);
    }

    public String getBigCostPrice() {
        return getValue("BigCostPrice");
    }

    public void setBigCostPrice(String value) {
        setValue("BigCostPrice", value);
    }

    public String getBigProductPrice() {
        return getValue("BigProductPrice");
    }

    public void setBigProductPrice(String value) {
        setValue("BigProductPrice", value);
    }

    public String getBigPlanDeliveryCount() {
        return getValue("BigPlanDeliveryCount");
    }

    public void setBigPlanDeliveryCount(String value) {
        setValue("BigPlanDeliveryCount", value);
    }

    public String getPromotion_Content() {
        return getValue("PromotionContent");
    }

    /** Small units in one big unit. */
    public String getScaleFactor() {
        return getValue("ScaleFactor");
    }

    public static class DAO extends BaseEntityDao<ProductDeliveryDetailEntity> {
        public DAO(Context context) {
            super(context);
        }


        /**
         * 配送单的明细，大小包装合成一行
         */
        public List<ProductDeliveryDetailEntity> getDeliveryOrderDetails(String deliveryOrderID) {
            return getListByArgs(R.string.sql_get_product_delivery_details, deliveryOrderID);
        }

        /**
         * 配送单的明细，每个单位一行（多单位）
         */
        public List<ProductDeliveryDetailEntity> getDeliveryOrderDetails_MPU(String deliveryOrderID) {
            return getListByArgs(R.string.sql_get_product_delivery_details_mpu, deliveryOrderID);
        }
    }
}
