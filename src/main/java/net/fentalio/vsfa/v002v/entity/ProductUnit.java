/*
 * Wraps a ProductUnitEntity row as an editable order line. The entity supplies ID, SKU, name,
 * unit, barcode, spec and package level on every call. Prices, count and plan count are copied
 * into this object's own string fields when it is built, and are edited here. getUnitList turns
 * each unit of an SKU, fetched through ProductUnitEntity.Dao, into a fresh wrapper.
 * getTotalUnitAndCountDisplayText renders per-unit counts as coloured text.
 */
package net.fentalio.vsfa.v002v.entity;

import android.text.Html;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class ProductUnit implements Cloneable
{
    private final ProductUnitEntity mProductUnitEntity;
    public int getPackageLevelAsInt() {
        return mProductUnitEntity.getPackageLevelAsInt();
    }
    public String getBarCode() {
        return mProductUnitEntity.getBarCode();
    }
    @Override
    public ProductUnit clone() {
        // super.clone() copies fields shallowly, so the clone shares mProductUnitEntity with the
        // original. Its price and count strings can then be reassigned without affecting the
        // original.
        try {
            return (ProductUnit) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 获取SKU对应商品的条码
     *
     * @return 当前商品本身即为SKU时返回当前商品的条码，否则从MS06_Product中查询SKU的条码
     */
    public String getBarCodeOfSKU() {
        // A unit whose product ID equals its SKU is the SKU row itself, so its own barcode is
        // returned without a query. Any other unit looks up the barcode of the MS06_Product row
        // whose TID is the SKU.
        if (getProductID().equals(getSKU()))//如果是单品
            return getBarCode();
        return DBHelper.getStringByArgs("select BarCode from MS06_Product where TID=?1", new String[]{getSKU()});
    }
    /**
     * These prices are strings already formatted by NumberUtils.getPrice in the constructor. The
     * AsDouble getters parse them, passing 0 as the default.
     */
    private String MinPrice,MaxPrice,CostPrice;
    private String ProductCount,ProductPlanCount,ProductPrice;
    public String getCostPrice() {
        return CostPrice;
    }

    public void setCostPrice(String costPrice) {
        CostPrice = costPrice;
    }

    public String getMaxPrice() {
        return MaxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        MaxPrice = maxPrice;
    }

    public double getMaxPriceAsDouble() {
        return Utils.obj2double(getMaxPrice(),0d);
    }

    public String getMinPrice() {
        return MinPrice;
    }

    public void setMinPrice(String minPrice) {
        MinPrice = minPrice;
    }

    public double getMinPriceAsDouble() {
        return Utils.obj2double(getMinPrice(), 0d);
    }

    public String getProductBelongKey() {
        return mProductUnitEntity.getProductBelongKey();
    }

    public String getSpec() {
        return mProductUnitEntity.getSpec();
    }
    /**
     * 构造函数
     */
    public ProductUnit(ProductUnitEntity productUnitEntity) {
        mProductUnitEntity = productUnitEntity;
        // Count starts at "0" and plan count at null. Each price is formatted once from the entity
        // here, so later changes to the entity's price values do not reach these fields. Both
        // ProductPrice and the suggestion price start from StandardPrice.
        setProductCount("0");
        setProductPlanCount(null);
        setMaxPrice(NumberUtils.getPrice(productUnitEntity.getMaxPrice()));
        setMinPrice(NumberUtils.getPrice(productUnitEntity.getMinPrice()));
        setCostPrice(NumberUtils.getPrice(productUnitEntity.getCostPrice()));
        setProductPrice(NumberUtils.getPrice(productUnitEntity.getStandardPrice()));
        setSuggestionPrice(NumberUtils.getPrice(productUnitEntity.getStandardPrice()));
    }
    public String getProductCount() {
        return ProductCount;
    }

    public void setProductCount(int productCount) {
        ProductCount = String.valueOf(productCount);
    }
    public void setProductCount(String productCount) {
        ProductCount = productCount;
    }
    public int getProductCountAsInt() {
        // Parses the stored string with 0 as the default, so a freshly built unit gives 0.
        return Utils.obj2int(ProductCount,0);
    }

    public String getProductID() {
        return mProductUnitEntity.getProductID();
    }

    public String getProductName() {
        return mProductUnitEntity.getProductName();
    }
    public String getProductPlanCount() {
        return ProductPlanCount;
    }

    public void setProductPlanCount(String productPlanCount) {
        ProductPlanCount = productPlanCount;
    }

    public String getProductPrice() {
        return ProductPrice;
    }

    public void setProductPrice(String productPrice) {
        ProductPrice = productPrice;
    }

    public String getProductUnit() {
        return mProductUnitEntity.getUnit();
    }

    public boolean isEnablePriceLimits(){
        // True when either bound parses above zero. For example, MaxPrice "0" and MinPrice "5"
        // give true, while two bounds that both read as 0 give false.
        return  getMaxPriceAsDouble() > 0 || getMinPriceAsDouble() > 0;
    }

    public String getSKU() {
        return mProductUnitEntity.getSKU();
    }
    /**
     * Set from StandardPrice together with ProductPrice, but held in its own field, so editing
     * ProductPrice leaves this value as it was.
     */
    private String mSuggestionPrice;
    /**
     * 获取推荐价
     * */
    public String getSuggestionPrice() {
        return mSuggestionPrice;
    }
    /**
     * 设置推荐价
     * */
    public void setSuggestionPrice(String suggestionPrice) {
        mSuggestionPrice = suggestionPrice;
    }
    public static SpannableStringBuilder getTotalUnitAndCountDisplayText(Map<String,Integer> countByUnitName){
        // The default separator is a full-width space.
        return getTotalUnitAndCountDisplayText(countByUnitName,"　");
    }
    public static SpannableStringBuilder getTotalUnitAndCountDisplayText(Map<String,Integer> countByUnitName,String separator){
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (Map.Entry<String, Integer> entry : countByUnitName.entrySet()) {
            stringBuilder.append(Html.fromHtml(String.format("<font color=\"%s\">%s</font>", "#323232",entry.getValue())));
            stringBuilder.append(Html.fromHtml(String.format("<font color=\"%s\">%s</font>", "#787878",entry.getKey())));
            stringBuilder.append(separator);
        }
        // An empty map produces the text 无 instead of an empty builder.
        if(stringBuilder.length() == 0){
            stringBuilder.append("无");
        }
        return stringBuilder;
    }
    public static List<ProductUnit> getUnitList(String SKU){
        List<ProductUnit> list = new ArrayList<>();
        // The Dao returns a copy of the SKU's list, but the entities in it are the objects held in
        // the Dao's grouped map. Each call still builds new wrappers, so counts and prices start
        // fresh.
        List<ProductUnitEntity> productUnitEntityList = new ProductUnitEntity.Dao().getUnitList(SKU);
        for (ProductUnitEntity productUnitEntity : productUnitEntityList) {
            list.add(new ProductUnit(productUnitEntity));
        }
        return list;
    }
}
