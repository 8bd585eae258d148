/*
 * Loads a vehicle's summarizing details for the date in the intent extra "DateTime", shows them as
 * stacked sections, and can print the same data. refreshOnline sends the request. On success,
 * initData parses each JSON string field of SummarizingInfoDetail into its typed list, and only
 * then does initView build the sections, hiding any whose detail list is empty. These lists are
 * the state shared by initView, the adapters and startPrint, so both the display and the printout
 * depend on initData having run first. A null response opens a retry dialog, and a response
 * flagged as an error shows its message instead.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseExpandableListAdapterEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

/**
 * Each list below starts empty, is filled once by initData and is afterwards only read. The lists
 * are appended to and never cleared. The only re-request path, the retry dialog, follows a null
 * response where nothing was added, so entries are not doubled.
 */
public class SummarizingDetailsActivity extends VSfaBaseActivity {
    //退
    private final List<SummarizingEntity.ReturnGoods> returnGoodsLists = new ArrayList<>();
    /**
     * Return totals. Only element 0 is read, and an empty list makes the shown amount fall back to
     * "0".
     */
    private final List<SummarizingEntity.ReturnTotalSum> returnTotalSumLists = new ArrayList<>();
    /**
     * Return weight total. The weight text is appended to the heading only when element 0 converts
     * to a number above zero.
     */
    private final List<SummarizingEntity.ReturnTotalWeight> returnTotalWeightLists = new ArrayList<>();
    //奖
    private final List<SummarizingEntity.CashAwardMoney> cashAwardMoneySumLists = new ArrayList<>();
    //销
    private final List<SummarizingEntity.DetailsQuerySales> salesGoodsLists = new ArrayList<>();
    // 置换
    private final List<SummarizingEntity.ExchangeProduct> mExchangeRecycleProducts = new ArrayList<>();
    /**
     * Both exchange lists use the same ExchangeProduct type and adapter. This one is filled from
     * the replace-out detail field, while mExchangeRecycleProducts comes from the replace-in
     * field.
     */
    private final List<SummarizingEntity.ExchangeProduct> mExchangeReturnProducts = new ArrayList<>();
    //约
    private final List<SummarizingEntity.DetailsQueryOrderGoods> ordersLists = new ArrayList<>();
    /**
     * Receivable rows. The section's heading total is not summed from these rows; it is read from
     * ReceivableMoney of the first bill entry.
     */
    private final List<SummarizingEntity.DetailsQueryReceivable> receivableLists = new ArrayList<>();
    /**
     * Paid-money rows. The section total comes from PaidMoney of the first bill entry, not from
     * these rows.
     */
    private final List<SummarizingEntity.DetailsQueryTradeNote> tradeNoteLists = new ArrayList<>();
    //奖券
    private final List<SummarizingEntity.DetailsQueryCashAwardCardJ> jCashAwardCardLists = new ArrayList<>();
    //奖卡
    private final List<SummarizingEntity.DetailsQueryCashAwardCardH> hCashAwardCardLists = new ArrayList<>();
    //奖卡K
    private final List<SummarizingEntity.DetailsQueryCashAwardCardK> kCashAwardCardLists = new ArrayList<>();
    // 约
    private final List<SummarizingEntity.OrderTotalSum> ordersTotalSumLists = new ArrayList<>();
    /**
     * Order weight total. Only element 0 is read, and only a value above zero is shown.
     */
    private final List<SummarizingEntity.OrderTotalWeight> orderTotalWeightLists = new ArrayList<>();
    // 销
    private final List<SummarizingEntity.SalesTotalSum> salesTotalSumLists = new ArrayList<>();
    /**
     * Sales weight total, read the same way as the order and return weight lists.
     */
    private final List<SummarizingEntity.SalesTotalWeight> salesTotalWeightLists = new ArrayList<>();


    /**
     * Bill summary. Element 0 supplies the receivable, paid, fee, arrears and privilege figures
     * used across several sections, and each of them falls back to "0" when this list is empty.
     */
    private final List<SummarizingEntity.DetailsQueryBill> detailsQueryBillLists = new ArrayList<>();
    // 送货合计
    private final List<SummarizingEntity.DeliveryTotalSum> deliveryTotalSumLists = new ArrayList<>();
    // 送货
    private final List<SummarizingEntity.DetailsQuerySales> deliveryGoodsLists = new ArrayList<>();

    /**
     * Fee rows parsed from DetailsQueryChargeAgainstFinanceFee. Their heading total comes from
     * ChargeAgainstSum of the first bill entry.
     */
    private final List<SummarizingEntity.FeeItem> m冲抵费用List = new ArrayList<>();
    /**
     * Fee rows parsed from DetailsQueryNoChargeAgainstFinanceFee. Their heading total comes from
     * NoChargeAgainstSum of the first bill entry.
     */
    private final List<SummarizingEntity.FeeItem> m非冲抵费用List = new ArrayList<>();

    /**
     * Set from the first VehicleNumber entry. It stays "" when that field parses to null or an
     * empty list, and it is used only by the print template.
     */
    private String vehicleNumber = "";

    /**
     * Parses srcString as a JSON array of the element type described by type and appends the
     * elements to dest in their order. A null or empty parse result leaves dest unchanged, so a
     * missing field simply leaves its section empty. Nothing here catches JsonSyntaxException; it
     * reaches initData and its caller. The anonymous TypeToken subclasses at each call site carry
     * the generic element type at run time, which Gson needs to build typed elements.
     */
    public static <T> void addAllSafety(List<T> dest, String srcString, Type type) throws JsonSyntaxException {
        List<T> src = JsonUtils.fromJson(srcString, type);
        if (src != null && !src.isEmpty()) {
            dest.addAll(src);
        }
    }

    /**
     * Fills every list field from the matching string field of data, one addAllSafety call per
     * list; the calls do not depend on each other's order. Because it appends rather than
     * replaces, it must run once per loaded response, and it must finish before initView and
     * startPrint read the lists.
     */
    private void initData(SummarizingInfoDetail data) {
                    //车牌号
        List<SummarizingEntity.VehicleNumber> vehicleNumberList = JsonUtils.fromJson(data.VehicleNumber, new TypeToken<ArrayList<SummarizingEntity.VehicleNumber>>() {
        }.getType());
        // Only the first entry's VehicleNumber is used; any further entries are ignored.
        if (vehicleNumberList != null && !vehicleNumberList.isEmpty()) {
            // Passed through valueOfNoNull before storing, so the field keeps a String value for
            // the print template.
            vehicleNumber = TextUtils.valueOfNoNull(vehicleNumberList.get(0).VehicleNumber);
        }
                    //奖现
        addAllSafety(cashAwardMoneySumLists, data.CashAwardMoney, new TypeToken<ArrayList<SummarizingEntity.CashAwardMoney>>() {
        }.getType());
                    //j
        addAllSafety(jCashAwardCardLists, data.DetailsQueryCashAwardCardJ, new TypeToken<ArrayList<SummarizingEntity.DetailsQueryCashAwardCardJ>>() {
        }.getType());
                    //h
        addAllSafety(hCashAwardCardLists, data.DetailsQueryCashAwardCardH, new TypeToken<ArrayList<SummarizingEntity.DetailsQueryCashAwardCardH>>() {
        }.getType());
                    //k
        addAllSafety(kCashAwardCardLists, data.DetailsQueryCashAwardCardK, new TypeToken<ArrayList<SummarizingEntity.DetailsQueryCashAwardCardK>>() {
        }.getType());
         //收现
        addAllSafety(tradeNoteLists, data.DetailsQueryTradeNote, new TypeToken<ArrayList<SummarizingEntity.DetailsQueryTradeNote>>() {
        }.getType());
        //应收
        addAllSafety(receivableLists, data.DetailsQueryReceivable, new TypeToken<ArrayList<SummarizingEntity.DetailsQueryReceivable>>() {
        }.getType());
        //结账
        addAllSafety(detailsQueryBillLists, data.DetailsQueryBill, new TypeToken<ArrayList<SummarizingEntity.DetailsQueryBill>>() {
        }.getType());
        //退货明细
        addAllSafety(returnGoodsLists, data.DetailsQueryReturn, new TypeToken<ArrayList<SummarizingEntity.ReturnGoods>>() {
        }.getType());
        //置换回收
        addAllSafety(mExchangeRecycleProducts, data.DetailsQueryReplaceInDetail, new TypeToken<ArrayList<SummarizingEntity.ExchangeProduct>>() {
        }.getType());
        //置换输出
        addAllSafety(mExchangeReturnProducts, data.DetailsQueryReplaceOutDetail, new TypeToken<ArrayList<SummarizingEntity.ExchangeProduct>>() {
        }.getType());
        //退货总金额合计
        addAllSafety(returnTotalSumLists, data.ReturnTotalSum, new TypeToken<ArrayList<SummarizingEntity.ReturnTotalSum>>() {
        }.getType());
        //退货总重量合计
        addAllSafety(returnTotalWeightLists, data.ReturnTotalWeight, new TypeToken<ArrayList<SummarizingEntity.ReturnTotalWeight>>() {
        }.getType());
        //订单明细
        addAllSafety(ordersLists, data.DetailsQueryOrderGoods, new TypeToken<ArrayList<SummarizingEntity.DetailsQueryOrderGoods>>() {
        }.getType());
        //订单金额合计
        addAllSafety(ordersTotalSumLists, data.OrderTotalSum, new TypeToken<ArrayList<SummarizingEntity.OrderTotalSum>>() {
        }.getType());
        //订单总重量合计
        addAllSafety(orderTotalWeightLists, data.OrderTotalWeight, new TypeToken<ArrayList<SummarizingEntity.OrderTotalWeight>>() {
        }.getType());
        //销售明细
        addAllSafety(salesGoodsLists, data.DetailsQuerySales, new TypeToken<ArrayList<SummarizingEntity.DetailsQuerySales>>() {
        }.getType());
        //销售金额合计
        addAllSafety(salesTotalSumLists, data.salesTotalSum, new TypeToken<ArrayList<SummarizingEntity.SalesTotalSum>>() {
        }.getType());
        //销售总重量
        addAllSafety(salesTotalWeightLists, data.salesTotalWeight, new TypeToken<ArrayList<SummarizingEntity.SalesTotalWeight>>() {
        }.getType());
        //送货金额合计
        addAllSafety(deliveryTotalSumLists, data.DeliveryTotalSum, new TypeToken<ArrayList<SummarizingEntity.DeliveryTotalSum>>() {
        }.getType());
        //送货明细
        addAllSafety(deliveryGoodsLists, data.DetailsQueryDelivery, new TypeToken<ArrayList<SummarizingEntity.DetailsQuerySales>>() {
        }.getType());

        //费用冲抵
        addAllSafety(m冲抵费用List, data.DetailsQueryChargeAgainstFinanceFee, new TypeToken<ArrayList<SummarizingEntity.FeeItem>>() {
        }.getType());
        //费用非冲抵
        addAllSafety(m非冲抵费用List, data.DetailsQueryNoChargeAgainstFinanceFee, new TypeToken<ArrayList<SummarizingEntity.FeeItem>>() {
        }.getType());
    }

    /**
     * Builds every section from the parsed lists. Each section follows the same pattern: find its
     * container; if its detail list has rows, show it and attach an adapter; otherwise set it
     * GONE. Its heading is filled from the first element of the matching total list, with "0" used
     * when that list is empty. The settlement and privilege rows at the end are filled no matter
     * which sections are shown.
     */
    private void initView() {
        //退
        LinearLayout layoutSalesReturn = (LinearLayout) findViewById(R.id.layoutSalesReturn);
        // Visibility depends only on the detail rows. A non-empty total list with no detail rows
        // still hides the section.
        if (!returnGoodsLists.isEmpty()) {
            layoutSalesReturn.setVisibility(View.VISIBLE);
            SummarizingSalesReturnAdapter salesReturnAdapter = new SummarizingSalesReturnAdapter(SummarizingDetailsActivity.this, returnGoodsLists);
            ListView lstvReturnGoods = (ListView) findViewById(R.id.lsvSalesReturn);
            lstvReturnGoods.setAdapter(salesReturnAdapter);
            TextView txvReturnTotalSum = (TextView) findViewById(R.id.txvSalesReturn);
            // The heading is a format resource given one argument: the formatted amount with the
            // money-unit string appended.
            txvReturnTotalSum.setText(getString(
                    R.string.label_SalesReturn,
                    NumberUtils.getPrice(returnTotalSumLists.size() > 0 ? returnTotalSumLists.get(0).ReturnTotalSum : "0")
                            + getString(R.string.label_Money_unit)
            ));
            // Both conditions are needed. The size check avoids reading element 0 of an empty
            // list, and a weight that obj2double turns into 0 or less adds nothing. For example, a
            // TotalWeight of "0" leaves only the amount, while a positive weight appends two
            // full-width spaces, the weight label and "kg".
            if ((returnTotalWeightLists.size() > 0) && Utils.obj2double(returnTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                txvReturnTotalSum.append("　　");
                txvReturnTotalSum.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(returnTotalWeightLists.get(0).TotalWeight)));
                txvReturnTotalSum.append("kg");
            }
        } else {
            // Set explicitly in the empty case so the container's layout default does not decide
            // what is shown.
            layoutSalesReturn.setVisibility(View.GONE);
        }
        //约
        LinearLayout layoutOrderGoods = (LinearLayout) findViewById(R.id.layoutOrdergoods);
        // Orders section. It has the same structure as the returns section, plus a privilege line
        // that is hidden unless the first total entry's Privilege is above zero.
        if (!ordersLists.isEmpty()) {
            layoutOrderGoods.setVisibility(View.VISIBLE);
            SummarizingProductEntityAdapter orderGoodsAdapter = new SummarizingProductEntityAdapter(
                    SummarizingDetailsActivity.this,
                    ordersLists);
            ListView lstvOrderGoods = (ListView) findViewById(R.id.lsvOrdergoods);
            lstvOrderGoods.setAdapter(orderGoodsAdapter);
            TextView txvOrderGoodsSum = (TextView) findViewById(R.id.txvOrdergoods);
            txvOrderGoodsSum.setText(getString(
                    R.string.label_OrderGoods,
                    NumberUtils.getPrice(ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get(0).OrderTotalSum : "0")
                            + getString(R.string.label_Money_unit)
            ));
            if ((orderTotalWeightLists.size() > 0) && Utils.obj2double(orderTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                txvOrderGoodsSum.append("　　");
                txvOrderGoodsSum.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(orderTotalWeightLists.get(0).TotalWeight)));
                txvOrderGoodsSum.append("kg");
            }
            TextView txvOrderPrivilege = (TextView) findViewById(R.id.txvOrdergoodsPrivilege);

            // The privilege text is set before its visibility is decided, so the text is current
            // even while it is hidden.
            txvOrderPrivilege.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            // With no total entry the privilege counts as 0, and the line is hidden.
            double mPrivilege = ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get(0).Privilege : 0;
            if (mPrivilege > 0) {
                txvOrderPrivilege.setVisibility(View.VISIBLE);
            }else{
                txvOrderPrivilege.setVisibility(View.GONE);
            }
        } else {
            layoutOrderGoods.setVisibility(View.GONE);
        }
        //销
        LinearLayout layoutSales = (LinearLayout) findViewById(R.id.layoutSales);
        // Sales section. It uses the same heading, weight and privilege handling as the orders
        // section, reading salesTotalSumLists and salesTotalWeightLists.
        if (!salesGoodsLists.isEmpty()) {
            layoutSales.setVisibility(View.VISIBLE);
            SummarizingSalesEntityAdapter salesGoodsAdapter = new SummarizingSalesEntityAdapter(
                    SummarizingDetailsActivity.this,
                    salesGoodsLists);
            ListView lstvSales = (ListView) findViewById(R.id.lvSales);
            lstvSales.setAdapter(salesGoodsAdapter);
            TextView txvSalesTotalSum = (TextView) findViewById(R.id.txvSales);
            txvSalesTotalSum.setText(getString(
                    R.string.label_Sales,
                    NumberUtils.getPrice(salesTotalSumLists.size() > 0 ? salesTotalSumLists.get(0).salesTotalSum : "0")
                            + getString(R.string.label_Money_unit)
            ));
            if ((salesTotalWeightLists.size() > 0) && Utils.obj2double(salesTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                txvSalesTotalSum.append("　　");
                txvSalesTotalSum.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(salesTotalWeightLists.get(0).TotalWeight)));
                txvSalesTotalSum.append("kg");
            }
            TextView txvSalesPrivilege = (TextView) findViewById(R.id.txvSalesPrivilege);
            txvSalesPrivilege.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(salesTotalSumLists.size() > 0 ? salesTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            double mSalesPrivilege = salesTotalSumLists.size() > 0 ? salesTotalSumLists.get(0).Privilege : 0;
            if (mSalesPrivilege > 0) {
                txvSalesPrivilege.setVisibility(View.VISIBLE);
            }else{
                txvSalesPrivilege.setVisibility(View.GONE);
            }
        } else {
            layoutSales.setVisibility(View.GONE);
        }

        //换货回收产品
        LinearLayout layoutExchangeRecycleProduct = (LinearLayout) findViewById(R.id.layoutExchangeRecycleProduct);
        // The two exchange sections show only their row list, with no heading total and no
        // privilege line.
        if (!mExchangeRecycleProducts.isEmpty()) {
            layoutExchangeRecycleProduct.setVisibility(View.VISIBLE);
            ExchangeProductAdapter adapter = new ExchangeProductAdapter(this, mExchangeRecycleProducts);
            ListView lvExchangeRecycleProduct = (ListView) findViewById(R.id.lvExchangeRecycleProduct);
            lvExchangeRecycleProduct.setAdapter(adapter);
        } else {
            layoutExchangeRecycleProduct.setVisibility(View.GONE);
        }
        //换货产品
        LinearLayout layoutExchangeReturnProduct = (LinearLayout) findViewById(R.id.layoutExchangeReturnProduct);
        if (!mExchangeReturnProducts.isEmpty()) {
            layoutExchangeReturnProduct.setVisibility(View.VISIBLE);
            ExchangeProductAdapter adapter = new ExchangeProductAdapter(this, mExchangeReturnProducts);
            ListView lvExchangeReturnProduct = (ListView) findViewById(R.id.lvExchangeReturnProduct);
            lvExchangeReturnProduct.setAdapter(adapter);
        } else {
            layoutExchangeReturnProduct.setVisibility(View.GONE);
        }

        //送货
        LinearLayout layoutDelivery = (LinearLayout) findViewById(R.id.layoutDelivery);
        // Delivery reuses the sales adapter because delivery rows share the DetailsQuerySales
        // type. Its heading has an amount and a privilege line but no weight text.
        if (!deliveryGoodsLists.isEmpty()) {
            layoutDelivery.setVisibility(View.VISIBLE);
            SummarizingSalesEntityAdapter SalesEntityAdapter = new SummarizingSalesEntityAdapter(
                    SummarizingDetailsActivity.this,
                    deliveryGoodsLists);
            ListView lvDelivery = (ListView) findViewById(R.id.lvDelivery);
            lvDelivery.setAdapter(SalesEntityAdapter);
            TextView txvDelivery = (TextView) findViewById(R.id.txvDelivery);
            txvDelivery.setText(getString(
                    R.string.label_Delivery,
                    NumberUtils.getPrice(deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get(0).deliveryTotalSum : "0")
                            + getString(R.string.label_Money_unit)
            ));

            TextView txvDeliveryPrivilege = (TextView) findViewById(R.id.txvDeliveryPrivilege);
            txvDeliveryPrivilege.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            double mDeliveryPrivilege = deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get(0).Privilege : 0;
            // Same rule as the order and sales privilege lines: shown only for a first-entry
            // Privilege above zero.
            if (mDeliveryPrivilege > 0) {
                txvDeliveryPrivilege.setVisibility(View.VISIBLE);
            }else{
                txvDeliveryPrivilege.setVisibility(View.GONE);
            }
        } else {
            layoutDelivery.setVisibility(View.GONE);
        }



        //应收
        LinearLayout layoutReceivable = (LinearLayout) findViewById(R.id.layoutYingShou);
        // The receivable, fee and paid sections list rows from their own lists but take their
        // totals from the first bill entry. So an empty bill list shows "0" even when rows exist.
        if (!receivableLists.isEmpty()) {
            layoutReceivable.setVisibility(View.VISIBLE);
            SummarizingReceivableAdapter receivableAdapter = new SummarizingReceivableAdapter(
                    SummarizingDetailsActivity.this,
                    receivableLists);
            ListView lstvReceivable = (ListView) findViewById(R.id.lvYingShou);
            lstvReceivable.setAdapter(receivableAdapter);
            TextView txvReceivableSum = (TextView) findViewById(R.id.txvYingShou);
            txvReceivableSum.setText(getString(
                    R.string.label_yingshou,
                    NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).ReceivableMoney : "0")
                            + getString(R.string.label_Money_unit)
            ));
        } else {
            layoutReceivable.setVisibility(View.GONE);
        }

        //费用冲抵
        if (!m冲抵费用List.isEmpty()) {
            getView(R.id.layoutFeiYongChongDi).setVisibility(View.VISIBLE);
            SummarizingFeiYongChongDiOrFeiChongDiAdapter adapter = new SummarizingFeiYongChongDiOrFeiChongDiAdapter(
                    SummarizingDetailsActivity.this,
                    m冲抵费用List);
            getListView(R.id.lvFeiYongChongDi).setAdapter(adapter);
            getTextView(R.id.txvFeiYongChongDi).setText(getString(
                    R.string.label_FeiYongChongDi,
                    NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).ChargeAgainstSum : "0") + "元"
            ));
        } else {
            getView(R.id.layoutFeiYongChongDi).setVisibility(View.GONE);
        }
        //费用非冲抵
        if (!m非冲抵费用List.isEmpty()) {
            getView(R.id.layoutFeiYongFeiChongDi).setVisibility(View.VISIBLE);
            SummarizingFeiYongChongDiOrFeiChongDiAdapter adapter = new SummarizingFeiYongChongDiOrFeiChongDiAdapter(
                    SummarizingDetailsActivity.this,
                    m非冲抵费用List);
            getListView(R.id.lvFeiYongFeiChongDi).setAdapter(adapter);
            getTextView(R.id.txvFeiYongFeiChongDi).setText(getString(
                    R.string.label_FeiYongFeiChongDi,
                    NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).NoChargeAgainstSum : "0") + "元"
            ));
        } else {
            getView(R.id.layoutFeiYongFeiChongDi).setVisibility(View.GONE);
        }

        //实收
        LinearLayout layoutTradeNote = (LinearLayout) findViewById(R.id.layoutShiShou);
        // Paid section. It has the same shape as the receivable section, with PaidMoney as its
        // total.
        if (!tradeNoteLists.isEmpty()) {
            layoutTradeNote.setVisibility(View.VISIBLE);
            SummarizingTradeNoteAdapter tradeNoteAdapter = new SummarizingTradeNoteAdapter(
                    SummarizingDetailsActivity.this,
                    tradeNoteLists);
            ListView lstvTradeNotes = (ListView) findViewById(R.id.lvShiShou);
            lstvTradeNotes.setAdapter(tradeNoteAdapter);
            TextView txvTradeNoteSum = (TextView) findViewById(R.id.txvShiShou);
            txvTradeNoteSum.setText(getString(
                    R.string.label_shishou,
                    NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).PaidMoney : "0")
                            + getString(R.string.label_Money_unit)
            ));
        } else {
            layoutTradeNote.setVisibility(View.GONE);
        }


        //奖券
        LinearLayout mjCashAwardCard = (LinearLayout) findViewById(R.id.layoutJiangKaJ);
        // The heading of this section is filled from cashAwardMoneySumLists, not from the card
        // rows themselves.
        if (!jCashAwardCardLists.isEmpty()) {
            mjCashAwardCard.setVisibility(View.VISIBLE);
            SummarizingJiangKaJAdapter jiangKaJAdapter = new SummarizingJiangKaJAdapter(
                    SummarizingDetailsActivity.this,
                    jCashAwardCardLists);
            ListView lstjCashAwardCard = (ListView) findViewById(R.id.lsvJiangKaJ);
            lstjCashAwardCard.setAdapter(jiangKaJAdapter);
            TextView txvjCashAwardCard = (TextView) findViewById(R.id.txvJiangKaJ);
            txvjCashAwardCard.setText(
                    getString(
                            R.string.label_jiangka
                            , NumberUtils.getPrice(cashAwardMoneySumLists.size() > 0 ? cashAwardMoneySumLists.get(0).CashAwardMoney : "0")
                                    + getString(R.string.label_Money_unit)
                    )
            );
        } else {
            mjCashAwardCard.setVisibility(View.GONE);
        }

        //奖卡_换商品
        LinearLayout mhCashAwardCard = (LinearLayout) findViewById(R.id.layoutJiangKaH);
        if (!hCashAwardCardLists.isEmpty()) {
            // Groups the H rows by AwardCardName into an ordered map from one representative row
            // to all rows with that name. The expandable adapter turns each key into a header and
            // its list into children.
            Map<SummarizingEntity.DetailsQueryCashAwardCardH, List<SummarizingEntity.DetailsQueryCashAwardCardH>> skuList = new LinkedHashMap<>();
            Map<String, SummarizingEntity.DetailsQueryCashAwardCardH> skuGroup = new LinkedHashMap<>();
            // First pass: for each name, skuGroup ends up holding the last row with that name.
            // LinkedHashMap keeps the names in order of first appearance, because putting an
            // existing key again does not move it.
            for (SummarizingEntity.DetailsQueryCashAwardCardH p : hCashAwardCardLists) {
                skuGroup.put(p.AwardCardName, p);
            }
            // Second pass: each row looks up its name's representative and appends itself to that
            // representative's list, so children keep input order. For example, rows A1 (name X),
            // B (name Y) and A2 (name X) give skuGroup {X→A2, Y→B} and skuList {A2→[A1, A2],
            // B→[B]}, which means two groups headed X and Y.
            for (SummarizingEntity.DetailsQueryCashAwardCardH p : hCashAwardCardLists) {
                String key = p.AwardCardName;
                // Every row of a name looks up the same representative instance, so all of them
                // land in one list. A missing list is created on that name's first row.
                List<SummarizingEntity.DetailsQueryCashAwardCardH> list = skuList.get(skuGroup.get(key));
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(p);
                // The put matters only on a name's first row, when the list is new. Later puts
                // store the same list again under the same key.
                skuList.put(skuGroup.get(key), list);
            }
            mhCashAwardCard.setVisibility(View.VISIBLE);
            ExpandableListView hCashAwardCardListView = (ExpandableListView) findViewById(R.id.lsvJiangKaH);
            // With the group indicator removed and the listeners below consuming every click,
            // groups cannot be collapsed and tapping a row does nothing.
            hCashAwardCardListView.setGroupIndicator(null);
            SummarizingJiangKaAdapter adapter = new SummarizingJiangKaAdapter(SummarizingDetailsActivity.this, skuList);
            hCashAwardCardListView.setAdapter(adapter);
            hCashAwardCardListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning true marks the group click as handled, which stops the default
                    // collapse or expand.
                    return true;
                }
            });
            hCashAwardCardListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    // Returning true consumes child clicks, so rows have no tap action.
                    return true;
                }
            });
            // skuGroup.size() is the number of distinct names, which is the number of groups in
            // skuList, so this loop expands every group.
            for (int i = 0; i < skuGroup.size(); i++) {
                hCashAwardCardListView.expandGroup(i);
            }
        } else {
            mhCashAwardCard.setVisibility(View.GONE);
        }
        //奖卡K
        LinearLayout mkCashAwardCard = (LinearLayout) findViewById(R.id.layoutJiangKaK);
        // Same grouping and the same fully expanded, non-collapsible display as the H section, but
        // with the K adapter, whose child rows also show a total amount.
        if (!kCashAwardCardLists.isEmpty()) {
            Map<SummarizingEntity.DetailsQueryCashAwardCardK, List<SummarizingEntity.DetailsQueryCashAwardCardK>> skuList = new LinkedHashMap<>();
            Map<String, SummarizingEntity.DetailsQueryCashAwardCardK> skuGroup = new LinkedHashMap<>();
            for (SummarizingEntity.DetailsQueryCashAwardCardK p : kCashAwardCardLists) {
                skuGroup.put(p.AwardCardName, p);
            }
            for (SummarizingEntity.DetailsQueryCashAwardCardK p : kCashAwardCardLists) {
                String key = p.AwardCardName;
                List<SummarizingEntity.DetailsQueryCashAwardCardK> list = skuList.get(skuGroup.get(key));
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(p);
                skuList.put(skuGroup.get(key), list);
            }
            mkCashAwardCard.setVisibility(View.VISIBLE);
            ExpandableListView kCashAwardCardListView = (ExpandableListView) findViewById(R.id.lsvJiangKaK);
            kCashAwardCardListView.setGroupIndicator(null);
            SummarizingJiangKaKAdapter adapter = new SummarizingJiangKaKAdapter(SummarizingDetailsActivity.this, skuList);
            kCashAwardCardListView.setAdapter(adapter);
            kCashAwardCardListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    return true;
                }
            });
            kCashAwardCardListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    return true;
                }
            });
            for (int i = 0; i < skuGroup.size(); i++) {
                kCashAwardCardListView.expandGroup(i);
            }
        } else {
            mkCashAwardCard.setVisibility(View.GONE);
        }

        //结算
        TextView txvJieSuan = (TextView) findViewById(R.id.txvJieSuan);
        // Settlement line: CurrentArrears of the first bill entry, or "0" when there is none. It
        // is always shown.
        txvJieSuan.setText(
                NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).CurrentArrears : "0")
                        + getString(R.string.label_Money_unit));
        //优惠
        String mPrivilege = NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).Privilege : "0");
        getTextView(R.id.tvPrivilege).setText(mPrivilege + getString(R.string.label_Money_unit));
        if (Utils.obj2double(mPrivilege, 0.0) > 0d) {
            getView(R.id.llPrivilege).setVisibility(View.VISIBLE);
        }else{
            getView(R.id.llPrivilege).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the layout and the title-bar buttons, then starts the request. The print button works
     * immediately, so pressing it before the response arrives passes the still-empty lists to the
     * print template.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_summarizing_details);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.label_VehicleDetails);

        findViewById(R.id.btnPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrintClick();
            }
        });

        // Loading is asynchronous; initData and initView run later, inside the completion
        // callback.
        refreshOnline();
    }

    /**
     * Unregisters SyncServiceDwonCustomerImage's receiver for this activity before the base class
     * tears the activity down.
     */
    @Override
    protected void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * The print click simply delegates to startPrint.
     */
    private void onPrintClick() {
        startPrint();
    }

    /**
     * Static adapter for exchange rows. It uses no activity members, unlike the inner adapters
     * that call the activity's getString.
     */
    public static class ExchangeProductAdapter extends BaseAdapterEx3<SummarizingEntity.ExchangeProduct> {
        public ExchangeProductAdapter(Context context, List<SummarizingEntity.ExchangeProduct> items) {
            super(context, R.layout.review_exchange_product_item, items);
        }

        @Override
        public void convertView(ViewHolder holder, SummarizingEntity.ExchangeProduct item) {
            TextView txvStockSatus = holder.getTextView(R.id.tvStockStatus);
            // Set to VISIBLE on each bind so that the default branch below is the only case that
            // hides the tag for this item.
            txvStockSatus.setVisibility(View.VISIBLE);
            txvStockSatus.setText(item.StockSatusName);
            // Codes "01" to "04" select background drawable levels 1 to 4. Any other value,
            // including a null code after valueOfNoNull, hides the status tag.
            switch (TextUtils.valueOfNoNull(item.StockSatus)) {
                case "01":
                    txvStockSatus.getBackground().setLevel(1);
                    break;
                case "02":
                    txvStockSatus.getBackground().setLevel(2);
                    break;
                case "03":
                    txvStockSatus.getBackground().setLevel(3);
                    break;
                case "04":
                    txvStockSatus.getBackground().setLevel(4);
                    break;
                default:
                    txvStockSatus.setVisibility(View.GONE);
                    break;
            }
            holder.getTextView(R.id.tvProductName).setText(TextUtils.valueOfNoNull(item.ProductName));
            holder.getTextView(R.id.txvCount).setText(TextUtils.valueOfNoNull(item.CountText));
        }
    }

    /**
     * Inner class because it calls the activity's getString for the return-type prefix.
     */
    public class SummarizingSalesReturnAdapter extends BaseAdapterEx3<SummarizingEntity.ReturnGoods> {
        public SummarizingSalesReturnAdapter(Context context, List<SummarizingEntity.ReturnGoods> items) {
            super(context, R.layout.vehicle_summarizing_product_item, items);
        }

        @Override
        public void convertView(ViewHolder holder, SummarizingEntity.ReturnGoods item) {
            TextView txvProductName = holder.getTextView(R.id.txvProductName);
            //退货类型
            switch (TextUtils.valueOfNoNull(item.ReturnTypeDesc)) {
                case "转为余货":
                    txvProductName.setText("(" + getString(R.string.label_Discounting_product) + ")" + TextUtils.valueOfNoNull(item.ProductName));
                    break;
                case "转为余额":
                    txvProductName.setText("(" + getString(R.string.label_Discounting_moeny) + ")" + TextUtils.valueOfNoNull(item.ProductName));
                    break;
                default:
                    txvProductName.setText(TextUtils.valueOfNoNull(item.ProductName));
                    break;
            }

            TextView txvStockSatus = holder.getTextView(R.id.txvStockSatus);
            // A blank status name hides the tag. A non-blank name outside the four cases is still
            // shown, but its background level is left unchanged.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(item.StockSatusName))) {
                txvStockSatus.setVisibility(View.GONE);
            } else {
                switch (TextUtils.valueOfNoNull(item.StockSatusName)) {
                    case "正常":
                        txvStockSatus.getBackground().setLevel(1);
                        break;
                    case "残损":
                        txvStockSatus.getBackground().setLevel(2);
                        break;
                    case "临期":
                        txvStockSatus.getBackground().setLevel(3);
                        break;
                    case "过期":
                        txvStockSatus.getBackground().setLevel(4);
                        break;
                }
                txvStockSatus.setVisibility(View.VISIBLE);
            }
            holder.getTextView(R.id.txvProductCount).setText(TextUtils.valueOfNoNull(item.CountText));
            // ReturnMoney is parsed with Double.valueOf before formatting, so it must hold a
            // numeric value.
            holder.getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(Double.valueOf(item.ReturnMoney)) + "元");
            // The weight row appears only for a weight above zero, shown with a "KG" suffix.
            if (Utils.obj2double(item.Weight, 0) > 0d) {
                holder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txvWeight).setText(NumberUtils.getPrice(item.Weight) + "KG");
            } else {
                holder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static adapter for receivable rows. Each row is a name and an amount in the shared money
     * item layout: the name ends with a full-width colon and the amount with 元.
     */
    public static class SummarizingReceivableAdapter extends BaseAdapterEx3<SummarizingEntity.DetailsQueryReceivable> {
        public SummarizingReceivableAdapter(Context context, List<SummarizingEntity.DetailsQueryReceivable> items) {
            super(context, R.layout.vehicle_summarizing_money_item, items);
        }


        @Override
        public void convertView(ViewHolder holder, SummarizingEntity.DetailsQueryReceivable item) {
            holder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(item.CashCategoryDesc) + "：");
            holder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.TradeSum)) + "元");
        }
    }

    /**
     * Shared by both fee sections; initView decides which fee list each instance shows.
     */
    public static class SummarizingFeiYongChongDiOrFeiChongDiAdapter extends BaseAdapterEx3<SummarizingEntity.FeeItem> {
        public SummarizingFeiYongChongDiOrFeiChongDiAdapter(Context context, List<SummarizingEntity.FeeItem> items) {
            super(context, R.layout.vehicle_summarizing_money_item, items);
        }

        @Override
        public void convertView(ViewHolder holder, SummarizingEntity.FeeItem item) {
            holder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(item.FeeTypeName) + "：");
            holder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.Paymoney)) + "元");
        }
    }

    /**
     * Unlike the receivable and fee adapters, this one takes the unit from the label_Money_unit
     * resource through the base class's mContext.
     */
    public static class SummarizingTradeNoteAdapter extends BaseAdapterEx3<SummarizingEntity.DetailsQueryTradeNote> {
        public SummarizingTradeNoteAdapter(Context context, List<SummarizingEntity.DetailsQueryTradeNote> items) {
            super(context, R.layout.vehicle_summarizing_money_item, items);
        }


        @Override
        public void convertView(ViewHolder holder, SummarizingEntity.DetailsQueryTradeNote item) {
            holder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(item.CashTypeDesc) + "：");
            holder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.TradeSum)) + mContext.getString(R.string.label_Money_unit));
        }
    }


    /**
     * Used by both the sales and delivery sections. Status names are matched in Chinese or
     * English, and each pair maps to the same background level, from 1 to 4.
     */
    public class SummarizingSalesEntityAdapter extends BaseAdapterEx3<SummarizingEntity.DetailsQuerySales> {
        public SummarizingSalesEntityAdapter(Context context, List<SummarizingEntity.DetailsQuerySales> items) {
            super(context, R.layout.vehicle_summarizing_product_item, items);
        }

        @Override
        public void convertView(ViewHolder holder, SummarizingEntity.DetailsQuerySales item) {
            // The tag starts hidden and is made visible only for a non-blank status name.
            holder.getTextView(R.id.txvStockSatus).setVisibility(View.GONE);
            TextView txvStockSatus = holder.getTextView(R.id.txvStockSatus);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(item.StockSatusName))) {
                txvStockSatus.setVisibility(View.GONE);
            } else {
                switch (TextUtils.valueOfNoNull(item.StockSatusName)) {
                    case "正常":
                    case "Normal":
                        txvStockSatus.getBackground().setLevel(1);
                        break;
                    case "残损":
                    case "Damaged":
                        txvStockSatus.getBackground().setLevel(2);
                        break;
                    case "临期":
                    case "Period":
                        txvStockSatus.getBackground().setLevel(3);
                        break;
                    case "过期":
                    case "Dated":
                        txvStockSatus.getBackground().setLevel(4);
                        break;
                }
                txvStockSatus.setVisibility(View.VISIBLE);
            }

            TextView txvProductName = holder.getTextView(R.id.txvProductName);
            // A non-blank use type is shown in brackets before the product name.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(item.UseTypeDesc)) {
                txvProductName.setText(TextUtils.valueOfNoNull(item.ProductName));
            } else {
                txvProductName.setText("(" + TextUtils.valueOfNoNull(item.UseTypeDesc) + ")" + TextUtils.valueOfNoNull(item.ProductName));
            }

            holder.getTextView(R.id.txvProductCount).setText(TextUtils.valueOfNoNull(item.CountText));
            // SalesMoney is parsed with Double.valueOf before formatting.
            holder.getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(Double.valueOf(item.SalesMoney)) + "元");
            if (Utils.obj2double(item.Weight, 0) > 0d) {
                holder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txvWeight).setText(NumberUtils.getPrice(item.Weight) + "KG");
            } else {
                holder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

    //订单
    public class SummarizingProductEntityAdapter extends BaseAdapterEx3<SummarizingEntity.DetailsQueryOrderGoods> {
        public SummarizingProductEntityAdapter(Context context, List<SummarizingEntity.DetailsQueryOrderGoods> items) {
            super(context, R.layout.vehicle_summarizing_product_item, items);
        }

        @Override
        public void convertView(ViewHolder holder, SummarizingEntity.DetailsQueryOrderGoods item) {
            // Order rows carry no stock status, so this tag is always hidden.
            holder.getTextView(R.id.txvStockSatus).setVisibility(View.GONE);

            TextView txvProductName = holder.getTextView(R.id.txvProductName);
            // Same naming rule as the sales adapter: a bracketed use type, when present, goes
            // before the product name.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(item.UseTypeDesc)) {
                txvProductName.setText(TextUtils.valueOfNoNull(item.ProductName));
            } else {
                txvProductName.setText("(" + TextUtils.valueOfNoNull(item.UseTypeDesc) + ")" + TextUtils.valueOfNoNull(item.ProductName));
            }

            holder.getTextView(R.id.txvProductCount).setText(TextUtils.valueOfNoNull(item.CountText));
            holder.getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(Double.valueOf(item.SalesMoney)) + "元");
            if (Utils.obj2double(item.Weight, 0) > 0d) {
                holder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txvWeight).setText(NumberUtils.getPrice(item.Weight) + "KG");
            } else {
                holder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

    //奖券
    public class SummarizingJiangKaJAdapter extends BaseAdapterEx3<SummarizingEntity.DetailsQueryCashAwardCardJ> {
        public SummarizingJiangKaJAdapter(Context context, List<SummarizingEntity.DetailsQueryCashAwardCardJ> items) {
            super(context, R.layout.vehicle_summarizing_product_item, items);
        }

        @Override
        public void convertView(ViewHolder holder, SummarizingEntity.DetailsQueryCashAwardCardJ item) {
            // Card rows reuse the product item layout. The name gets a bracketed exchange-cash
            // label, and the column captions are relabelled below to cash amount and card number.
            holder.getTextView(R.id.txvProductName).setText("(" + getString(R.string.label_Exchange_crash) + ")" + TextUtils.valueOfNoNull(item.AwardCardName));

            holder.getTextView(R.id.tvx_sell_TotalAmount).setText(R.string.label_Cash_amount);
            holder.getTextView(R.id.tvx_sell_Number).setText(R.string.label_Prize_card_number);
            holder.getTextView(R.id.txvStockSatus).setVisibility(View.GONE);
            TextView txvProductusetype = holder.getTextView(R.id.txvProductusetype);
            // The card type text is shown only when it is non-blank.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(item.AwardCardTypeDesc))) {
                txvProductusetype.setVisibility(View.GONE);
            } else {
                txvProductusetype.setVisibility(View.VISIBLE);
                txvProductusetype.setText(TextUtils.valueOfNoNull(item.AwardCardTypeDesc));
            }
            // AwardCardNum is formatted with NumberUtils.getInt, and TotalSum with getPrice plus
            // the money unit.
            holder.getTextView(R.id.txvProductCount).setText(NumberUtils.getInt(TextUtils.valueOfNoNull(item.AwardCardNum)));
            holder.getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.TotalSum)) + mContext.getString(R.string.label_Money_unit));
        }
    }


    //奖卡K
    public class SummarizingJiangKaKAdapter extends BaseExpandableListAdapterEx<SummarizingEntity.DetailsQueryCashAwardCardK, SummarizingEntity.DetailsQueryCashAwardCardK> {
        /**
         * Expandable adapter for the K cards, built from the name-grouped map made in initView.
         * The group item is the representative row, and the children are all rows with that name.
         */
        public SummarizingJiangKaKAdapter(Context context, Map<SummarizingEntity.DetailsQueryCashAwardCardK, List<SummarizingEntity.DetailsQueryCashAwardCardK>> items) {
            super(context, R.layout.vehicle_hongchong_expand_list_group_item, R.layout.vehicle_hongchong_expand_list_child_item, items);
        }

        /**
         * Each child shows product name, card count, count text and total amount with the money
         * unit.
         */
        @Override
        public void getChildView(int groupPosition, int childPosition, boolean isLastChild, View root, ViewGroup parent, SummarizingEntity.DetailsQueryCashAwardCardK item) {
            ((TextView) root.findViewById(R.id.txvTicketProductName)).setText(TextUtils.valueOfNoNull(item.ProductName));
            ((TextView) root.findViewById(R.id.txvTicketCount)).setText(NumberUtils.getInt(TextUtils.valueOfNoNull(item.AwardCardNum)));
            ((TextView) root.findViewById(R.id.txvProductCount)).setText(TextUtils.valueOfNoNull(item.CountText));
            ((TextView) root.findViewById(R.id.txvPaySumTotal)).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.TotalSum)) + getString(R.string.label_Money_unit));
        }

        /**
         * Group headers show only the card name and a fixed type label on background level 2. The
         * detail block and cutting line of the shared group layout are hidden.
         */
        @Override
        public void getGroupView(int groupPosition, boolean isExpanded, View root, ViewGroup parent, SummarizingEntity.DetailsQueryCashAwardCardK item) {
            ((TextView) root.findViewById(R.id.txvTicketTypeName)).setText(TextUtils.valueOfNoNull(item.AwardCardName));
            LinearLayout layDetail = (LinearLayout) root.findViewById(R.id.layoutDetail);
            root.findViewById(R.id.cuttingline).setVisibility(View.GONE);
            TextView txvTicketType = (TextView) root.findViewById(R.id.txvTicketType);
            txvTicketType.setText(R.string.label_Add_money_for_product);
            txvTicketType.getBackground().setLevel(2);
            layDetail.setVisibility(View.GONE);
        }
    }

    //换商品
    public class SummarizingJiangKaAdapter extends BaseExpandableListAdapterEx<SummarizingEntity.DetailsQueryCashAwardCardH, SummarizingEntity.DetailsQueryCashAwardCardH> {
        /**
         * Works like the K adapter, except for the type label text and the child rows, which drop
         * the amount.
         */
        public SummarizingJiangKaAdapter(Context context, Map<SummarizingEntity.DetailsQueryCashAwardCardH, List<SummarizingEntity.DetailsQueryCashAwardCardH>> items) {
            super(context, R.layout.vehicle_hongchong_expand_list_group_item, R.layout.vehicle_hongchong_expand_list_child_item, items);
        }

        @Override
        public void getChildView(int groupPosition, int childPosition, boolean isLastChild, View root, ViewGroup parent, SummarizingEntity.DetailsQueryCashAwardCardH item) {
            ((TextView) root.findViewById(R.id.txvTicketProductName)).setText(TextUtils.valueOfNoNull(item.ProductName));
            ((TextView) root.findViewById(R.id.txvTicketCount)).setText(NumberUtils.getInt(TextUtils.valueOfNoNull(item.AwardCardNum)));
            ((TextView) root.findViewById(R.id.txvProductCount)).setText(TextUtils.valueOfNoNull(item.CountText));
            // The amount and its caption are hidden, leaving only product name, card count and
            // count text.
            root.findViewById(R.id.txvPaySumTotal).setVisibility(View.GONE);
            root.findViewById(R.id.strTotalSum).setVisibility(View.GONE);
        }

        @Override
        public void getGroupView(int groupPosition, boolean isExpanded, View root, ViewGroup parent, SummarizingEntity.DetailsQueryCashAwardCardH item) {
            ((TextView) root.findViewById(R.id.txvTicketTypeName)).setText(TextUtils.valueOfNoNull(item.AwardCardName));
            LinearLayout layDetail = (LinearLayout) root.findViewById(R.id.layoutDetail);
            root.findViewById(R.id.cuttingline).setVisibility(View.GONE);
            TextView txvTicketType = (TextView) root.findViewById(R.id.txvTicketType);
            txvTicketType.setText(R.string.label_Exchange_product);
            txvTicketType.getBackground().setLevel(2);
            layDetail.setVisibility(View.GONE);
        }
    }

    /**
     * 拼接打印内容的地方
     */
    private void startPrint() {
        // Passes every parsed list and the vehicle number to a new SummarizingPrintTemplate, so
        // the printout draws on the same data as the screen. All lists are passed, whether empty
        // or not.
        SummarizingPrintTemplate printTemplate = new SummarizingPrintTemplate(this);
        printTemplate.setReturnGoodsLists(returnGoodsLists);
        printTemplate.setReturnTotalSumLists(returnTotalSumLists);
        printTemplate.setReturnTotalWeightLists(returnTotalWeightLists);
        printTemplate.setExchangeRecycleProducts(mExchangeRecycleProducts);
        printTemplate.setExchangeReturnProducts(mExchangeReturnProducts);
        printTemplate.setSalesGoodsLists(salesGoodsLists);
        printTemplate.setSalesTotalSumLists(salesTotalSumLists);
        printTemplate.setSalesTotalWeightLists(salesTotalWeightLists);
        printTemplate.setOrdersLists(ordersLists);
        printTemplate.setOrdersTotalSumLists(ordersTotalSumLists);
        printTemplate.setOrderTotalWeightLists(orderTotalWeightLists);
        printTemplate.setDeliveryGoodsLists(deliveryGoodsLists);
        printTemplate.setDeliveryTotalSumLists(deliveryTotalSumLists);
        printTemplate.setjCashAwardCardLists(jCashAwardCardLists);
        printTemplate.sethCashAwardCardLists(hCashAwardCardLists);
        printTemplate.setkCashAwardCardLists(kCashAwardCardLists);
        printTemplate.setReceivableLists(receivableLists);
        printTemplate.set冲抵费用List(m冲抵费用List);
        printTemplate.set非冲抵费用List(m非冲抵费用List);
        printTemplate.setTradeNoteLists(tradeNoteLists);
        printTemplate.setDetailsQueryBillLists(detailsQueryBillLists);
        printTemplate.setCashAwardMoneySumLists(cashAwardMoneySumLists);
        printTemplate.setVehicleNumber(vehicleNumber);
        // Maker and operator are both set to the last logged-in person's name. The operation time
        // is the inner clock's current date, and the bill time is the same "DateTime" extra sent
        // with the request.
        printTemplate.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        printTemplate.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        printTemplate.setOptDateTime(VSfaInnerClock.getCurrentDate());
        printTemplate.setBillDateTime(getIntent().getStringExtra("DateTime"));

        // Privileges are set only when above zero, matching the screen rule that hides privilege
        // lines at zero or when the total list is empty.
        double deliveryPrivilege = deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get(0).Privilege : 0;
        if (deliveryPrivilege > 0) {
            printTemplate.setDeliveryPrivilege(NumberUtils.getPrice(deliveryPrivilege));
        }

        double orderGoodPrivilege = ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get(0).Privilege : 0;
        if (orderGoodPrivilege > 0) {
            printTemplate.setOrderGoodPrivilege(NumberUtils.getPrice(orderGoodPrivilege));
        }

        double salePrivilege = salesTotalSumLists.size() > 0 ? salesTotalSumLists.get(0).Privilege : 0;
        if (salePrivilege > 0) {
            printTemplate.setSalePrivilege(NumberUtils.getPrice(salePrivilege));
        }
        // Printing starts only after every setter above has run.
        PrintHelper.Print(this, printTemplate);
    }


    /**
     * Requests the details for the "DateTime" extra, sent as the "datetime" parameter, and handles
     * the parsed SummarizingInfoDetail in the callback.
     */
    protected void refreshOnline() {
        new AsyncGetInterface<>(
                this,
                "VehicleCall.VSFAData.DataDetails",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<SummarizingInfoDetail>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(SummarizingInfoDetail result) {
                        // A null result is treated as a network failure and offers a retry. No
                        // list is touched on this path.
                        if (result == null) {
                            SummarizingDetailsActivity.this.showNetErrorDialog();
                            return;
                        }
                        // Data is parsed and the view built only for a result without an error
                        // flag. Otherwise the result's Message is shown, and initView is never
                        // called for this response.
                        if (!result.isResultHadError()) {
                            SummarizingDetailsActivity.this.initData(result.Data);
                            SummarizingDetailsActivity.this.initView();
                        } else {
                            MessageUtils.showErrorMessageBox(mActivity, "", result.Message, false);
                        }
                    }
                },
                SummarizingInfoDetail.class
        ).addRequestParams("datetime", getIntent().getStringExtra("DateTime"))
                .setIsNeedSelfDismiss(true)
                .execute();
    }

    /**
     * Non-cancelable prompt, so the user must pick one of its two buttons. Retry calls
     * refreshOnline again, and cancel finishes the activity.
     */
    private void showNetErrorDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.label_Net_error_info_message)
                .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshOnline();
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        alertDialog.show();
    }
}
