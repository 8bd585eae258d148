/*
 * Builds a printed receipt for a vehicle sales document on an IPrinter. Callers fill the template
 * through its setters with display strings, product lists, keyed award-card groups and fee lists,
 * and printEx then writes everything in one pass. It prints a fixed header, then one table section
 * for each non-null, non-empty list or map in a fixed order, then the settlement block from
 * printEx_CheXiao and a signature block. Each section builds a PrintTable whose first row holds
 * the column titles and adds one row per item. After printing the table, it prints a right-aligned
 * total through padLeftAndRight.
 */
package net.fentalio.vsfa.v110v.vehicle.hongchong;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintTable;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplateOuter;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/*
 车销打印模板
 */
@SuppressWarnings({"StringConcatenationMissingWhitespace", "NonConstantFieldWithUpperCaseName"})
public class SaleHongChongPrintTemplate_MPU extends VSfaBasePrintTemplateOuter {

    // Award cards grouped under string keys. printEx_DuiHuo prints each key as a plain-text row
    // with that key's cards below it, so the key order on paper is the map's iteration order.
    private Map<String, List<AwardCard>> mProductAwardCardMap;
    // Uses the same keyed layout as mProductAwardCardMap, but printEx_DuiHuoWithJiaQian prints it
    // with an extra amount column taken from each card's TotalPaySum.
    private Map<String, List<AwardCard>> mPaySumAwardCardMap;
    // Printed as the total under the 实收 table through NumberUtils.getPrice. For the four flagged
    // builds it is also printed raw in the 实收合计 summary line.
    private String m实收现金;
    // Printed exactly as stored after the 订货 table, with no price formatting, so the caller must
    // pass the final display text. The same holds for m退货金额总计.
    private String m订货金额总计;
    private String m退货金额总计;
    private List<Product> mDeliveryProductList;
    private List<Product> ExchangeRecycleProducts;
    private List<Product> ExchangeReturnProducts;
    // Each product list drives one section of printEx. A null or empty list skips that section
    // completely, including its header line.
    private List<Product> mReserveProductList;
    private List<Product> mSellProductList;
    private List<Product> mReturnSalesProductList;
    // Rows of the 应收 table. m应收总计 is the total printed below them and is taken as set, not summed
    // from these rows.
    private List<YingShou> mYingShouList;
    private List<ShiShou> mShiShouList;
    // printEx_CheXiao parses this with Utils.obj2double, and the sign of the result picks between
    // the arrearage label and the balance label.
    private String m本次结余;
    private List<AwardCard> mCashAwardCardList;
    private String mCustomerName;
    private String mCustomerTel;
    private String mOptPersonPhone;
    private String m兑奖金额合计;
    private String m对币兑奖金额合计;
    private String mCompanyName;
    private String m应收总计;
    private String m配送商品小计;
    private String m配送折扣合计;
    private String m销售商品小计;
    private String m销售折扣合计;
    // The three weight strings decide the layout of their section's total line. When one is blank,
    // the left half is empty and only the amount total is printed on the right.
    private String mM订货重量总计;
    private String mM退货重量总计;
    private String mM销售重量合计;
    // Each privilege string adds a discount line to its section only when it is not blank. That
    // line is formatted through NumberUtils.getPrice.
    private String deliveryPrivilege;
    private String orderGoodPrivilege;
    private String salePrivilege;
    // Fee items that printEx_CheXiao prints in two separate tables. Each table is followed by its
    // own stored total, m冲抵费用总计 or m非冲抵费用合计, rather than a sum of its items.
    private List<HongChongEntity_MPU.FeeItem> m冲抵费用List;
    private List<HongChongEntity_MPU.FeeItem> m非冲抵费用List;
    private String m冲抵费用总计;
    private String m非冲抵费用合计;

    private Context mContext;


    // Only the context is stored here. Every other field stays null until its setter runs, and a
    // null string concatenated into a line prints as the text "null".
    public SaleHongChongPrintTemplate_MPU(Context context) {
        mContext = context;
    }


    public List<AwardCard> getCashAwardCardList() {
        return mCashAwardCardList;
    }

    public void setCashAwardCardList(List<AwardCard> cashAwardCardList) {
        this.mCashAwardCardList = cashAwardCardList;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        this.mCompanyName = companyName;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String customerName) {
        this.mCustomerName = customerName;
    }

    public String getCustomerTel() {
        return mCustomerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.mCustomerTel = customerTel;
    }

    public String getDeliveryPrivilege() {
        return deliveryPrivilege;
    }

    public void setDeliveryPrivilege(String deliveryPrivilege) {
        this.deliveryPrivilege = deliveryPrivilege;
    }

    public List<Product> getDeliveryProductList() {
        return mDeliveryProductList;
    }

    public void setDeliveryProductList(List<Product> deliveryProductList) {
        this.mDeliveryProductList = deliveryProductList;
    }

    public List<Product> getExchangeRecycleProducts() {
        return ExchangeRecycleProducts;
    }

    public void setExchangeRecycleProducts(List<Product> exchangeRecycleProducts) {
        ExchangeRecycleProducts = exchangeRecycleProducts;
    }

    public List<Product> getExchangeReturnProducts() {
        return ExchangeReturnProducts;
    }

    public void setExchangeReturnProducts(List<Product> exchangeReturnProducts) {
        ExchangeReturnProducts = exchangeReturnProducts;
    }

    public String getM兑奖金额合计() {
        return m兑奖金额合计;
    }

    public void setM兑奖金额合计(String m兑奖金额合计) {
        this.m兑奖金额合计 = m兑奖金额合计;
    }

    // This accessor pair backs the field m对币兑奖金额合计. That field is the total printed under the
    // 加币兑货奖卡 table.
    public String getM加币兑奖金额合计() {
        return m对币兑奖金额合计;
    }

    public void setM加币兑奖金额合计(String m对币兑奖金额合计) {
        this.m对币兑奖金额合计 = m对币兑奖金额合计;
    }

    public String getM实收现金() {
        return m实收现金;
    }

    public void setM实收现金(String m实收现金) {
        this.m实收现金 = m实收现金;
    }

    public String getM应收总计() {
        return m应收总计;
    }

    public void setM应收总计(String m应收总计) {
        this.m应收总计 = m应收总计;
    }

    public String getM本次结余() {
        return m本次结余;
    }

    public void setM本次结余(String m本次结余) {
        this.m本次结余 = m本次结余;
    }

    public String getM订货重量总计() {
        return mM订货重量总计;
    }

    public void setM订货重量总计(String m订货重量总计) {
        this.mM订货重量总计 = m订货重量总计;
    }

    public String getM订货金额总计() {
        return m订货金额总计;
    }

    public void setM订货金额总计(String m订货金额总计) {
        this.m订货金额总计 = m订货金额总计;
    }

    public String getM退货重量总计() {
        return mM退货重量总计;
    }

    public void setM退货重量总计(String m退货重量总计) {
        this.mM退货重量总计 = m退货重量总计;
    }

    public String getM退货金额总计() {
        return m退货金额总计;
    }

    public void setM退货金额总计(String m退货金额总计) {
        this.m退货金额总计 = m退货金额总计;
    }

    public String getM配送商品小计() {
        return m配送商品小计;
    }

    public void setM配送商品小计(String m配送商品小计) {
        this.m配送商品小计 = m配送商品小计;
    }

    public String getM配送折扣合计() {
        return m配送折扣合计;
    }

    public void setM配送折扣合计(String m配送折扣合计) {
        this.m配送折扣合计 = m配送折扣合计;
    }

    public String getM销售商品小计() {
        return m销售商品小计;
    }

    public void setM销售商品小计(String m销售商品小计) {
        this.m销售商品小计 = m销售商品小计;
    }

    public String getM销售折扣合计() {
        return m销售折扣合计;
    }

    public void setM销售折扣合计(String m销售折扣合计) {
        this.m销售折扣合计 = m销售折扣合计;
    }

    public String getM销售重量合计() {
        return mM销售重量合计;
    }

    public void setM销售重量合计(String m销售重量合计) {
        this.mM销售重量合计 = m销售重量合计;
    }

    public String getOptPersonPhone() {
        return mOptPersonPhone;
    }

    public void setOptPersonPhone(String optPersonPhone) {
        this.mOptPersonPhone = optPersonPhone;
    }

    public String getOrderGoodPrivilege() {
        return orderGoodPrivilege;
    }

    public void setOrderGoodPrivilege(String orderGoodPrivilege) {
        this.orderGoodPrivilege = orderGoodPrivilege;
    }

    public Map<String, List<AwardCard>> getPaySumAwardCardMap() {
        return mPaySumAwardCardMap;
    }

    public void setPaySumAwardCardMap(Map<String, List<AwardCard>> paySumAwardCardMap) {
        this.mPaySumAwardCardMap = paySumAwardCardMap;
    }

    public Map<String, List<AwardCard>> getProductAwardCardMap() {
        return mProductAwardCardMap;
    }

    public void setProductAwardCardMap(Map<String, List<AwardCard>> productAwardCardMap) {
        this.mProductAwardCardMap = productAwardCardMap;
    }

    public List<Product> getReserveProductList() {
        return mReserveProductList;
    }

    public void setReserveProductList(List<Product> reserveProductList) {
        this.mReserveProductList = reserveProductList;
    }

    public List<Product> getReturnSalesProductList() {
        return mReturnSalesProductList;
    }

    public void setReturnSalesProductList(List<Product> returnSalesProductList) {
        this.mReturnSalesProductList = returnSalesProductList;
    }

    public String getSalePrivilege() {
        return salePrivilege;
    }

    public void setSalePrivilege(String salePrivilege) {
        this.salePrivilege = salePrivilege;
    }

    public List<Product> getSellProductList() {
        return mSellProductList;
    }

    public void setSellProductList(List<Product> sellProductList) {
        this.mSellProductList = sellProductList;
    }

    public List<ShiShou> getShiShouList() {
        return mShiShouList;
    }

    public void setShiShouList(List<ShiShou> shiShouList) {
        this.mShiShouList = shiShouList;
    }


    public List<YingShou> getYingShouList() {
        return mYingShouList;
    }

    public void setYingShouList(List<YingShou> yingShouList) {
        this.mYingShouList = yingShouList;
    }

    // One row of the 实收 table. Only Type and Amount are printed, both unchanged.
    public static class ShiShou {
        public String Type;
        public String Amount;
        public String PayType;
    }

    // One row of the 应收 table. Both fields are printed exactly as given.
    public static class YingShou {
        public String Type;
        public String Amount;
    }

    // Which fields a section reads depends on the section. The cash table uses AwardCardName,
    // AwardCardNum and TotalSum as given. The goods tables use ProductName, AwardCardNum and
    // ProductNum joined with ProductUnit. Only the 加币 table reads TotalPaySum, the one numeric
    // field.
    public static class AwardCard {
        public String AwardCardName;
        public String AwardCardNum;
        public String TotalSum;
        public String ProductName;
        public String ProductNum;
        public String ProductUnit;
        public double TotalPaySum;
    }

    // A line item whose values are all strings. Count and Unit are joined with no space, so Count
    // "3" with Unit "瓶" prints as "3瓶". In the priced sections, Price and Amount go through
    // NumberUtils.getPrice.
    public static class Product {
        public String Name;
        public String Status;
        public String Price;
        public String Count;
        public String Unit;
        public String Amount;
        public String PlanCount;
        /**
         * When set, the item prints as two rows. The first row pairs the outer Name with this
         * product's price, count and amount. The second row shows the outer item's own values
         * under a blank name.
         */
        public Product bigProduct;
    }

    // Prints the title through printHeadInfo, then the store, operation time, bill time, maker and
    // maker phone lines. Next come the optional sections in a fixed order, the settlement block
    // and the signature lines. Any exception from the printer propagates to the caller.
    @Override
    public void printEx(IPrinter printer) throws Exception {
        printHeadInfo(printer, TextUtils.getString(R.string.text_Sales_documents));
        printer.printText(TextUtils.getString(R.string.text_store) + getCustomerName());

        printer.printText(TextUtils.getString(R.string.text_OptDateTime) + getOptDateTime());
        printer.printText(TextUtils.getString(R.string.text_BillDateTime) + getBillDateTime());
        printer.printText(TextUtils.getString(R.string.text_MakerPersonName) + getMakerPersonName());
        printer.printText(TextUtils.getString(R.string.text_MakerPhoneNumber) + getOptPersonPhone());


        // Product sections print in this order: returns, exchange recycle, exchange return, order,
        // sale, delivery. Reordering these calls changes the layout of the paper receipt.
        if (getReturnSalesProductList() != null && !getReturnSalesProductList().isEmpty()) {
            printEx_TuiHuo(printer);
        }
        if (getExchangeRecycleProducts() != null && !getExchangeRecycleProducts().isEmpty()) {
            printEx_TiaoHuanRu(printer);
        }
        if (getExchangeReturnProducts() != null && !getExchangeReturnProducts().isEmpty()) {
            printEx_TiaoHuanChu(printer);
        }
        if (getReserveProductList() != null && !getReserveProductList().isEmpty()) {
            printEx_Ding(printer);
        }
        if (getSellProductList() != null && !getSellProductList().isEmpty()) {
            printEx_XiaoShou(printer);
        }
        if (getDeliveryProductList() != null && !getDeliveryProductList().isEmpty()) {
            printEx_PeiSong(printer);
        }

        // Award-card sections follow all product sections: cash cards first, then goods cards,
        // then goods cards with an added payment.
        if (getCashAwardCardList() != null && !getCashAwardCardList().isEmpty()) {
            printEx_DuiJiang(printer);
        }
        if (getProductAwardCardMap() != null && !getProductAwardCardMap().isEmpty()) {
            printEx_DuiHuo(printer);
        }
        if (getPaySumAwardCardMap() != null && !getPaySumAwardCardMap().isEmpty()) {
            printEx_DuiHuoWithJiaQian(printer);
        }


        // printEx_CheXiao runs in both branches. When any of the four build flags is true, a bold
        // rule and one extra line follow it, pairing the raw m应收总计 and m实收现金 strings without price
        // formatting.
        if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS) {
            printEx_CheXiao(printer);
            printBoldLine(printer);
            printer.printText(padLeftAndRight("应收合计:" + getM应收总计(), "实收合计:" + getM实收现金()));
        } else {
            printEx_CheXiao(printer);
        }
        // The signature block always closes the receipt. It prints the customer name a second
        // time, a signatory line and the customer phone.
        printBoldLine(printer);
        printer.printText(TextUtils.getString(R.string.text_Sign_business) + getCustomerName());
        printer.printText(TextUtils.getString(R.string.text_signatory));
        printer.printText(TextUtils.getString(R.string.text_Contact_number) + getCustomerTel());
    }

    // Prints up to five settlement blocks in order: 应收, 冲抵费用, 非冲抵费用, 实收 and the balance line. Each
    // block is guarded on its own, so a receipt with no settlement data prints nothing here.
    private void printEx_CheXiao(IPrinter printer) throws Exception {
        if (getYingShouList() != null && !getYingShouList().isEmpty()) {
            printHeaderLine(printer, "应收");

            PrintTable printTable = new PrintTable(this);
            printTable.addRow("应收款项", "金额");

            for (SaleHongChongPrintTemplate_MPU.YingShou yingShou : getYingShouList()) {
                printTable.addRow(yingShou.Type, yingShou.Amount);
            }
            printTable.print(printer);

            // Passing an empty left part makes padLeftAndRight push the total to the right edge.
            // Every section uses this pattern for its total line.
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + NumberUtils.getPrice(getM应收总计())));
        }

        if (m冲抵费用List != null && !m冲抵费用List.isEmpty()) {
            printHeaderLine(printer, "冲抵费用");
            PrintTable printTable = new PrintTable(this);
            printTable.addRow("费用款项", "金额");


            for (HongChongEntity_MPU.FeeItem e : m冲抵费用List) {
                // Each fee amount goes through TextUtils.valueOfNoNull before NumberUtils.getPrice
                // formats it. The name column is FeeTypeName as given.
                printTable.addRow(e.FeeTypeName, NumberUtils.getPrice(TextUtils.valueOfNoNull(e.Paymoney)));
            }
            printTable.print(printer);
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + NumberUtils.getPrice(this.m冲抵费用总计)));
        }

        if (m非冲抵费用List != null && !m非冲抵费用List.isEmpty()) {
            printHeaderLine(printer, "非冲抵费用");
            PrintTable printTable = new PrintTable(this);
            printTable.addRow("费用款项", "金额");


            for (HongChongEntity_MPU.FeeItem e : this.m非冲抵费用List) {
                printTable.addRow(e.FeeTypeName, NumberUtils.getPrice(TextUtils.valueOfNoNull(e.Paymoney)));
            }
            printTable.print(printer);
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + NumberUtils.getPrice(this.m非冲抵费用合计)));
        }

        if (getShiShouList() != null && !getShiShouList().isEmpty()) {
            printHeaderLine(printer, "实收");

            PrintTable printTable = new PrintTable(this);
            printTable.addRow("实收类型", "金额");

            for (SaleHongChongPrintTemplate_MPU.ShiShou shiShou : getShiShouList()) {
                printTable.addRow(shiShou.Type, shiShou.Amount);
            }
            printTable.print(printer);

            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + NumberUtils.getPrice(getM实收现金())));
        }

        // A blank or whitespace-only balance prints no line at all.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getM本次结余())) {
            double balance = Utils.obj2double(getM本次结余(), 0.0);
            // A negative balance prints its absolute value under the arrearage label. For example,
            // "-12.5" parses to -12.5 and is printed as NumberUtils.getPrice(12.5).
            if (balance < 0) {
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.label_the_customer_arrearage) + NumberUtils.getPrice(balance * -1)));
            } else {
                // A zero or positive balance prints the stored string as is. A value obj2double
                // cannot parse falls back to 0.0 and also lands here, so it is printed unchanged.
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.label_the_customer_balance) + getM本次结余()));
            }
        }
    }

    // Prints the order table with product, price, count and amount columns; Status is not shown.
    // The table is followed by an optional order discount line and the total line.
    private void printEx_Ding(IPrinter printer) throws Exception {
        printHeaderLine(printer, "订货");

        PrintTable printTable = new PrintTable(this);
        printTable.addRow("产品", "单价", "数量", "金额");

        for (SaleHongChongPrintTemplate_MPU.Product product : getReserveProductList()) {
            // For example, an item with bigProduct 2箱 and its own 3瓶 prints "Name, big price, 2箱,
            // big amount" and then a second row "blank, own price, 3瓶, own amount".
            if (product.bigProduct != null) {
                SaleHongChongPrintTemplate_MPU.Product bigP = product.bigProduct;
                printTable.addRow(product.Name, NumberUtils.getPrice(bigP.Price), bigP.Count + bigP.Unit, NumberUtils.getPrice(bigP.Amount));
                printTable.addRow("", NumberUtils.getPrice(product.Price), product.Count + product.Unit, NumberUtils.getPrice(product.Amount));
            } else if (!TextUtils.isEmptyOrOnlyWhiteSpace(product.Count)) {
                printTable.addRow(product.Name, NumberUtils.getPrice(product.Price), product.Count + product.Unit, NumberUtils.getPrice(product.Amount));
            } else {
                LogEx.w(this.getClass().getSimpleName(), "订货", product);
            }
        }
        printTable.print(printer);

        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getOrderGoodPrivilege())) {
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Order_discount) + NumberUtils.getPrice(getOrderGoodPrivilege())));
        }

        // With a weight set, the total line holds 合计重量 on the left and the unformatted order total
        // on the right.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getM订货重量总计())) {
            printer.printText(padLeftAndRight("合计重量:" + getM订货重量总计(), TextUtils.getString(R.string.text_Total) + getM订货金额总计()));
        } else {
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + getM订货金额总计()));
        }


    }

    // Prints goods award cards with columns for card, card count and goods count, with no total
    // line. The first column shows ProductName, not AwardCardName.
    private void printEx_DuiHuo(IPrinter printer) throws Exception {
        printHeaderLine(printer, "兑货奖卡");

        PrintTable printTable = new PrintTable(this);
        printTable.addRow("奖卡", "奖卡数", "兑货数");

        // Each key must map to a non-null list, because the inner loop iterates the value returned
        // by get directly.
        for (String time : getProductAwardCardMap().keySet()) {
            printTable.addPlainTextRow(time);
            for (SaleHongChongPrintTemplate_MPU.AwardCard awardCard : getProductAwardCardMap().get(time)) {
                printTable.addRow(awardCard.ProductName, awardCard.AwardCardNum, awardCard.ProductNum + awardCard.ProductUnit);
            }
        }
        printTable.print(printer);
    }

    // Like printEx_DuiHuo, but it adds an amount column formatted from the numeric TotalPaySum. A
    // total from the getM加币兑奖金额合计 accessor follows the table.
    private void printEx_DuiHuoWithJiaQian(IPrinter printer) throws Exception {
        printHeaderLine(printer, "加币兑货奖卡");

        PrintTable printTable = new PrintTable(this);
        printTable.addRow("奖卡", "奖卡数", "兑货数", "金额");

        for (String time : getPaySumAwardCardMap().keySet()) {
            printTable.addPlainTextRow(time);
            for (AwardCard awardCard : getPaySumAwardCardMap().get(time)) {
                printTable.addRow(awardCard.ProductName, awardCard.AwardCardNum, awardCard.ProductNum + awardCard.ProductUnit, NumberUtils.getPrice(awardCard.TotalPaySum));
            }
        }
        printTable.print(printer);

        printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + NumberUtils.getPrice(getM加币兑奖金额合计())));
    }

    // Prints cash award cards with name, count and exchanged amount. TotalSum is printed as
    // stored, while the total below the table is formatted through NumberUtils.getPrice.
    private void printEx_DuiJiang(IPrinter printer) throws Exception {
        printHeaderLine(printer, "兑现奖卡");
        PrintTable printTable = new PrintTable(this);
        printTable.addRow("奖卡", "奖卡数", "兑换金额");

        for (SaleHongChongPrintTemplate_MPU.AwardCard awardCard : getCashAwardCardList()) {
            printTable.addRow(awardCard.AwardCardName, awardCard.AwardCardNum, awardCard.TotalSum);
        }
        printTable.print(printer);

        printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + NumberUtils.getPrice(getM兑奖金额合计())));
    }

    // Prints the delivery table with product, count and amount only, handling bigProduct and blank
    // counts the same way as the order table.
    private void printEx_PeiSong(IPrinter printer) throws Exception {
        printHeaderLine(printer, "配送");

        PrintTable printTable = new PrintTable(this);
        printTable.addRow("产品", "数量", "金额");

        for (SaleHongChongPrintTemplate_MPU.Product product : getDeliveryProductList()) {
            if (product.bigProduct != null) {
                SaleHongChongPrintTemplate_MPU.Product bigP = product.bigProduct;
                printTable.addRow(product.Name, bigP.Count + bigP.Unit, NumberUtils.getPrice(bigP.Amount));
                printTable.addRow("", product.Count + product.Unit, NumberUtils.getPrice(product.Amount));
            } else if (!TextUtils.isEmptyOrOnlyWhiteSpace(product.Count)) {
                printTable.addRow(product.Name, product.Count + product.Unit, NumberUtils.getPrice(product.Amount));
            } else {
                LogEx.w(this.getClass().getSimpleName(), "配送", product);
            }
        }
        printTable.print(printer);

        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getDeliveryPrivilege())) {
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Distribution_preference) + NumberUtils.getPrice(getDeliveryPrivilege())));
        }

        // The delivery total is m配送商品小计 printed as stored, and no weight line is printed for this
        // section.
        printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + getM配送商品小计()));
    }

    // Prints items handed out in an exchange with product, status and count. Count is printed
    // without Unit, and bigProduct is not consulted.
    private void printEx_TiaoHuanChu(IPrinter printer) throws Exception {
        printHeaderLine(printer, "调换货换出产品");

        PrintTable printTable = new PrintTable(this);
        printTable.addRow("产品", "状态", "数量");

        for (SaleHongChongPrintTemplate_MPU.Product product : getExchangeReturnProducts()) {
            printTable.addRow(product.Name, product.Status, product.Count);
        }
        printTable.print(printer);
    }

    // Mirrors printEx_TiaoHuanChu for items taken back in an exchange, reading
    // ExchangeRecycleProducts instead.
    private void printEx_TiaoHuanRu(IPrinter printer) throws Exception {
        printHeaderLine(printer, "调换货回收产品");

        PrintTable printTable = new PrintTable(this);
        printTable.addRow("产品", "状态", "数量");

        for (SaleHongChongPrintTemplate_MPU.Product product : getExchangeRecycleProducts()) {
            printTable.addRow(product.Name, product.Status, product.Count);
        }
        printTable.print(printer);
    }

    // Prints returned goods in five columns. In the two-unit case, the first row takes its status
    // from bigProduct and the second row takes it from the outer item.
    private void printEx_TuiHuo(IPrinter printer) throws Exception {
        printHeaderLine(printer, "退货");

        PrintTable printTable = new PrintTable(this);
        printTable.addRow("产品", "状态", "单价", "数量", "金额");

        for (SaleHongChongPrintTemplate_MPU.Product product : getReturnSalesProductList()) {
            if (product.bigProduct != null) {
                SaleHongChongPrintTemplate_MPU.Product bigP = product.bigProduct;
                printTable.addRow(product.Name, bigP.Status, NumberUtils.getPrice(bigP.Price), bigP.Count + bigP.Unit, NumberUtils.getPrice(bigP.Amount));
                printTable.addRow("", product.Status, NumberUtils.getPrice(product.Price), product.Count + product.Unit, NumberUtils.getPrice(product.Amount));
            } else if (!TextUtils.isEmptyOrOnlyWhiteSpace(product.Count)) {
                printTable.addRow(product.Name, product.Status, NumberUtils.getPrice(product.Price), product.Count + product.Unit, NumberUtils.getPrice(product.Amount));
            } else {
                LogEx.w(this.getClass().getSimpleName(), "退货", product);
            }
        }
        // The weight and total lines follow the table in the same way as in printEx_Ding, using
        // the return weight and the unformatted return total.
        printTable.print(printer);

        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getM退货重量总计())) {
            printer.printText(padLeftAndRight("合计重量:" + getM退货重量总计(), TextUtils.getString(R.string.text_Total) + getM退货金额总计()));
        } else {
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + getM退货金额总计()));
        }

    }

    // Prints sold goods with the same five-column, two-unit and blank-count handling as
    // printEx_TuiHuo. The optional sales discount line comes before the total.
    private void printEx_XiaoShou(IPrinter printer) throws Exception {
        printHeaderLine(printer, "销售");

        PrintTable printTable = new PrintTable(this);
        printTable.addRow("产品", "状态", "单价", "数量", "金额");

        for (SaleHongChongPrintTemplate_MPU.Product product : getSellProductList()) {

            if (product.bigProduct != null) {
                SaleHongChongPrintTemplate_MPU.Product bigP = product.bigProduct;
                printTable.addRow(product.Name, bigP.Status, NumberUtils.getPrice(bigP.Price), bigP.Count + bigP.Unit, NumberUtils.getPrice(bigP.Amount));
                printTable.addRow("", product.Status, NumberUtils.getPrice(product.Price), product.Count + product.Unit, NumberUtils.getPrice(product.Amount));
            } else if (!TextUtils.isEmptyOrOnlyWhiteSpace(product.Count)) {
                printTable.addRow(product.Name, product.Status, NumberUtils.getPrice(product.Price), product.Count + product.Unit, NumberUtils.getPrice(product.Amount));
            } else {
                LogEx.w(this.getClass().getSimpleName(), "销售", product);
            }
        }
        printTable.print(printer);

        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getSalePrivilege()))
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Sales_discount) + NumberUtils.getPrice(getSalePrivilege())));

        // The total is m销售商品小计 printed as stored, with the sales weight on the left when that
        // weight is not blank.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getM销售重量合计()))
            printer.printText(padLeftAndRight("合计重量:" + getM销售重量合计(), TextUtils.getString(R.string.text_Total) + getM销售商品小计()));
        else
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + getM销售商品小计()));
    }

    // The four fee setters below have no matching getters. printEx_CheXiao reads these fields
    // directly.
    public void set冲抵费用List(List<HongChongEntity_MPU.FeeItem> m冲抵费用List) {
        this.m冲抵费用List = m冲抵费用List;
    }

    public void set冲抵费用总计(String m冲抵费用总计) {
        this.m冲抵费用总计 = m冲抵费用总计;
    }

    public void set非冲抵费用List(List<HongChongEntity_MPU.FeeItem> m非冲抵费用List) {
        this.m非冲抵费用List = m非冲抵费用List;
    }

    public void set非冲抵费用合计(String m非冲抵费用合计) {
        this.m非冲抵费用合计 = m非冲抵费用合计;
    }

    @Override
    protected String getPrintId() {
        return null;
    }


}
