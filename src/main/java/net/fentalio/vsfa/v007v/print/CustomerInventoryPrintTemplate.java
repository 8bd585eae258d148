/*
 * Prints a customer inventory slip: header, customer, maker, maker phone and time lines. Only when
 * the product list is non-empty does it add a product/quantity/status table, a bold line and the
 * customer arrears line. Rows go into a PrintTable built on this template, which collects them
 * through addRow and writes them with print.
 */
package net.fentalio.vsfa.v007v.print;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintTable;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

public class CustomerInventoryPrintTemplate extends VSfaBasePrintTemplateInner {
    /**
     * Printed as-is after the label_CustomerArrears text on the last line, so the caller supplies
     * ready-to-show text.
     */
    private String m客户欠款;
    private String mOptPersonPhone;
    private String mCustomerName;
    private String mCompanyName;

    public static class Product {
        public String Count;
        public String Name;
        public String Unit;
        public String Satus;
        /**
         * When set, this entry supplies the small-unit row and bigProduct supplies the name and
         * the first row, for example 2箱 on the first row, then 12瓶 on a row with a blank name.
         */
        public Product bigProduct;
    }
    private Context mContext;
    private List<Product> mCustomerInventoryProductList;
    public CustomerInventoryPrintTemplate(Context context){
        mContext =context;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public List<Product> getCustomerInventoryProductList() {
        return mCustomerInventoryProductList;
    }

    public void setCustomerInventoryProductList(List<Product> customerInventoryProductList) {
        mCustomerInventoryProductList = customerInventoryProductList;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
    }

    public String getOptPersonPhone() {
        return mOptPersonPhone;
    }

    public void setOptPersonPhone(String optPersonPhone) {
        mOptPersonPhone = optPersonPhone;
    }

    public String get客户欠款() {
        return m客户欠款;
    }

    public void set客户欠款(String 客户欠款) {
        m客户欠款 = 客户欠款;
    }

    @Override
    public void printEx(IPrinter printer) throws Exception {
        printHeadInfo(printer, TextUtils.getString(R.string.label_CustomerInventory));
        printer.printText(mContext.getString(R.string.text_Customer_name)+getCustomerName());
        printer.printText(mContext.getString(R.string.text_MakerPersonName)+getMakerPersonName());
        printer.printText(mContext.getString(R.string.text_MakerPhoneNumber)+getOptPersonPhone());
        printer.printText(mContext.getString(R.string.text_OptDateTime)+getOptDateTime());
        List<Product> productList = getCustomerInventoryProductList();
        if (productList != null && !productList.isEmpty()) {
            printHeaderLine(printer , "客户余货");
            PrintTable table = new PrintTable(this);
            table.addRow("产品","数量","状态");
            for (Product product: productList) {
                // A nested bigProduct turns one entry into two rows, with the name printed only
                // once on top.
                if (product.bigProduct != null) {
                    Product bigProduct = product.bigProduct;
                    table.addRow(bigProduct.Name,bigProduct.Count+bigProduct.Unit,bigProduct.Satus);
                    table.addRow("",product.Count+product.Unit,product.Satus);
                } else {
                    table.addRow(product.Name,product.Count+product.Unit,product.Satus);
                }
            }
            table.print(printer);
            printBoldLine(printer);
            // The empty left part given to padLeftAndRight puts the arrears text on the right side
            // of the line.
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.label_CustomerArrears)+get客户欠款()));
        }
    }

    @Override
    protected String getPrintId() {
        return null;
    }
}
