/*
 * Lays out a vehicle settlement sheet on an IPrinter from data the caller hands in through setters
 * before printEx runs. printEx prints a header and meta lines, then returns, exchange-in,
 * exchange-out, orders and sales. Each of these five is printed either as flat tables from the
 * SummarizingEntity_MPU lists or, when grouped print data has been set, as ProductTotalInfoHelper
 * aggregates. Delivery, cash award cards, goods award cards, added-money award cards and the
 * receivable, fee and payment blocks follow, then a balance line and a signature line. Each
 * section prints only when its rows are non-null and non-empty. Most totals are read from the
 * first element of a separate totals list rather than summed from the printed rows.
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
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplateInner;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * Holds one settlement's data in fields filled by the caller. printHeadInfo, printHeaderLine,
 * printBoldLine and padLeftAndRight are inherited, and the instance itself is passed to every
 * PrintTable and to each helper print call.
 */
public class SummarizingPrintTemplate_MPU extends VSfaBasePrintTemplateInner {
    private Context mContext;
    /**
     * Discount amounts kept as strings. Each one is printed under its section only when it is not
     * blank, and goes through NumberUtils.getPrice as given rather than being recomputed.
     */
    private String salePrivilege;
    private String deliveryPrivilege;
    private String orderGoodPrivilege;
    /**
     * Added-money goods award card rows. Besides printing, each row's numeric TotalSum is added
     * into that section's total.
     */
    List<SummarizingEntity_MPU.DetailsQueryCashAwardCardK> kCashAwardCardLists;
    /**
     * The totals lists below are only read at index 0. The sales, return and order sections call
     * isEmpty on their sum and weight lists directly, so these lists must be set, even to empty
     * lists, whenever the matching detail list has rows.
     */
    private List<SummarizingEntity_MPU.SalesTotalSum> salesTotalSumLists;
    private List<SummarizingEntity_MPU.SalesTotalWeight> salesTotalWeightLists;
    private List<SummarizingEntity_MPU.ReturnTotalSum> returnTotalSumLists;
    private List<SummarizingEntity_MPU.ReturnTotalWeight> returnTotalWeightLists;
    private List<SummarizingEntity_MPU.OrderTotalSum> ordersTotalSumLists;
    private List<SummarizingEntity_MPU.OrderTotalWeight> orderTotalWeightLists;
    List<SummarizingEntity_MPU.DeliveryTotalSum> deliveryTotalSumLists;
    private List<SummarizingEntity_MPU.CashAwardMoney> cashAwardMoneySumLists;
    /**
     * Bill summary rows, of which only element 0 is read: receivable, paid, offset, non-offset and
     * arrears amounts. printEx reads this list's size unconditionally, so it must be set before
     * printing.
     */
    private List<SummarizingEntity_MPU.DetailsQueryBill> detailsQueryBillLists;
    private List<SummarizingEntity_MPU.ReturnGoods> returnGoodsLists;
    // 配送
    List<SummarizingEntity_MPU.DetailsQuerySales> deliveryGoodsLists;
    private List<SummarizingEntity_MPU.DetailsQueryOrderGoods> ordersLists;
    private List<SummarizingEntity_MPU.DetailsQuerySales> salesGoodsLists;
    private List<SummarizingEntity_MPU.DetailsQueryCashAwardCardJ> jCashAwardCardLists;
    private List<SummarizingEntity_MPU.DetailsQueryCashAwardCardH> hCashAwardCardLists;
    /**
     * Receivable rows here and payment rows below each fill one two-column block in
     * printEx_CheXiao.
     */
    private List<SummarizingEntity_MPU.DetailsQueryReceivable> receivableLists;
    private List<SummarizingEntity_MPU.DetailsQueryTradeNote> tradeNoteLists;

    // 调换货换入产品
    List<SummarizingEntity_MPU.ExchangeProduct> mExchangeRecycleProducts = new ArrayList<>();
    // 调换货换出产品
    List<SummarizingEntity_MPU.ExchangeProduct> mExchangeReturnProducts = new ArrayList<>();
    private String vehicleNumber;//车牌号

    private boolean mNeedPrintGroupByBelongKey;//是否启用按产品归属分组打印
    /**
     * Grouped print data. When it is non-null, returns, exchanges, orders, sales and both
     * goods-award-card sections switch to their grouped variants, and those variants read rows
     * from here instead of from the flat lists.
     */
    private SummarizingDetailsActivity_MPU.ApiResponseForPrintData.Data mPrintDataGroupByBelongKey;
    private List<SummarizingEntity_MPU.FeeItem> m冲抵费用List;
    private List<SummarizingEntity_MPU.FeeItem> m非冲抵费用List;

    /**
     * Only keeps the context. All section data arrives afterwards through the setters.
     */
    public SummarizingPrintTemplate_MPU(Context context) {
        mContext = context;
    }

    @Override
    protected String getPrintId() {
        return null;
    }

    public String getDeliveryPrivilege() {
        return deliveryPrivilege;
    }

    public void setDeliveryPrivilege(String deliveryPrivilege) {
        this.deliveryPrivilege = deliveryPrivilege;
    }

    /**
     * Paid amount taken from the first bill record and formatted by getPrice. A null or empty bill
     * list falls back to "0".
     */
    private String getM实收现金() {
        List<SummarizingEntity_MPU.DetailsQueryBill> detailsQueryBillLists = this.detailsQueryBillLists;
        return NumberUtils.getPrice(detailsQueryBillLists != null && detailsQueryBillLists.size() > 0 ? TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).PaidMoney) : "0");
    }

    /**
     * Same rule as getM实收现金 but for ReceivableMoney. Both values feed the combined line that only
     * the four flagged builds print.
     */
    private String getM应收总计() {
        List<SummarizingEntity_MPU.DetailsQueryBill> detailsQueryBillLists = this.detailsQueryBillLists;
        return NumberUtils.getPrice(detailsQueryBillLists != null && detailsQueryBillLists.size() > 0 ? TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).ReceivableMoney) : "0");
    }

    public String getOrderGoodPrivilege() {
        return orderGoodPrivilege;
    }

    public void setOrderGoodPrivilege(String orderGoodPrivilege) {
        this.orderGoodPrivilege = orderGoodPrivilege;
    }

    public SummarizingDetailsActivity_MPU.ApiResponseForPrintData.Data getPrintDataGroupByBelongKey() {
        return mPrintDataGroupByBelongKey;
    }

    public void setPrintDataGroupByBelongKey(SummarizingDetailsActivity_MPU.ApiResponseForPrintData.Data printDataGroupByBelongKey) {
        mPrintDataGroupByBelongKey = printDataGroupByBelongKey;
    }

    public String getSalePrivilege() {
        return salePrivilege;
    }

    public void setSalePrivilege(String salePrivilege) {
        this.salePrivilege = salePrivilege;
    }

    /**
     * Grouping is decided only by whether grouped print data is present. Passing null to
     * setPrintDataGroupByBelongKey returns the switched sections to their flat layout.
     */
    public boolean isNeedPrintGroupByBelongKey(){
        return getPrintDataGroupByBelongKey() != null;
    }

    @Override
    public void printEx(IPrinter printer) throws Exception {
        // The header and the four meta lines come first. vehicleNumber is concatenated as it is,
        // so an unset value prints the text "null".
        printHeadInfo(printer,TextUtils.getString(R.string.text_Settlement_sheet));
        printer.printText(TextUtils.getString(R.string.text_MakerPersonName) + getMakerPersonName());
        printer.printText(TextUtils.getString(R.string.text_OptDateTime) + getOptDateTime());
        printer.printText(TextUtils.getString(R.string.text_BillDateTime) + getBillDateTime());
        printer.printText(TextUtils.getString(R.string.text_License_plate) + vehicleNumber);//车牌号

        // Each of these five sections chooses its grouped or flat variant by the same check. The
        // grouped variants dereference getPrintDataGroupByBelongKey() directly, and this check is
        // what guarantees it is non-null.
        if(isNeedPrintGroupByBelongKey()) printEx_TuiHuo_GroupByBelong(printer);
        else printEx_TuiHuo(printer);
        if(isNeedPrintGroupByBelongKey()) printEx_TiaoHuanRu_GroupByBelong(printer);
        else printEx_TiaoHuanRu(printer);
        if(isNeedPrintGroupByBelongKey()) printEx_TiaoHuanChu_GroupByBelong(printer);
        else printEx_TiaoHuanChu(printer);
        if(isNeedPrintGroupByBelongKey()) printEx_Ding_GroupByBelong(printer);
        else printEx_Ding(printer);
        if(isNeedPrintGroupByBelongKey()) printEx_XiaoShou_GroupByBelong(printer);
        else printEx_XiaoShou(printer);


        // 配送商品
        if (deliveryGoodsLists != null && !deliveryGoodsLists.isEmpty()) {
            // Delivery has no grouped variant, and printEx_PeiSong does not test its own list, so
            // this guard is what keeps a null or empty list from being iterated.
            printEx_PeiSong(printer);
        }

        if (jCashAwardCardLists != null && !jCashAwardCardLists.isEmpty()) {
            // printEx_DuiJiang relies on this guard as well, because its table loop does not test
            // the list.
            printEx_DuiJiang(printer);//兑现奖卡
        }
        // The goods award card sections switch on the same grouped-data check as the product
        // sections. Their grouped variants put the card name in the first column of a single row
        // instead of on a separate line.
        if (isNeedPrintGroupByBelongKey()) printEx_DuiHuo_GroupByAwardCardName(printer);
        else printEx_DuiHuo(printer);//  兑货奖卡
        if (isNeedPrintGroupByBelongKey()) printEx_DuiHuoWithJiaQian_GroupByAwardCardName(printer);
        else printEx_DuiHuoWithJiaQian(printer);//兑货奖卡——加钱

        // These four build flags add a bold rule and a combined receivable/paid line after the fee
        // blocks. Other builds print only the blocks, and both branches call printEx_CheXiao.
        if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS) {
            printEx_CheXiao(printer);
            printBoldLine(printer);
            printer.printText(padLeftAndRight("应收合计:" + getM应收总计(), "实收合计:" + getM实收现金()));
        } else {//其他情况
            printEx_CheXiao(printer);
        }
        // Balance line: the CurrentArrears of the first bill record, or "0" when that list is
        // empty. detailsQueryBillLists must not be null at this point.
        printBoldLine(printer);
        printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Balance) + NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).CurrentArrears) : "0")));
        printer.printText(TextUtils.getString(R.string.text_signatory));
    }

    /**
     * Prints up to four two-column blocks: receivable items, offset fees, non-offset fees and
     * payments. Each block prints only when its own list has rows. Every block's total comes from
     * the matching field of the first bill record, not from adding up its rows.
     */
    private void printEx_CheXiao(IPrinter printer) throws Exception {
        if (receivableLists != null && !receivableLists.isEmpty()) {
            printHeaderLine(printer, "应收");
            PrintTable table = new PrintTable(this);
            table.addRow("应收款项", "金额");
            for (SummarizingEntity_MPU.DetailsQueryReceivable detailsQueryReceivable : receivableLists) {
                table.addRow(detailsQueryReceivable.CashCategoryDesc, NumberUtils.getPrice(TextUtils.valueOfNoNull(detailsQueryReceivable.TradeSum)));
            }
            table.print(printer);
            // This block's total is ReceivableMoney. It falls back to "0" when there is no bill
            // record.
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                    + NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).ReceivableMoney) : "0")));
        }
        if (m冲抵费用List != null && !m冲抵费用List.isEmpty()) {
            printHeaderLine(printer, "冲抵费用");
            PrintTable table = new PrintTable(this);
            table.addRow("费用款项", "金额");
            // Both fee lists use the FeeItem shape: FeeTypeName labels each row and Paymoney is
            // its amount.
            for (SummarizingEntity_MPU.FeeItem detailsQueryFee : m冲抵费用List) {
                table.addRow(detailsQueryFee.FeeTypeName, NumberUtils.getPrice(TextUtils.valueOfNoNull(detailsQueryFee.Paymoney)));
            }
            table.print(printer);
            // ChargeAgainstSum is the offset fee total. The non-offset block below uses
            // NoChargeAgainstSum in the same way.
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                    + NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).ChargeAgainstSum) : "0")));
        }
        if (m非冲抵费用List != null && !m非冲抵费用List.isEmpty()) {
            printHeaderLine(printer, "非冲抵费用");
            PrintTable table = new PrintTable(this);
            table.addRow("费用款项", "金额");
            for (SummarizingEntity_MPU.FeeItem detailsQueryFee : m非冲抵费用List) {
                table.addRow(detailsQueryFee.FeeTypeName, NumberUtils.getPrice(TextUtils.valueOfNoNull(detailsQueryFee.Paymoney)));
            }
            table.print(printer);
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                    + NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).NoChargeAgainstSum) : "0")));
        }
        if (tradeNoteLists != null && !tradeNoteLists.isEmpty()) {
            printHeaderLine(printer, "实收");
            PrintTable table = new PrintTable(this);
            table.addRow("实收类型", "金额");
            for (SummarizingEntity_MPU.DetailsQueryTradeNote detailsQueryTradeNote : tradeNoteLists) {
                table.addRow(detailsQueryTradeNote.CashTypeDesc, NumberUtils.getPrice(TextUtils.valueOfNoNull(detailsQueryTradeNote.TradeSum)));
            }
            table.print(printer);
            // When the bill list has rows, this PaidMoney is the same value getM实收现金 returns, with
            // the same "0" fallback.
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                    + NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? TextUtils.valueOfNoNull(detailsQueryBillLists.get(0).PaidMoney) : "0")));
        }
    }

    /**
     * Flat order table: one row per order line with name, CountText and SalesMoney. The optional
     * order discount and a total line follow.
     */
    private void printEx_Ding(IPrinter printer) throws Exception {
        if (ordersLists != null && !ordersLists.isEmpty()) {
            printHeaderLine(printer, "订货");
            PrintTable table = new PrintTable(this);
            table.addRow("产品", "数量", "金额");
            for (SummarizingEntity_MPU.DetailsQueryOrderGoods detailsQueryOrderGoods : ordersLists) {
                String useTypeDesc = TextUtils.valueOfNoNull(detailsQueryOrderGoods.UseTypeDesc);
                // Rows whose UseTypeDesc equals the localized product label keep the bare name.
                // Any other description is put in brackets in front, so description X and name Y
                // print "(X)Y".
                table.addRow(TextUtils.getString(R.string.text_product).equals(useTypeDesc) ? detailsQueryOrderGoods.ProductName
                                : "(" + useTypeDesc + ")" + TextUtils.valueOfNoNull(detailsQueryOrderGoods.ProductName),
                        detailsQueryOrderGoods.CountText, NumberUtils.getPrice(TextUtils.valueOfNoNull(detailsQueryOrderGoods.SalesMoney)));
            }
            table.print(printer);
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(getOrderGoodPrivilege())) {
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Order_discount) + NumberUtils.getPrice(getOrderGoodPrivilege())));
            }
            // An empty sum list prints a total of 0. Otherwise, an empty weight list or a weight
            // whose obj2double value is 0.0 prints only the money, and a non-zero weight prints
            // weight, "kg  " and money. For example, weight 12.5 and sum 300 print the total
            // label, getPrice of 12.5, "kg  ", then getPrice of 300.
            if (!ordersTotalSumLists.isEmpty()) {
                if (orderTotalWeightLists.isEmpty() || Utils.obj2double(orderTotalWeightLists.get(0).TotalWeight, 0.0) == 0.0) {
                    printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                            + NumberUtils.getPrice(ordersTotalSumLists.size() > 0 ? TextUtils.valueOfNoNull(ordersTotalSumLists.get(0).OrderTotalSum) : "0")));
                } else {
                    printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                            + NumberUtils.getPrice(orderTotalWeightLists.size() > 0 ? TextUtils.valueOfNoNull(orderTotalWeightLists.get(0).TotalWeight) : "0") + "kg  "
                            + NumberUtils.getPrice(ordersTotalSumLists.size() > 0 ? TextUtils.valueOfNoNull(ordersTotalSumLists.get(0).OrderTotalSum) : "0")));
                }
            } else {
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + NumberUtils.getPrice("0")));
            }

        }
    }
    /**
     * Grouped orders: each row goes into a fresh ProductTotalInfoHelper under the literal use-type
     * key "06", together with its belong key, unit name, obj2int count and BigDecimal price and
     * amount. The helper's print info is then printed with this template, followed by the order
     * discount only; this method prints no total line.
     */
    private void printEx_Ding_GroupByBelong(IPrinter printer) throws Exception {
        if (getPrintDataGroupByBelongKey().DetailsQueryOrderGoods != null && !getPrintDataGroupByBelongKey().DetailsQueryOrderGoods.isEmpty()) {
            ProductTotalInfoHelper groupByUseTypeProductInfo = new ProductTotalInfoHelper();
            for(SummarizingDetailsActivity_MPU.ApiResponseForPrintData.DetailsQueryOrderGoods productUseTypeInfo: getPrintDataGroupByBelongKey().DetailsQueryOrderGoods){
                groupByUseTypeProductInfo.addCountByUseTypeProductBelongKeyAndUnitName("06",
                        productUseTypeInfo.ProductBelongKey,
                        productUseTypeInfo.UnitName,
                        Utils.obj2int(productUseTypeInfo.Count),
                        Utils.obj2BigDecimal(productUseTypeInfo.Price),
                        Utils.obj2BigDecimal(productUseTypeInfo.Amount)
                );
            }
            groupByUseTypeProductInfo.getPrintInfo().print(this,printer);
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(getOrderGoodPrivilege())) {
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Order_discount) + NumberUtils.getPrice(getOrderGoodPrivilege())));
            }
        }
    }

    /**
     * Flat goods award cards: each card takes two table lines. The first is the card name as a
     * plain text row, the second holds product, card count and CountText. No total is printed.
     */
    private void printEx_DuiHuo(IPrinter printer) throws Exception {
        if (hCashAwardCardLists != null && !hCashAwardCardLists.isEmpty()) {
            printHeaderLine(printer, "兑货奖卡");//兑货奖卡
            PrintTable table = new PrintTable(this);
            table.addRow("奖卡", "奖卡数", "兑货数");
            for (SummarizingEntity_MPU.DetailsQueryCashAwardCardH detailsQueryCashAwardCard : hCashAwardCardLists) {
                table.addPlainTextRow(detailsQueryCashAwardCard.AwardCardName);
                table.addRow(detailsQueryCashAwardCard.ProductName, String.valueOf(detailsQueryCashAwardCard.AwardCardNum), detailsQueryCashAwardCard.CountText);
            }
            table.print(printer);
        }

    }

    /**
     * Added-money award cards print like goods cards with an extra amount column. Their total is
     * summed here from each row's TotalSum rather than read from a totals list.
     */
    private void printEx_DuiHuoWithJiaQian(IPrinter printer) throws Exception {
        if (kCashAwardCardLists != null && !kCashAwardCardLists.isEmpty()) {
            printHeaderLine(printer, "加币兑货奖卡");
            PrintTable table = new PrintTable(this);
            table.addRow("奖卡", "奖卡数", "兑货数", "金额");
            double totalSum = 0;
            for (SummarizingEntity_MPU.DetailsQueryCashAwardCardK detailsQueryCashAwardCardK : kCashAwardCardLists) {
                table.addPlainTextRow(detailsQueryCashAwardCardK.AwardCardName);
                table.addRow(detailsQueryCashAwardCardK.ProductName, TextUtils.valueOfNoNull(detailsQueryCashAwardCardK.AwardCardNum)
                        , detailsQueryCashAwardCardK.CountText, NumberUtils.getPrice(TextUtils.valueOfNoNull(detailsQueryCashAwardCardK.TotalSum)));
                // Accumulates in a double and formats once at the end. For example, rows of 10.5
                // and 4.5 pass 15.0 to getPrice.
                totalSum += detailsQueryCashAwardCardK.TotalSum;
            }
            table.print(printer);
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                    + NumberUtils.getPrice(totalSum)));
        }

    }

    /**
     * Grouped variant: one row per card with card name, card count, a count text built from
     * ProductNum and UnitName, and amount. The total is accumulated the same way as in the flat
     * version.
     */
    private void printEx_DuiHuoWithJiaQian_GroupByAwardCardName(IPrinter printer) throws Exception {
        if (getPrintDataGroupByBelongKey().DetailsQueryCashAwardCardK != null
                && !getPrintDataGroupByBelongKey().DetailsQueryCashAwardCardK.isEmpty()) {
            printHeaderLine(printer, "加币兑货奖卡");
            PrintTable table = new PrintTable(this);
            table.addRow("奖卡", "奖卡数", "兑货数", "金额");
            double totalSum = 0;
            for (SummarizingDetailsActivity_MPU.ApiResponseForPrintData.DetailsQueryCashAwardCardK info : getPrintDataGroupByBelongKey().DetailsQueryCashAwardCardK) {
                table.addRow(info.AwardCardName
                        , String.valueOf(info.AwardCardNum)
                        , info.ProductNum + info.UnitName
                        , NumberUtils.getPrice(TextUtils.valueOfNoNull(info.TotalSum)));
                totalSum += info.TotalSum;
            }
            table.print(printer);
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                    + NumberUtils.getPrice(totalSum)));
        }

    }

    /**
     * Grouped goods award cards: a single row per card with name, card count and ProductNum with
     * UnitName, without the separate card-name line of the flat layout.
     */
    private void printEx_DuiHuo_GroupByAwardCardName(IPrinter printer) throws Exception {
        if (getPrintDataGroupByBelongKey().DetailsQueryCashAwardCardH != null
                && !getPrintDataGroupByBelongKey().DetailsQueryCashAwardCardH.isEmpty()) {
            printHeaderLine(printer, "兑货奖卡");//兑货奖卡
            PrintTable table = new PrintTable(this);
            table.addRow("奖卡", "奖卡数", "兑货数");
            for (SummarizingDetailsActivity_MPU.ApiResponseForPrintData.DetailsQueryCashAwardCardH item : getPrintDataGroupByBelongKey().DetailsQueryCashAwardCardH) {
                table.addRow(item.AwardCardName
                        , String.valueOf(item.AwardCardNum)
                        , item.ProductNum + item.UnitName);
            }
            table.print(printer);
        }

    }

    /**
     * Only called when jCashAwardCardLists has rows. The total is the first cashAwardMoneySumLists
     * element's CashAwardMoney, so that list must be non-null; an empty one prints 0.
     */
    private void printEx_DuiJiang(IPrinter printer) throws Exception {
        printHeaderLine(printer, "兑现奖卡");

        PrintTable table = new PrintTable(this);
        table.addRow("奖卡", "奖卡数", "兑换金额");
        for (SummarizingEntity_MPU.DetailsQueryCashAwardCardJ detailsQueryCashAwardCard : jCashAwardCardLists) {
            // The card count goes through NumberUtils.getInt and the exchanged amount through
            // getPrice directly, without the valueOfNoNull wrapping used elsewhere.
            table.addRow(detailsQueryCashAwardCard.AwardCardName, NumberUtils.getInt(detailsQueryCashAwardCard.AwardCardNum),
                    NumberUtils.getPrice(detailsQueryCashAwardCard.TotalSum));
        }
        table.print(printer);

        printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                + NumberUtils.getPrice(cashAwardMoneySumLists.size() > 0 ? TextUtils.valueOfNoNull(cashAwardMoneySumLists.get(0).CashAwardMoney) : "0")));
    }

    /**
     * The delivery table uses the sales row shape without the stock status column. The delivery
     * discount and the first deliveryTotalSumLists element supply the trailing lines, so that list
     * must be non-null.
     */
    private void printEx_PeiSong(IPrinter printer) throws Exception {
        printHeaderLine(printer, "配送");

        PrintTable table = new PrintTable(this);
        table.addRow("产品", "数量", "金额");
        for (SummarizingEntity_MPU.DetailsQuerySales detailsQuerySales1 : deliveryGoodsLists) {
            String useTypeDesc = TextUtils.valueOfNoNull(detailsQuerySales1.UseTypeDesc);
            // Same bracket-prefix naming rule as the order and sales tables.
            table.addRow(TextUtils.getString(R.string.text_product).equals(useTypeDesc) ? detailsQuerySales1.ProductName
                            : "(" + useTypeDesc + ")" + TextUtils.valueOfNoNull(detailsQuerySales1.ProductName),
                    detailsQuerySales1.CountText, NumberUtils.getPrice(detailsQuerySales1.SalesMoney));
        }
        table.print(printer);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getDeliveryPrivilege())) {
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Distribution_preference) + NumberUtils.getPrice(getDeliveryPrivilege())));
        }
        printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                + NumberUtils.getPrice(deliveryTotalSumLists.size() > 0 ? TextUtils.valueOfNoNull(deliveryTotalSumLists.get(0).deliveryTotalSum) : "0")));
    }

    /**
     * Flat exchange-out products: product, stock status and CountText per row, with no amounts and
     * no total.
     */
    private void printEx_TiaoHuanChu(IPrinter printer) throws Exception {
        if (mExchangeReturnProducts != null && !mExchangeReturnProducts.isEmpty()) {
            printHeaderLine(printer, "调换货换出产品");//调换货换出产品
            PrintTable table = new PrintTable(this);
            table.addRow("产品", "状态", "数量");
            for (SummarizingEntity_MPU.ExchangeProduct p : mExchangeReturnProducts) {
                table.addRow(p.ProductName, p.StockStatusName, p.CountText);
            }
            table.print(printer);
        }
    }
    /**
     * Grouped exchange-out rows use the fixed key "调换货换出产品". Each grouped section builds its own
     * helper, so counts are never combined across sections.
     */
    private void printEx_TiaoHuanChu_GroupByBelong(IPrinter printer) throws Exception {
        if (getPrintDataGroupByBelongKey().DetailsQueryReplaceOutDetail != null
                && !getPrintDataGroupByBelongKey().DetailsQueryReplaceOutDetail.isEmpty()) {
            ProductTotalInfoHelper groupByUseTypeProductInfo = new ProductTotalInfoHelper();
            for(SummarizingDetailsActivity_MPU.ApiResponseForPrintData.DetailsQueryReplaceDetail productUseTypeInfo: getPrintDataGroupByBelongKey().DetailsQueryReplaceOutDetail){
                groupByUseTypeProductInfo.addCountByUseTypeProductBelongKeyAndUnitName("调换货换出产品",
                        productUseTypeInfo.ProductBelongKey,
                        productUseTypeInfo.UnitName,
                        Utils.obj2int(productUseTypeInfo.Count),
                        Utils.obj2BigDecimal(productUseTypeInfo.Price),
                        Utils.obj2BigDecimal(productUseTypeInfo.Amount)
                );
            }
            groupByUseTypeProductInfo.getPrintInfo().print(this,printer);
        }
    }

    /**
     * The flat exchange-in list starts as an empty list, so this prints nothing unless
     * setExchangeRecycleProducts supplied rows.
     */
    private void printEx_TiaoHuanRu(IPrinter printer) throws Exception {
        if (mExchangeRecycleProducts != null && !mExchangeRecycleProducts.isEmpty()) {
            printHeaderLine(printer, "调换货回收产品");//调换货回收产品
            PrintTable table = new PrintTable(this);
            table.addRow("产品", "状态", "数量");
            for (SummarizingEntity_MPU.ExchangeProduct p : mExchangeRecycleProducts) {
                table.addRow(p.ProductName, p.StockStatusName, p.CountText);
            }
            table.print(printer);
        }

    }
    /**
     * Mirrors the exchange-out variant, but reads DetailsQueryReplaceInDetail and uses the key
     * "调换货回收产品".
     */
    private void printEx_TiaoHuanRu_GroupByBelong(IPrinter printer) throws Exception {
        if (getPrintDataGroupByBelongKey().DetailsQueryReplaceInDetail != null
                && !getPrintDataGroupByBelongKey().DetailsQueryReplaceInDetail.isEmpty()) {
            ProductTotalInfoHelper groupByUseTypeProductInfo = new ProductTotalInfoHelper();
            for(SummarizingDetailsActivity_MPU.ApiResponseForPrintData.DetailsQueryReplaceDetail productUseTypeInfo: getPrintDataGroupByBelongKey().DetailsQueryReplaceInDetail){
                groupByUseTypeProductInfo.addCountByUseTypeProductBelongKeyAndUnitName("调换货回收产品",
                        productUseTypeInfo.ProductBelongKey,
                        productUseTypeInfo.UnitName,
                        Utils.obj2int(productUseTypeInfo.Count),
                        Utils.obj2BigDecimal(productUseTypeInfo.Price),
                        Utils.obj2BigDecimal(productUseTypeInfo.Amount)
                );
            }
            groupByUseTypeProductInfo.getPrintInfo().print(this,printer);
        }
    }

    /**
     * Flat returns: product name adjusted by return type, CountText, ReturnMoney and stock status.
     * The same weight-aware total rule as orders follows, using returnTotalSumLists and
     * returnTotalWeightLists.
     */
    private void printEx_TuiHuo(IPrinter printer) throws Exception {
        if (returnGoodsLists != null && !returnGoodsLists.isEmpty()) {
            printHeaderLine(printer, "退货");
            PrintTable table = new PrintTable(this);
            table.addRow("产品", "数量", "金额", "状态");
            for (SummarizingEntity_MPU.ReturnGoods returnGoods : returnGoodsLists) {
                String returnType = TextUtils.valueOfNoNull(returnGoods.ReturnTypeDesc);
                String productsName;
                // Two return types get a localized prefix before the name: 转为余货 takes the
                // discount-goods label and 转为余额 the discount label. Any other value keeps the bare
                // ProductName. The switch is on the valueOfNoNull result, not on the raw field.
                switch (returnType) {
                    case "转为余货":
                        productsName = TextUtils.getString(R.string.text_discount_goods) + TextUtils.valueOfNoNull(returnGoods.ProductName);
                        break;
                    case "转为余额":
                        productsName = TextUtils.getString(R.string.text_discount) + TextUtils.valueOfNoNull(returnGoods.ProductName);
                        break;
                    default:
                        productsName = returnGoods.ProductName;
                        break;
                }
                table.addRow(productsName, returnGoods.CountText, NumberUtils.getPrice(returnGoods.ReturnMoney), returnGoods.StockStatusName);
            }
            table.print(printer);
            // Both return totals lists must be non-null here. An empty sum list prints a total of
            // 0 even when rows were printed above.
            if (!returnTotalSumLists.isEmpty()) {
                if (returnTotalWeightLists.isEmpty() || Utils.obj2double(returnTotalWeightLists.get(0).TotalWeight, 0.0) == 0.0) {
                    printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                            + NumberUtils.getPrice(returnTotalSumLists.size() > 0 ? TextUtils.valueOfNoNull(returnTotalSumLists.get(0).ReturnTotalSum) : "0")));

                } else {
                    printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                            + NumberUtils.getPrice(returnTotalWeightLists.size() > 0 ? TextUtils.valueOfNoNull(returnTotalWeightLists.get(0).TotalWeight) : "0") + "kg  "
                            + NumberUtils.getPrice(returnTotalSumLists.size() > 0 ? TextUtils.valueOfNoNull(returnTotalSumLists.get(0).ReturnTotalSum) : "0")));
                }

            } else {
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + NumberUtils.getPrice("0")));
            }
        }

    }
    /**
     * Grouped returns key each row by "退货" plus its ReturnTypeDesc, so different return types get
     * different keys. A null description gives the key "退货null".
     */
    private void printEx_TuiHuo_GroupByBelong(IPrinter printer) throws Exception {
        if (getPrintDataGroupByBelongKey().DetailsQueryReturn != null
                && !getPrintDataGroupByBelongKey().DetailsQueryReturn.isEmpty()) {
            ProductTotalInfoHelper groupByUseTypeProductInfo = new ProductTotalInfoHelper();
            for(SummarizingDetailsActivity_MPU.ApiResponseForPrintData.DetailsQueryReturn productUseTypeInfo: getPrintDataGroupByBelongKey().DetailsQueryReturn){
                groupByUseTypeProductInfo.addCountByUseTypeProductBelongKeyAndUnitName("退货" + productUseTypeInfo.ReturnTypeDesc,
                        productUseTypeInfo.ProductBelongKey,
                        productUseTypeInfo.UnitName,
                        Utils.obj2int(productUseTypeInfo.Count),
                        Utils.obj2BigDecimal(productUseTypeInfo.Price),
                        Utils.obj2BigDecimal(productUseTypeInfo.Amount)
                );
            }
            groupByUseTypeProductInfo.getPrintInfo().print(this,printer);
        }
    }

    /**
     * Flat sales: the same bracket naming as orders plus a stock status column. The optional sales
     * discount follows, then the weight-aware total from salesTotalSumLists and
     * salesTotalWeightLists, both of which must be non-null.
     */
    private void printEx_XiaoShou(IPrinter printer) throws Exception {
        if (salesGoodsLists != null && !salesGoodsLists.isEmpty()) {
            printHeaderLine(printer, "销售");
            PrintTable table = new PrintTable(this);
            table.addRow("产品", "数量", "金额", "状态");
            for (SummarizingEntity_MPU.DetailsQuerySales detailsQuerySales1 : salesGoodsLists) {
                String useTypeDesc = TextUtils.valueOfNoNull(detailsQuerySales1.UseTypeDesc);
                table.addRow(TextUtils.getString(R.string.text_product).equals(useTypeDesc) ? detailsQuerySales1.ProductName
                                : "(" + useTypeDesc + ")" + TextUtils.valueOfNoNull(detailsQuerySales1.ProductName),
                        detailsQuerySales1.CountText, NumberUtils.getPrice(detailsQuerySales1.SalesMoney), detailsQuerySales1.StockStatusName);
            }
            table.print(printer);
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(getSalePrivilege())) {
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Sales_discount) + NumberUtils.getPrice(getSalePrivilege())));
            }
            if (!salesTotalSumLists.isEmpty()) {
                // With a zero weight or an empty weight list only the money total prints;
                // otherwise weight, "kg  " and money share the line.
                if (salesTotalWeightLists.isEmpty() || Utils.obj2double(salesTotalWeightLists.get(0).TotalWeight, 0.0) == 0.0) {
                    printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                            + NumberUtils.getPrice(salesTotalSumLists.size() > 0 ? TextUtils.valueOfNoNull(salesTotalSumLists.get(0).salesTotalSum) : "0")));

                } else {
                    printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)
                            + NumberUtils.getPrice(salesTotalWeightLists.size() > 0 ? TextUtils.valueOfNoNull(salesTotalWeightLists.get(0).TotalWeight) : "0") + "kg  "
                            + NumberUtils.getPrice(salesTotalSumLists.size() > 0 ? TextUtils.valueOfNoNull(salesTotalSumLists.get(0).salesTotalSum) : "0")));
                }

            } else {
                printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total) + NumberUtils.getPrice("0")));
            }

        }

    }
    /**
     * Grouped sales pass each row's own UseTypeKey instead of a fixed key, so rows are added under
     * their own use-type keys. Unlike flat sales, no sales discount line is printed after the
     * helper output.
     */
    private void printEx_XiaoShou_GroupByBelong(IPrinter printer) throws Exception {
        if (getPrintDataGroupByBelongKey().DetailsQuerySales != null
                && !getPrintDataGroupByBelongKey().DetailsQuerySales.isEmpty()) {
            ProductTotalInfoHelper groupByUseTypeProductInfo = new ProductTotalInfoHelper();
            for(SummarizingDetailsActivity_MPU.ApiResponseForPrintData.DetailsQuerySalesPrintInfo productUseTypeInfo: getPrintDataGroupByBelongKey().DetailsQuerySales){
                groupByUseTypeProductInfo.addCountByUseTypeProductBelongKeyAndUnitName(productUseTypeInfo.UseTypeKey,
                        productUseTypeInfo.ProductBelongKey,
                        productUseTypeInfo.UnitName,
                        Utils.obj2int(productUseTypeInfo.Count),
                        Utils.obj2BigDecimal(productUseTypeInfo.Price),
                        Utils.obj2BigDecimal(productUseTypeInfo.Amount)
                );
            }
            groupByUseTypeProductInfo.getPrintInfo().print(this,printer);
        }
    }

    public void setCashAwardMoneySumLists(List<SummarizingEntity_MPU.CashAwardMoney> cashAwardMoneySumLists) {
        this.cashAwardMoneySumLists = cashAwardMoneySumLists;
    }

    public void setDeliveryGoodsLists(List<SummarizingEntity_MPU.DetailsQuerySales> deliveryGoodsLists) {
        this.deliveryGoodsLists = deliveryGoodsLists;
    }

    public void setDeliveryTotalSumLists(List<SummarizingEntity_MPU.DeliveryTotalSum> deliveryTotalSumLists) {
        this.deliveryTotalSumLists = deliveryTotalSumLists;
    }

    /**
     * Must be called before printEx, because the balance line and each fee-block total read this
     * list's size directly.
     */
    public void setDetailsQueryBillLists(List<SummarizingEntity_MPU.DetailsQueryBill> detailsQueryBillLists) {
        this.detailsQueryBillLists = detailsQueryBillLists;
    }

    /**
     * Replaces the empty default list. Passing null makes the flat exchange-in section print
     * nothing.
     */
    public void setExchangeRecycleProducts(List<SummarizingEntity_MPU.ExchangeProduct> exchangeRecycleProducts) {
        mExchangeRecycleProducts = exchangeRecycleProducts;
    }

    /**
     * Replaces the empty default exchange-out list, with the same null handling as the exchange-in
     * setter.
     */
    public void setExchangeReturnProducts(List<SummarizingEntity_MPU.ExchangeProduct> exchangeReturnProducts) {
        mExchangeReturnProducts = exchangeReturnProducts;
    }

    public void setOrderTotalWeightLists(List<SummarizingEntity_MPU.OrderTotalWeight> orderTotalWeightLists) {
        this.orderTotalWeightLists = orderTotalWeightLists;
    }

    public void setOrdersLists(List<SummarizingEntity_MPU.DetailsQueryOrderGoods> ordersLists) {
        this.ordersLists = ordersLists;
    }

    public void setOrdersTotalSumLists(List<SummarizingEntity_MPU.OrderTotalSum> ordersTotalSumLists) {
        this.ordersTotalSumLists = ordersTotalSumLists;
    }

    public void setReceivableLists(List<SummarizingEntity_MPU.DetailsQueryReceivable> receivableLists) {
        this.receivableLists = receivableLists;
    }

    public void setReturnGoodsLists(List<SummarizingEntity_MPU.ReturnGoods> returnGoodsLists) {
        this.returnGoodsLists = returnGoodsLists;
    }

    public void setReturnTotalSumLists(List<SummarizingEntity_MPU.ReturnTotalSum> returnTotalSumLists) {
        this.returnTotalSumLists = returnTotalSumLists;
    }

    public void setReturnTotalWeightLists(List<SummarizingEntity_MPU.ReturnTotalWeight> returnTotalWeightLists) {
        this.returnTotalWeightLists = returnTotalWeightLists;
    }

    public void setSalesGoodsLists(List<SummarizingEntity_MPU.DetailsQuerySales> salesGoodsLists) {
        this.salesGoodsLists = salesGoodsLists;
    }

    public void setSalesTotalSumLists(List<SummarizingEntity_MPU.SalesTotalSum> salesTotalSumLists) {
        this.salesTotalSumLists = salesTotalSumLists;
    }

    public void setSalesTotalWeightLists(List<SummarizingEntity_MPU.SalesTotalWeight> salesTotalWeightLists) {
        this.salesTotalWeightLists = salesTotalWeightLists;
    }

    public void setTradeNoteLists(List<SummarizingEntity_MPU.DetailsQueryTradeNote> tradeNoteLists) {
        this.tradeNoteLists = tradeNoteLists;
    }

    /**
     * Printed verbatim on the licence-plate line; leaving it unset prints "null".
     */
    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void sethCashAwardCardLists(List<SummarizingEntity_MPU.DetailsQueryCashAwardCardH> hCashAwardCardLists) {
        this.hCashAwardCardLists = hCashAwardCardLists;
    }

    /**
     * These rows also decide whether the cash award section prints at all, since printEx checks
     * this list before calling printEx_DuiJiang.
     */
    public void setjCashAwardCardLists(List<SummarizingEntity_MPU.DetailsQueryCashAwardCardJ> jCashAwardCardLists) {
        this.jCashAwardCardLists = jCashAwardCardLists;
    }

    public void setkCashAwardCardLists(List<SummarizingEntity_MPU.DetailsQueryCashAwardCardK> kCashAwardCardLists) {
        this.kCashAwardCardLists = kCashAwardCardLists;
    }

    /**
     * The offset and non-offset fee lists are independent. Each block prints only when its own
     * list has rows, and its total comes from the bill record.
     */
    public void set冲抵费用List(List<SummarizingEntity_MPU.FeeItem> m冲抵费用List) {
        this.m冲抵费用List = m冲抵费用List;
    }

    public void set非冲抵费用List(List<SummarizingEntity_MPU.FeeItem> m非冲抵费用List) {
        this.m非冲抵费用List = m非冲抵费用List;
    }
}
