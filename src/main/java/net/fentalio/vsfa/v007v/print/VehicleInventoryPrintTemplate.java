/*
 * Prints a vehicle inventory sheet: a header, the vehicle number and operation time, then, when
 * products exist, a product/quantity/status table after a bold line, and finally a bold line and
 * the maker's name. A product with a BigProduct takes two table rows, with the large-unit quantity
 * first and the small-unit quantity on an unnamed row below.
 */
package net.fentalio.vsfa.v007v.print;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintTable;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

public class VehicleInventoryPrintTemplate extends VSfaBasePrintTemplateInner {
    /**
     * Used only to resolve label strings in printEx.
     */
    private Context mContext;

    public VehicleInventoryPrintTemplate(Context context) {
        mContext = context;
    }

    private List<Product> mProductList;
    public List<Product> getProductList() {
        return mProductList;
    }

    public void setProductList(List<Product> productList) {
        mProductList = productList;
    }

    private String VehicleNumber;

    public String getVehicleNumber() {
        return VehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        VehicleNumber = vehicleNumber;
    }

    @Override
    protected String getPrintId() {
        // This template supplies no print id; null is returned to the base class.
        return null;
    }

    @Override
    public void printEx(IPrinter printerInstance) throws Exception {
        printHeadInfo(printerInstance, TextUtils.getString(R.string.text_Vehicle_inventory_sheet));
        printerInstance.printText(mContext.getString(R.string.text_car_number) + getVehicleNumber());
        printerInstance.printText(mContext.getString(R.string.text_OptDateTime) + getOptDateTime());
        // With a null or empty list the table and its opening bold line are skipped, leaving only
        // the closing bold line.
        if(getProductList() != null && !getProductList().isEmpty()) {
            printBoldLine(printerInstance);
            PrintTable printTable = new PrintTable(this);
            printTable.addRow("产品", "数量", "状态");
            for (Product product : getProductList()) {
                // Example: Name "Water", BigProduct Count "2" Unit "box", own Count "3" Unit
                // "bottle" gives rows ("Water", "2box", big status) and ("", "3bottle", own
                // status). Count and Unit are concatenated as strings, so a null in either prints
                // as "null".
                if(product.BigProduct != null) {
                    Product bigProduct = product.BigProduct;
                    printTable.addRow(product.Name, bigProduct.Count + bigProduct.Unit, bigProduct.StockSatus);
                    printTable.addRow("", product.Count+product.Unit, product.StockSatus);
                }else
                    printTable.addRow(product.Name, product.Count+product.Unit, product.StockSatus);
            }
            printTable.print(printerInstance);
        }
        printBoldLine(printerInstance);
        printerInstance.printText(mContext.getString(R.string.text_MakerPersonName) + getMakerPersonName());
    }

    /**
     * One inventory line; BigProduct holds the same item counted in its larger unit.
     */
    public static class Product {
        public String Name;
        public String Count;
        public String Unit;
        public String StockSatus;
        public Product BigProduct;
    }
}
