/*
 * Wraps one product row as a key-value entity, with getters and setters over named columns for
 * small-unit and big-unit data such as codes, names, units and prices. The three price getters
 * share one switch: when the ProductPrice column is empty they read StandardPrice, MaxPrice and
 * MinPrce, otherwise ProductPrice, MaxPrice2 and MinPrce2, and each result goes through
 * NumberFormatUtils.getPrice. The pinyin of the product name is computed once per instance and
 * then cached. The nested Dao loads the orderable products for a customer from one SQL resource,
 * picking the product subquery and the last argument by whether the customer type is empty.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * The product ID getter reads the TID column whenever ProductID is empty or only whitespace, so
 * rows without a ProductID still return an ID from TID.
 */
public class ProductEntity extends BaseEntity {

    ///<p>商品编码</p>
    public String getProductID(){ return getValue(TextUtils.isEmptyOrOnlyWhiteSpace(getValue("ProductID"))?"TID":"ProductID"); }
    ///<p>商品编码</p>
    public void setProductID(String newValue){ setValue("ProductID",newValue); }
    ///<p>商品名称</p>
    public String getProductName(){ return getValueNoNull("ProductName"); }
    ///<p>商品名称</p>
    public void setProductName(String newValue){ setValue("ProductName",newValue); }
    ///<p>商品所属客户Key</p>
    public String getProductBelongKey(){ return getValue("ProductBelongKey"); }
    ///<p>商品所属客户Key</p>
    public void setProductBelongKey(String newValue){ setValue("ProductBelongKey",newValue); }

    ///<p>商品条码</p>
    public String getBarCode(){ return getValue("BarCode"); }
    /**
     * Writes only the small-unit bar code; the big-unit bar code is kept apart under BigBarCode.
     */
    public void setBarCode(String newValue){ setValue("BarCode",newValue); }
    ///<p>商品编号</p>
    public String getProductNumber(){ return getValueNoNull("ProductNumber"); }
    /**
     * Writes the small-unit product number; the big-unit number lives under BigProductNumber.
     */
    public void setProductNumber(String newValue){ setValue("ProductNumber",newValue); }
    ///<p>商品SKU</p>
    public String getSKU(){ return getValue("SKU"); }
    ///<p>商品SKU</p>
    public void setSKU(String newValue){ setValue("SKU",newValue); }
    ///<p>商品规格</p>
    public String getSpec(){ return getValueNoNull("Spec"); }
    ///<p>商品批次</p>
    public String getBatch(){ return getValue("Batch"); }
    ///<p>商品单位</p>
    public String getProductUnit(){ return getValueNoNull("ProductUnit"); }
    ///<p>商品单位</p>
    public void setProductUnit(String newValue){ setValue("ProductUnit",newValue); }
    ///<p>商品类别Key</p>
    public String getProductCategoryKey(){ return getValue("ProductCategoryKey"); }
    ///<p>商品类别Key</p>
    public void setProductCategoryKey(String newValue){ setValue("ProductCategoryKey",newValue); }
    ///<p>商品分类Key</p>
    public String getProductTypeKey(){ return getValue("ProductTypeKey"); }
    ///<p>商品分类Key</p>
    public void setProductTypeKey(String newValue){ setValue("ProductTypeKey",newValue); }
    ///<p>销售价</p>
    public String getStandardPrice(){ return getValue("StandardPrice"); }
    ///<p>销售价</p>
    public void setStandardPrice(String newValue){ setValue("StandardPrice",newValue); }
    ///<p>成本价</p>
    public String getCostPrice(){ return getValue("CostPrice"); }
    ///<p>成本价</p>
    public void setCostPrice(String newValue){ setValue("CostPrice",newValue); }
    //客户定制价
    private String getProductPrice(){ return getValueNoNull("ProductPrice"); }
    ///<p>最高销售价</p>
    public void setMaxPrice(String newValue){ setValue("MaxPrice",newValue); }
    ///<p>最高销售价</p>
    private String getMaxPrice(){ return getValueNoNull("MaxPrice"); }
    ///<p>识别库存状态最高销售价</p>
    private String getMaxPrice2(){ return getValueNoNull("MaxPrice2"); }
    ///<p>最低销售价</p>
    public void setMinPrice(String newValue){ setValue("MinPrice",newValue); }
    ///<p>最低销售价</p>
    public String getMinPrice(){ return getValue("MinPrice"); }
    ///<p>识别库存状态最低销售价</p>
    private String getMinPrce(){ return getValueNoNull("MinPrce"); }
    ///<p>识别库存状态最低销售价</p>
    private String getMinPrce2(){ return getValueNoNull("MinPrce2"); }
    ///<p>上次销售价</p>
    public String getLastSalesPrice(){ return getValue("LastSalesPrice"); }
    ///<p>上次销售价</p>
    public void setLastSalesPrice(String newValue){ setValue("LastSalesPrice",newValue); }
    ///<p>促销内容</p>
    public String getPromotionContent(){ return getValueNoNull("PromotionContent"); }
    ///<p>促销内容</p>
    public void setPromotionContent(String newValue){ setValue("PromotionContent",newValue); }
    ///<p>库存状态</p>
    public String getStockSatus(){ return getValueNoNull("StockSatus"); }
    ///<p>库存状态</p>
    public void setStockSatus(String newValue){ setValue("StockSatus",newValue); }

    ///<p>大单位条码 /p>
    public String getBigBarCode(){ return getValue("BigBarCode"); }
    ///<p>大单位条码 /p>
    public void setBigBarCode(String newValue){ setValue("BigBarCode",newValue); }
    ///<p>大单位商品编码</p>
    public String getBigProductID(){ return getValue("BigProductID"); }
    ///<p>大单位商品编码</p>
    public void setBigProductID(String newValue){ setValue("BigProductID",newValue); }
    ///<p>大单位商品名称</p>
    public String getBigProductName(){ return getValueNoNull("BigProductName"); }
    ///<p>大单位商品名称</p>
    public void setBigProductName(String newValue){ setValue("BigProductName",newValue); }
    ///<p>大单位商品编号</p>
    public String getBigProductNumber(){ return getValue("BigProductNumber"); }
    ///<p>大单位商品编号</p>
    public void setBigProductNumber(String newValue){ setValue("BigProductNumber",newValue); }
    ///<p>大单位商品规格</p>
    public String getBigSpec(){ return getValueNoNull("BigSpec"); }
    ///<p>大单位商品批次</p>
    public String getBigBatch(){ return getValue("BigBatch"); }
    ///<p>大单位商品单位</p>
    public String getBigProductUnit(){ return getValueNoNull("BigProductUnit"); }
    ///<p>大单位商品单位</p>
    public void setBigProductUnit(String newValue){ setValue("BigProductUnit",newValue); }
    ///<p>大单位销售价</p>
    public String getBigStandardPrice(){ return getValue("BigStandardPrice"); }
    ///<p>大单位销售价</p>
    public void setBigStandardPrice(String newValue){ setValue("BigStandardPrice",newValue); }
    ///<p>大单位成本价</p>
    public String getBigCostPrice(){ return getValue("BigCostPrice"); }
    ///<p>大单位成本价</p>
    public void setBigCostPrice(String newValue){ setValue("BigCostPrice",newValue); }
    ///<p>大单位最高销售价</p>
    public String getBigMaxPrice(){ return getValue("BigMaxPrice"); }
    ///<p>大单位最高销售价</p>
    public void setBigMaxPrice(String newValue){ setValue("BigMaxPrice",newValue); }
    ///<p>大单位最低销售价</p>
    public String getBigMinPrice(){ return getValue("BigMinPrice"); }
    ///<p>大单位最低销售价</p>
    public void setBigMinPrice(String newValue){ setValue("BigMinPrice",newValue); }
    ///<p>大单位上次销售价</p>
    public String getBigLastSalesPrice(){ return getValue("BigLastSalesPrice"); }
    ///<p>大单位上次销售价</p>
    public void setBigLastSalesPrice(String newValue){ setValue("BigLastSalesPrice",newValue); }

    //大单位转小单位公式中的系数K
    public String getScaleFactor(){ return getValue("ScaleFactor"); }
    //大单位转小单位公式中的系数K
    public void setScaleFactor(String newValue){ setValue("ScaleFactor",newValue); }

    /**
     * A customer-specific price wins over the standard price: with ProductPrice empty and
     * StandardPrice "12.5", the result is getPrice("12.5"); with ProductPrice "10", it is
     * getPrice("10") whatever StandardPrice holds.
     */
    public String getNewPrice() {
        // An empty ProductPrice is the sign that no customer price applies, and the same test
        // drives the max and min getters below.
        if (TextUtils.isEmpty(getProductPrice())) {
            return NumberFormatUtils.getPrice(getStandardPrice());
        } else {
            return NumberFormatUtils.getPrice(getProductPrice());
        }
    }

    /**
     * Uses the same ProductPrice test as getNewPrice, so the upper bound is taken from MaxPrice2
     * exactly when the price comes from ProductPrice.
     */
    public String getNewMaxPrice() {
        if (TextUtils.isEmpty(getProductPrice())) {
            return NumberFormatUtils.getPrice(getMaxPrice());
        } else {
            return NumberFormatUtils.getPrice(getMaxPrice2());
        }
    }

    /**
     * Mirrors getNewMaxPrice for the lower bound, switching from MinPrce to MinPrce2 when a
     * customer price is present.
     */
    public String getNewMinPrice() {
        if (TextUtils.isEmpty(getProductPrice())) {
            return NumberFormatUtils.getPrice(getMinPrce());
        } else {
            return NumberFormatUtils.getPrice(getMinPrce2());
        }
    }

    /**
     * Stays null until the first call to getProductNamePinYin; setProductName does not clear it,
     * so a name changed after that call keeps the earlier pinyin.
     */
    private String mProductNamePinYin = null;
    // 获取商品名的拼音全拼
    public String getProductNamePinYin() {
        // Computes the pinyin once on first use, so later calls, for example during repeated
        // filtering, skip the conversion.
        if (mProductNamePinYin == null) {
            mProductNamePinYin = HanziToPinyinUtils.converHanZiToPinYin(getProductName());
        }
        return mProductNamePinYin;
    }

    /**
     * Database access for product entities, built on BaseEntityDao with the given Android context.
     */
    public static class Dao extends BaseEntityDao<ProductEntity> {
        public Dao(Context context) {
            super(context);
        }

        /**
         * Both branches run the same sql_get_product_list2 query with the customer ID, the current
         * database date-time and the language code; only the last two arguments differ.
         */
        public List<ProductEntity> getCouldOrderProductList(String sCustomerID, String sCustomerType, String sBigServiceKeyCollection) {
            // Products and price groups are looked up by customer ID when the customer type is
            // empty. Without big service keys the group branch falls back to standard prices.
            if (TextUtils.isEmpty(sCustomerType)) {
                // Empty customer type: the product subquery is filled with the customer ID, and
                // the price-group SQL, also built from the customer ID, is passed as the last
                // argument.
                return super.getList(R.string.sql_get_product_list2, sCustomerID, VSfaInnerClock.getCurrentDateTime4DB(), VSfaConfig.getLanguageCode(),
                        TextUtils.getString(R.string.sql_work_get_could_order_products_id_by_customer_id, sCustomerID),
                        DBHelper.getStringByArgs(R.string.sql_work_get_could_product_price_groupId_by_customer_id, sCustomerID));
            } else {
                // Customer type present: the product subquery is filled with the customer type as
                // group ID, and sBigServiceKeyCollection is passed unchanged as the last argument.
                return super.getList(R.string.sql_get_product_list2, sCustomerID, VSfaInnerClock.getCurrentDateTime4DB(), VSfaConfig.getLanguageCode(),
                        TextUtils.getString(R.string.sql_work_get_could_order_products_id_by_customer_group_id, sCustomerType),
                        sBigServiceKeyCollection);
            }
        }
    }
}
