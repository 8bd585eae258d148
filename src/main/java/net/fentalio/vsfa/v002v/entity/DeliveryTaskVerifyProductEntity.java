/*
 * Holds one product line used when verifying a delivery task: counts, units and subtotals in a big
 * and a small unit, plus the SKU, product name, stock status and a stock count per unit. It is a
 * plain field-backed object with getters and setters and no database mapping of its own. Its
 * strings start as null and its stock counts as zero until they are set.
 */
package net.fentalio.vsfa.v002v.entity;

public class DeliveryTaskVerifyProductEntity {
    /**
     * Counts and subtotals are kept as text, while the stock counts below are ints, so comparing a
     * count with stock needs a parse first.
     */
    private String BigCount;
    private String BigUnit;
    private String SmallCount;
    private String SmallUnit;
    private String SKU;
    private String BigTotalSum;//小计
    private String SmallTotalSum;//小计
    /**
     * Primitive int, so an unset stock count reads as 0, never null.
     */
    private int smallStockCount;
    private int bigStockCount;
    private String StockSatus;
    private String ProductName;

    public String getBigCount() {
        return BigCount;
    }

    /**
     * Setters store the value exactly as given, with no parsing or check, so a count such as "abc"
     * is kept as is.
     */
    public void setBigCount(String bigCount) {
        BigCount = bigCount;
    }

    public int getBigStockCount() {
        return bigStockCount;
    }

    public void setBigStockCount(int bigStockCount) {
        this.bigStockCount = bigStockCount;
    }

    public String getBigTotalSum() {
        return BigTotalSum;
    }

    public void setBigTotalSum(String bigTotalSum) {
        BigTotalSum = bigTotalSum;
    }

    public String getBigUnit() {
        return BigUnit;
    }

    public void setBigUnit(String bigUnit) {
        BigUnit = bigUnit;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    public String getSmallCount() {
        return SmallCount;
    }

    public void setSmallCount(String smallCount) {
        SmallCount = smallCount;
    }

    public int getSmallStockCount() {
        return smallStockCount;
    }

    public void setSmallStockCount(int smallStockCount) {
        this.smallStockCount = smallStockCount;
    }

    public String getSmallTotalSum() {
        return SmallTotalSum;
    }

    public void setSmallTotalSum(String smallTotalSum) {
        SmallTotalSum = smallTotalSum;
    }

    public String getSmallUnit() {
        return SmallUnit;
    }

    public void setSmallUnit(String smallUnit) {
        SmallUnit = smallUnit;
    }

    public String getStockSatus() {
        return StockSatus;
    }

    public void setStockSatus(String stockSatus) {
        StockSatus = stockSatus;
    }
}
