/*
 * Loads a vehicle's summarized business for the date in the intent extra "DateTime", shows it in
 * sections and prints it. onCreate wires the toolbar and print buttons, then calls refreshOnline.
 * A successful response goes to initData, which fills the activity's lists, and then to initView,
 * which renders them, so initView must run after initData. Each section gets an adapter when its
 * detail list is non-empty and is hidden otherwise; its header total is read from the first
 * element of a companion total list. startPrint hands the same lists to a print template, and for
 * two build flags the user can first fetch extra per-product print data.
 */
package net.fentalio.vsfa.v110v.vehicle.summarizing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseExpandableListAdapterEx;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

@SuppressWarnings("ALL")
public class SummarizingDetailsActivity_MPU extends VSfaBaseActivity {

    /**
     * Response envelope for the "DataDetails_MPU_JMLMP_Print" request. Its Data payload is passed
     * to the print template as the per-product data used by the "item summary" print option. Field
     * names must match the JSON keys exactly, because the JSON library binds by field name.
     */
    public static class ApiResponseForPrintData extends AsyncBaseEntity<ApiResponseForPrintData.Data>{
        /**
         * Each list holds one kind of business line (returns, exchange in and out, sales, orders,
         * award cards), and every row carries its price, amount and count as text. Any list may be
         * absent from the response and then stays null, so the print template has to cope with
         * null lists.
         */
        public static class Data{
            /**
             "ReturnTypeKey": "00", //退货类型：01:退残 02:退期 03:退次 00:正常退货 04:正常回收 05:生命周期回收 06:非正常回收
             "ProductBelongKey": "00123YY0613", //物料BelongKey
             "ReturnTypeDesc": "正常退货", //退货类型描述
             "UnitName": "提", //单位名称
             "Amount": "500.00",退货金额 //可以有也可以没有
             "Price": "500.00", //单价
             "Count": "4提5瓶" //数量文本
             */
            public List<DetailsQueryReturn> DetailsQueryReturn;//退货数据列表
            /**
             "ProductBelongKey": "02Rp21", //物料BelongKey
             "UnitName": "提", //单位名称
             "Amount": "500.00", //可以有也可以没有
             "Price": "500.00", //单价
             "Count": "4提5瓶" //数量文本
             */
            public List<DetailsQueryReplaceDetail> DetailsQueryReplaceInDetail;//换货（入库）数据列表
            /**
             * Uses the same row type as DetailsQueryReplaceInDetail; only the JSON key separates
             * outgoing exchange rows from incoming ones.
             */
            public List<DetailsQueryReplaceDetail> DetailsQueryReplaceOutDetail;//换货（出库）数据列表
            /**
             "ProductBelongKey": "0CXy03", //物料BelongKey
             "UseTypeKey" : "0006" //使用类型：00:正货 01:返赠品 02:返奖品 03:返样品 04:返DM品 05:返其他 06:积分赠送(以及后续增加的赠送和费用使用类型默认都属于 06)
             "UnitName": "箱", //单位名称
             "Amount": "69500.64", //可以有也可以没有
             "Price": "500.32", //单价
             "Count": "56箱3瓶" //数量文本
             */
            public List<DetailsQuerySalesPrintInfo> DetailsQuerySales; //销售数据列表
            /**
             可见"ProductBelongKey": "0001HU0002", //物料BelongKey
             "UseTypeKey": "06", //使用类型：06为拜访单采 00为正货
             "UnitName": "瓶", //单位名称
             "Amount": "16789.64", //原价总额
             "Price": "5250.32", //单价
             "Count": "18瓶1支" //数量文本
             */
            public List<DetailsQueryOrderGoods> DetailsQueryOrderGoods;//定货数据列表
            /**
             "AwardCardName": "奖品卡4", //奖品卡名称
             "ProductNum": "4个", //该行卡中有几个物料，对应下面的 DetailsQueryCashAwardCardJ 里有几行
             "AwardCardNum": "1", //该行中有多少数量的母奖卡
             "TotalSum": 240,
             "UnitName": "个" //母奖卡的单位，应该为个（或张，先不改）
             */
            public List<DetailsQueryCashAwardCardK> DetailsQueryCashAwardCardK;//奖品卡
            /**
             "AwardCardName": "奖品卡4", //奖品卡名称
             "ProductNum": "4个", //该行卡中有几个物料，对应下面的 DetailsQueryCashAwardCardJ 里有几行
             "AwardCardNum": "1", //该行中有多少数量的母奖卡
             "UnitName": "个" //母奖卡的单位，应该为个（或张，先不改）
             */
            public List<DetailsQueryCashAwardCardH> DetailsQueryCashAwardCardH;//奖品卡
        }
        /**
        "ReturnTypeKey": "00", //退货类型：01:退残 02:退期 03:退次 00:正常退货 04:正常回收 05:生命周期回收 06:非正常回收
        "ProductBelongKey": "00123YY0613", //物料BelongKey
        "ReturnTypeDesc": "正常退货", //退货类型描述
        "UnitName": "提", //单位名称
        "Amount": "500.00",退货金额 //可以有也可以没有
        "Price": "500.00", //单价
        "Count": "4提5瓶" //数量文本
         */
        public static class DetailsQueryReturn{
            /**
             * Every value in these rows is kept as text, including Amount and Price, so formatting
             * and arithmetic happen later in whoever reads the row.
             */
            public String ReturnTypeKey;
            public String ProductBelongKey;
            public String ReturnTypeDesc;
            public String UnitName;
            public String Amount;
            public String Price;
            public String Count;
        }
        /**
        "ProductBelongKey": "02Rp21", //物料BelongKey
        "UnitName": "提", //单位名称
        "Amount": "500.00", //可以有也可以没有
        "Price": "500.00", //单价
        "Count": "4提5瓶" //数量文本
         */
        public static class DetailsQueryReplaceDetail{
            public String ProductBelongKey;
            public String UnitName;
            public String Amount;
            public String Price;
            public String Count;
        }
        /**
        "ProductBelongKey": "0CXy03", //物料BelongKey
        "UseTypeKey" : "0006" //使用类型：00:正货 01:返赠品 02:返奖品 03:返样品 04:返DM品 05:返其他 06:积分赠送(以及后续增加的赠送和费用使用类型默认都属于 06)
        "UnitName": "箱", //单位名称
        "Amount": "69500.64", //可以有也可以没有
        "Price": "500.32", //单价
        "Count": "56箱3瓶" //数量文本
         */
        public static class DetailsQuerySalesPrintInfo{
            public String ProductBelongKey;
            public String UseTypeKey;
            public String UnitName;
            public String Amount;
            public String Price;
            public String Count;
        }
        /**
         可见"ProductBelongKey": "0001HU0002", //物料BelongKey
         "UseTypeKey": "06", //使用类型：06为拜访单采 00为正货
         "UnitName": "瓶", //单位名称
         "Amount": "16789.64", //原价总额
         "Price": "5250.32", //单价
         "Count": "18瓶1支" //数量文本
         */
        public static class DetailsQueryOrderGoods{
            public String ProductBelongKey;
            /**
             * UseTypeKey is final and initialized with a constant, so it is a compile-time
             * constant. Java code that reads it sees "06" whatever the JSON contained.
             */
            @SuppressWarnings("FieldCanBeLocal")
            public final String UseTypeKey = "06";
            public String UnitName;
            public String Amount;
            public String Price;
            public String Count;
        }
        /**
         "AwardCardName": "奖品卡4", //奖品卡名称
         "ProductNum": "4个", //该行卡中有几个物料，对应下面的 DetailsQueryCashAwardCardJ 里有几行
         "AwardCardNum": "1", //该行中有多少数量的母奖卡
         "UnitName": "个" //母奖卡的单位，应该为个（或张，先不改）
         */
        public static class DetailsQueryCashAwardCardH{
            /**
             * Serves as a group header row for award cards. ProductNum and AwardCardNum are text,
             * so a count such as "4个" is not parsed here.
             */
            public String AwardCardName;
            public String ProductNum;
            public String AwardCardNum;
            public String UnitName;
        }
        /**
         "AwardCardName": "奖品卡4", //奖品卡名称
         "ProductNum": "4个", //该行卡中有几个物料，对应下面的 DetailsQueryCashAwardCardJ 里有几行
         "AwardCardNum": "1", //该行中有多少数量的母奖卡
         "TotalSum": 240,
         "UnitName": "个" //母奖卡的单位，应该为个（或张，先不改）
         */
        public static class DetailsQueryCashAwardCardK extends DetailsQueryCashAwardCardH {
            /**
             * Adds the card's money total as a double, unlike the text fields of the parent class.
             * Rows from the DetailsQueryCashAwardCardK key therefore carry a numeric total, while
             * H rows do not.
             */
            public double TotalSum;
        }
    }

    /**
     * Every list below is final and starts empty. initData fills it once the request succeeds, and
     * initView and startPrint read it afterwards. A section whose list stays empty is hidden on
     * screen.
     */
    private final List<SummarizingEntity_MPU.ReturnGoods> returnGoodsLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.ReturnTotalSum> returnTotalSumLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.ReturnTotalWeight> returnTotalWeightLists = new ArrayList<>();
    /**
     * Only the first element is read, as the money total shown in the J award-card section header.
     */
    private final List<SummarizingEntity_MPU.CashAwardMoney> cashAwardMoneySumLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.DetailsQuerySales> salesGoodsLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.ExchangeProduct> mExchangeRecycleProducts = new ArrayList<>();
    private final List<SummarizingEntity_MPU.ExchangeProduct> mExchangeReturnProducts = new ArrayList<>();
    private final List<SummarizingEntity_MPU.DetailsQueryOrderGoods> ordersLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.DetailsQueryReceivable> receivableLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.DetailsQueryTradeNote> tradeNoteLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.DetailsQueryCashAwardCardJ> jCashAwardCardLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.DetailsQueryCashAwardCardH> hCashAwardCardLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.DetailsQueryCashAwardCardK> kCashAwardCardLists = new ArrayList<>();
    /**
     * The total lists are expected to hold one summary row each. Readers take element 0 and fall
     * back to "0" or 0 when the list is empty.
     */
    private final List<SummarizingEntity_MPU.OrderTotalSum> ordersTotalSumLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.OrderTotalWeight> orderTotalWeightLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.SalesTotalSum> salesTotalSumLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.SalesTotalWeight> salesTotalWeightLists = new ArrayList<>();
    /**
     * Bill-level totals: receivable, paid, offset and non-offset fees, current arrears and the
     * overall privilege are all read from element 0.
     */
    private final List<SummarizingEntity_MPU.DetailsQueryBill> detailsQueryBillLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.DeliveryTotalSum> deliveryTotalSumLists = new ArrayList<>();
    private final List<SummarizingEntity_MPU.DetailsQuerySales> deliveryGoodsLists = new ArrayList<>();
    /**
     * Fee rows that are offset against finance, filled from DetailsQueryChargeAgainstFinanceFee.
     * The next list holds the rows from DetailsQueryNoChargeAgainstFinanceFee. Both are drawn with
     * the same adapter.
     */
    private final List<SummarizingEntity_MPU.FeeItem> m冲抵费用List = new ArrayList<>();
    private final List<SummarizingEntity_MPU.FeeItem> m非冲抵费用List = new ArrayList<>();

    /**
     * Stays "" unless the response's VehicleNumber array has at least one entry; only the first
     * entry is used.
     */
    private String vehicleNumber = "";

    /**
     * Parses collectionJson into a list of the given Type and appends it to dst only when the
     * result is non-null and non-empty, so dst is never replaced, only extended. A malformed
     * string raises JsonSyntaxException to the caller. Raw types let one helper feed every typed
     * field list.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void addAllSafety(List dst, String collectionJson, Type type) throws JsonSyntaxException{
        List list = JsonUtils.fromJson(collectionJson, type);
        if(list!=null&&!list.isEmpty())dst.addAll(list);
    }

    /**
     * Turns each JSON string field of the response into the matching typed list. It appends and
     * nothing clears the lists, so each successful load is expected to call this once. The order
     * of the calls does not matter, because each call touches only its own list.
     */
    private void initData(SummarizingInfoDetail data) {
        // The vehicle number comes from a JSON array. An empty or unparsable array leaves
        // vehicleNumber at its initial "".
        List<SummarizingEntity_MPU.VehicleNumber> array = JsonUtils.fromJson(data.VehicleNumber, new TypeToken<ArrayList<SummarizingEntity_MPU.VehicleNumber>>() {}.getType());
        if(array != null && !array.isEmpty()){
            vehicleNumber = TextUtils.valueOfNoNull(array.get(0).VehicleNumber);
        }

        // 奖卡成本金额
        addAllSafety(cashAwardMoneySumLists, data.CashAwardMoney, new TypeToken<ArrayList<SummarizingEntity_MPU.CashAwardMoney>>() {}.getType());

        // The three award-card shapes go to separate lists: J rows become a flat list, while H and
        // K rows are later grouped by card name in initView.
        addAllSafety(jCashAwardCardLists, data.DetailsQueryCashAwardCardJ, new TypeToken<ArrayList<SummarizingEntity_MPU.DetailsQueryCashAwardCardJ>>() {}.getType());
        addAllSafety(hCashAwardCardLists, data.DetailsQueryCashAwardCardH, new TypeToken<ArrayList<SummarizingEntity_MPU.DetailsQueryCashAwardCardH>>() {}.getType());

        addAllSafety(kCashAwardCardLists, data.DetailsQueryCashAwardCardK, new TypeToken<ArrayList<SummarizingEntity_MPU.DetailsQueryCashAwardCardK>>() {}.getType());

        addAllSafety(tradeNoteLists, data.DetailsQueryTradeNote, new TypeToken<ArrayList<SummarizingEntity_MPU.DetailsQueryTradeNote>>() {}.getType());
        addAllSafety(receivableLists, data.DetailsQueryReceivable, new TypeToken<ArrayList<SummarizingEntity_MPU.DetailsQueryReceivable>>() {}.getType());
        addAllSafety(detailsQueryBillLists, data.DetailsQueryBill, new TypeToken<ArrayList<SummarizingEntity_MPU.DetailsQueryBill>>() {}.getType());

        // Return and exchange rows. The incoming and outgoing exchange keys parse into the same
        // ExchangeProduct type but feed two separate sections.
        addAllSafety(returnGoodsLists, data.DetailsQueryReturn, new TypeToken<ArrayList<SummarizingEntity_MPU.ReturnGoods>>() {}.getType());
        addAllSafety(mExchangeRecycleProducts, data.DetailsQueryReplaceInDetail, new TypeToken<ArrayList<SummarizingEntity_MPU.ExchangeProduct>>() {}.getType());
        addAllSafety(mExchangeReturnProducts, data.DetailsQueryReplaceOutDetail, new TypeToken<ArrayList<SummarizingEntity_MPU.ExchangeProduct>>() {}.getType());

        addAllSafety(returnTotalSumLists, data.ReturnTotalSum, new TypeToken<ArrayList<SummarizingEntity_MPU.ReturnTotalSum>>() {}.getType());
        addAllSafety(returnTotalWeightLists, data.ReturnTotalWeight, new TypeToken<ArrayList<SummarizingEntity_MPU.ReturnTotalWeight>>() {}.getType());

        addAllSafety(ordersLists, data.DetailsQueryOrderGoods, new TypeToken<ArrayList<SummarizingEntity_MPU.DetailsQueryOrderGoods>>() {}.getType());
        addAllSafety(ordersTotalSumLists, data.OrderTotalSum, new TypeToken<ArrayList<SummarizingEntity_MPU.OrderTotalSum>>() {}.getType());
        addAllSafety(orderTotalWeightLists, data.OrderTotalWeight, new TypeToken<ArrayList<SummarizingEntity_MPU.OrderTotalWeight>>() {}.getType());

        addAllSafety(salesGoodsLists, data.DetailsQuerySales, new TypeToken<ArrayList<SummarizingEntity_MPU.DetailsQuerySales>>() {}.getType());
        addAllSafety(salesTotalSumLists, data.salesTotalSum, new TypeToken<ArrayList<SummarizingEntity_MPU.SalesTotalSum>>() {}.getType());
        addAllSafety(salesTotalWeightLists, data.salesTotalWeight, new TypeToken<ArrayList<SummarizingEntity_MPU.SalesTotalWeight>>() {}.getType());

        addAllSafety(deliveryTotalSumLists, data.DeliveryTotalSum, new TypeToken<ArrayList<SummarizingEntity_MPU.DeliveryTotalSum>>() {}.getType());
        // Delivery rows reuse the DetailsQuerySales row type, so the sales adapter can draw them
        // unchanged.
        addAllSafety(deliveryGoodsLists, data.DetailsQueryDelivery, new TypeToken<ArrayList<SummarizingEntity_MPU.DetailsQuerySales>>() {}.getType());

        addAllSafety(m冲抵费用List, data.DetailsQueryChargeAgainstFinanceFee, new TypeToken<ArrayList<SummarizingEntity_MPU.FeeItem>>() {}.getType());
        addAllSafety(m非冲抵费用List, data.DetailsQueryNoChargeAgainstFinanceFee, new TypeToken<ArrayList<SummarizingEntity_MPU.FeeItem>>() {}.getType());
    }

    /**
     * Shows or hides each section from its detail list and fills its header from the matching
     * total list. A missing total shows "0" formatted as a price, so a section can appear with a
     * zero total when the totals array is empty. Weight is appended only when it converts to a
     * number above zero, and each privilege line is shown only when its value is above zero.
     */
    private void initView() {
        final LinearLayout layoutSalesReturn = findViewById(R.id.layoutSalesReturn);
        if (!returnGoodsLists.isEmpty()) {
            layoutSalesReturn.setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.lsvSalesReturn)).setAdapter(new SummarizingSalesReturnAdapter(this, returnGoodsLists));
            final TextView salesReturnHeaderTextView = findViewById(R.id.txvSalesReturn);
            // The header is the formatted return total followed by the money-unit string. For
            // example, ReturnTotalSum "500" becomes the label_SalesReturn text holding
            // getPrice("500") plus that unit.
            salesReturnHeaderTextView.setText(getString(R.string.label_SalesReturn, NumberUtils.getPrice(returnTotalSumLists.size() > 0 ? returnTotalSumLists.get(0).ReturnTotalSum : "0") + getString(R.string.label_Money_unit)));
            // Utils.obj2double with default 0 is used, so a weight that converts to 0 or less
            // leaves the header without a weight. A positive weight is appended after two
            // full-width spaces, with a "kg" suffix.
            if(returnTotalWeightLists.size() > 0 && Utils.obj2double(returnTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                salesReturnHeaderTextView.append("　　");
                salesReturnHeaderTextView.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(returnTotalWeightLists.get(0).TotalWeight)));
                salesReturnHeaderTextView.append("kg");
            }
        } else {
            layoutSalesReturn.setVisibility(View.GONE);
        }
        final LinearLayout layoutOrdergoods = findViewById(R.id.layoutOrdergoods);
        if (!ordersLists.isEmpty()) {
            layoutOrdergoods.setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.lsvOrdergoods)).setAdapter(new SummarizingProductEntityAdapter(this, ordersLists));
            final TextView ordergoodsHeaderTextView = findViewById(R.id.txvOrdergoods);
            ordergoodsHeaderTextView.setText(getString(R.string.label_OrderGoods, NumberUtils.getPrice(ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get(0).OrderTotalSum : "0") + getString(R.string.label_Money_unit)));
            if(orderTotalWeightLists.size() > 0 && Utils.obj2double(orderTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                ordergoodsHeaderTextView.append("　　");
                ordergoodsHeaderTextView.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(orderTotalWeightLists.get(0).TotalWeight)));
                ordergoodsHeaderTextView.append("kg");
            }
            // The order privilege line is always given text, but it is visible only when the first
            // OrderTotalSum row exists and its Privilege is above zero.
            final TextView privilegeTextView = findViewById(R.id.txvOrdergoodsPrivilege);
            privilegeTextView.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            if (ordersTotalSumLists.size() > 0 && ordersTotalSumLists.get(0).Privilege > 0)
                privilegeTextView.setVisibility(View.VISIBLE);
            else
                privilegeTextView.setVisibility(View.GONE);
        } else {
            layoutOrdergoods.setVisibility(View.GONE);
        }

        final LinearLayout layoutSales = findViewById(R.id.layoutSales);
        if (!salesGoodsLists.isEmpty()) {
            layoutSales.setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.lvSales)).setAdapter(new SummarizingSalesEntityAdapter(this, salesGoodsLists));
            final TextView salesTotalTextView = findViewById(R.id.txvSales);
            salesTotalTextView.setText(getString(R.string.label_Sales, NumberUtils.getPrice(salesTotalSumLists.size() > 0 ? salesTotalSumLists.get(0).salesTotalSum : "0") + getString(R.string.label_Money_unit)));
            if(salesTotalWeightLists.size() > 0 && Utils.obj2double(salesTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                salesTotalTextView.append("　　");
                salesTotalTextView.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(salesTotalWeightLists.get(0).TotalWeight)));
                salesTotalTextView.append("kg");
            }
            final TextView privilegeTextView = findViewById(R.id.txvSalesPrivilege);
            // Same rule as the order section: the sales privilege text is set first, then shown
            // only when Privilege is positive.
            privilegeTextView.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(salesTotalSumLists.size() > 0 ? salesTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            if (salesTotalSumLists.size() > 0 && salesTotalSumLists.get(0).Privilege > 0)
                privilegeTextView.setVisibility(View.VISIBLE);
            else
                privilegeTextView.setVisibility(View.GONE);
        } else {
            layoutSales.setVisibility(View.GONE);
        }

        // The exchange sections have no header total; they only toggle visibility and set
        // ExchangeProductAdapter on the matching list.
        if (!mExchangeRecycleProducts.isEmpty()) {
            findViewById(R.id.layoutExchangeRecycleProduct).setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.lvExchangeRecycleProduct)).setAdapter(new ExchangeProductAdapter(this, mExchangeRecycleProducts));
        } else {
            findViewById(R.id.layoutExchangeRecycleProduct).setVisibility(View.GONE);
        }

        if (!mExchangeReturnProducts.isEmpty()) {
            findViewById(R.id.layoutExchangeReturnProduct).setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.lvExchangeReturnProduct)).setAdapter(new ExchangeProductAdapter(this, mExchangeReturnProducts));
        } else {
            findViewById(R.id.layoutExchangeReturnProduct).setVisibility(View.GONE);
        }

        // Delivery has no weight line, unlike returns, orders and sales. Its rows are drawn by the
        // same adapter as sales.
        final LinearLayout layoutDelivery = findViewById(R.id.layoutDelivery);
        if (!deliveryGoodsLists.isEmpty()) {
            layoutDelivery.setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.lvDelivery)).setAdapter(new SummarizingSalesEntityAdapter(this, deliveryGoodsLists));
            final TextView allTotalTextView = findViewById(R.id.txvDelivery);
            allTotalTextView.setText(getString(R.string.label_Delivery, NumberUtils.getPrice(deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get(0).deliveryTotalSum : "0") + getString(R.string.label_Money_unit)));
            final TextView privilegeTextView = findViewById(R.id.txvDeliveryPrivilege);
            privilegeTextView.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            if (deliveryTotalSumLists.size() > 0 && deliveryTotalSumLists.get(0).Privilege > 0)
                privilegeTextView.setVisibility(View.VISIBLE);
            else
                privilegeTextView.setVisibility(View.GONE);
        } else {
            layoutDelivery.setVisibility(View.GONE);
        }

        // The receivable header total is taken from the bill's ReceivableMoney, not summed from
        // the rows the adapter shows.
        final LinearLayout layoutYingShou = findViewById(R.id.layoutYingShou);
        if (!receivableLists.isEmpty()) {
            layoutYingShou.setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.lvYingShou)).setAdapter(new SummarizingReceivableAdapter(this, receivableLists));
            ((TextView) findViewById(R.id.txvYingShou)).setText(getString(R.string.label_yingshou, NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).ReceivableMoney : "0") + getString(R.string.label_Money_unit)));
        } else {
            layoutYingShou.setVisibility(View.GONE);
        }

        // The fee sections use the getView, getListView and getTextView lookups and a literal "元"
        // suffix instead of label_Money_unit. The totals come from the bill's ChargeAgainstSum and
        // NoChargeAgainstSum.
        if (!m冲抵费用List.isEmpty()) {
            getView(R.id.layoutFeiYongChongDi).setVisibility(View.VISIBLE);
            getListView(R.id.lvFeiYongChongDi).setAdapter(new SummarizingFeiYongChongDiOrFeiChongDiAdapter(this, m冲抵费用List));
            getTextView(R.id.txvFeiYongChongDi).setText(getString(R.string.label_FeiYongChongDi, NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).ChargeAgainstSum : "0") + "元"));
        } else {
            getView(R.id.layoutFeiYongChongDi).setVisibility(View.GONE);
        }

        if (!m非冲抵费用List.isEmpty()) {
            getView(R.id.layoutFeiYongFeiChongDi).setVisibility(View.VISIBLE);
            getListView(R.id.lvFeiYongFeiChongDi).setAdapter(new SummarizingFeiYongChongDiOrFeiChongDiAdapter(this, m非冲抵费用List));
            getTextView(R.id.txvFeiYongFeiChongDi).setText(getString(R.string.label_FeiYongFeiChongDi, NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).NoChargeAgainstSum : "0") + "元"));
        } else {
            getView(R.id.layoutFeiYongFeiChongDi).setVisibility(View.GONE);
        }

        // The paid section lists the trade-note rows. Its header shows the bill's PaidMoney.
        final LinearLayout layoutShiShou = findViewById(R.id.layoutShiShou);
        if (!tradeNoteLists.isEmpty()) {
            layoutShiShou.setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.lvShiShou)).setAdapter(new SummarizingTradeNoteAdapter(this, tradeNoteLists));
            ((TextView) findViewById(R.id.txvShiShou)).setText(getString(R.string.label_shishou, NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).PaidMoney : "0") + getString(R.string.label_Money_unit)));
        } else {
            layoutShiShou.setVisibility(View.GONE);
        }

        // J award cards use a plain list. The header total comes from cashAwardMoneySumLists,
        // filled from the CashAwardMoney field, not from the card rows.
        final LinearLayout layoutJiangKaJ = findViewById(R.id.layoutJiangKaJ);
        if (!jCashAwardCardLists.isEmpty()) {
            layoutJiangKaJ.setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.lsvJiangKaJ)).setAdapter(new SummarizingJiangKaJAdapter(this, jCashAwardCardLists));
            ((TextView) findViewById(R.id.txvJiangKaJ)).setText(getString(R.string.label_jiangka, NumberUtils.getPrice(cashAwardMoneySumLists.size() > 0 ? cashAwardMoneySumLists.get(0).CashAwardMoney : "0") + getString(R.string.label_Money_unit)));
        } else {
            layoutJiangKaJ.setVisibility(View.GONE);
        }
        final LinearLayout layoutJiangKaH = findViewById(R.id.layoutJiangKaH);
        // H cards are shown as an expandable list with one group per AwardCardName. The map's key
        // is the group header row, and its value is every row with that name, in response order.
        if (!hCashAwardCardLists.isEmpty()) {
            Map<SummarizingEntity_MPU.DetailsQueryCashAwardCardH, List<SummarizingEntity_MPU.DetailsQueryCashAwardCardH>> jKaExpandListAdapter;
            final Map<SummarizingEntity_MPU.DetailsQueryCashAwardCardH, List<SummarizingEntity_MPU.DetailsQueryCashAwardCardH>> jKaListAdapter = new LinkedHashMap<>();
            // 按奖卡名称分组，同名的最后一条作为组头
            Map<String, SummarizingEntity_MPU.DetailsQueryCashAwardCardH> hongChongTicketGroup = new LinkedHashMap<>();
            // First pass: a later row with the same name overwrites an earlier one, so the last
            // row of each name becomes the group header. A null name is a valid key here and forms
            // its own group.
            for (SummarizingEntity_MPU.DetailsQueryCashAwardCardH cardH : hCashAwardCardLists) {
                hongChongTicketGroup.put(cardH.AwardCardName, cardH);
            }
            // Second pass: each row is appended to the list stored under its name's header. The
            // LinkedHashMap keeps groups in the order in which each name first appears. Example:
            // rows A1, B1, A2 give headers {A→A2, B→B1} and groups A2:[A1, A2], B1:[B1], with A
            // first.
            for (SummarizingEntity_MPU.DetailsQueryCashAwardCardH cardH : hCashAwardCardLists) {
                String key = cardH.AwardCardName;
                List<SummarizingEntity_MPU.DetailsQueryCashAwardCardH> hongchongTickets = jKaListAdapter.get(hongChongTicketGroup.get(key));
                if (hongchongTickets == null) {
                    hongchongTickets = new ArrayList<>();
                }
                hongchongTickets.add(cardH);
                jKaListAdapter.put(hongChongTicketGroup.get(key), hongchongTickets);
            }
            // After setAdapter, every group is expanded in a loop over the number of distinct
            // names, which equals the number of groups built above. The click listeners then keep
            // the groups open.
            layoutJiangKaH.setVisibility(View.VISIBLE);
            ExpandableListView jiangkaExpandableListView = (ExpandableListView) findViewById(R.id.lsvJiangKaH);
            // Passing null removes the expand/collapse arrow, since groups cannot be collapsed
            // here.
            jiangkaExpandableListView.setGroupIndicator(null);
            jKaExpandListAdapter = jKaListAdapter;
            final SummarizingJiangKaAdapter jiangKaAdapter = new SummarizingJiangKaAdapter(this, jKaExpandListAdapter);
            jiangkaExpandableListView.setAdapter(jiangKaAdapter);
            //设置组视图的点击监听
            jiangkaExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                // Returning true marks the group click as handled, so ExpandableListView does not
                // run its default toggle and the expanded group stays open.
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                    return true;
                }
            });
            //设置子视图的点击监听
            jiangkaExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Child clicks are consumed without any action.
                    return true;
                }
            });
            //一级列表展开
            for (int i = 0; i < hongChongTicketGroup.size(); i++) {
                //遍历所有组,将所有项设置成默认展开
                jiangkaExpandableListView.expandGroup(i);
            }
        } else {
            layoutJiangKaH.setVisibility(View.GONE);
        }
        final LinearLayout layoutJiangKaK = findViewById(R.id.layoutJiangKaK);
        // K cards are grouped exactly like H cards: the last row of each AwardCardName heads the
        // group, and groups follow first appearance. They are drawn by SummarizingJiangKaKAdapter,
        // which also shows each row's TotalSum.
        if (!kCashAwardCardLists.isEmpty()) {
            Map<SummarizingEntity_MPU.DetailsQueryCashAwardCardK, List<SummarizingEntity_MPU.DetailsQueryCashAwardCardK>> jKaExpandListAdapter;
            final Map<SummarizingEntity_MPU.DetailsQueryCashAwardCardK, List<SummarizingEntity_MPU.DetailsQueryCashAwardCardK>> jKaListAdapter = new LinkedHashMap<>();
            Map<String, SummarizingEntity_MPU.DetailsQueryCashAwardCardK> hongChongTicketGroup = new LinkedHashMap<>();
            for (SummarizingEntity_MPU.DetailsQueryCashAwardCardK cardK : kCashAwardCardLists) {
                hongChongTicketGroup.put(cardK.AwardCardName, cardK);
            }
            for (SummarizingEntity_MPU.DetailsQueryCashAwardCardK cardK : kCashAwardCardLists) {
                String key = cardK.AwardCardName;
                List<SummarizingEntity_MPU.DetailsQueryCashAwardCardK> hongchongTickets = jKaListAdapter.get(hongChongTicketGroup.get(key));
                if (hongchongTickets == null) {
                    hongchongTickets = new ArrayList<>();
                }
                hongchongTickets.add(cardK);
                jKaListAdapter.put(hongChongTicketGroup.get(key), hongchongTickets);
            }
            layoutJiangKaK.setVisibility(View.VISIBLE);
            ExpandableListView jiangkaExpandableListView = (ExpandableListView) findViewById(R.id.lsvJiangKaK);
            jiangkaExpandableListView.setGroupIndicator(null);
            jKaExpandListAdapter = jKaListAdapter;
            final SummarizingJiangKaKAdapter jiangKaAdapter = new SummarizingJiangKaKAdapter(this, jKaExpandListAdapter);
            jiangkaExpandableListView.setAdapter(jiangKaAdapter);
            //设置组视图的点击监听
            jiangkaExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                    return true;
                }
            });
            //设置子视图的点击监听
            jiangkaExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    return true;
                }
            });
            //一级列表展开
            for (int i = 0; i < hongChongTicketGroup.size(); i++) {
                //遍历所有组,将所有项设置成默认展开
                jiangkaExpandableListView.expandGroup(i);
            }
        } else {
            layoutJiangKaK.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.txvJieSuan)).setText(NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).CurrentArrears : "0") + getString(R.string.label_Money_unit));
        // The overall privilege is formatted first and then converted back with Utils.obj2double.
        // The llPrivilege row shows only when that value is above zero. With no bill rows the
        // value is the formatted "0", so the row stays hidden.
        String privilegeStr = NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).Privilege : "0");
        getTextView(R.id.tvPrivilege).setText(privilegeStr + getString(R.string.label_Money_unit));
        if (Utils.obj2double(privilegeStr, 0) > 0)
            getView(R.id.llPrivilege).setVisibility(View.VISIBLE);
        else
            getView(R.id.llPrivilege).setVisibility(View.GONE);
    }

    /**
     * Wires the back button to onBackPressed, hides the right button, sets the title and wires the
     * print button before starting the load. A print tap before the request returns hands the
     * still-empty lists to the template.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.vehicle_summarizing_details);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_VehicleDetails);
        findViewById(R.id.btnPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrintClick();
            }
        });
        // Starts the network load; the sections are filled only when it succeeds.
        refreshOnline();
    }

    /**
     * Unregisters the receiver for this activity before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * On builds with IS_DEV_FOR_JMLMP or IS_DEV_FOR_JMLMP_JXS, the user picks a print mode. Key
     * "0" prints the detail lists only. Key "1" first fetches per-product print data and then
     * prints with it. All other builds print the detail lists directly, passing null as the extra
     * data.
     */
    private void onPrintClick() {
        if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS) {
            MessageUtils.showSingleChoiceListDialog(this, Arrays.asList(
                    new KeyValueEntity("0", "按“清单明细”打印"),
                    new KeyValueEntity("1", "按“品项汇总”打印")
            ), entity -> {
                // A null selection prints nothing. Any key other than "0" or "1" also returns
                // without printing.
                if(entity == null)return;
                switch (entity.getKey()) {
                    case "0": {
                        startPrint(null);
                        return;
                    }
                    case "1": {
                        // Printing waits for the asynchronous request; startPrint runs only from
                        // its success callback.
                        onPrintClick_requestPrintData(this::startPrint);
                        return;
                    }
                    default:
                        return;
                }
            });
        }else{
            startPrint(null);
        }
    }

    /**
     * Requests the print data for the same "DateTime" extra used by refreshOnline. On success it
     * casts the response's Data to ApiResponseForPrintData.Data and passes it to runnable. On
     * error it shows the exception message and runnable is not called, so nothing is printed.
     */
    private void onPrintClick_requestPrintData(Runnable1<ApiResponseForPrintData.Data> runnable) {
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                .setApiUrl(null)
                .setActionName("VehicleCall.VSFAData.DataDetails_MPU_JMLMP_Print")
                .addRequestParams("datetime", getIntent().getStringExtra("DateTime"))
                .setOnError(e -> MessageUtils.showErrorMessageBox(getContext(), "", e.getMessage(), false))
                .setOnSuccess(data -> runnable.run((ApiResponseForPrintData.Data) data.Data))
                .requestAsyncWithDialog(SummarizingDetailsActivity_MPU.this, ApiResponseForPrintData.class);
    }

    /**
     * Loads the summary for the intent's "DateTime". A null result means no usable response and
     * opens the retry dialog. A result with its error flag set shows the server Message. Otherwise
     * initData runs before initView, because the view code reads only the lists that initData
     * fills.
     */
    protected void refreshOnline() {
        new AsyncGetInterface<>(this, "VehicleCall.VSFAData.DataDetails_MPU", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<SummarizingInfoDetail>() {
            @Override
            public void onAsyncGetInterfaceCompleted(SummarizingInfoDetail data) {
                if (data == null) {
                    showNetErrorDialog();
                    return;
                }

                if (!data.isResultHadError()) {
                    initData(data.Data);
                    initView();
                } else {
                    MessageUtils.showErrorMessageBox(mActivity, "", data.Message, false);
                }
            }
        }, SummarizingInfoDetail.class).addRequestParams("datetime", getIntent().getStringExtra("DateTime")).setIsNeedSelfDismiss(true).execute();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Retry calls refreshOnline again,
     * which can reopen this dialog if the load fails again. Cancel finishes the activity.
     */
    private void showNetErrorDialog() {
        new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.label_Net_error_info_message).setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshOnline();
            }
        }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * productWithPriceAndCountData is null for the detail-list print and non-null after the
     * print-data request. The template gets every list the screen uses plus the vehicle number,
     * and then PrintHelper.Print runs it.
     */
    private void startPrint(ApiResponseForPrintData.Data productWithPriceAndCountData) {
        final SummarizingPrintTemplate_MPU print = new SummarizingPrintTemplate_MPU(this);

        print.setPrintDataGroupByBelongKey(productWithPriceAndCountData);
        print.setReturnGoodsLists(returnGoodsLists);
        print.setReturnTotalSumLists(returnTotalSumLists);
        print.setReturnTotalWeightLists(returnTotalWeightLists);
        print.setExchangeRecycleProducts(mExchangeRecycleProducts);
        print.setExchangeReturnProducts(mExchangeReturnProducts);
        print.setSalesGoodsLists(salesGoodsLists);
        print.setSalesTotalSumLists(salesTotalSumLists);
        print.setSalesTotalWeightLists(salesTotalWeightLists);
        print.setOrdersLists(ordersLists);
        print.setOrdersTotalSumLists(ordersTotalSumLists);
        print.setOrderTotalWeightLists(orderTotalWeightLists);
        print.setDeliveryGoodsLists(deliveryGoodsLists);
        print.setDeliveryTotalSumLists(deliveryTotalSumLists);
        print.setjCashAwardCardLists(jCashAwardCardLists);
        print.sethCashAwardCardLists(hCashAwardCardLists);
        print.setkCashAwardCardLists(kCashAwardCardLists);
        print.setReceivableLists(receivableLists);
        print.set冲抵费用List(m冲抵费用List);
        print.set非冲抵费用List(m非冲抵费用List);
        print.setTradeNoteLists(tradeNoteLists);
        print.setDetailsQueryBillLists(detailsQueryBillLists);
        print.setCashAwardMoneySumLists(cashAwardMoneySumLists);
        print.setVehicleNumber(vehicleNumber);

        // Both the maker and the operator name are the last logged-in person's name. The operation
        // time comes from VSfaInnerClock, and the bill time is the same "DateTime" extra used for
        // the requests.
        print.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        print.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        print.setOptDateTime(VSfaInnerClock.getCurrentDate());
        print.setBillDateTime(getIntent().getStringExtra("DateTime"));

        // Each privilege is passed only when positive and pre-formatted with getPrice, so a zero
        // or missing privilege leaves that template value unset. For example, Privilege 12.5 is
        // passed as getPrice(12.5).
        final double deliveryPrivilege = deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get(0).Privilege : 0;
        if (deliveryPrivilege > 0) print.setDeliveryPrivilege(NumberUtils.getPrice(deliveryPrivilege));
        final double orderPrivilege = ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get(0).Privilege : 0;
        if (orderPrivilege > 0) print.setOrderGoodPrivilege(NumberUtils.getPrice(orderPrivilege));
        final double salePrivilege = salesTotalSumLists.size() > 0 ? salesTotalSumLists.get(0).Privilege : 0;
        if (salePrivilege > 0) print.setSalePrivilege(NumberUtils.getPrice(salePrivilege));

        PrintHelper.Print(this, print);
    }

    /**
     * Draws one return row with the product item layout: the name with an optional return-type
     * prefix, the stock-status chip, the count text, the amount in 元 and an optional weight row.
     */
    public class SummarizingSalesReturnAdapter extends BaseAdapterEx3<SummarizingEntity_MPU.ReturnGoods> {

        public SummarizingSalesReturnAdapter(Context context, List<SummarizingEntity_MPU.ReturnGoods> list) {
            super(context, R.layout.vehicle_summarizing_product_item, list);
        }

        @Override
        public void convertView(ViewHolder viewHolder, SummarizingEntity_MPU.ReturnGoods item) {
            final TextView productNameTextView = viewHolder.getTextView(R.id.txvProductName);
            // Only the two ReturnTypeDesc values "转为余货" and "转为余额" add a bracketed label before
            // the product name; any other value, including null turned into "", shows the name
            // alone.
            switch (TextUtils.valueOfNoNull(item.ReturnTypeDesc)) {
                case "转为余货": {
                    productNameTextView.setText("(" + getString(R.string.label_Discounting_product) + ")" + TextUtils.valueOfNoNull(item.ProductName));
                    break;
                }
                case "转为余额": {
                    productNameTextView.setText("(" + getString(R.string.label_Discounting_moeny) + ")" + TextUtils.valueOfNoNull(item.ProductName));
                    break;
                }
                default: {
                    productNameTextView.setText(TextUtils.valueOfNoNull(item.ProductName));
                }
            }

            final TextView stockSatusTextView = viewHolder.getTextView(R.id.txvStockSatus);
            // A blank status hides the chip. A non-blank status matching none of the four names
            // still shows the chip but leaves its background level unchanged.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(item.StockStatusName))) {
                stockSatusTextView.setVisibility(View.GONE);
            } else {
                switch (TextUtils.valueOfNoNull(item.StockStatusName)) {
                    case "正常": {
                        stockSatusTextView.getBackground().setLevel(1);
                        break;
                    }
                    case "残损": {
                        stockSatusTextView.getBackground().setLevel(2);//残损
                        break;
                    }
                    case "临期": {
                        stockSatusTextView.getBackground().setLevel(3);//临期
                        break;
                    }
                    case "过期": {
                        stockSatusTextView.getBackground().setLevel(4);//过期
                        break;
                    }
                }
                stockSatusTextView.setVisibility(View.VISIBLE);
            }

            final TextView productCountTextView = viewHolder.getTextView(R.id.txvProductCount);
            productCountTextView.setText(TextUtils.valueOfNoNull(item.CountText));
            final TextView totalAmountTextView = viewHolder.getTextView(R.id.txvTotalAmount);
            // ReturnMoney is parsed with Double.valueOf, so it must hold numeric text; null or
            // non-numeric text throws.
            totalAmountTextView.setText(NumberUtils.getPrice(Double.valueOf(item.ReturnMoney)) + "元");

            // The weight row appears only when Weight converts to a number above zero and is shown
            // with a "KG" suffix; otherwise the whole layoutWeight is hidden.
            if(Utils.obj2double(item.Weight, 0) > 0) {
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                final TextView txvWeight = viewHolder.getTextView(R.id.txvWeight);
                txvWeight.setText(NumberUtils.getPrice(item.Weight) + "KG");
            }else{
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used for both the sales and the delivery sections, because both lists hold DetailsQuerySales
     * rows.
     */
    public class SummarizingSalesEntityAdapter extends BaseAdapterEx3<SummarizingEntity_MPU.DetailsQuerySales> {

        public SummarizingSalesEntityAdapter(Context context, List<SummarizingEntity_MPU.DetailsQuerySales> list) {
            super(context, R.layout.vehicle_summarizing_product_item, list);
        }

        @Override
        public void convertView(ViewHolder viewHolder, SummarizingEntity_MPU.DetailsQuerySales item) {
            final TextView stockSatusTextView = viewHolder.getTextView(R.id.txvStockSatus);
            // The chip is hidden first and then shown again only for a non-blank StockStatusName.
            // Besides the four names used for returns, it also matches the English names Normal,
            // Damaged, Period and Dated, which map to the same levels 1 to 4.
            stockSatusTextView.setVisibility(View.GONE);
            TextView textView2 =viewHolder.getTextView(R.id.txvStockSatus);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(item.StockStatusName))) {
                textView2.setVisibility(View.GONE);
            } else {
                switch (TextUtils.valueOfNoNull(item.StockStatusName)) {
                    case "正常":
                    case "Normal":
                        textView2.getBackground().setLevel(1);
                        break;
                    case "残损":
                    case "Damaged":
                       textView2.getBackground().setLevel(2);//残损
                        break;
                    case "临期":
                    case "Period":
                        textView2.getBackground().setLevel(3);//临期
                        break;
                    case "过期":
                    case "Dated":
                        textView2.getBackground().setLevel(4);//过期
                        break;
                }
                textView2.setVisibility(View.VISIBLE);
            }
            final TextView productNameTextView = viewHolder.getTextView(R.id.txvProductName);
            // A non-blank UseTypeDesc is shown in brackets before the product name, for example
            // "(desc)name"; otherwise the name stands alone.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(item.UseTypeDesc))
                productNameTextView.setText(TextUtils.valueOfNoNull(item.ProductName));
            else
                productNameTextView.setText("(" + TextUtils.valueOfNoNull(item.UseTypeDesc) + ")" + TextUtils.valueOfNoNull(item.ProductName));

            final TextView productCountTextView = viewHolder.getTextView(R.id.txvProductCount);
            productCountTextView.setText(TextUtils.valueOfNoNull(item.CountText));

            final TextView totalAmountTextView = viewHolder.getTextView(R.id.txvTotalAmount);
            // SalesMoney is parsed with Double.valueOf and must be numeric text.
            totalAmountTextView.setText(NumberUtils.getPrice(Double.valueOf(item.SalesMoney)) + "元");

            if(Utils.obj2double(item.Weight, 0) > 0) {
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                final TextView txvWeight = viewHolder.getTextView(R.id.txvWeight);
                txvWeight.setText(NumberUtils.getPrice(item.Weight) + "KG");
            }else{
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws order-goods rows with the same layout as sales. The stock-status chip is hidden on
     * every row, since order rows carry no status.
     */
    public class SummarizingProductEntityAdapter extends BaseAdapterEx3<SummarizingEntity_MPU.DetailsQueryOrderGoods> {

        public SummarizingProductEntityAdapter(Context context, List<SummarizingEntity_MPU.DetailsQueryOrderGoods> list) {
            super(context, R.layout.vehicle_summarizing_product_item, list);
        }

        @Override
        public void convertView(ViewHolder viewHolder, SummarizingEntity_MPU.DetailsQueryOrderGoods item) {
            final TextView stockSatusTextView = viewHolder.getTextView(R.id.txvStockSatus);
            stockSatusTextView.setVisibility(View.GONE);
            final TextView productNameTextView = viewHolder.getTextView(R.id.txvProductName);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(item.UseTypeDesc))
                productNameTextView.setText(TextUtils.valueOfNoNull(item.ProductName));
            else
                productNameTextView.setText("(" + TextUtils.valueOfNoNull(item.UseTypeDesc) + ")" + TextUtils.valueOfNoNull(item.ProductName));

            final TextView productCountTextView = viewHolder.getTextView(R.id.txvProductCount);
            productCountTextView.setText(TextUtils.valueOfNoNull(item.CountText));

            final TextView totalAmountTextView = viewHolder.getTextView(R.id.txvTotalAmount);
            totalAmountTextView.setText(NumberUtils.getPrice(Double.valueOf(item.SalesMoney)) + "元");

            if(Utils.obj2double(item.Weight, 0) > 0) {
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                final TextView txvWeight = viewHolder.getTextView(R.id.txvWeight);
                txvWeight.setText(NumberUtils.getPrice(item.Weight) + "KG");
            }else{
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expandable adapter for K award cards. The group header row and its child rows both have the
     * K type, taken from the map built in initView.
     */
    public class SummarizingJiangKaKAdapter extends BaseExpandableListAdapterEx<SummarizingEntity_MPU.DetailsQueryCashAwardCardK, SummarizingEntity_MPU.DetailsQueryCashAwardCardK> {

        public SummarizingJiangKaKAdapter(Context context, Map<SummarizingEntity_MPU.DetailsQueryCashAwardCardK, List<SummarizingEntity_MPU.DetailsQueryCashAwardCardK>> listChildData) {
            super(context, R.layout.vehicle_hongchong_expand_list_group_item, R.layout.vehicle_hongchong_expand_list_child_item, listChildData);
        }

        /**
         * Each child row shows the product name, AwardCardNum formatted as an integer, the count
         * text and the row's TotalSum as money.
         */
        @Override
        public void getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent, SummarizingEntity_MPU.DetailsQueryCashAwardCardK dataEntity) {
            ((TextView) convertView.findViewById(R.id.txvTicketProductName)).setText(TextUtils.valueOfNoNull(dataEntity.ProductName));
            ((TextView) convertView.findViewById(R.id.txvTicketCount)).setText(NumberUtils.getInt(TextUtils.valueOfNoNull(dataEntity.AwardCardNum)));
            ((TextView) convertView.findViewById(R.id.txvProductCount)).setText(TextUtils.valueOfNoNull(dataEntity.CountText));
            ((TextView) convertView.findViewById(R.id.txvPaySumTotal)).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(dataEntity.TotalSum)) + getString(R.string.label_Money_unit));
        }

        /**
         * The group header shows only the card name and a fixed type label on background level 2.
         * The cutting line and the detail layout are hidden.
         */
        @Override
        public void getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, SummarizingEntity_MPU.DetailsQueryCashAwardCardK dataEntity) {
            convertView.findViewById(R.id.cuttingline).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.txvTicketTypeName)).setText(TextUtils.valueOfNoNull(dataEntity.AwardCardName));
            final LinearLayout layoutDetail = ((LinearLayout) convertView.findViewById(R.id.layoutDetail));
            final TextView txvTicketType = ((TextView) convertView.findViewById(R.id.txvTicketType));
            txvTicketType.setText(R.string.label_Add_money_for_product);
            txvTicketType.getBackground().setLevel(2);
            layoutDetail.setVisibility(View.GONE);
        }
    }


    /**
     * Draws J award cards on the shared product item layout. It relabels the amount and count
     * column headers, shows the count as the card number in integer form and prefixes the card
     * name with the exchange-cash label.
     */
    public class SummarizingJiangKaJAdapter extends BaseAdapterEx3<SummarizingEntity_MPU.DetailsQueryCashAwardCardJ> {

        public SummarizingJiangKaJAdapter(Context context, List<SummarizingEntity_MPU.DetailsQueryCashAwardCardJ> list) {
            super(context, R.layout.vehicle_summarizing_product_item, list);
        }

        @Override
        public void convertView(ViewHolder viewHolder, SummarizingEntity_MPU.DetailsQueryCashAwardCardJ item) {
            viewHolder.getTextView(R.id.txvProductName).setText("(" + getString(R.string.label_Exchange_crash) + ")" + TextUtils.valueOfNoNull(item.AwardCardName));
            viewHolder.getTextView(R.id.tvx_sell_TotalAmount).setText(R.string.label_Cash_amount);
            viewHolder.getTextView(R.id.tvx_sell_Number).setText(R.string.label_Prize_card_number);
            viewHolder.getTextView(R.id.txvStockSatus).setVisibility(View.GONE);
            TextView useTyperTextView = viewHolder.getTextView(R.id.txvProductusetype);
            // The card type line appears only when AwardCardTypeDesc is not blank.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(item.AwardCardTypeDesc))) {
                useTyperTextView.setVisibility(View.GONE);
            } else {
                useTyperTextView.setVisibility(View.VISIBLE);
                useTyperTextView.setText(TextUtils.valueOfNoNull(item.AwardCardTypeDesc));
            }
            final TextView productCountTextView = viewHolder.getTextView(R.id.txvProductCount);
            productCountTextView.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(item.AwardCardNum)));
            final TextView totalAmountTextView = viewHolder.getTextView(R.id.txvTotalAmount);
            totalAmountTextView.setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.TotalSum)) + getString(R.string.label_Money_unit));
        }
    }

    /**
     * Expandable adapter for H award cards, built the same way as the K adapter but with the
     * exchange-product label on the group header.
     */
    public class SummarizingJiangKaAdapter extends BaseExpandableListAdapterEx<SummarizingEntity_MPU.DetailsQueryCashAwardCardH, SummarizingEntity_MPU.DetailsQueryCashAwardCardH> {

        public SummarizingJiangKaAdapter(Context context, Map<SummarizingEntity_MPU.DetailsQueryCashAwardCardH, List<SummarizingEntity_MPU.DetailsQueryCashAwardCardH>> listChildData) {
            super(context, R.layout.vehicle_hongchong_expand_list_group_item, R.layout.vehicle_hongchong_expand_list_child_item, listChildData);
        }

        @Override
        public void getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent, SummarizingEntity_MPU.DetailsQueryCashAwardCardH dataEntity) {
            ((TextView) convertView.findViewById(R.id.txvTicketProductName)).setText(TextUtils.valueOfNoNull(dataEntity.ProductName));
            ((TextView) convertView.findViewById(R.id.txvTicketCount)).setText(NumberUtils.getInt(TextUtils.valueOfNoNull(dataEntity.AwardCardNum)));
            ((TextView) convertView.findViewById(R.id.txvProductCount)).setText(TextUtils.valueOfNoNull(dataEntity.CountText));
            // H rows have no money total, so the child's total value and its caption are both
            // hidden.
            convertView.findViewById(R.id.txvPaySumTotal).setVisibility(View.GONE);
            convertView.findViewById(R.id.strTotalSum).setVisibility(View.GONE);
        }

        @Override
        public void getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, SummarizingEntity_MPU.DetailsQueryCashAwardCardH dataEntity) {
            convertView.findViewById(R.id.cuttingline).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.txvTicketTypeName)).setText(TextUtils.valueOfNoNull(dataEntity.AwardCardName));
            final LinearLayout layoutDetail = ((LinearLayout) convertView.findViewById(R.id.layoutDetail));
            final TextView txvTicketType = ((TextView) convertView.findViewById(R.id.txvTicketType));
            txvTicketType.setText(R.string.label_Exchange_product);
            txvTicketType.getBackground().setLevel(2);
            layoutDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Draws incoming or outgoing exchange rows. The chip shows StockStatusName, and its background
     * level follows the code in StockStatus.
     */
    public static class ExchangeProductAdapter extends BaseAdapterEx3<SummarizingEntity_MPU.ExchangeProduct> {

        public ExchangeProductAdapter(Context context, List<SummarizingEntity_MPU.ExchangeProduct> list) {
            super(context, R.layout.review_exchange_product_item, list);
        }

        @Override
        public void convertView(ViewHolder viewHolder, SummarizingEntity_MPU.ExchangeProduct item) {
            final TextView stockStatusTextView = viewHolder.getTextView(R.id.tvStockStatus);
            stockStatusTextView.setVisibility(View.VISIBLE);
            stockStatusTextView.setText(item.StockStatusName);
            // Codes "01" to "04" select background levels 1 to 4. Any other code, including a null
            // status turned into "", hides the chip even though its text was already set.
            switch (TextUtils.valueOfNoNull(item.StockStatus)) {
                case "01": {
                    stockStatusTextView.getBackground().setLevel(1);
                    break;
                }
                case "02": {
                    stockStatusTextView.getBackground().setLevel(2);
                    break;
                }
                case "03": {
                    stockStatusTextView.getBackground().setLevel(3);
                    break;
                }
                case "04": {
                    stockStatusTextView.getBackground().setLevel(4);
                    break;
                }
                default: {
                    stockStatusTextView.setVisibility(View.GONE);
                }
            }
            final  TextView productNameTextView = viewHolder.getTextView(R.id.tvProductName);
            productNameTextView.setText(TextUtils.valueOfNoNull(item.ProductName));
            viewHolder.getTextView(R.id.txvCount).setText(TextUtils.valueOfNoNull(item.CountText));
        }
    }

    /**
     * Shows each payment row as "type：amount" on the money item layout, using the money unit from
     * the adapter's context.
     */
    public static class SummarizingTradeNoteAdapter extends BaseAdapterEx3<SummarizingEntity_MPU.DetailsQueryTradeNote> {
        public SummarizingTradeNoteAdapter(Context context, List<SummarizingEntity_MPU.DetailsQueryTradeNote> list) {
            super(context, R.layout.vehicle_summarizing_money_item, list);
        }

        @Override
        public void convertView(ViewHolder viewHolder, SummarizingEntity_MPU.DetailsQueryTradeNote item) {
            viewHolder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(item.CashTypeDesc) + "：");
            viewHolder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.TradeSum)) + mContext.getString(R.string.label_Money_unit));
        }
    }

    /**
     * Shared by the offset and non-offset fee sections. Each row shows the fee type name and
     * Paymoney formatted as a price with a literal "元".
     */
    public static class SummarizingFeiYongChongDiOrFeiChongDiAdapter extends BaseAdapterEx3<SummarizingEntity_MPU.FeeItem> {
        public SummarizingFeiYongChongDiOrFeiChongDiAdapter(Context context, List<SummarizingEntity_MPU.FeeItem> list) {
            super(context, R.layout.vehicle_summarizing_money_item, list);
        }

        @Override
        public void convertView(ViewHolder viewHolder, SummarizingEntity_MPU.FeeItem item) {
            viewHolder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(item.FeeTypeName) + "：");
            viewHolder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.Paymoney)) + "元");
        }
    }

    /**
     * Shows each receivable row as its category description and TradeSum formatted as a price with
     * "元".
     */
    public static class SummarizingReceivableAdapter extends BaseAdapterEx3<SummarizingEntity_MPU.DetailsQueryReceivable> {
        public SummarizingReceivableAdapter(Context context, List<SummarizingEntity_MPU.DetailsQueryReceivable> list) {
            super(context, R.layout.vehicle_summarizing_money_item, list);
        }

        @Override
        public void convertView(ViewHolder viewHolder, SummarizingEntity_MPU.DetailsQueryReceivable item) {
            viewHolder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(item.CashCategoryDesc) + "：");
            viewHolder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.TradeSum)) + "元");
        }
    }
}
