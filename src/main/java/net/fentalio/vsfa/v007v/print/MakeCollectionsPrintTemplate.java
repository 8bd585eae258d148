/*
 * Builds a printed collection slip from data a caller loads through the setters, then renders it
 * section by section in printEx. printEx prints the header lines, then each product, award card
 * and payment section only when its list or map is non-null and non-empty, then the money block of
 * receivables, costs, payments and balances, then the customer signature lines. Amounts and counts
 * are held as strings the caller has already formatted, and most print as given; a few pass
 * through NumberUtils.getPrice, and the current balance is parsed only to choose its label. Tenant
 * switches on CM01_LesseeCM and flags on BuildConfig add or drop lines and columns.
 */
package net.fentalio.vsfa.v007v.print;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintTable;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * The instance is a mutable holder: set every field a section needs, then print. The setters do no
 * checks, so a null or empty list simply leaves its section out.
 */
public class MakeCollectionsPrintTemplate extends VSfaBasePrintTemplateOuter
{
    /**
     * Label and amount rows for the three money tables in printEx_CheXiao; each list prints as a
     * two-column table.
     */
    private List<Payment> mPayList;
    private List<Payment> mReceivableList;
    private List<Payment> mCostList;
    /**
     * Product lists for the delivery and sell sections; an entry may carry a big-unit quantity, a
     * small-unit quantity or both.
     */
    private List<Product> mDeliveryProductList;
    private List<Product> mSellProductList;
    /**
     * Total strings printed in the footers of the matching sections. They are not summed from the
     * rows. Only m兑奖金额合计 and m兑奖加钱金额合计 go through NumberUtils.getPrice, and m本次结余 is also parsed
     * as a number to pick its label.
     */
    private String m配送商品小计;
    private List<Product> mReturnSalesProductList;
    /**
     * These two lists lack the m prefix but work like the others: ExchangeReturnProducts prints
     * under the 调换货换出产品 header and ExchangeRecycleProducts under 调换货回收产品.
     */
    private List<Product> ExchangeReturnProducts;
    private List<Product> ExchangeRecycleProducts;
    private String m退货金额总计;
    private List<Product> mReserveProductList;
    private List<Product> mAlsoProductList;
    private String m订货金额总计;
    private List<AwardCard> mCashAwardCardList;
    private String m兑奖金额合计;
    /**
     * Award cards grouped by a key that prints as its own plain text row above that group's cards;
     * the pay-sum map adds an amount column and a footer total.
     */
    private Map<String,List<AwardCard>> mProductAwardCardMap;
    private Map<String,List<AwardCard>> mPaySumProductAwardCardMap;
    private String m兑奖加钱金额合计;
    private String m配送折扣合计;
    private String m销售商品小计;
    private String m销售折扣合计;
    private String m应收总计;
    private String m实收现金;
    private String m优惠金额;
    private String m费用总计;
    private String m本次结余;
    /**
     * Balance carried from before this bill; printed only when the tenant shows customer balances
     * and the value is non-blank.
     */
    private String mLastCustomerBalance;
    private String mCustomerAddress;
    private String mCustomerName;
    private String mCustomerNumber;
    private String mCustomerTel;
    private String mCompanyName;
    private String mOptPersonPhone;
    private String mSellRemark;

    public String getOptPersonPhone() {
        return mOptPersonPhone;
    }

    public void setOptPersonPhone(String optPersonPhone) {
        this.mOptPersonPhone = optPersonPhone;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        this.mCompanyName = companyName;
    }

    public String getCustomerAddress() {
        return mCustomerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.mCustomerAddress = customerAddress;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String customerName) {
        this.mCustomerName = customerName;
    }

    public String getCustomerNumber() {
        return mCustomerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.mCustomerNumber = customerNumber;
    }

    public String getCustomerTel() {
        return mCustomerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.mCustomerTel = customerTel;
    }

    public List<Payment> getPayList() {
        return mPayList;
    }

    public void setPayList(List<Payment> payList) {
        this.mPayList = payList;
    }

    /**
     * Label and amount pair used by all three money tables; both strings print exactly as given.
     */
    public static class Payment {
        public String payment;
        public String amount;
    }

    public List<Payment> getReceivableList() {
        return mReceivableList;
    }

    /**
     * Defaults to false, so the cost table header reads 非冲抵费用 unless
     * setIsCostOffsetReceivables(true) is called before printing.
     */
    private boolean mIsCostOffsetReceivables;//是否冲抵费用

    public void setReceivableList(List<Payment> costList) {
        this.mReceivableList = costList;
    }

    public List<Payment> getCostList() {
        return mCostList;
    }

    public void setCostList(List<Payment> costList) {
        this.mCostList = costList;
    }

    public List<Product> getDeliveryProductList() {
        return mDeliveryProductList;
    }

    public void setDeliveryProductList(List<Product> deliveryProductList) {
        this.mDeliveryProductList = deliveryProductList;
    }

    public List<Product> getSellProductList() {
        return mSellProductList;
    }

    public void setSellProductList(List<Product> sellProductList) {
        this.mSellProductList = sellProductList;
    }

    public List<Product> getReturnSalesProductList() {
        return mReturnSalesProductList;
    }

    public void setReturnSalesProductList(List<Product> returnSalesProductList) {
        this.mReturnSalesProductList = returnSalesProductList;
    }

    public List<Product> getExchangeReturnProducts() {
         return ExchangeReturnProducts;
     }

    public void setExchangeReturnProducts(List<Product> list) {
        ExchangeReturnProducts = list;
    }

    public List<Product> getExchangeRecycleProducts() {
        return ExchangeRecycleProducts;
    }

    public void setExchangeRecycleProducts(List<Product> list) {
        ExchangeRecycleProducts = list;
    }

    public List<Product> getReserveProductList() {
        return mReserveProductList;
    }

    public void setReserveProductList(List<Product> reserveProductList) {
        this.mReserveProductList = reserveProductList;
    }

    public List<Product> getAlsoProductList() {
        return mAlsoProductList;
    }

    public void setAlsoProductList(List<Product> alsoProductList) {
        this.mAlsoProductList = alsoProductList;
    }

    public List<AwardCard> getCashAwardCardList() {
        return mCashAwardCardList;
    }

    public void setCashAwardCardList(List<AwardCard> cashAwardCardList) {
        this.mCashAwardCardList = cashAwardCardList;
    }
    public Map<String, List<AwardCard>> getProductAwardCardMap() {
        return mProductAwardCardMap;
    }

    public void setProductAwardCardMap(Map<String, List<AwardCard>> productAwardCardMap) {
        this.mProductAwardCardMap = productAwardCardMap;
    }

    public Map<String, List<AwardCard>> getPaySumProductAwardCardMap() {
        return mPaySumProductAwardCardMap;
    }

    public void setPaySumProductAwardCardMap(Map<String, List<AwardCard>> paySumProductAwardCardMap) {
        this.mPaySumProductAwardCardMap = paySumProductAwardCardMap;
    }

    public String getM优惠金额() {
        return m优惠金额;
    }

    public void setM优惠金额(String m优惠金额) {
        this.m优惠金额 = m优惠金额;
    }

    public String getM兑奖加钱金额合计() {
        return m兑奖加钱金额合计;
    }

    public void setM兑奖加钱金额合计(String m兑奖加钱金额合计) {
        this.m兑奖加钱金额合计 = m兑奖加钱金额合计;
    }

    public String getM兑奖金额合计() {
        return m兑奖金额合计;
    }

    public void setM兑奖金额合计(String m兑奖金额合计) {
        this.m兑奖金额合计 = m兑奖金额合计;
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

    public String getM订货金额总计() {
        return m订货金额总计;
    }

    public void setM订货金额总计(String m订货金额总计) {
        this.m订货金额总计 = m订货金额总计;
    }

    public String getM费用总计() {
        return m费用总计;
    }

    public void setM费用总计(String m费用总计) {
        this.m费用总计 = m费用总计;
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

    /**
     * When true and mTotalInfo4Sell is set, TotalInfo4All prints the sell section instead of the
     * flat table.
     */
    private boolean mNeedPrintGroupByBelongKey;
    private ProductTotalInfoHelper.TotalInfo4All mTotalInfo4Sell;

    public boolean getNeedPrintGroupByBelongKey() {
        return mNeedPrintGroupByBelongKey;
    }
    public void setNeedPrintGroupByBelongKey(boolean needPrintGroupByBelongKey) {
        this.mNeedPrintGroupByBelongKey = needPrintGroupByBelongKey;
    }

    public ProductTotalInfoHelper.TotalInfo4All getTotalInfo4Sell() {
        return mTotalInfo4Sell;
    }

    public void setTotalInfo4Sell(ProductTotalInfoHelper.TotalInfo4All totalInfo4Sell) {
        this.mTotalInfo4Sell = totalInfo4Sell;
    }

    /**
     * Uses the invoice number as the print id for the base template.
     */
    @Override
    protected String getPrintId() {
        return getInvoiceNumber();
    }

    /**
     * Section order is fixed: printEx_TuiHuo, printEx_TiaoHuanRu, printEx_TiaoHuanChu,
     * printEx_Ding, printEx_XiaoShou, printEx_PeiSong, printEx_DuiJiang, printEx_DuiHuo,
     * printEx_DuiHuoWithJiaQian, then the money block and the signature lines. Each guard checks
     * for null and empty first, so the section methods loop over their lists without null checks
     * of their own.
     */
    @Override
    public void printEx(IPrinter printer) throws Exception {
        printHeadInfo(printer,TextUtils.getString(R.string.text_Collection_note));
        printer.printText(TextUtils.getString(R.string.text_InvoiceNumber)+getInvoiceNumber());
        printer.printText(TextUtils.getString(R.string.text_OptDateTime)+getOptDateTime());
        // The bill time line is optional and is skipped when its value is blank.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getBillDateTime())){
            printer.printText(TextUtils.getString(R.string.text_BillDateTime)+getBillDateTime());
        }
        printer.printText(TextUtils.getString(R.string.text_MakerPersonName)+getMakerPersonName());
        printer.printText(TextUtils.getString(R.string.text_MakerPhoneNumber)+getOptPersonPhone());
        if(getReturnSalesProductList()!=null&&!getReturnSalesProductList().isEmpty()){
            printEx_TuiHuo(printer);
        }
        if(getExchangeRecycleProducts()!=null&&!getExchangeRecycleProducts().isEmpty()){
            printEx_TiaoHuanRu(printer);
        }
        if(getExchangeReturnProducts()!=null&&!getExchangeReturnProducts().isEmpty()){
            printEx_TiaoHuanChu(printer);
        }

        if(getReserveProductList()!=null&&!getReserveProductList().isEmpty()){
            printEx_Ding(printer);
        }
        if(getSellProductList()!=null&&!getSellProductList().isEmpty()) {
            printEx_XiaoShou(printer);
        }
        if(getDeliveryProductList()!=null&&!getDeliveryProductList().isEmpty()){
            printEx_PeiSong(printer);
        }
        if(getCashAwardCardList()!=null&&!getCashAwardCardList().isEmpty()){
            printEx_DuiJiang(printer);
        }
        if(getProductAwardCardMap()!=null&&!getProductAwardCardMap().isEmpty()){
            printEx_DuiHuo(printer);
        }
        if(getPaySumProductAwardCardMap()!=null&&!getPaySumProductAwardCardMap().isEmpty()){
            printEx_DuiHuoWithJiaQian(printer);
        }
        // Under either JMLMP flag, the money block is followed by a bold rule and one line that
        // pairs m应收总计 on the left with m实收现金 on the right. Otherwise only the money block prints.
        if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS){
            printEx_CheXiao(printer);
            printBoldLine(printer);
            printer.printText(padLeftAndRight("应收合计:"+getM应收总计(),"实收合计:"+getM实收现金()));
        }else{
            printEx_CheXiao(printer);
        }

        printBoldLine(printer);
        // With a customer number, the line reads the label, then the name, a dash and the number,
        // e.g. name Shop A and number 1001 give Shop A - 1001. Without a number, only the name
        // follows the label.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getCustomerNumber())) {
            printer.printText(String.format("%s%s - %s", TextUtils.getString(R.string.text_Sign_business), TextUtils.valueOfNoNull(getCustomerName()), TextUtils.valueOfNoNull(getCustomerNumber())));
        }else{
            printer.printText(TextUtils.getString(R.string.text_Sign_business)+TextUtils.valueOfNoNull(getCustomerName()));
        }
        printer.printText(TextUtils.getString(R.string.text_Contact_number)+TextUtils.valueOfNoNull(getCustomerTel()));
        // The customer address line appears only in the two JMLMP builds.
        if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS) {
            printer.printText(TextUtils.getString(R.string.text_Customer_address) + TextUtils.valueOfNoNull(getCustomerAddress()));
        }
        printer.printText(TextUtils.getString(R.string.text_signatory));
    }

    /**
     * Prints up to three two-column tables, each only when its list has rows, then the current
     * balance line, then the prior balance lines. The 应收 footer puts the 优惠 amount on the left and
     * the total on the right through padLeftAndRight.
     */
    private void printEx_CheXiao(IPrinter printer) throws Exception {
        if(getReceivableList()!=null&&!getReceivableList().isEmpty()){
            printHeaderLine(printer,"应收");
            PrintTable table = new PrintTable(this);
            table.addRow("应收款项","金额");
            for (Payment item : getReceivableList()) {
                table.addRow(item.payment,item.amount);
            }
            table.print(printer);
            printer.printText(padLeftAndRight(TextUtils.getString(R.string.text_privilege)+getM优惠金额(),TextUtils.getString(R.string.text_Total)+getM应收总计()));
        }

        if(getCostList()!=null&&!getCostList().isEmpty()){
            // The header text depends only on mIsCostOffsetReceivables; the rows and the m费用总计
            // footer are the same either way.
            printHeaderLine(printer,mIsCostOffsetReceivables?"冲抵费用":"非冲抵费用");
            PrintTable table = new PrintTable(this);
            table.addRow("费用款项","金额");
            for (Payment item : getCostList()) {
                table.addRow(item.payment,item.amount);
            }
            table.print(printer);
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+getM费用总计()));
        }

        if(getPayList()!=null&&!getPayList().isEmpty()){
            printHeaderLine(printer,"实收");
            PrintTable table = new PrintTable(this);
            table.addRow("实收类型","金额");
            for (Payment item : getPayList()) {
                table.addRow(item.payment,item.amount);
            }
            table.print(printer);
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)+getM实收现金()));
        }
        if(! TextUtils.isEmptyOrOnlyWhiteSpace(getM本次结余())){
            // obj2double falls back to 0.0 when the text does not parse, so a non-numeric value
            // takes the balance branch and prints its raw text. A negative value prints as a
            // positive arrearage: -12.5 gives the arrearage label followed by getPrice(12.5). Zero
            // and positive values print the balance label with the original string.
            double amount =Utils.obj2double(getM本次结余(), 0.0);
            if(amount<0){
                printer.printText(padLeftAndRight("",TextUtils.getString(R.string.label_the_customer_arrearage) +NumberUtils.getPrice(amount*-1)));
            }else{
                printer.printText(padLeftAndRight("",TextUtils.getString(R.string.label_the_customer_balance) +TextUtils.valueOfNoNull( getM本次结余())));
            }

        }
        // The prior balance lines always close this block, whether or not any table above printed.
        printEx_CustomerQianKuan(printer);
    }
    /**
     * Returns early unless the tenant enables customer balances and a prior balance is set.
     * Otherwise it prints the value and then a fixed hint line beneath it.
     */
    private void printEx_CustomerQianKuan(IPrinter printer) throws Exception {
        if(! CM01_LesseeCM.isNeedShowCustomerBalance() || TextUtils.isEmptyOrOnlyWhiteSpace(getLastCustomerBalance())){
            return;
        }
        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.label_the_last_customer_arrearage) +TextUtils.valueOfNoNull( getLastCustomerBalance())));
        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.label_the_last_customer_arrearage_hint)));
    }

    /**
     * Four columns and no status. The unit-row rules match the sell section, but there is no
     * production date row, so the skip branch needs no continue.
     */
    private void printEx_Ding(IPrinter printer) throws Exception{
        //订货：整数量和零数量可同时输入，此时分两行打印
        printHeaderLine(printer,"订货");
        PrintTable table = new PrintTable(this);
        table.addRow("产品","单价","数量","金额");
        for (Product item : getReserveProductList()) {
            // Example: BigCount 2 with Count 3 yields two rows, the first with the name, BigPrice,
            // 2 and BigAmount, the second with a blank name, Price, 3 and Amount. Count 3 alone
            // yields one named row. With both blank, a warning is logged and the item prints
            // nothing.
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.BigCount)) {
                table.addRow(item.getDisplayName(), NumberUtils.getPrice(item.BigPrice), item.BigCount, NumberUtils.getPrice(item.BigAmount));
                 if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Count)) {
                     table.addRow("", NumberUtils.getPrice(item.Price), item.Count, NumberUtils.getPrice(item.Amount));
                 }
             }else if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Count)){
                table.addRow(item.getDisplayName(), NumberUtils.getPrice(item.Price), item.Count, NumberUtils.getPrice(item.Amount));
            }else{
                 LogEx.w(this.getClass().getSimpleName(),"订货", item);
            }
        }
        // The rows print before the footer, and the footer takes its total from m订货金额总计 rather
        // than adding up the rows.
        table.print(printer);
        printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)+getM订货金额总计()));
    }

    /**
     * Each map key prints as a plain text row followed by its cards, in the map's iteration order;
     * every key must map to a non-null list. The 兑货数 column joins ProductNum and ProductUnit as
     * text, so 3 and a unit name print as 3 followed directly by the unit.
     */
    private void printEx_DuiHuo(IPrinter printer) throws Exception{
        printHeaderLine(printer, "兑货奖卡");
        PrintTable table = new PrintTable(this);
        table.addRow("奖卡","奖卡数","兑货数");
        for (String key:getProductAwardCardMap().keySet()) {
            table.addPlainTextRow(key);
            List<AwardCard> awardCards = getProductAwardCardMap().get(key);
            for(AwardCard awardCard:awardCards){
                table.addRow(awardCard.ProductName,awardCard.AwardCardNum,awardCard.ProductNum+awardCard.ProductUnit);
            }
        }
        table.print(printer);
    }
    /**
     * Same layout as printEx_DuiHuo, plus a TotalSum amount column and a footer from m兑奖加钱金额合计,
     * both formatted by getPrice.
     */
    private void printEx_DuiHuoWithJiaQian(IPrinter printer) throws Exception{
        printHeaderLine(printer, "加币兑货奖卡");
        PrintTable table = new PrintTable(this);
        table.addRow("奖卡","奖卡数","兑货数","金额");
        for (String key:getPaySumProductAwardCardMap().keySet()) {
            table.addPlainTextRow(key);
            List<AwardCard> awardCards = getPaySumProductAwardCardMap().get(key);
            for(AwardCard awardCard:awardCards){
                table.addRow(awardCard.ProductName,awardCard.AwardCardNum,awardCard.ProductNum+awardCard.ProductUnit,NumberUtils.getPrice(awardCard.TotalSum));
            }
        }
        table.print(printer);
        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+ NumberUtils.getPrice(getM兑奖加钱金额合计())));
    }

    /**
     * Each card's TotalSum prints as given, while the footer total goes through getPrice, so the
     * rows and the total can be formatted differently.
     */
    private void printEx_DuiJiang(IPrinter printer) throws Exception {
        printHeaderLine(printer, "兑现奖卡");
        PrintTable table = new PrintTable(this);
        table.addRow("奖卡","奖卡数","兑换金额");
        for (AwardCard awardCard : getCashAwardCardList()) {
            table.addRow(awardCard.AwardCardName,awardCard.AwardCardNum,awardCard.TotalSum);
        }
        table.print(printer);
        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+ NumberUtils.getPrice(getM兑奖金额合计())));
    }

    /**
     * Adds an order column filled from BigPlanCount or PlanCount to match each unit row. The
     * continue after the warning keeps a production date row from printing for an item that
     * produced no rows.
     */
    private void printEx_PeiSong(IPrinter printer) throws Exception {
        printHeaderLine(printer, "配送");
        PrintTable table = new PrintTable(this);
        table.addRow("产品","单价","订单","数量","金额");
        for (Product item : getDeliveryProductList()) {
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.BigCount)) {
                table.addRow(item.getDisplayName(), NumberUtils.getPrice(item.BigPrice), item.BigPlanCount, item.BigCount, NumberUtils.getPrice(item.BigAmount));
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Count)) {
                    table.addRow("", NumberUtils.getPrice(item.Price), item.PlanCount, item.Count, NumberUtils.getPrice(item.Amount));
                }
            }else if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Count)){
                table.addRow(item.getDisplayName(), NumberUtils.getPrice(item.Price), item.PlanCount, item.Count, NumberUtils.getPrice(item.Amount));
            }else{
                LogEx.w(this.getClass().getSimpleName(),"配送", item);
                continue;
            }

            // The tenant switch is read for every printed item, and one date row follows that
            // item's unit rows.
            if (CM01_LesseeCM.isPrintProductionDate()){
                table.addPlainTextRow(padLeftAndRight("", ("生产日期：" + TextUtils.valueOfNoNull(item.ProductionDate))));
            }

        }
        table.print(printer);
        printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)+getM配送商品小计()));
    }

    /**
     * The price column appears only if at least one product has a price above zero and the tenant
     * allows price changes on exchanges. For example, prices 0 and 5 turn it on, and all prices 0
     * leave it off. Prices print unformatted, unlike in the other sections.
     */
    private void printEx_TiaoHuanChu(IPrinter printer) throws Exception {//调换货换出产品
        printHeaderLine(printer, "调换货换出产品");
        boolean isPrintPrice =false;
        for (Product exchangeReturnProduct:getExchangeReturnProducts()){
            // Scans the whole list, and a single positive price is enough to set the flag.
            if(Utils.obj2BigDecimal(exchangeReturnProduct.Price).compareTo(BigDecimal.ZERO)>0){
                isPrintPrice =true;
            }
        }
        PrintTable table = new PrintTable(this);
        if(isPrintPrice && CM01_LesseeCM.isExchangeProductNeedChangePrice()) {
            table.addRow("产品","状态","价格","数量");
            for (Product item : getExchangeReturnProducts()) {
                table.addRow(item.getDisplayName(),item.Status,item.Price,item.Count);
            }
        }else {
            table.addRow("产品", "状态", "数量");
            for (Product item : getExchangeReturnProducts()) {
                table.addRow(item.getDisplayName(),item.Status,item.Count);
            }
        }
        table.print(printer);
    }
    /**
     * Follows the same price-column rules as printEx_TiaoHuanChu, applied to
     * ExchangeRecycleProducts.
     */
    private void printEx_TiaoHuanRu(IPrinter printer) throws Exception {//调换货回收产品
        printHeaderLine(printer, "调换货回收产品");
        boolean isPrintPrice =false;
        for (Product exchangeRecycleProduct:getExchangeRecycleProducts()){
            if(Utils.obj2BigDecimal(exchangeRecycleProduct.Price).compareTo(BigDecimal.ZERO)>0){
                isPrintPrice =true;
            }
        }
        PrintTable table = new PrintTable(this);
        if(isPrintPrice && CM01_LesseeCM.isExchangeProductNeedChangePrice()) {
            table.addRow("产品","状态","价格","数量");
            for (Product item : getExchangeRecycleProducts()) {
                table.addRow(item.getDisplayName(),item.Status,item.Price,item.Count);
            }
        }else {
            table.addRow("产品", "状态", "数量");
            for (Product item : getExchangeRecycleProducts()) {
                table.addRow(item.getDisplayName(),item.Status,item.Count);
            }
        }
        table.print(printer);
    }

    /**
     * Laid out like the sell table, with the status repeated on both unit rows, but the footer
     * uses a literal 合计： label instead of the text_Total resource.
     */
    private void printEx_TuiHuo(IPrinter printer) throws Exception {
        printHeaderLine(printer, "退货");
        PrintTable table = new PrintTable(this);
        table.addRow("产品","状态","单价","数量","金额");
        for (Product item : getReturnSalesProductList()) {
             if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.BigCount)) {
                 table.addRow(item.getDisplayName(), item.Status, NumberUtils.getPrice(item.BigPrice), item.BigCount, NumberUtils.getPrice(item.BigAmount));
                 if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Count)) {
                     table.addRow("", item.Status, NumberUtils.getPrice(item.Price), item.Count, NumberUtils.getPrice(item.Amount));
                 }
             }else if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Count)){
                 table.addRow(item.getDisplayName(), item.Status, NumberUtils.getPrice(item.Price), item.Count, NumberUtils.getPrice(item.Amount));
             }else{
                 LogEx.w(this.getClass().getSimpleName(),"退货", item);
             }
        }
        table.print(printer);
        printer.printText(padLeftAndRight("", "合计："+getM退货金额总计()));
    }

    /**
     * Grouped printing takes over only when mTotalInfo4Sell is set and the group flag is true; in
     * that case the flat table and the m销售商品小计 footer are both skipped.
     */
    private void printEx_XiaoShou(IPrinter printer) throws Exception {
        if (mTotalInfo4Sell!=null && getNeedPrintGroupByBelongKey()) {
            mTotalInfo4Sell.print(this, printer);
        }else{
            printHeaderLine(printer, "销售");
            PrintTable table = new PrintTable(this);
            table.addRow("产品","状态","单价","数量","金额");
            for (Product item : getSellProductList()) {
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.BigCount)) {
                    table.addRow(item.getDisplayName(), item.Status, NumberUtils.getPrice(item.BigPrice), item.BigCount, NumberUtils.getPrice(item.BigAmount));
                    if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Count)) {
                        table.addRow("", item.Status, NumberUtils.getPrice(item.Price), item.Count, NumberUtils.getPrice(item.Amount));
                    }
                }else if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Count)) {
                    table.addRow(item.getDisplayName(), item.Status, NumberUtils.getPrice(item.Price), item.Count, NumberUtils.getPrice(item.Amount));
                }else{
                    LogEx.w(this.getClass().getSimpleName(),"销售", item);
                    continue;
                }

                if (CM01_LesseeCM.isPrintProductionDate()){
                    table.addPlainTextRow(padLeftAndRight("",  "生产日期：" + TextUtils.valueOfNoNull(item.ProductionDate)));
                }

            }
            table.print(printer);
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Total)+getM销售商品小计()));
        }
        // The remark line prints after either path, but only under IS_DEV_FOR_JMLMP and not under
        // the JXS flag.
        if(BuildConfig.IS_DEV_FOR_JMLMP&&TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getSellRemark())) {
            printer.printText(String.format("备注:%s", getSellRemark()));
        }
    }
    /**
     * Source for one product's rows. All quantities and prices are strings: the Big fields hold
     * the larger unit, the plain fields hold the smaller one, and the PlanCount fields feed only
     * the delivery table.
     */
    public static class Product {
        public String UseTypeKey;
        public String ProductName;
        private String mDisplayName;
        /**
         * Computed on the first call and cached in mDisplayName, so later changes to the name,
         * barcodes or tenant switches do not show for this instance. If ProductName is null and
         * nothing gets added, the cache stays null and the work repeats on the next call. Example:
         * a UseTypeKey with barcode printing on gives the bracketed short name, ProductName, a
         * line break and the barcode.
         */
        public String getDisplayName(){
            if(mDisplayName==null){
                mDisplayName = ProductName;
                if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(UseTypeKey)) {
                    mDisplayName =String.format("[%s]%s", C042.getUseTypeShortName(UseTypeKey), mDisplayName);
                }
                if(CM01_LesseeCM.isPrintProductionBarcodeOfSkuAlways()){
                    // TextUtils.equals treats two nulls as equal. Matching barcodes print once,
                    // and only when non-blank; differing barcodes both print, separated by a dash.
                    if(android.text.TextUtils.equals(ProductBarCode,ProductBarCodeOfSKU)){
                        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(ProductBarCode)) {
                            mDisplayName = String.format("%s\n%s", mDisplayName,ProductBarCode);
                        }
                    }else{
                        mDisplayName = String.format("%s\n%s - %s", mDisplayName, TextUtils.valueOfNoNull(ProductBarCode),TextUtils.valueOfNoNull(ProductBarCodeOfSKU));
                    }
                }else if(CM01_LesseeCM.isPrintProductionBarcode()) {
                    if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(ProductBarCode)) {
                        mDisplayName = String.format("%s\n%s", mDisplayName, ProductBarCode);
                    }
                }
            }
            return mDisplayName;
        }

        public String Status;

        public String ProductBarCode;
        public String ProductBarCodeOfSKU;

        public String Count;
        public String Price;
        public String Amount;

        public String BigCount;
        public String BigPrice;
        public String BigAmount;

        public String PlanCount;
        public String BigPlanCount;

        public String ProductionDate;

        /**
         * Returns the product as JSON; any Throwable from serialization falls back to the default
         * Object string.
         */
        @Override
        public String toString() {
            try {
                return JsonUtils.toJson(this);
            } catch (Throwable ignored) {
                return super.toString();
            }
        }
    }

    public String getSellRemark() {
        return mSellRemark;
    }

    public void setSellRemark(String mSellRemark) {
        this.mSellRemark = mSellRemark;
    }

    /**
     * One award card row. The cash section uses AwardCardName, the goods sections use ProductName,
     * ProductNum and ProductUnit, and TotalSum is the amount in the cash and pay-sum sections.
     */
    public static class AwardCard {
        public String AwardCardName;
        public String AwardCardNum;//奖卡数
        public String ProductName;
        public String ProductNum;
        public String ProductUnit;
        public String TotalSum;
    }

    public String getLastCustomerBalance() {
        return mLastCustomerBalance;
    }

    public void setLastCustomerBalance(String mLastCustomerBalance) {
        this.mLastCustomerBalance = mLastCustomerBalance;
    }

    public void setIsCostOffsetReceivables(boolean isCostOffsetReceivables) {
        this.mIsCostOffsetReceivables =isCostOffsetReceivables;
    }
}
