/*
 * Prints an application bill: a title, the invoice, maker, optional warehouse and time lines, and
 * an optional totals block. Then it prints a product table whose layout depends on whether any
 * product has a positive actual count. printEx first scans the product list to size the quantity
 * columns and set hasActual. It then passes those widths to printProductRows (product, status,
 * quantity) or printProductRowsWithPlanAndActual (product, status, plan, actual). Callers fill the
 * list, totals, warehouse and TotalInfo4Print through setters before printing; a null or empty
 * list skips the table, but the title, header and signature lines still print.
 */
package net.fentalio.vsfa.v007v.print;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper4Detail;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class ApplyForBillDetailPrintTemplate extends VSfaBasePrintTemplateInner {
    /**
     * Context used to resolve the string resources that label each header line.
     */
    private Context mContext;
    @Override
    protected String getPrintId() {
        // The invoice number doubles as the print identifier.
        return getInvoiceNumber();
    }
    /**
     * One table entry; every value is a string joined straight into a cell, so Count 5 and Unit 箱
     * print as 5箱. BigCount, BigActualCount and BigUnit feed an extra row whenever BigCount is
     * non-blank.
     */
    public static class Product{
        public String Name;
        public String Count;
        public String ActualCount;
        public String BigCount;
        public String BigActualCount;
        public String Unit;
        public String BigUnit;
        public String Status;
        public String Type;
    }
    private List<Product> mProductList;

    /**
     * The amount and count totals are printed only in the IS_DEV_FOR_JMLJXS build; callers set
     * them, and nothing here computes them from the list.
     */
    private BigDecimal mProductTotalAmount;

    private int mProductTotalCount;


    private String mWarehouseName;

    public ApplyForBillDetailPrintTemplate(Context context){
        super();
        mContext = context;
    }

    public List<Product> getProductList() {
        return mProductList;
    }

    public void setProductList(List<Product> productList) {
        this.mProductList = productList;
    }

    public BigDecimal getProductTotalAmount() {
        return mProductTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.mProductTotalAmount = productTotalAmount;
    }

    public int getProductTotalCount() {
        return mProductTotalCount;
    }

    public void setProductTotalCount(int productTotalCount) {
        this.mProductTotalCount = productTotalCount;
    }

    public String getWarehouseName() {
        return mWarehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.mWarehouseName = warehouseName;
    }

    /**
     * Optional summary block printed right after the header lines; it is set through setTotalInfo
     * and left null to omit it.
     */
    private ProductTotalInfoHelper4Detail.TotalInfo4Print mTotalInfo;

    @Override
    public void printEx(IPrinter printer) throws Exception {
        // countOfMaxPlanCount starts at the width of the 实际 header and is widened only by actual
        // amounts, so it ends up sizing the actual column. countOfMaxActualCount starts at the 计划
        // header and is widened by every Count+Unit, so it sizes the plan or quantity column.
        int countOfMaxPlanCount = getPrintCount("实际");
        int countOfMaxActualCount = getPrintCount("计划");
        boolean hasActual = false;
        List<Product> productList = getProductList();
        if (productList != null && !getProductList().isEmpty()) {

            for (Product item: getProductList()) {
                // Only products whose ActualCount gives an int above 0 from Utils.obj2int (default
                // 0) switch on hasActual and take part in the actual-column width.
                if(Utils.obj2int(item.ActualCount,0)>0){
                    hasActual = true;
                    int widthPlanCount = getPrintCount(item.ActualCount+item.Unit);
                    if(widthPlanCount > countOfMaxPlanCount){
                        countOfMaxPlanCount = widthPlanCount;
                    }
                }
                // Every product's Count+Unit counts toward the plan or quantity width, whether or
                // not it has an actual count.
                int widthCount = getPrintCount(item.Count+item.Unit);
                if(widthCount > countOfMaxActualCount){
                    countOfMaxActualCount = widthCount;
                }
            }
        }
        // A single positive actual count anywhere in the list selects the loaded title resource
        // instead of the lading one, and also selects the four-column layout below.
        printHeadInfo(printer, TextUtils.getString(hasActual?R.string.text_apply_bill_of_loaded:R.string.text_apply_bill_of_lading));

        printer.printText(mContext.getString(R.string.text_InvoiceNumber)+getInvoiceNumber());
        printer.printText(mContext.getString(R.string.text_MakerPersonName)+this.getMakerPersonName());
        // The warehouse line appears only in builds where either of these BuildConfig flags is
        // true.
        if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS) {
            printer.printText(mContext.getString(R.string.label_text_Warehouse) + getWarehouseName());
        }
        printer.printText(mContext.getString(R.string.text_OptDateTime)+getOptDateTime());

        if(mTotalInfo != null){
            mTotalInfo.printNow(this,printer);
        }

        String FORMAT;
        if(getProductList() != null && !getProductList().isEmpty()){
            int widthName;
            if(hasActual){
                FORMAT = "%s %s %s %s";
                // The name width is what remains of the line after the status column (4), the plan
                // column, the actual column and the 3 single spaces of the four-column format. For
                // example, 32 printable chars with both amount columns 6 wide leaves
                // 32-4-6-3-6=13.
                widthName = getMaxCountOfPrintableChars() - 4 - countOfMaxActualCount - 3 - countOfMaxPlanCount;
            }else {
                FORMAT = "%s %s %s";
                // Three columns need 2 separating spaces; with 32 printable chars and a 6-wide
                // quantity column, the name gets 32-4-6-2=20.
                widthName = getMaxCountOfPrintableChars() - 4 - countOfMaxActualCount - 2;
            }

            printBoldLine(printer);
            if(hasActual){
                // countOfMaxActualCount, measured from Count+Unit, goes to the plan column, and
                // countOfMaxPlanCount, measured from ActualCount+Unit, goes to the actual column.
                printProductRowsWithPlanAndActual(printer,FORMAT,widthName,countOfMaxActualCount,4,countOfMaxPlanCount);
            }else {
                printProductRows(printer,FORMAT,widthName,countOfMaxActualCount,4);
            }
        }
        if(BuildConfig.IS_DEV_FOR_JMLJXS) {
            printLine(printer);
            printer.printText(padLeftAndRight("合计金额:" + NumberUtils.getPrice(getProductTotalAmount()), "合计数量:" + NumberUtils.getInt(getProductTotalCount())));
        }
        printBoldLine(printer);
        printer.printText(mContext.getString(R.string.text_signatory));
    }

    /**
     * Writes a header row, then one to three lines per product using the three-column FORMAT. A
     * non-blank BigCount adds a BigCount+BigUnit row before the Count+Unit row, and both rows
     * repeat Status. The column widths were measured from the Count+Unit amounts only, so big-unit
     * rows are padded to those same widths.
     */
    private void printProductRows(IPrinter printer, String FORMAT, int widthName, int widthCount, int widthStatus) throws Exception{
        printer.printText(String.format(FORMAT,
                padRight("产品", widthName),
                padLeft("状态", widthStatus),
                padLeft("数量", widthCount)
        ));
        for (Product item: getProductList()) {
            if(getPrintCount(item.Name) > widthName){//如果产品名字没法一行打印下,那么先打印产品名字,然后换行打印状态和数量
                printer.printText(item.Name);
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.BigCount)) {
                    printer.printText(String.format(FORMAT,
                            padRight("", widthName),
                            padLeft(item.Status, widthStatus),
                            padLeft(item.BigCount + item.BigUnit, widthCount)
                    ));
                }
                printer.printText(String.format(FORMAT,
                        padRight("", widthName),
                        padLeft(item.Status, widthStatus),
                        padLeft(item.Count + item.Unit, widthCount)
                ));
            }else{
                // When the name fits, it goes on the big-unit row if there is one, and the
                // small-unit row below keeps a blank name cell so the two units stack under the
                // name.
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.BigCount)) {
                    printer.printText(String.format(FORMAT,
                            padRight(item.Name, widthName),
                            padLeft(item.Status, widthStatus),
                            padLeft(item.BigCount+item.BigUnit, widthCount)
                    ));
                    printer.printText(String.format(FORMAT,
                            padRight("", widthName),
                            padLeft(item.Status, widthStatus),
                            padLeft(item.Count + item.Unit, widthCount)
                    ));
                }else {
                    printer.printText(String.format(FORMAT,
                            padRight(item.Name, widthName),
                            padLeft(item.Status, widthStatus),
                            padLeft(item.Count + item.Unit, widthCount)
                    ));
                }
            }
        }

    }

    /**
     * Four-column variant of printProductRows with the same wrapping and big-unit rules. Each row
     * pairs a planned amount (Count or BigCount) with its actual counterpart (ActualCount or
     * BigActualCount), sharing one unit so plan and actual read side by side.
     */
    private void printProductRowsWithPlanAndActual(IPrinter printer, String FORMAT, int widthName, int widthPlanCount, int widthStatus, int widthActualCount) throws Exception{
        printer.printText(String.format(FORMAT,
                padRight("产品", widthName),
                padLeft("状态", widthStatus),
                padLeft("计划", widthPlanCount),
                padLeft("实际", widthActualCount)
        ));
        for (Product item: getProductList()) {
            if(getPrintCount(item.Name) > widthName){//如果产品名字没法一行打印下,那么先打印产品名字,然后换行打印状态.计划.实际
                printer.printText(item.Name);
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.BigCount)) {
                    printer.printText(String.format(FORMAT,
                            padRight("", widthName),
                            padLeft(item.Status, widthStatus),
                            padLeft(item.BigCount + item.BigUnit, widthPlanCount),
                            padLeft(item.BigActualCount + item.BigUnit, widthActualCount)

                    ));
                }
                printer.printText(String.format(FORMAT,
                        padRight("", widthName),
                        padLeft(item.Status, widthStatus),
                        padLeft(item.Count + item.Unit, widthPlanCount),
                        padLeft(item.ActualCount + item.Unit, widthActualCount)
                ));
            }else{
                // With a fitting name and a big unit, the name rides on the big-unit row and the
                // small-unit row follows with a blank name cell.
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.BigCount)) {

                    printer.printText(String.format(FORMAT,
                            padRight(item.Name, widthName),
                            padLeft(item.Status, widthStatus),
                            padLeft(item.BigCount+item.BigUnit, widthPlanCount),
                            padLeft(item.BigActualCount+item.BigUnit, widthActualCount)
                    ));
                    printer.printText(String.format(FORMAT,
                            padRight("", widthName),
                            padLeft(item.Status, widthStatus),
                            padLeft(item.Count + item.Unit, widthPlanCount),
                            padLeft(item.ActualCount + item.Unit, widthActualCount)
                    ));
                }else {
                    printer.printText(String.format(FORMAT,
                            padRight(item.Name, widthName),
                            padLeft(item.Status, widthStatus),
                            padLeft(item.Count + item.Unit, widthPlanCount),
                            padLeft(item.ActualCount + item.Unit, widthActualCount)
                    ));
                }
            }
        }
    }

    /**
     * Passing null clears the block, so printEx skips it.
     */
    public void setTotalInfo(ProductTotalInfoHelper4Detail.TotalInfo4Print totalInfo) {
        mTotalInfo = totalInfo;
    }
}
