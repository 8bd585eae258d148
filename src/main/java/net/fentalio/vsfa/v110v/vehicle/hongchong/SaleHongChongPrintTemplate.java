/*
 * Builds a printed sales document: the caller fills fields through the setters, and printEx then
 * writes everything to an IPrinter. printEx prints fixed header lines, then one titled section for
 * each non-empty product, exchange or award collection in a fixed order, then the money summary
 * from printEx_CheXiao, then signature and contact lines. Each section builds a PrintTable bound
 * to this template, adds a header row and data rows, prints it, and may follow it with total lines
 * laid out by padLeftAndRight. Fields are read only when printEx runs, so they must be set before
 * it; a null or empty collection skips its whole section.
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

/**
 * Helpers such as printHeadInfo, printHeaderLine, printBoldLine, padLeftAndRight, getOptDateTime,
 * getBillDateTime and getMakerPersonName are not declared here and come from the
 * VSfaBasePrintTemplateOuter hierarchy.
 */
public class SaleHongChongPrintTemplate extends VSfaBasePrintTemplateOuter
{
    private Context mContext;

    private String mCompanyName;
    private String mCustomerName;//经销商名称
    private String mCustomerTel;
    private String mOptPersonPhone;

    /**
     * Read by printEx_CheXiao as a numeric string: below zero it prints as arrears, otherwise as a
     * balance, and nothing is printed when it is blank.
     */
    private String m本次结余;

    /**
     * Rows of the 应收 table; each entry adds its Type and Amount strings unchanged.
     */
    private List<YingShou> mYingShouList;
    /**
     * Shown as the total under the 实收 table and, on the JML build flags, again on the combined
     * totals line.
     */
    private String m实收现金;
    private List<ShiShou> mShiShouList;

    //订货
    private List<Product> mReserveProductList;
    /**
     * Printed unformatted after the order table, unlike the fee and award totals, which pass
     * through NumberUtils.getPrice.
     */
    private String m订货金额总计;
    private String mM订货重量总计;//重量合计
    /**
     * Optional; when blank or whitespace the order-discount line is omitted, otherwise it is
     * formatted with NumberUtils.getPrice.
     */
    private String orderGoodPrivilege;

    //配送
    private List<Product> mDeliveryProductList;
    /**
     * Optional delivery discount, with the same blank rule as orderGoodPrivilege.
     */
    private String deliveryPrivilege;
    /**
     * Used as the delivery section's total line, printed as given.
     */
    private String m配送商品小计;
    private String m配送折扣合计;

    //退货
    private List<Product> mReturnSalesProductList;
    /**
     * Return section total, printed unformatted, either alone or beside the return weight.
     */
    private String m退货金额总计;
    private String mM退货重量总计;//重量合计

    //调换货-换入
    private List<Product> ExchangeRecycleProducts;
    //调换货-换出
    private List<Product> ExchangeReturnProducts;


    //销售
    private List<Product> mSellProductList;
    /**
     * Optional sale discount line, skipped when blank.
     */
    private String salePrivilege;
    /**
     * Sale section total, printed unformatted, either alone or beside mM销售重量合计.
     */
    private String m销售商品小计;
    private String m销售折扣合计;
    private String mM销售重量合计;//重量合计

    //兑奖
    private List<AwardCard> mCashAwardCardList;
    /**
     * Formatted with NumberUtils.getPrice as the total under the cash-award table.
     */
    private String m兑奖金额合计;

    //兑货
    private Map<String, List<AwardCard>> mProductAwardCardMap;

    //加币兑奖
    private Map<String, List<AwardCard>> mPaySumAwardCardMap;
    /**
     * Read and written by getM加币兑奖金额合计 and setM加币兑奖金额合计 even though the field name differs;
     * printed as the total of the pay-sum award section.
     */
    private String m对币兑奖金额合计;


    /**
     * Printed under the 应收 table and, on the JML build flags, on the combined totals line.
     */
    private String m应收总计;

    /**
     * Set only through set冲抵费用总计 and printed under the 冲抵费用 table.
     */
    private String m冲抵费用总计;
    /**
     * Set only through set非冲抵费用合计 and printed under the 非冲抵费用 table.
     */
    private String m非冲抵费用合计;

    /**冲抵费用*/
    private List<HongChongEntity.FeeItem> m冲抵费用List;
    /**非冲抵费用*/
    private List<HongChongEntity.FeeItem> m非冲抵费用List;

    /**
     * Only stores the context; every other value comes from the setters.
     */
    public SaleHongChongPrintTemplate(Context context){
        mContext = context;
    }

    public List<AwardCard> getCashAwardCardList() {
        return mCashAwardCardList;
    }

    public void setCashAwardCardList(List<AwardCard> cashAwardCardList) {
        mCashAwardCardList = cashAwardCardList;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String mCustomerName) {
        this.mCustomerName = mCustomerName;
    }

    public String getCustomerTel() {
        return mCustomerTel;
    }

    public void setCustomerTel(String customerTel) {
        mCustomerTel = customerTel;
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
        mDeliveryProductList = deliveryProductList;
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

    /**
     * Returns m对币兑奖金额合计, the field behind the pay-sum award total.
     */
    public String getM加币兑奖金额合计() {
        return m对币兑奖金额合计;
    }

    public void setM加币兑奖金额合计(String m加币兑奖金额合计) {
        m对币兑奖金额合计 = m加币兑奖金额合计;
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
        mM订货重量总计 = m订货重量总计;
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
        mM退货重量总计 = m退货重量总计;
    }

    public String getM退货金额总计() {
        return m退货金额总计;
    }

    public void setM退货金额总计(String m退货金额总计) {
        this.m退货金额总计 = m退货金额总计;
    }

    public String getM配送商品小计()
    {
        return m配送商品小计;
    }

    public void setM配送商品小计(String m配送商品小计)
    {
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
        mM销售重量合计 = m销售重量合计;
    }

    public String getOptPersonPhone() {
        return mOptPersonPhone;
    }

    public void setOptPersonPhone(String optPersonPhone) {
        mOptPersonPhone = optPersonPhone;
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
        mPaySumAwardCardMap = paySumAwardCardMap;
    }

    public Map<String, List<AwardCard>> getProductAwardCardMap() {
        return mProductAwardCardMap;
    }

    public void setProductAwardCardMap(Map<String, List<AwardCard>> productAwardCardMap) {
        mProductAwardCardMap = productAwardCardMap;
    }

    public List<Product> getReserveProductList() {
        return mReserveProductList;
    }

    public void setReserveProductList(List<Product> reserveProductList) {
        mReserveProductList = reserveProductList;
    }

    public List<Product> getReturnSalesProductList() {
        return mReturnSalesProductList;
    }

    public void setReturnSalesProductList(List<Product> returnSalesProductList) {
        mReturnSalesProductList = returnSalesProductList;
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
        mSellProductList = sellProductList;
    }

    public List<ShiShou> getShiShouList() {
        return mShiShouList;
    }

    public void setShiShouList(List<ShiShou> shiShouList) {
        mShiShouList = shiShouList;
    }

    public List<YingShou> getYingShouList() {
        return mYingShouList;
    }

    public void setYingShouList(List<YingShou> yingShouList) {
        mYingShouList = yingShouList;
    }

    /**
     * Prints the whole document from top to bottom; sections appear in the order of the checks
     * below, so moving a check reorders the printout.
     */
    @Override
    public void printEx(IPrinter printer)throws Exception {

        /**销售单据*/
        printHeadInfo(printer,TextUtils.getString(R.string.text_Sales_documents));
        //经销商名称
        printer.printText(TextUtils.getString(R.string.text_store)+getCustomerName());
        //发生时间
        printer.printText(TextUtils.getString(R.string.text_OptDateTime)+getOptDateTime());
        //开单时间
        printer.printText(TextUtils.getString(R.string.text_BillDateTime)+getBillDateTime());
        //开单人员
        printer.printText(TextUtils.getString(R.string.text_MakerPersonName) + getMakerPersonName());
        //开单人员电话
        printer.printText(TextUtils.getString(R.string.text_MakerPhoneNumber) + getOptPersonPhone());
        // Each section is guarded by a null-and-empty check, so an absent collection prints
        // nothing, not even its heading; the section methods iterate without rechecking, so they
        // depend on this guard.
        if(getReturnSalesProductList()!=null&&!getReturnSalesProductList().isEmpty())
            printEx_TuiHuo(printer);
        //调换货-换入
        if(getExchangeRecycleProducts()!=null&&!getExchangeRecycleProducts().isEmpty())
            printEx_TiaoHuanRu(printer);
        //调换货-换出
        if (getExchangeReturnProducts() != null && !getExchangeReturnProducts().isEmpty())
            printEx_TiaoHuanChu(printer);
        // Order, sale and delivery follow returns and exchanges; in each of them a product with a
        // bigProduct prints as two rows.
        if(getReserveProductList()!=null&&!getReserveProductList().isEmpty())
            printEx_Ding(printer);
        if(getSellProductList()!=null&&!getSellProductList().isEmpty())
            printEx_XiaoShou(printer);
        if(getDeliveryProductList()!=null&&!getDeliveryProductList().isEmpty())
            printEx_PeiSong(printer);

        if(getCashAwardCardList()!=null&&!getCashAwardCardList().isEmpty())
            printEx_DuiJiang(printer);

        // The award maps are checked by key count only, so a key whose list is empty still prints
        // its plain-text heading row.
        if (getProductAwardCardMap() != null && !getProductAwardCardMap().isEmpty())

            printEx_DuiHuo(printer);

        if (getPaySumAwardCardMap() != null && !getPaySumAwardCardMap().isEmpty())
            printEx_DuiHuoWithJiaQian(printer);

        // On any of the four JML build flags, the money summary is followed by a bold rule and one
        // line that pairs the receivable total with the received cash, both unformatted; other
        // builds print the summary alone.
        if(BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS||BuildConfig.IS_DEV_FOR_JML||BuildConfig.IS_DEV_FOR_JMLJXS){
            printEx_CheXiao(printer);
            printBoldLine(printer);
            printer.printText(padLeftAndRight("应收合计:"+getM应收总计(),"实收合计:"+getM实收现金()));
        } else {
            printEx_CheXiao(printer);
        }
        //签收业务代表
        printBoldLine(printer);
        // The signature line repeats the customer name, and the closing line uses mCustomerTel
        // rather than the operator phone printed in the header.
        printer.printText(TextUtils.getString(R.string.text_Sign_business) + getCustomerName());
        printer.printText(TextUtils.getString(R.string.text_signatory));
        //联系电话
        printer.printText(TextUtils.getString(R.string.text_Contact_number) + getCustomerTel());
    }

    /**
     * Prints up to four tables, 应收, 冲抵费用, 非冲抵费用 and 实收, each only when its list is non-empty, and
     * then the balance line. Each table's total comes from a separately set field, not from
     * summing its rows, so the caller must keep totals and rows consistent.
     */
    private void printEx_CheXiao(IPrinter printer)throws Exception{
        if(getYingShouList() != null && !getYingShouList().isEmpty()){
            printHeaderLine(printer,"应收");
            PrintTable printTableCheXiao = new PrintTable(this);
            printTableCheXiao.addRow("应收款项","金额");
            for (YingShou item : getYingShouList())
            {
                // Type and Amount go in as supplied, so the row amounts are not reformatted while
                // the total below them is.
                printTableCheXiao.addRow(item.Type,item.Amount);
            }
            printTableCheXiao.print(printer);
            // An empty left argument to padLeftAndRight leaves only the right-hand total text on
            // the line.
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+ NumberUtils.getPrice(getM应收总计())));
        }

        // The two fee lists are read straight from fields that have setters but no getters.
        if(m冲抵费用List != null && !m冲抵费用List.isEmpty()){
            printHeaderLine(printer,"冲抵费用");
            PrintTable printTableCheXiao = new PrintTable(this);
            printTableCheXiao.addRow("费用款项","金额");
            for (HongChongEntity.FeeItem item : m冲抵费用List)
            {
                // Paymoney is passed through TextUtils.valueOfNoNull and then
                // NumberUtils.getPrice, so fee rows are formatted, unlike the 应收 and 实收 rows.
                printTableCheXiao.addRow(item.FeeTypeName,NumberUtils.getPrice(TextUtils.valueOfNoNull(item.Paymoney)));
            }
            printTableCheXiao.print(printer);
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+ NumberUtils.getPrice(m冲抵费用总计)));
        }
        if(m非冲抵费用List != null && !m非冲抵费用List.isEmpty()){
            printHeaderLine(printer,"非冲抵费用");
            PrintTable printTableCheXiao = new PrintTable(this);
            printTableCheXiao.addRow("费用款项","金额");
            for (HongChongEntity.FeeItem item : m非冲抵费用List)
            {
                printTableCheXiao.addRow(item.FeeTypeName,NumberUtils.getPrice(TextUtils.valueOfNoNull(item.Paymoney)));
            }
            printTableCheXiao.print(printer);
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+ NumberUtils.getPrice(m非冲抵费用合计)));
        }


        if(getShiShouList() != null && !getShiShouList().isEmpty()){
            printHeaderLine(printer,"实收");
            PrintTable printTableCheXiao = new PrintTable(this);
            printTableCheXiao.addRow("实收类型","金额");
            for (ShiShou item : getShiShouList())
            {
                printTableCheXiao.addRow(item.Type,item.Amount);
            }
            printTableCheXiao.print(printer);
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+ NumberUtils.getPrice(getM实收现金())));
        }
        // A blank or whitespace-only balance prints nothing at all.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(getM本次结余())){
            // Utils.obj2double is given 0 as its fallback argument.
            double 本次结余 = Utils.obj2double(getM本次结余(),0);
            // Example: "-25.5" parses to -25.5, so the arrears label is printed with
            // getPrice(25.5); "10" prints the balance label followed by the raw string "10", not
            // formatted.
            if(本次结余 < 0){
                printer.printText(padLeftAndRight("",TextUtils.getString(R.string.label_the_customer_arrearage) + NumberUtils.getPrice(本次结余 * -1)));
            } else {
                printer.printText(padLeftAndRight("",TextUtils.getString(R.string.label_the_customer_balance) + (getM本次结余())));
            }
        }
    }

    //订货
    private void printEx_Ding(IPrinter printer)throws Exception
    {
        // The order table has product, unit price, count and amount columns.
        printHeaderLine(printer,"订货");
        PrintTable printTableDing = new PrintTable(this);
        printTableDing.addRow("产品", "单价", "数量","金额");
        for(Product item2 : getReserveProductList())
        {
            // When a bigProduct is set, its price, count with unit and amount print first under
            // the item's name, and the item's own values follow on a row with an empty name.
            // Example: bigProduct Count "2", Unit "箱", and item Count "3", Unit "瓶" give count
            // cells "2箱" and "3瓶".
            if(item2.bigProduct!=null)
            {
                Product item = item2.bigProduct;
                printTableDing.addRow(item2.Name, NumberUtils.getPrice(item.Price),item.Count+item.Unit,NumberUtils.getPrice(item.Amount));
                printTableDing.addRow("", NumberUtils.getPrice(item2.Price),item2.Count+item2.Unit,NumberUtils.getPrice(item2.Amount));
            }
            else if(!TextUtils.isEmptyOrOnlyWhiteSpace(item2.Count))
            {
                // Without a bigProduct, a row is printed only when Count is non-blank.
                printTableDing.addRow(item2.Name, NumberUtils.getPrice(item2.Price),item2.Count+item2.Unit,NumberUtils.getPrice(item2.Amount));
            }
            else
            {
                // Entries with neither a bigProduct nor a count are logged and left out, so the
                // table can have fewer rows than the list has entries.
                LogEx.w(getClass().getSimpleName(),"订货",item2);
            }
        }
        printTableDing.print(printer);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getOrderGoodPrivilege()))
        {
            printer.printText(padLeftAndRight("", TextUtils.getString(R.string.text_Order_discount) + NumberUtils.getPrice(getOrderGoodPrivilege())));
        }
        // With a weight, the weight goes on the left and the total on the right of one line;
        // without one, only the total is printed.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getM订货重量总计()))
        {
            printer.printText(padLeftAndRight("合计重量:"+getM订货重量总计(),TextUtils.getString(R.string.text_Total) + getM订货金额总计()));
        }
        else
        {
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+getM订货金额总计()));
        }
    }
    //配送
    private void printEx_PeiSong(IPrinter printer)throws Exception
    {
        // The delivery table has no price column; the bigProduct and blank-count rules match
        // printEx_Ding.
        printHeaderLine(printer,"配送");
        PrintTable printTablePeiSong = new PrintTable(this);
        printTablePeiSong.addRow("产品", "数量","金额");
        for (Product item2 : getDeliveryProductList())
        {
            if(item2.bigProduct!=null)
            {
                Product item = item2.bigProduct;
                printTablePeiSong.addRow(item2.Name,item.Count+item.Unit,NumberUtils.getPrice(item.Amount));
                printTablePeiSong.addRow("",item2.Count+item2.Unit,NumberUtils.getPrice(item2.Amount));
            }
            else if(!TextUtils.isEmptyOrOnlyWhiteSpace(item2.Count))
            {
                printTablePeiSong.addRow(item2.Name,item2.Count+item2.Unit,NumberUtils.getPrice(item2.Amount));
            }
            else
            {
                LogEx.w(getClass().getSimpleName(),"配送",item2);
            }
        }
        printTablePeiSong.print(printer);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getDeliveryPrivilege()))
        {
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Distribution_preference) + NumberUtils.getPrice(getDeliveryPrivilege())));
        }
        // This total line is printed whether or not a discount line came before it.
        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+getM配送商品小计()));
    }
    //兑奖
    private void printEx_DuiJiang(IPrinter printer)throws Exception
    {
        // All three columns are printed raw from the AwardCard strings; only the section total is
        // formatted.
        printHeaderLine(printer,"兑现奖卡");
        PrintTable printTableDuiJiang = new PrintTable(this);
        printTableDuiJiang.addRow("奖卡", "奖卡数", "兑换金额");
        for (AwardCard item2 : getCashAwardCardList())
        {
            printTableDuiJiang.addRow(item2.AwardCardName, item2.AwardCardNum, item2.TotalSum);
        }
        printTableDuiJiang.print(printer);
        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+ NumberUtils.getPrice(getM兑奖金额合计())));//合计总计
    }
    //兑货
    private void printEx_DuiHuo(IPrinter printer)throws Exception
    {
        printHeaderLine(printer,"兑货奖卡");
        PrintTable printTableDuiHuo = new PrintTable(this);
        printTableDuiHuo.addRow("奖卡","奖卡数","兑货数");
        // Each map key becomes a plain-text row with its cards listed beneath it, in the map's own
        // key order. Every key must map to a list, because the inner loop iterates the value
        // directly.
        for(String currKey : getProductAwardCardMap().keySet())
        {
            printTableDuiHuo.addPlainTextRow(currKey);
            for(AwardCard item : getProductAwardCardMap().get(currKey))
                printTableDuiHuo.addRow(item.ProductName, item.AwardCardNum, item.ProductNum+item.ProductUnit);
        }
        printTableDuiHuo.print(printer);
    }
    //加币兑货
    private void printEx_DuiHuoWithJiaQian(IPrinter printer)throws Exception
    {
        printHeaderLine(printer,"加币兑货奖卡");
        PrintTable printTableDuiHuoWithJiaQian = new PrintTable(this);
        printTableDuiHuoWithJiaQian.addRow("奖卡","奖卡数","兑货数","金额");
        for(String currKey : getPaySumAwardCardMap().keySet())
        {
            printTableDuiHuoWithJiaQian.addPlainTextRow(currKey);
            // TotalPaySum is the only numeric AwardCard field and is formatted on each row; the
            // count column joins ProductNum with ProductUnit.
            for(AwardCard item : getPaySumAwardCardMap().get(currKey))
                printTableDuiHuoWithJiaQian.addRow(item.ProductName,item.AwardCardNum,item.ProductNum+item.ProductUnit,NumberUtils.getPrice(item.TotalPaySum));
        }
        printTableDuiHuoWithJiaQian.print(printer);
        // The total comes from the field behind getM加币兑奖金额合计, not from adding up the TotalPaySum
        // values.
        printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total) +NumberUtils.getPrice(getM加币兑奖金额合计())));
    }
    //调换货-换出
    private void printEx_TiaoHuanChu(IPrinter printer)throws Exception
    {
        // Exchange-out rows carry only Name, Satus and Count, with no unit, price or bigProduct
        // handling, so a bigProduct on these items is not printed.
        printHeaderLine(printer,"调换货换出产品");
        PrintTable printTableTiaoHuanChu = new PrintTable(this);
        printTableTiaoHuanChu.addRow("产品", "状态", "数量");
        for (Product item : getExchangeReturnProducts())
        {
            printTableTiaoHuanChu.addRow(item.Name, item.Satus, item.Count);
        }
        printTableTiaoHuanChu.print(printer);
    }
    //调换货-换入
    private void printEx_TiaoHuanRu(IPrinter printer)throws Exception
    {
        // Same layout as the exchange-out table, filled from ExchangeRecycleProducts.
        printHeaderLine(printer,"调换货回收产品");
        PrintTable printTableTiaoHuanRu = new PrintTable(this);
        printTableTiaoHuanRu.addRow("产品", "状态", "数量");
        for (Product item : getExchangeRecycleProducts())
        {
            printTableTiaoHuanRu.addRow(item.Name, item.Satus, item.Count);
        }
        printTableTiaoHuanRu.print(printer);
    }
    //退货
    private void printEx_TuiHuo(IPrinter printer)throws Exception
    {
        // The return table adds a Satus column; in the bigProduct case, the first row takes Satus
        // from the bigProduct and the second from the item.
        printHeaderLine(printer,"退货");
        PrintTable printTableTuiHuo = new PrintTable(this);
        printTableTuiHuo.addRow("产品", "状态", "单价","数量", "金额");
        for(Product item2 : getReturnSalesProductList())
        {
            if(item2.bigProduct!=null)
            {
                Product item = item2.bigProduct;
                printTableTuiHuo.addRow(item2.Name,item.Satus, NumberUtils.getPrice(item.Price),item.Count+item.Unit,NumberUtils.getPrice(item.Amount));
                printTableTuiHuo.addRow("",item2.Satus, NumberUtils.getPrice(item2.Price),item2.Count+item2.Unit,NumberUtils.getPrice(item2.Amount));
            }
            else if(!TextUtils.isEmptyOrOnlyWhiteSpace(item2.Count))
            {
                printTableTuiHuo.addRow(item2.Name,item2.Satus, NumberUtils.getPrice(item2.Price),item2.Count+item2.Unit,NumberUtils.getPrice(item2.Amount));
            }
            else
            {
                LogEx.w(getClass().getSimpleName(),"退货",item2);
            }
        }
        printTableTuiHuo.print(printer);
        // The weight rule matches printEx_Ding: weight on the left when present, total alone
        // otherwise.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getM退货重量总计()))
        {
            printer.printText(padLeftAndRight("合计重量:"+getM退货重量总计(),TextUtils.getString(R.string.text_Total)+getM退货金额总计()));
        }
        else
        {
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+getM退货金额总计()));
        }
    }
    //销售
    private void printEx_XiaoShou(IPrinter printer)throws Exception
    {
        // The sale table follows the same five-column, two-row bigProduct layout as the return
        // table.
        printHeaderLine(printer,"销售");
        PrintTable printTableXiaoShou = new PrintTable(this);
        printTableXiaoShou.addRow("产品", "状态", "单价","数量", "金额");
        for (Product item2 : getSellProductList())
        {
            if(item2.bigProduct!=null)
            {
                Product item = item2.bigProduct;
                printTableXiaoShou.addRow(item2.Name, item.Satus, NumberUtils.getPrice(item.Price),item.Count+item.Unit,NumberUtils.getPrice(item.Amount));
                printTableXiaoShou.addRow("", item2.Satus, NumberUtils.getPrice(item2.Price),item2.Count+item2.Unit,NumberUtils.getPrice(item2.Amount));
            }
            else if(!TextUtils.isEmptyOrOnlyWhiteSpace(item2.Count))
            {
                printTableXiaoShou.addRow(item2.Name, item2.Satus, NumberUtils.getPrice(item2.Price),item2.Count+item2.Unit,NumberUtils.getPrice(item2.Amount));
            }
            else
            {
                LogEx.w(getClass().getSimpleName(),"销售",item2);
            }
        }
        printTableXiaoShou.print(printer);
        // The discount line appears only when salePrivilege is non-blank, and it is formatted,
        // while the total below is not.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getSalePrivilege()))
        {
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Sales_discount)+ NumberUtils.getPrice(getSalePrivilege())));
        }
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(getM销售重量合计()))
        {
            printer.printText(padLeftAndRight("合计重量:"+getM销售重量合计(),TextUtils.getString(R.string.text_Total)+getM销售商品小计()));
        }
        else
        {
            printer.printText(padLeftAndRight("",TextUtils.getString(R.string.text_Total)+getM销售商品小计()));
        }
    }

    /**
     * Plain data holder whose printed fields are all display strings. When bigProduct is set, the
     * sections that handle it print its Satus, Price, Count, Unit and Amount on the first of two
     * rows.
     */
    static public class Product
    {
        public String Satus;
        public String Name;
        public String Unit;
        public String Price;
        public String Count;
        public String PlanCount;
        public String Amount;
        public Product bigProduct;
    }
    /**
     * The cash table reads AwardCardName, AwardCardNum and TotalSum; both goods tables read
     * ProductName, AwardCardNum, ProductNum and ProductUnit; only the pay-sum table reads
     * TotalPaySum.
     */
    static public class AwardCard
    {
        public String AwardCardName;
        public String ProductName;
        public String ProductNum;
        public String AwardCardNum;
        public String ProductUnit;
        public String TotalSum;
        public double TotalPaySum;
    }

    /**
     * Type and Amount fill one row of the 实收 table.
     */
    public static class ShiShou{
        public String Type;
        public String Amount;
        public String PayType;
    }
    /**
     * Type and Amount fill one row of the 应收 table.
     */
    public static class YingShou{
        public String Type;
        public String Amount;
    }

    /**
     * Supplies no print id.
     */
    @Override
    protected String getPrintId() {
        return null;
    }

    /**
     * The fee lists and their totals have setters only; printEx_CheXiao reads the fields directly.
     */
    public void set冲抵费用List(List<HongChongEntity.FeeItem> m冲抵费用List) {
        this.m冲抵费用List = m冲抵费用List;
    }

    public void set非冲抵费用List(List<HongChongEntity.FeeItem> m非冲抵费用List) {
        this.m非冲抵费用List = m非冲抵费用List;
    }

    /**
     * Totals are printed through NumberUtils.getPrice as given, independent of what the matching
     * list holds.
     */
    public void set冲抵费用总计(String m冲抵费用总计) {
        this.m冲抵费用总计 = m冲抵费用总计;
    }

    public void set非冲抵费用合计(String m非冲抵费用合计) {
        this.m非冲抵费用合计 = m非冲抵费用合计;
    }
}
