/*
 * Lays out a sales slip on a printer in three parts: a header block with invoice number, time and
 * salesperson, then a table of product lines with per-unit count totals and a grand total, then a
 * footer with the customer's details and a signature line. Callers fill the fields through the
 * setters and pass the product rows as Product objects whose values are already formatted strings;
 * printEx reads them back through the getters. A row may carry a big unit, a small unit or both.
 * Each unit printed adds its count to a running total for that unit name, and those totals are
 * printed under the table.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintTable;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplateOuter;

public class OrderPrintTemplate extends VSfaBasePrintTemplateOuter
{
    /**
     * All values are display strings; the only parsing done in this class is on the unit counts
     * summed for the total line.
     */
    private String mCustomerAddress;
    private String mCustomerName;
    private String mCustomerNumber;
    private String mCustomerTel;
    private String mOptPersonPhone;
    private String mTotalSum;
    private List<Product> mProductList;

    public String getCustomerAddress()
    {
        return mCustomerAddress;
    }

    public void setCustomerAddress(String customerAddress)
    {
        mCustomerAddress = customerAddress;
    }

    public String getCustomerName()
    {
        return mCustomerName;
    }

    public void setCustomerName(String customerName)
    {
        mCustomerName = customerName;
    }

    private String getCustomerNumber()
    {
        return mCustomerNumber;
    }

    public void setCustomerNumber(String customerNumber)
    {
        mCustomerNumber = customerNumber;
    }

    public String getCustomerTel()
    {
        return mCustomerTel;
    }

    public void setCustomerTel(String customerTel)
    {
        mCustomerTel = customerTel;
    }

    public String getOptPersonPhone()
    {
        return mOptPersonPhone;
    }

    public void setOptPersonPhone(String optPersonPhone)
    {
        mOptPersonPhone = optPersonPhone;
    }

    public List<Product> getProductList()
    {
        return mProductList;
    }

    public void setProductList(List<Product> productList)
    {
        mProductList = productList;
    }

    public String getTotalSum()
    {
        return mTotalSum;
    }

    public void setTotalSum(String totalSum)
    {
        mTotalSum = totalSum;
    }

    /** 销售单没有单据ID，不记重印次数 */
    @Override
    protected String getPrintId()
    {
        return null;
    }

    @Override
    public void printEx(IPrinter printer) throws Exception
    {
        printHeadInfo(printer, "销售单");
        printer.printText("单号：" + getInvoiceNumber());
        printer.printText("时间：" + getOptDateTime());
        // Two-column lines pad the left text on the right to 24 characters and the right text on
        // the left to 24, giving a 48-character line.
        printer.printText(padRight("人员：" + getOptPersonName(), 24) + padLeft("手机：" + getOptPersonPhone(), 24));
        printEx_XiaoShou(printer);
        printBoldLine(printer);
        printer.printText(padRight("签收商：" + TextUtils.valueOfNoNull(getCustomerName()), 24) + padLeft("编号：" + TextUtils.valueOfNoNull(getCustomerNumber()), 24));
        printer.printText("地址：" + TextUtils.valueOfNoNull(getCustomerAddress()));
        printer.printText("联系电话：" + TextUtils.valueOfNoNull(getCustomerTel()));
        printer.printText("签收人：");
    }

    private void printEx_XiaoShou(IPrinter printer) throws Exception
    {
        printer.printText("----------------------销售----------------------");

        // Maps each unit name to its summed count across the printed rows; it is filled while the
        // table is built and printed after it.
        HashMap<String, Integer> unitAndTotalCountMap = new HashMap<>();
        PrintTable table = new PrintTable();

        table.addRow("产品", "类型", "单价", "数量", "金额");
        for (Product i : getProductList())
        {
            // A product with both counts yields two rows, the second with blank name and type. A
            // product with neither count is logged and left out of both the table and the totals.
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(i.BigCount))//先打印大单位数量，有小单位数量时再另起一行
            {
                printEx_XiaoShou_addUnitAndTotalCountMap(unitAndTotalCountMap, i.BigCount, i.BigUnit);
                table.addRow(i.Name, i.UseType,  NumberFormatUtils.getPrice(i.BigPrice), i.BigCount + i.BigUnit, NumberFormatUtils.getPrice(i.BigAmount));
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(i.Count))
                {
                    printEx_XiaoShou_addUnitAndTotalCountMap(unitAndTotalCountMap, i.Count, i.Unit);
                    table.addRow("", "", NumberFormatUtils.getPrice(i.Price), i.Count + i.Unit, NumberFormatUtils.getPrice(i.Amount));
                }
            }
            else if(!TextUtils.isEmptyOrOnlyWhiteSpace(i.Count))
            {
                printEx_XiaoShou_addUnitAndTotalCountMap(unitAndTotalCountMap, i.Count, i.Unit);
                table.addRow(i.Name, i.UseType,  NumberFormatUtils.getPrice(i.Price), i.Count + i.Unit, NumberFormatUtils.getPrice(i.Amount));
            }
            else
            {
                // Product.toString renders the row as JSON for this warning.
                LogEx.w(getClass().getSimpleName(), "销售", i);
            }
        }
        table.print(printer);

        // The total line shows the per-unit sums on the left and the caller-supplied total amount
        // on the right; the amount is not computed from the rows here.
        printer.printText(padRight("合计：" + printEx_XiaoShou_getUnitAndTotalCountMapText(unitAndTotalCountMap),24)+
                padLeft(getTotalSum(),24));
    }

    private void printEx_XiaoShou_addUnitAndTotalCountMap(HashMap<String, Integer> unitAndTotalCountMap, String countString, String unitString)
    {
        // Adds one row's count to its unit's running total, starting at 0 for a new unit, with the
        // count string converted by Utils.obj2int using 0 as the fallback. Example: rows of 2 box,
        // 3 bottle and 5 bottle give box=2 and bottle=8.
        Integer totalCount = unitAndTotalCountMap.get(unitString);
        if(totalCount == null)
            totalCount = 0;
        totalCount += Utils.obj2int(countString, 0);
        unitAndTotalCountMap.put(unitString, totalCount);
    }

    private String printEx_XiaoShou_getUnitAndTotalCountMapText(HashMap<String, Integer> unitAndTotalCountMap)
    {
        StringBuilder textBuilder = new StringBuilder();
        // Each entry becomes count, unit and a space, for example "2box 8bottle ". HashMap
        // iteration order is not defined, so units can appear in any order, and the text ends with
        // a trailing space.
        for (Map.Entry<String, Integer> i : unitAndTotalCountMap.entrySet())
        {
            textBuilder.append(i.getValue()).append(i.getKey()).append(" ");
        }
        return textBuilder.toString();
    }

    /**
     * One printed product row: the Big* fields hold the big-unit price, count, unit and amount,
     * and the others hold the small-unit ones. A null or blank count makes printEx_XiaoShou skip
     * that unit.
     */
    public static class Product
    {
        public String Amount;
        public String BigAmount;
        public String BigCount;
        public String BigPrice;
        public String BigUnit;
        public String Count;
        public String Name;
        public String Price;
        public String Unit;
        public String UseType;

        @Override
        public String toString()
        {
            // Falls back to Object.toString if JSON conversion throws anything, so logging a row
            // does not fail here.
            try
            {
                return JsonUtils.toJson(this);
            }
            catch (Throwable e)
            {
                return super.toString();
            }
        }
    }
}
