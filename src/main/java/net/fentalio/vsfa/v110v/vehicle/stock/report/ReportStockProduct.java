/*
 * One reported product in one stock status, with paired small and big unit ids, names, prices and
 * counts, plus a lot number and a use type. newInstance fills it from a product entity, and the
 * key methods build map keys from its values. clone lets the need-save data make one row per lot.
 * Counts and prices are kept as text and parsed by the code that reads them.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;

public class ReportStockProduct implements Cloneable{
    /**
     * 注意：本类需需要在读写两端通用，所以不要修改字段名称
     */
    //<editor-fold desc="常用方法">

    public transient ProductV1Entity ProductEntity;

    /**
     * Copies the small unit from the product's own fields and the big unit from its Big fields,
     * then looks up the status name from the key. Counts, lot number and use type stay null.
     */
    public static ReportStockProduct newInstance(ProductV1Entity product,String stockStatusKey) {
        ReportStockProduct result = new ReportStockProduct();
        result.setProductTypeKey(product.getProductTypeKey());

        result.setProductStatusKey(stockStatusKey);
        result.setProductStatusName(StockStatusEnum.getStockStatusDisplayName(stockStatusKey));

        result.setProductIDSmall(product.getProductID());
        result.setProductIDBig(product.getBigProductID());
        result.setProductNameSmall(product.getProductName());
        result.setProductNameBig(product.getBigProductName());
        result.setProductUnitNameSmall(product.getProductUnit());
        result.setProductUnitNameBig(product.getBigProductUnit());
        result.setProductPriceSmall(product.getStandardPrice());
        result.setProductPriceBig(product.getBigStandardPrice());
        result.ProductEntity =  product;
        return result;
    }

    /**
     * Plain concatenation with no separator, and a null part becomes the text "null". Example: SKU
     * "P1" and status "01" give "P101".
     */
    public String getSKUAndStockStatusKey() {
        return getSKU() + getProductStatusKey();
    }

    /**
     * The same key with the use type added, for example "P101null" while the use type is unset;
     * the need-save data's lot map uses this key.
     */
    public String getSKUStockStatusAndUseTypeKey() {
        return getSKU() + getProductStatusKey() + getUseTypeKey();
    }



    /**
     * Shallow copy. The fields are Strings, ints or the shared entity, so setting the lot or
     * counts on the copy leaves the original as it was.
     */
    @Override
    public ReportStockProduct clone(){
        try {
            return (ReportStockProduct)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True only when valueOfNoNull of the product type key equals "02".
     */
    public boolean isGiftProductType(){
        return TextUtils.valueOfNoNull(getProductTypeKey()).equals("02");
    }
    private int mLastMaxCountBig ;

    public int getLastMaxCountBig() {
        return mLastMaxCountBig;
    }

    public void setLastMaxCountBig(int lastMaxCountBig) {
        this.mLastMaxCountBig = lastMaxCountBig;
    }

    private int mLastMaxCountSmall ;

    public int getLastMaxCountSmall() {
        return mLastMaxCountSmall;
    }

    public void setLastMaxCountSmall(int lastMaxCountSmall) {
        this.mLastMaxCountSmall = lastMaxCountSmall;
    }

    //</editor-fold>

    //<editor-fold desc="数据库中存储的字段，不要随意修改">
    private String ProductTypeKey;

    private String LotNumber;
    private String ProductStatusKey;
    private String ProductStatusName;

    private String ProductIDBig;
    private String ProductNameBig;
    private String ProductUnitNameBig;
    /**
     * Stored as text; the manager parses it with obj2int or getInt.
     */
    private String ProductCountBig;
    private String ProductPriceBig;

    private String ProductIDSmall;
    private String ProductNameSmall;
    private String ProductUnitNameSmall;
    private String ProductCountSmall;
    private String ProductPriceSmall;
    /**
     * newInstance leaves it unset, so it shows as "null" in keys until setUseTypeKey is called.
     */
    private String UseTypeKey;
    public String getLotNumber() {
        return LotNumber;
    }

    public void setLotNumber(String lotNumber) {
        LotNumber = lotNumber;
    }

    public String getProductCountBig() {
        return ProductCountBig;
    }

    public void setProductCountBig(String productCountBig) {
        ProductCountBig = productCountBig;
    }

    public String getProductCountSmall() {
        return ProductCountSmall;
    }

    public void setProductCountSmall(String productCountSmall) {
        ProductCountSmall = productCountSmall;
    }

    public String getProductIDBig() {
        return ProductIDBig;
    }

    public void setProductIDBig(String productIDBig) {
        ProductIDBig = productIDBig;
    }

    public String getProductIDSmall() {
        return ProductIDSmall;
    }

    public void setProductIDSmall(String productIDSmall) {
        ProductIDSmall = productIDSmall;
    }

    public String getProductNameBig() {
        return ProductNameBig;
    }

    public void setProductNameBig(String productNameBig) {
        ProductNameBig = productNameBig;
    }

    public String getProductNameSmall() {
        return ProductNameSmall;
    }

    public void setProductNameSmall(String productNameSmall) {
        ProductNameSmall = productNameSmall;
    }

    public String getProductPriceBig() {
        return ProductPriceBig;
    }

    public void setProductPriceBig(String productPriceBig) {
        ProductPriceBig = productPriceBig;
    }

    public String getProductPriceSmall() {
        return ProductPriceSmall;
    }

    public void setProductPriceSmall(String productPriceSmall) {
        ProductPriceSmall = productPriceSmall;
    }

    public String getProductStatusKey() {
        return ProductStatusKey;
    }

    public void setProductStatusKey(String productStatusKey) {
        ProductStatusKey = productStatusKey;
    }

    public String getProductStatusName() {
        return ProductStatusName;
    }

    public void setProductStatusName(String productStatusName) {
        ProductStatusName = productStatusName;
    }

    public String getProductTypeKey() {
        return ProductTypeKey;
    }

    public void setProductTypeKey(String productTypeKey) {
        ProductTypeKey = productTypeKey;
    }

    public String getProductUnitNameBig() {
        return ProductUnitNameBig;
    }

    public void setProductUnitNameBig(String productUnitNameBig) {
        ProductUnitNameBig = productUnitNameBig;
    }

    public String getProductUnitNameSmall() {
        return ProductUnitNameSmall;
    }

    public void setProductUnitNameSmall(String productUnitNameSmall) {
        ProductUnitNameSmall = productUnitNameSmall;
    }
    /**
     * There is no separate SKU field: the SKU is the small product id, so changing that id changes
     * every key built from getSKU.
     */
    public String getSKU() {
        return ProductIDSmall;
    }
    public String getUseTypeKey() {
        return UseTypeKey;
    }

    public void setUseTypeKey(String useTypeKey) {
        UseTypeKey = useTypeKey;
    }
    //</editor-fold>
}
