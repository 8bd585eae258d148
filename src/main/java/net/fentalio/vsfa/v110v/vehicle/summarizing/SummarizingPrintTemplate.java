/*
 * Prints a vehicle settlement sheet from lists that the caller supplies through the setters before
 * calling printEx. printEx prints the header lines first. It then prints returns, exchanged-in,
 * exchanged-out, orders, sales, delivery and the three award-card sections in that fixed order,
 * skipping each whose list is null or empty. After those come the receivable, fee and paid-in
 * sections, then a bold line, the balance and a signature line. Most section totals are not summed
 * from the rows but read from the first element of a matching total list, and
 * detailsQueryBillLists.get(0) supplies the receivable, fee, paid and balance figures.
 */
package net.fentalio.vsfa.v110v.vehicle.summarizing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintTable;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplateInner;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class SummarizingPrintTemplate extends VSfaBasePrintTemplateInner {

    /**
     * Discount amount as text; printEx_Ding passes it to NumberUtils.getPrice and prints it only
     * when it is not empty or whitespace. salePrivilege and deliveryPrivilege below follow the
     * same rule in the sales and delivery sections.
     */
    private String orderGoodPrivilege;                                              //订货优惠
    private String salePrivilege;                                                   //优惠
    private String deliveryPrivilege ;                                              //优惠
    /**
     * Each total list below is read only at index 0, so later elements never reach the printout.
     */
    private List<SummarizingEntity.OrderTotalWeight> orderTotalWeightLists;         //订货合计重量
    private List<SummarizingEntity.OrderTotalSum> ordersTotalSumLists;              //订货合计金额
    private List<SummarizingEntity.DetailsQueryOrderGoods> ordersLists;             //订货
    private List<SummarizingEntity.SalesTotalWeight> salesTotalWeightLists;         //销售合计重量
    private List<SummarizingEntity.SalesTotalSum> salesTotalSumLists;               //销售合计金额
    private List<SummarizingEntity.DetailsQuerySales> salesGoodsLists;              //销售
    /**
     * Package-private, unlike most fields, but written only through its setter in this class; it
     * must be non-null whenever deliveryGoodsLists is non-empty, because printEx_PeiSong calls
     * size() on it with no null check.
     */
    List<SummarizingEntity.DeliveryTotalSum> deliveryTotalSumLists;                 //配送合计金额
    List<SummarizingEntity.DetailsQuerySales> deliveryGoodsLists;                           //配送
    private List<SummarizingEntity.DetailsQueryCashAwardCardJ> jCashAwardCardLists; //兑奖
    private List<SummarizingEntity.DetailsQueryCashAwardCardH> hCashAwardCardLists; //兑奖
    List<SummarizingEntity.DetailsQueryCashAwardCardK> kCashAwardCardLists; //兑奖
    private List<SummarizingEntity.CashAwardMoney> cashAwardMoneySumLists;          //兑奖合计金额
    private List<SummarizingEntity.ReturnGoods> returnGoodsLists; //退货
    private List<SummarizingEntity.ReturnTotalWeight> returnTotalWeightLists;       //退货合计重量
    private List<SummarizingEntity.ReturnTotalSum> returnTotalSumLists;             //退货合计金额
    private List<SummarizingEntity.DetailsQueryReceivable> receivableLists;         //应收
    private List<SummarizingEntity.FeeItem> m冲抵费用List;                          //冲抵费用
    private List<SummarizingEntity.FeeItem> m非冲抵费用List;                        //非冲抵费用
    private List<SummarizingEntity.DetailsQueryTradeNote> tradeNoteLists;           //实收
    /**
     * Only the first element is read; it supplies ReceivableMoney, PaidMoney, ChargeAgainstSum,
     * NoChargeAgainstSum and CurrentArrears. It must be set before printEx, since the balance line
     * calls size() on it unguarded.
     */
    private List<SummarizingEntity.DetailsQueryBill> detailsQueryBillLists;          //应收 实收
    /**
     * These two lists start empty, so their sections are skipped when the setters are never
     * called; a setter may still replace them with null, which printEx also checks for.
     */
    List<SummarizingEntity.ExchangeProduct> mExchangeRecycleProducts = new ArrayList<>(); //调换货回收
    List<SummarizingEntity.ExchangeProduct> mExchangeReturnProducts = new ArrayList<>();  //调换货换出
    private String vehicleNumber;

    public String getDeliveryPrivilege()
    {
        return deliveryPrivilege;
    }

    public void setDeliveryPrivilege(String deliveryPrivilege)
    {
        this.deliveryPrivilege = deliveryPrivilege;
    }

    private Context mContext;

    public SummarizingPrintTemplate(Context context) {mContext=context;}

    /**
     * Formats PaidMoney from the first bill row, falling back to getPrice("0") when the list is
     * null or empty, so it never indexes an empty list.
     */
    private String getM实收现金(){
        return NumberUtils.getPrice(detailsQueryBillLists!=null&&detailsQueryBillLists.size()>0?
                TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).PaidMoney):"0"
                );
    }
    /**
     * Same fallback as the paid amount above, but reading ReceivableMoney; used only by the
     * flagged build branch in printEx.
     */
    private String getM应收总计(){
        return NumberUtils.getPrice(detailsQueryBillLists!=null&& detailsQueryBillLists.size()>0?
                TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).ReceivableMoney):"0"
        );
    }


    public String getOrderGoodPrivilege() {
        return orderGoodPrivilege;
    }

    public void setOrderGoodPrivilege(String orderGoodPrivilege) {
        this.orderGoodPrivilege = orderGoodPrivilege;
    }

    public String getSalePrivilege() {
        return salePrivilege;
    }

    public void setSalePrivilege(String salePrivilege) {
        this.salePrivilege = salePrivilege;
    }

    @Override
    protected String getPrintId() {
        return null;
    }

    /**
     * The section order here is the printed order. Every optional section is gated on its list
     * being non-null and non-empty, but the balance line at the end always prints and depends on
     * detailsQueryBillLists.
     */
    @Override
    public void printEx(IPrinter printer) throws Exception {
        printHeadInfo(printer, TextUtils.getString(R.string.text_Settlement_sheet));
        printer.printText(TextUtils.getString(R.string.text_MakerPersonName)+getMakerPersonName());
        printer.printText(TextUtils.getString(R.string.text_OptDateTime)+getOptDateTime());
        printer.printText(TextUtils.getString(R.string.text_BillDateTime)+getBillDateTime());
        // String concatenation renders an unset vehicleNumber as the text null rather than
        // throwing.
        printer.printText(TextUtils.getString(R.string.text_License_plate)+vehicleNumber);

        // Once a section runs, its helper also reads its paired total lists without null checks.
        // For example, a non-empty returnGoodsLists needs returnTotalSumLists set, and needs
        // returnTotalWeightLists set whenever returnTotalSumLists is non-empty.
        if (returnGoodsLists != null && !returnGoodsLists.isEmpty())
            printEx_TuiHuo(printer);
        if(mExchangeRecycleProducts != null && !mExchangeRecycleProducts.isEmpty()) {
            printEx_TiaoHuanRu(printer);
        }
        if(mExchangeReturnProducts != null && !mExchangeReturnProducts.isEmpty()) {
            printEx_TiaoHuanChu(printer);
        }
        if (ordersLists != null && !ordersLists.isEmpty())
            printEx_Ding(printer);
        if (salesGoodsLists != null && !salesGoodsLists.isEmpty())
            printEx_XiaoShou(printer);

        if (deliveryGoodsLists != null && !deliveryGoodsLists.isEmpty())
            printEx_PeiSong(printer);
        if (jCashAwardCardLists != null && !jCashAwardCardLists.isEmpty())
            printEx_DuiJiang(printer);
        if (hCashAwardCardLists != null && !hCashAwardCardLists.isEmpty())
            printEx_DuiHuo(printer);
        if (kCashAwardCardLists != null && !kCashAwardCardLists.isEmpty())
            printEx_DuiHuoWithJiaQian(printer);

        // Both branches print the receivable, fee and paid sections. Only builds with one of these
        // four flags add a bold line and a single line pairing the receivable total (left) with
        // the paid total (right).
        if (BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS||BuildConfig.IS_DEV_FOR_JML||
                BuildConfig.IS_DEV_FOR_JMLJXS){
            printEx_CheXiao(printer);
            printBoldLine(printer);
            printer.printText(padLeftAndRight("应收合计:"+getM应收总计()
                    ,"实收合计:"+getM实收现金()
                    ));
        }else {
            printEx_CheXiao(printer);
        }
        printBoldLine(printer);
        // The balance comes from CurrentArrears of the first bill row, or "0" when the list is
        // empty. The left part is passed as an empty string, so all the content sits in the
        // right-hand text.
        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Balance)+NumberUtils.getPrice(detailsQueryBillLists.size()>0?
                TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).CurrentArrears):"0")));
        printer.printText(TextUtils.getString(R.string.text_signatory));
    }
    /**
     * Four independent subsections, each printed only when its list is non-empty: receivables,
     * offsetting fees, non-offsetting fees and paid-in items. Each uses a two-column name/amount
     * table followed by a Total line.
     */
    private void printEx_CheXiao(IPrinter printer)throws Exception{
        if (receivableLists!=null && !receivableLists.isEmpty()) {
            printHeaderLine(printer, "应收");
            PrintTable table = new PrintTable(this);
            table.addRow("应收款项", "金额");

            for (SummarizingEntity.DetailsQueryReceivable receivable : receivableLists)
                table.addRow(
                        receivable.CashCategoryDesc,
                        NumberUtils.getPrice(TextUtils.valueOfNoNull(receivable.TradeSum))
                );

            table.print(printer);
            // The Total is not the sum of the rows above. It is ReceivableMoney from the first
            // bill row, so rows of 100 and 50 still print whatever that field holds.
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+
                    NumberUtils.getPrice(detailsQueryBillLists.size()>0?
                            TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).ReceivableMoney):"0")));
        }
        // Fee rows show FeeTypeName and Paymoney, but the Total is ChargeAgainstSum from the bill
        // row rather than the sum of Paymoney.
        if( m冲抵费用List != null && !m冲抵费用List.isEmpty()){
            printHeaderLine(printer, "冲抵费用");
            PrintTable table = new PrintTable(this);
            table.addRow("费用款项", "金额");
            for (SummarizingEntity.FeeItem item : m冲抵费用List)
                table.addRow(
                        item.FeeTypeName,
                        NumberUtils.getPrice(TextUtils.valueOfNoNull(item.Paymoney))
                );
            table.print(printer);
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+NumberUtils.getPrice(detailsQueryBillLists.size()>0?
                    TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).ChargeAgainstSum):"0")));
        }
        // Same layout as the offsetting-fee block, with the Total taken from NoChargeAgainstSum.
        if( m非冲抵费用List != null && !m非冲抵费用List.isEmpty()){
            printHeaderLine(printer, "非冲抵费用");
            PrintTable table = new PrintTable(this);
            table.addRow("费用款项", "金额");
            for (SummarizingEntity.FeeItem item : m非冲抵费用List)
                table.addRow(
                        item.FeeTypeName,
                        NumberUtils.getPrice(TextUtils.valueOfNoNull(item.Paymoney))
                );
            table.print(printer);
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+NumberUtils.getPrice(detailsQueryBillLists.size()>0?
                    TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).NoChargeAgainstSum):"0")));
        }
        // Paid-in rows list each cash type with its TradeSum; the Total is PaidMoney from the bill
        // row, the same value getM实收现金 formats.
        if (tradeNoteLists!=null && !tradeNoteLists.isEmpty()) {
            printHeaderLine(printer, "实收");
            PrintTable table = new PrintTable(this);
            table.addRow("实收类型", "金额");

            for (SummarizingEntity.DetailsQueryTradeNote tradeNote : tradeNoteLists)
                table.addRow(
                        tradeNote.CashTypeDesc,
                        NumberUtils.getPrice(TextUtils.valueOfNoNull(tradeNote.TradeSum))
                );

            table.print(printer);
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+NumberUtils.getPrice(detailsQueryBillLists.size()>0?
                    TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).PaidMoney):"0")));
        }
    }

    /**
     * Prints the order table, the optional order discount, then one Total line. It requires
     * ordersTotalSumLists to be non-null, and orderTotalWeightLists to be non-null whenever the
     * sum list has elements.
     */
    private void printEx_Ding(IPrinter printer)throws Exception{
        printHeaderLine(printer, "订货");

        PrintTable table = new PrintTable(this);
        table.addRow("产品", "数量", "金额");

        for(SummarizingEntity.DetailsQueryOrderGoods order : ordersLists) {
            String productUseTypeName = TextUtils.valueOfNoNull(order.UseTypeDesc);
            // A row whose use-type description equals the text_product string shows the bare
            // ProductName. Any other description is prefixed in brackets, so description X with
            // product Tea prints as (X)Tea. An empty description also differs from text_product
            // and gives ()Tea.
            String productName = TextUtils.getString(R.string.text_product).equals(productUseTypeName)
                    ? order.ProductName
                    : "(" + productUseTypeName + ")" + TextUtils.valueOfNoNull(order.ProductName);

            table.addRow(
                    productName,
                    order.CountText,
                    NumberUtils.getPrice(TextUtils.valueOfNoNull(order.SalesMoney))
            );
        }
        table.print(printer);
        /**订货优惠*/
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getOrderGoodPrivilege())){
            printer.printText(padLeftAndRight(
                    "",TextUtils.getString(R.string.text_Order_discount)+NumberUtils.getPrice(getOrderGoodPrivilege())));
        }
        // With a non-empty sum list, a first TotalWeight that Utils.obj2double reads as nonzero
        // prints the weight, then kg and two spaces, then the sum on one line. For weight 12.5 and
        // sum 300, both values go through getPrice and are joined by kg. A zero or unparsable
        // weight (default 0), or an empty weight list, prints only the sum. An empty sum list
        // prints a Total of getPrice("0").
        if (!ordersTotalSumLists.isEmpty()){
            /**订货合计重量不为0，则显示合计重量和合计金额，为0的话只显示合计金额*/
            if (!orderTotalWeightLists.isEmpty()&&Utils.obj2double(orderTotalWeightLists.get(0).TotalWeight,0)!=0)
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)+
                        NumberUtils.getPrice(orderTotalWeightLists!=null&&orderTotalWeightLists.size()>0?
                                TextUtils.valueOfNoNull(orderTotalWeightLists.get(0).TotalWeight):"0")+"kg  "
                        +NumberUtils.getPrice(ordersTotalSumLists!=null&& ordersTotalSumLists.size()>0?
                                TextUtils.valueOfNoNull(ordersTotalSumLists.get(0).OrderTotalSum):"0")
                ));
            else
                printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+NumberUtils.getPrice(ordersTotalSumLists!=null&&ordersTotalSumLists.size()>0?
                        TextUtils.valueOfNoNull(ordersTotalSumLists.get(0).OrderTotalSum):"0")));
        }else printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+NumberUtils.getPrice("0")));  /**空表情况打印合计*/

    }

    /**
     * Product-exchange award cards: each card adds a plain text row with its card name, then a row
     * with the product, card count and exchanged count. This section has no Total line.
     */
    private void printEx_DuiHuo(IPrinter printer)throws Exception{
        printHeaderLine(printer, "兑货奖卡");

        PrintTable table = new PrintTable(this);
        table.addRow("奖卡", "奖卡数", "兑货数");

        for(SummarizingEntity.DetailsQueryCashAwardCardH cashAwardCard : hCashAwardCardLists){
            // The card name takes a full row of its own, so the three-column row below can use the
            // product name in the first column.
            table.addPlainTextRow(cashAwardCard.AwardCardName);
            table.addRow(
                    cashAwardCard.ProductName,
                    String.valueOf(cashAwardCard.AwardCardNum),
                    cashAwardCard.CountText
            );
        }
        table.print(printer);

    }

    /**
     * Award cards that exchange for product with an added payment, using four columns. Unlike the
     * other sections, the Total here is summed locally from each row's TotalSum instead of read
     * from a total list.
     */
    private void printEx_DuiHuoWithJiaQian(IPrinter printer)throws Exception{
        printHeaderLine(printer, "加币兑货奖卡");

        PrintTable table = new PrintTable(this);
        table.addRow("奖卡", "奖卡数", "兑货数", "金额");

        // Running total across all rows; for two cards with TotalSum 5 and 7.5, the printed Total
        // is getPrice(12.5).
        double allTotal = 0;
        for(SummarizingEntity.DetailsQueryCashAwardCardK cashAwardCard : kCashAwardCardLists){
            table.addPlainTextRow(cashAwardCard.AwardCardName);
            table.addRow(
                    cashAwardCard.ProductName,
                    TextUtils.valueOfNoNull(cashAwardCard.AwardCardNum),
                    cashAwardCard.CountText,
                    NumberUtils.getPrice(TextUtils.valueOfNoNull(cashAwardCard.TotalSum))
            );
            // TotalSum is added as a number, while the column above prints it through getPrice, so
            // the Total matches the row values before formatting.
            allTotal += cashAwardCard.TotalSum;
        }
        table.print(printer);

        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+NumberUtils.getPrice(allTotal)));
    }

    /**
     * Cash award cards: one row per card with its name, the count through NumberUtils.getInt and
     * the amount through getPrice.
     */
    private void printEx_DuiJiang(IPrinter printer)throws Exception{
        printHeaderLine(printer, "兑现奖卡");

        PrintTable table = new PrintTable(this);
        table.addRow("奖卡", "奖卡数", "兑换金额");

        for(SummarizingEntity.DetailsQueryCashAwardCardJ cashAwardCard : jCashAwardCardLists)
            table.addRow(
                    cashAwardCard.AwardCardName,
                    NumberUtils.getInt(cashAwardCard.AwardCardNum),
                    NumberUtils.getPrice(cashAwardCard.TotalSum)
            );

        table.print(printer);
        // The Total comes from CashAwardMoney of the first cashAwardMoneySumLists element, not
        // from the rows. That list must be non-null whenever this section prints, since size() is
        // called on it unguarded.
        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+
                NumberUtils.getPrice(cashAwardMoneySumLists.size()>0?
                        TextUtils.valueOfNoNull(cashAwardMoneySumLists.get(0).CashAwardMoney):"0")));
    }

    /**
     * Delivery rows use the same bracketed use-type naming as orders. The optional delivery
     * discount prints only when non-blank, and the Total is read from deliveryTotalSum of the
     * first deliveryTotalSumLists element, or "0" when that list is empty.
     */
    private void printEx_PeiSong(IPrinter printer)throws Exception{
        printHeaderLine(printer, "配送");

        PrintTable table = new PrintTable(this);
        table.addRow("产品", "数量", "金额");

        for(SummarizingEntity.DetailsQuerySales sales : deliveryGoodsLists) {
            String productUseTypeName = TextUtils.valueOfNoNull(sales.UseTypeDesc);
            String productName = TextUtils.getString(R.string.text_product).equals(productUseTypeName)
                    ? sales.ProductName
                    : "(" + productUseTypeName + ")" + TextUtils.valueOfNoNull(sales.ProductName);

            table.addRow(
                    productName,
                    sales.CountText,
                    NumberUtils.getPrice(sales.SalesMoney)
            );
        }
        table.print(printer);
        /**配送优惠*/
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getDeliveryPrivilege())) {
            printer.printText(padLeftAndRight(
                    "", TextUtils.getString(R.string.text_Distribution_preference) + NumberUtils.getPrice(getDeliveryPrivilege())));
        }
        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+NumberUtils.getPrice(deliveryTotalSumLists.size()>0?
                TextUtils.valueOfNoNull(deliveryTotalSumLists.get(0).deliveryTotalSum):"0")));
    }

    /**
     * Products sent out in exchanges, each with its stock status and count text; this section has
     * no Total line.
     */
    private void printEx_TiaoHuanChu(IPrinter printer) throws Exception {
        printHeaderLine(printer, "调换货换出产品");

        PrintTable table = new PrintTable(this);
        table.addRow("产品", "状态", "数量");

        for (SummarizingEntity.ExchangeProduct exchangeProduct : mExchangeReturnProducts) {
            table.addRow(
                    exchangeProduct.ProductName,
                    exchangeProduct.StockSatusName,
                    exchangeProduct.CountText
            );
        }
        table.print(printer);
    }

    /**
     * Products taken back in exchanges, laid out like the exchange-out table; printEx prints this
     * section before the exchange-out one.
     */
    private void printEx_TiaoHuanRu(IPrinter printer) throws Exception {
        printHeaderLine(printer, "调换货回收产品");

        PrintTable table = new PrintTable(this);
        table.addRow("产品", "状态", "数量");

        for (SummarizingEntity.ExchangeProduct exchangeProduct : mExchangeRecycleProducts) {
            table.addRow(
                    exchangeProduct.ProductName,
                    exchangeProduct.StockSatusName,
                    exchangeProduct.CountText
            );
        }
        table.print(printer);
    }

    /**
     * Return rows show product, count, ReturnMoney through getPrice, and stock status. The product
     * name is prefixed according to the return type description.
     */
    private void printEx_TuiHuo(IPrinter printer)throws Exception{
        printHeaderLine(printer, "退货");

        PrintTable table = new PrintTable(this);
        table.addRow("产品", "数量", "金额", "状态");

        for (SummarizingEntity.ReturnGoods returnGoods : returnGoodsLists) {

            String productName;
            // A switch on a null String throws NullPointerException, so the description is passed
            // through valueOfNoNull first. The default label comes first but still matches only
            // descriptions that equal neither case string, and those keep the bare ProductName.
            switch (TextUtils.valueOfNoNull(returnGoods.ReturnTypeDesc)) {
                default:
                    productName = returnGoods.ProductName;
                    break;
                case "转为余货":
                    productName = TextUtils.getString(R.string.text_discount_goods) + TextUtils.valueOfNoNull(returnGoods.ProductName);
                    break;
                case "转为余额":
                    productName = TextUtils.getString(R.string.text_discount) + TextUtils.valueOfNoNull(returnGoods.ProductName);
                    break;
            }

            table.addRow(
                    productName,
                    returnGoods.CountText,
                    NumberUtils.getPrice(returnGoods.ReturnMoney),
                    returnGoods.StockSatusName
            );
        }
        table.print(printer);
        /**退货合计重量不为0，则显示合计重量和合计金额，为0的话只显示合计金额*/
        if (!returnTotalSumLists.isEmpty()){
            // Same weight rule as the order total. A nonzero first TotalWeight prints weight, kg
            // and the ReturnTotalSum together; otherwise only the sum prints, and an empty
            // returnTotalSumLists prints getPrice("0").
            if (!returnTotalWeightLists.isEmpty()&&Utils.obj2double(returnTotalWeightLists.get(0).TotalWeight,0)!=0)
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)+
                        NumberUtils.getPrice(returnTotalWeightLists!=null&&returnTotalWeightLists.size()>0?
                                TextUtils.valueOfNoNull(returnTotalWeightLists.get(0).TotalWeight):"0")+"kg  "
                        +NumberUtils.getPrice(returnTotalSumLists!=null&&returnTotalSumLists.size()>0?
                                TextUtils.valueOfNoNull(returnTotalSumLists.get(0).ReturnTotalSum):"0")
                ));
            else
                printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+NumberUtils.getPrice(returnTotalSumLists!=null&&returnTotalSumLists.size()>0?
                        TextUtils.valueOfNoNull(returnTotalSumLists.get(0).ReturnTotalSum):"0")));
        }else printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+NumberUtils.getPrice("0")));  /**空表情况打印合计*/
    }

    /**
     * Sales rows add a fourth stock-status column to the order layout, and the optional sales
     * discount follows the table. Like the other totalled sections, it requires salesTotalSumLists
     * to be non-null, plus salesTotalWeightLists whenever the sum list has elements.
     */
    private void printEx_XiaoShou(IPrinter printer)throws Exception{
        printHeaderLine(printer, "销售");

        PrintTable table = new PrintTable(this);
        table.addRow("产品", "数量", "金额", "状态");

        for(SummarizingEntity.DetailsQuerySales sales : salesGoodsLists) {
            String productUseTypeName = TextUtils.valueOfNoNull(sales.UseTypeDesc);
            String productName = TextUtils.getString(R.string.text_product).equals(productUseTypeName)
                    ? sales.ProductName
                    : "(" + productUseTypeName + ")" + TextUtils.valueOfNoNull(sales.ProductName);

            table.addRow(
                    productName,
                    sales.CountText,
                    NumberUtils.getPrice(sales.SalesMoney),
                    sales.StockSatusName
            );
        }
        table.print(printer);
        /**销售优惠*/
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getSalePrivilege())){
            printer.printText(padLeftAndRight(
                    "",TextUtils.getString(R.string.text_Sales_discount)+NumberUtils.getPrice(getSalePrivilege())));
        }
        // Mirrors the order total: a nonzero first weight prints weight, kg and salesTotalSum on
        // one line; a zero weight prints the sum alone; an empty sum list prints a Total of
        // getPrice("0").
        if (!salesTotalSumLists.isEmpty()){
            /**销售合计重量不为0，则显示合计重量和合计金额，为0的话只显示合计金额*/
            if (!salesTotalWeightLists.isEmpty()&&Utils.obj2double(salesTotalWeightLists.get(0).TotalWeight,0)!=0)
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)+
                        NumberUtils.getPrice(salesTotalWeightLists!=null&&salesTotalWeightLists.size()>0?
                                TextUtils.valueOfNoNull(salesTotalWeightLists.get(0).TotalWeight):"0")+"kg  "
                        +NumberUtils.getPrice(salesTotalSumLists!=null&&salesTotalSumLists.size()>0?
                                TextUtils.valueOfNoNull(salesTotalSumLists.get(0).salesTotalSum):"0")
                ));
            else
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)+
                        NumberUtils.getPrice(salesTotalSumLists!=null&&salesTotalSumLists.size()>0?
                                TextUtils.valueOfNoNull(salesTotalSumLists.get(0).salesTotalSum):"0")));
        }else printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+NumberUtils.getPrice("0")));  /**空表情况打印合计*/


    }

    /**
     * The setters store the caller's list as is, so changes the caller makes to it before printEx
     * are reflected in the printout.
     */
    public void setCashAwardMoneySumLists(List<SummarizingEntity.CashAwardMoney> cashAwardMoneySumLists) {
        this.cashAwardMoneySumLists = cashAwardMoneySumLists;
    }

    public void setDeliveryGoodsLists(List<SummarizingEntity.DetailsQuerySales> deliveryGoodsLists) {
        this.deliveryGoodsLists = deliveryGoodsLists;
    }

    public void setDeliveryTotalSumLists(List<SummarizingEntity.DeliveryTotalSum> deliveryTotalSumLists) {
        this.deliveryTotalSumLists = deliveryTotalSumLists;
    }

    /**
     * Needed before every call to printEx, because the balance line reads this list without a null
     * check.
     */
    public void setDetailsQueryBillLists(List<SummarizingEntity.DetailsQueryBill> detailsQueryBillLists) {
        this.detailsQueryBillLists = detailsQueryBillLists;
    }

    /**
     * Passing null or an empty list here suppresses the exchange-in section, since printEx checks
     * both.
     */
    public void setExchangeRecycleProducts(List<SummarizingEntity.ExchangeProduct> exchangeRecycleProducts) {
        mExchangeRecycleProducts = exchangeRecycleProducts;
    }

    public void setExchangeReturnProducts(List<SummarizingEntity.ExchangeProduct> exchangeReturnProducts) {
        mExchangeReturnProducts = exchangeReturnProducts;
    }

    public void setOrderTotalWeightLists(List<SummarizingEntity.OrderTotalWeight> orderTotalWeightLists) {
        this.orderTotalWeightLists = orderTotalWeightLists;
    }

    public void setOrdersLists(List<SummarizingEntity.DetailsQueryOrderGoods> ordersLists) {
        this.ordersLists = ordersLists;
    }

    public void setOrdersTotalSumLists(List<SummarizingEntity.OrderTotalSum> ordersTotalSumLists) {
        this.ordersTotalSumLists = ordersTotalSumLists;
    }

    public void setReceivableLists(List<SummarizingEntity.DetailsQueryReceivable> receivableLists) {
        this.receivableLists = receivableLists;
    }

    public void setReturnGoodsLists(List<SummarizingEntity.ReturnGoods> returnGoodsLists) {
        this.returnGoodsLists = returnGoodsLists;
    }

    public void setReturnTotalSumLists(List<SummarizingEntity.ReturnTotalSum> returnTotalSumLists) {
        this.returnTotalSumLists = returnTotalSumLists;
    }

    public void setReturnTotalWeightLists(List<SummarizingEntity.ReturnTotalWeight> returnTotalWeightLists) {
        this.returnTotalWeightLists = returnTotalWeightLists;
    }

    public void setSalesGoodsLists(List<SummarizingEntity.DetailsQuerySales> salesGoodsLists) {
        this.salesGoodsLists = salesGoodsLists;
    }

    public void setSalesTotalSumLists(List<SummarizingEntity.SalesTotalSum> salesTotalSumLists) {
        this.salesTotalSumLists = salesTotalSumLists;
    }

    public void setSalesTotalWeightLists(List<SummarizingEntity.SalesTotalWeight> salesTotalWeightLists) {
        this.salesTotalWeightLists = salesTotalWeightLists;
    }

    public void setTradeNoteLists(List<SummarizingEntity.DetailsQueryTradeNote> tradeNoteLists) {
        this.tradeNoteLists = tradeNoteLists;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void sethCashAwardCardLists(List<SummarizingEntity.DetailsQueryCashAwardCardH> hCashAwardCardLists) {
        this.hCashAwardCardLists = hCashAwardCardLists;
    }

    public void setjCashAwardCardLists(List<SummarizingEntity.DetailsQueryCashAwardCardJ> jCashAwardCardLists) {
        this.jCashAwardCardLists = jCashAwardCardLists;
    }
    public void setkCashAwardCardLists(List<SummarizingEntity.DetailsQueryCashAwardCardK> kCashAwardCardLists) {
        this.kCashAwardCardLists = kCashAwardCardLists;
    }

    /**
     * Offsetting fees; its section's Total comes from ChargeAgainstSum on the bill row, not from
     * these items.
     */
    public void set冲抵费用List(List<SummarizingEntity.FeeItem> m冲抵费用List) {
        this.m冲抵费用List = m冲抵费用List;
    }

    public void set非冲抵费用List(List<SummarizingEntity.FeeItem> m非冲抵费用List) {
        this.m非冲抵费用List = m非冲抵费用List;
    }
}
