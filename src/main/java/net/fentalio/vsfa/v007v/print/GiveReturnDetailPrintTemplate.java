/*
 * Prints an unload bill: title, invoice, maker, an optional warehouse line, time and an optional
 * totals block. When the list is non-empty it adds a product/status/quantity table, and it always
 * ends with a bold line and the signature line. Callers set the product list, warehouse and
 * TotalInfo4Print through setters before printEx runs; the invoice number is the print identifier.
 */
package net.fentalio.vsfa.v007v.print;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintTable;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper4Detail;

public class GiveReturnDetailPrintTemplate extends VSfaBasePrintTemplateInner {
    @Override
    protected String getPrintId() {
        return getInvoiceNumber();
    }

    private Context mContext;

    /**
     * Good fills the status column, and a non-blank BigCount adds a big-unit row above the
     * Count+Unit row.
     */
    public static class Product {
        public String Count;
        public String Name;
        public String Unit;
        public String Type;
        public String Good;
        public String BigCount;
        public String BigUnit;
    }

    private List<Product> mProductList;

    private String mWarehouseName;

    public GiveReturnDetailPrintTemplate(Context context) {
        super();
        mContext = context;
    }

    public List<Product> getProductList() {
        return mProductList;
    }

    public void setProductList(List<Product> productList) {
        this.mProductList = productList;
    }

    public String getWarehouseName() {
        return mWarehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.mWarehouseName = warehouseName;
    }
    private ProductTotalInfoHelper4Detail.TotalInfo4Print mTotalInfo;

    @Override
    public void printEx(IPrinter printer) throws Exception {
        printHeadInfo(printer, TextUtils.getString(R.string.label_UnloadBill));

        printer.printText(mContext.getString(R.string.text_InvoiceNumber) + getInvoiceNumber());
        printer.printText(mContext.getString(R.string.text_MakerPersonName) + this.getMakerPersonName());
        // The warehouse line appears only in builds where either of these BuildConfig flags is
        // true.
        if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS) {
            printer.printText(mContext.getString(R.string.label_text_Warehouse) + getWarehouseName());
        }
        printer.printText(mContext.getString(R.string.text_OptDateTime) + getOptDateTime());

        // The optional totals block prints only after setTotalInfo has supplied a non-null value.
        if (mTotalInfo != null) {
            mTotalInfo.printNow(this, printer);
        }
        if (getProductList() != null && !getProductList().isEmpty()) {
            printBoldLine(printer);
            PrintTable table = new PrintTable(this);
            table.addRow("产品","状态","数量");
            for (Product item : getProductList()) {
                // The big-unit row carries the name and the small-unit row below it gets a blank
                // name cell, so a product with both units spans two rows while one without
                // BigCount takes a single row.
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.BigCount)) {
                    table.addRow(item.Name,item.Good,item.BigCount+item.BigUnit);
                    table.addRow("",item.Good,item.Count+item.Unit);
                } else {
                    table.addRow(item.Name,item.Good,item.Count+item.Unit);
                }
            }
            table.print(printer);
        }
        // The bold line and signature print even when the table was skipped.
        printBoldLine(printer);
        printer.printText(mContext.getString(R.string.text_signatory));
    }

    public void setTotalInfo(ProductTotalInfoHelper4Detail.TotalInfo4Print totalInfo) {
        mTotalInfo = totalInfo;
    }
}
