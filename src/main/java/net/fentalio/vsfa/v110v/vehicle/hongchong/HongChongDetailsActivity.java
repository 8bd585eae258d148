/*
 * Loads one visit's vehicle-sales record from the server by the "visitID" intent extra, shows it
 * as a summary screen, lets the user void the whole record, and prints it. The request goes out
 * through refreshOnline, runs on the server as "VehicleCall.VSFAData.SalesDetails", and comes back
 * to a callback. That callback runs initData, which parses each JSON string field into its own
 * list, and then initView, which shows only the sections whose lists have rows. The same lists
 * feed startPrint, which copies them into a SaleHongChongPrintTemplate, so printing before a
 * successful load prints empty sections. Voiding goes through onHongChongClick and then
 * invokeHongChongOnline. On success it opens a DownDeliveryDialog whose callbacks
 * (onDownloadSuccess / onDownloadFaild) finish the screen with result 2 or retry the download.
 */
package net.fentalio.vsfa.v110v.vehicle.hongchong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseExpandableListAdapterEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v020v.sync.SyncTaskManagerActivity;
import net.fentalio.vsfa.v030v.main.MS02_PersonEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DownDeliveryDialog;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.CashAwardMoney;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.DeliveryTotalSum;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.DetailsQueryBill;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.DetailsQueryCashAwardCardH;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.DetailsQueryCashAwardCardJ;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.DetailsQueryCashAwardCardK;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.DetailsQueryOrderGoods;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.DetailsQueryReceivable;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.DetailsQuerySales;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.DetailsQueryTradeNote;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.ExchangeProduct;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.FeeItem;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.OrderTotalSum;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.OrderTotalWeight;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.ReturnGoods;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.ReturnTotalSum;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.ReturnTotalWeight;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.SalesTotalSum;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.SalesTotalWeight;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongEntity.VehicleNumber;
import net.fentalio.vsfa.v110v.vehicle.hongchong.SaleHongChongPrintTemplate.AwardCard;
import net.fentalio.vsfa.v110v.vehicle.hongchong.SaleHongChongPrintTemplate.Product;
import net.fentalio.vsfa.v110v.vehicle.hongchong.SaleHongChongPrintTemplate.ShiShou;
import net.fentalio.vsfa.v110v.vehicle.hongchong.SaleHongChongPrintTemplate.YingShou;

/**
 * 车销红冲详情
 */
public class HongChongDetailsActivity extends VSfaBaseActivity implements DownDeliveryDialog.OnDownloadListener {
    /**
     * Response type for the void call. Its params class declares no fields, so only the status
     * checked by isResultHadError and the Message text are read from it.
     */
    public static class HongChongResponse extends AsyncBaseEntity<HongChongResponseParams> {}
    /**
     * Deliberately field-less payload: the void request needs nothing back beyond success or
     * failure.
     */
    public static class HongChongResponseParams {}

    //region 填充数据
    private final List<ReturnGoods> returnGoodsLists = new ArrayList<>();//销售退货集合
    /**
     * Like the other lists here, this is filled only by initData and only appended to. It stays
     * empty when the server field is absent or parses to an empty list, and the readers then fall
     * back to "0".
     */
    private final List<ReturnTotalSum> returnTotalSumLists = new ArrayList<> ();//退货总金额，只有size0取值，其他无意义
    private final List<ReturnTotalWeight> returnTotalWeightLists = new ArrayList<> ();//退货总重量，只有size0取值，其他无意义

    //结账单
    private final List<CashAwardMoney> cashAwardMoneySumLists = new ArrayList<> ();//兑奖金额，只有size0取值，其他无意义
    /**
     * A non-empty list shows the cash-redemption section. The section header takes its amount from
     * cashAwardMoneySumLists, not from a sum over these rows.
     */
    private final List<DetailsQueryCashAwardCardJ> jCashAwardCardLists = new ArrayList<> ();//收现兑奖
    /**
     * These rows are grouped by AwardCardName into an expandable list on screen and into a
     * name-keyed map for printing.
     */
    private final List<DetailsQueryCashAwardCardH> hCashAwardCardLists = new ArrayList<> ();//加币兑奖换货
    /**
     * Grouped by AwardCardName like the H cards. When printing, the TotalSum of each row with a
     * positive count is also added into the overall add-money total.
     */
    private final List<DetailsQueryCashAwardCardK> kCashAwardCardLists = new ArrayList<> ();//加币兑现

    /**
     * Cash-received rows. On screen the section header shows PaidMoney from the bill entry, not a
     * total of these rows.
     */
    private final List<DetailsQueryTradeNote> tradeNoteLists = new ArrayList<> ();//收现
    /**
     * Receivable rows. The section header shows ReceivableMoney from the bill entry.
     */
    private final List<DetailsQueryReceivable> receivableLists = new ArrayList<> ();//应收款

    //应收金额、费用冲抵、费用不冲抵、实收现金、本次结存、优惠，只有size0取值，其他无意义
    private final List<DetailsQueryBill> detailsQueryBillLists = new ArrayList<>();

    /**
     * Its Privilege value is compared with zero as a number, both in initView and in startPrint.
     */
    private final List<DeliveryTotalSum> deliveryTotalSumLists = new ArrayList<>();//DeliveryTotalSum，只有size0取值，其他无意义
    /**
     * Delivery rows use the same DetailsQuerySales type as sales rows, so the same
     * SummarizingSalesEntityAdapter can render both sections.
     */
    private final List<DetailsQuerySales> deliveryGoodsLists = new ArrayList<>();//配送商品集合

    private final List<OrderTotalSum> ordersTotalSumLists = new ArrayList<> ();//订单总金额，只有size0取值，其他无意义
    private final List<OrderTotalWeight> orderTotalWeightLists = new ArrayList<> ();//订货总重量，只有size0取值，其他无意义
    /**
     * Order rows are rendered by SummarizingProductEntityAdapter, which never shows a stock-status
     * tag.
     */
    private final List<DetailsQueryOrderGoods> ordersLists = new ArrayList<>();//用于显示所有的订货商品

    /**
     * Filled from the response's DetailsQueryReplaceInDetail field.
     */
    private final List<ExchangeProduct> mExchangeRecycleProducts = new ArrayList<>();//兑换回收的商品
    /**
     * Filled from the response's DetailsQueryReplaceOutDetail field.
     */
    private final List<ExchangeProduct> mExchangeReturnProducts = new ArrayList<>();//兑换已退的商品

    private final List<SalesTotalSum> salesTotalSumLists = new ArrayList<>();//SalesTotalSum，只有size0取值，其他无意义
    private final List<SalesTotalWeight> salesTotalWeightLists = new ArrayList<>();//SalesTotalWeight，只有size0取值，其他无意义
    /**
     * Drives both the sales section's visibility and the sales part of the printout.
     */
    private final List<DetailsQuerySales> salesGoodsLists = new ArrayList<>();//用于显示所有的销售结果商品
    /**
     * Passed to the print template as the same list object, without copying.
     */
    private final List<FeeItem> m冲抵费用List = new ArrayList<FeeItem>();//冲抵费用
    private final List<FeeItem> m非冲抵费用List = new ArrayList<FeeItem>();//非冲抵费用
    //endregion 填充数据

    private String vehicleNumber = "";
    /**
     * Starts true, so the first confirmed void request is allowed. invokeHongChongOnline clears it
     * for the time a request is in flight.
     */
    private boolean isCanHongChong = true;

    /**
     * Parses json into a list of the given element type and appends every element to list. A null
     * or empty parse result leaves list unchanged. The list is a raw type, so nothing checks that
     * type matches the list's element type. JsonSyntaxException is unchecked. If a parse throws,
     * it escapes to the caller, and lists filled before that stay filled.
     */
    public static void addAllSafety(List list, String json, Type type) throws JsonSyntaxException {
        List<?> listTemp = (List<?>) JsonUtils.fromJson(json, type);
        if (listTemp != null && !listTemp.isEmpty()) {
            list.addAll(listTemp);
        }
    }

    /**
     * Copies every JSON-encoded field of the detail response into its matching list. The lists are
     * appended to, not cleared, so each field is read once per successful load. The order of the
     * calls does not matter for display, but initView must run after this method, because it reads
     * only these lists.
     */
    private void initData(HongChongInfoDetail hongChongInfoDetail) {
        // The cast is unchecked. Only element 0 is used, and a missing or empty list leaves
        // vehicleNumber as "".
        List<VehicleNumber> vehicleNumbers = (List<VehicleNumber>) JsonUtils.fromJson(hongChongInfoDetail.VehicleNumber, new TypeToken<ArrayList<VehicleNumber> >() {}.getType());
        if(vehicleNumbers != null && ! vehicleNumbers.isEmpty()) {
            vehicleNumber = TextUtils.valueOfNoNull(vehicleNumbers.get(0).VehicleNumber);
        }
        addAllSafety(cashAwardMoneySumLists, hongChongInfoDetail.CashAwardMoney, new TypeToken<ArrayList<CashAwardMoney>>() {
        }.getType());
        addAllSafety(jCashAwardCardLists, hongChongInfoDetail.DetailsQueryCashAwardCardJ, new TypeToken<ArrayList<DetailsQueryCashAwardCardJ>>() {
        }.getType());
        addAllSafety(hCashAwardCardLists, hongChongInfoDetail.DetailsQueryCashAwardCardH, new TypeToken<ArrayList<DetailsQueryCashAwardCardH>>() {
        }.getType());
        addAllSafety(kCashAwardCardLists, hongChongInfoDetail.DetailsQueryCashAwardCardK, new TypeToken<ArrayList<DetailsQueryCashAwardCardK>>() {
        }.getType());
        addAllSafety(tradeNoteLists, hongChongInfoDetail.DetailsQueryTradeNote, new TypeToken<ArrayList<DetailsQueryTradeNote>>() {
        }.getType());
        addAllSafety(receivableLists, hongChongInfoDetail.DetailsQueryReceivable, new TypeToken<ArrayList<DetailsQueryReceivable>>() {
        }.getType());
        // The single bill entry supplies receivable, offset and non-offset fee totals, paid cash,
        // current balance and privilege for both the screen and the printout.
        addAllSafety(detailsQueryBillLists, hongChongInfoDetail.DetailsQueryBill,new TypeToken<ArrayList<DetailsQueryBill>>() {}.getType());
        // The response field is DetailsQueryReturn; it fills the sales-return list.
        addAllSafety(returnGoodsLists, hongChongInfoDetail.DetailsQueryReturn, new TypeToken<ArrayList<ReturnGoods>>() {
        }.getType());
        // Incoming replacement products, shown as the recycled-exchange section.
        addAllSafety(mExchangeRecycleProducts, hongChongInfoDetail.DetailsQueryReplaceInDetail, new TypeToken<ArrayList<ExchangeProduct>>() {}.getType());
        // Outgoing replacement products, shown as the returned-exchange section.
        addAllSafety(mExchangeReturnProducts, hongChongInfoDetail.DetailsQueryReplaceOutDetail, new TypeToken<ArrayList<ExchangeProduct>>() {}.getType());
        addAllSafety(returnTotalSumLists, hongChongInfoDetail.ReturnTotalSum, new TypeToken<ArrayList<ReturnTotalSum>>() {
        }.getType());
        addAllSafety(returnTotalWeightLists, hongChongInfoDetail.ReturnTotalWeight, new TypeToken<ArrayList<ReturnTotalWeight>>() {
        }.getType());
        addAllSafety(ordersLists, hongChongInfoDetail.DetailsQueryOrderGoods, new TypeToken<ArrayList<DetailsQueryOrderGoods>>() {
        }.getType());
        addAllSafety(ordersTotalSumLists, hongChongInfoDetail.OrderTotalSum, new TypeToken<ArrayList<OrderTotalSum>>() {
        }.getType());
        addAllSafety(orderTotalWeightLists, hongChongInfoDetail.OrderTotalWeight, new TypeToken<ArrayList<OrderTotalWeight>>() {
        }.getType());
        addAllSafety(salesGoodsLists, hongChongInfoDetail.DetailsQuerySales, new TypeToken<ArrayList<DetailsQuerySales>>() {
        }.getType());
        // The response fields salesTotalSum and salesTotalWeight start with a lower-case letter,
        // unlike the other fields; they are used as written.
        addAllSafety(salesTotalSumLists, hongChongInfoDetail.salesTotalSum, new TypeToken<ArrayList<SalesTotalSum>>() {
        }.getType());
        addAllSafety(salesTotalWeightLists, hongChongInfoDetail.salesTotalWeight, new TypeToken<ArrayList<SalesTotalWeight>>() {
        }.getType());
        addAllSafety(deliveryTotalSumLists, hongChongInfoDetail.DeliveryTotalSum, new TypeToken<ArrayList<DeliveryTotalSum>>() {
        }.getType());
        // The delivery rows come from the DetailsQueryDelivery field, but they are parsed as
        // DetailsQuerySales.
        addAllSafety(deliveryGoodsLists, hongChongInfoDetail.DetailsQueryDelivery, new TypeToken<ArrayList<DetailsQuerySales>>() {
        }.getType());
        // The fee lists are parsed last and are not tied to any section flag; printing passes them
        // to the template whether or not they are empty.
        addAllSafety(m冲抵费用List, hongChongInfoDetail.DetailsQueryChargeAgainstFinanceFee,new TypeToken<ArrayList<FeeItem>>() {}.getType());
        addAllSafety(m非冲抵费用List, hongChongInfoDetail.DetailsQueryNoChargeAgainstFinanceFee,new TypeToken<ArrayList<FeeItem>>() {}.getType());
    }

    /**
     * Builds every section of the screen from the lists. Each section follows the same pattern:
     * its layout is VISIBLE only when its item list is non-empty, otherwise GONE. The header total
     * is read from element 0 of the matching total list, or "0" when that list is empty. The
     * closing balance and privilege rows are always set.
     */
    private void initView() {
        final LinearLayout layoutSalesReturn = (LinearLayout) findViewById(R.id.layoutSalesReturn);//销售退货
        if (!returnGoodsLists.isEmpty()) {
            layoutSalesReturn.setVisibility(View.VISIBLE);
            final ListView lsvSalesReturn = (ListView) findViewById(R.id.lsvSalesReturn);
            lsvSalesReturn.setAdapter(new SummarizingSalesReturnAdapter(this, returnGoodsLists));
            TextView txvSalesReturn = (TextView) findViewById(R.id.txvSalesReturn);
            // The total is formatted by NumberUtils.getPrice, followed by the money unit, and is
            // passed as the format argument of the label string.
            txvSalesReturn.setText(getString(R.string.label_SalesReturn
                    , NumberUtils.getPrice(returnTotalSumLists.size() > 0 ? returnTotalSumLists.get(0).ReturnTotalSum : "0") + getString(R.string.label_Money_unit)));
            // The weight is added only when it parses as a number above zero. obj2double falls
            // back to 0 for text it cannot parse, so such text hides the weight. For example,
            // TotalWeight "12.5" appends the total-weight label with 12.5 as formatted, and then
            // "kg".
            if (returnTotalWeightLists.size() > 0 && Utils.obj2double(returnTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                // Full-width spaces separate the money total from the weight on the same header
                // line.
                txvSalesReturn.append("　　");
                txvSalesReturn.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(returnTotalWeightLists.get(0).TotalWeight)));
                txvSalesReturn.append("kg");
            }
        } else {
            layoutSalesReturn.setVisibility(View.GONE);
        }
//订货商品
        final LinearLayout lay_ordergoods = (LinearLayout) findViewById(R.id.layoutOrdergoods);
        if (!ordersLists.isEmpty()) {
            lay_ordergoods.setVisibility(View.VISIBLE);
            final ListView lsvOrdergoods = (ListView) findViewById(R.id.lsvOrdergoods);
            lsvOrdergoods.setAdapter(new SummarizingProductEntityAdapter(this, ordersLists));
            TextView txvOrdergoods = (TextView) findViewById(R.id.txvOrdergoods);//订货商品
            txvOrdergoods.setText(getString(R.string.label_OrderGoods
                    , NumberUtils.getPrice(ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get(0).OrderTotalSum : "0") + getString(R.string.label_Money_unit)));
            if (orderTotalWeightLists.size() > 0 && Utils.obj2double(orderTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                txvOrdergoods.append("　　");
                txvOrdergoods.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(orderTotalWeightLists.get(0).TotalWeight)));
                txvOrdergoods.append("kg");
            }
            TextView txvOrdergoodsPrivilege = (TextView) findViewById(R.id.txvOrdergoodsPrivilege);//优惠
            // The text is set before the visibility decision, so a zero privilege still has its
            // text but stays hidden.
            txvOrdergoodsPrivilege.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            // Privilege is compared as a number. An empty total list counts as 0.0 and hides the
            // line.
            if ((ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get (0).Privilege : 0.0) > 0) {
                txvOrdergoodsPrivilege.setVisibility (View.VISIBLE);
            }else{
                txvOrdergoodsPrivilege.setVisibility (View.GONE);
            }
        } else {
            lay_ordergoods.setVisibility(View.GONE);
        }
        //销售结果
        final LinearLayout lay_Sales = (LinearLayout) findViewById(R.id.layoutSales);
        if (!salesGoodsLists.isEmpty()) {
            lay_Sales.setVisibility(View.VISIBLE);
            final ListView lsvSales = (ListView) findViewById(R.id.lvSales);
            lsvSales.setAdapter(new SummarizingSalesEntityAdapter(this, salesGoodsLists));
            TextView txvSales = (TextView) findViewById(R.id.txvSales);//销售结果：销售总额
            txvSales.setText(getString(R.string.label_Sales
                    , NumberUtils.getPrice(salesTotalSumLists.size() > 0 ? salesTotalSumLists.get(0).salesTotalSum : "0") + getString(R.string.label_Money_unit)));
            // Same positive-weight check as the return and order sections: a missing or unparsable
            // weight leaves the header at the money total.
            if (salesTotalWeightLists.size() > 0 && Utils.obj2double(salesTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                txvSales.append("　　");
                txvSales.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(salesTotalWeightLists.get(0).TotalWeight)));
                txvSales.append("kg");
            }
            TextView txvSalesPrivilege = (TextView) findViewById(R.id.txvSalesPrivilege);//优惠
            txvSalesPrivilege.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(salesTotalSumLists.size() > 0 ? salesTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            // The sales privilege line appears only for a positive value, as in the order and
            // delivery sections.
            if ((salesTotalSumLists.size() > 0 ? salesTotalSumLists.get (0).Privilege : 0.0) > 0) {
                txvSalesPrivilege.setVisibility (View.VISIBLE);
            }else{
                txvSalesPrivilege.setVisibility (View.GONE);
            }
        } else {
            lay_Sales.setVisibility(View.GONE);
        }
        final LinearLayout lyExchangeRecycleProduct = (LinearLayout) findViewById(R.id.layoutExchangeRecycleProduct);
        // The exchange sections have no header total; only the list and the section's visibility
        // are set.
        if(!mExchangeRecycleProducts.isEmpty()){
            lyExchangeRecycleProduct.setVisibility(View.VISIBLE);
            ((ListView)findViewById(R.id.lvExchangeRecycleProduct)).setAdapter(new ExchangeProductAdapter(this,mExchangeRecycleProducts));
        }else{
            lyExchangeRecycleProduct.setVisibility(View.GONE);
        }

        final LinearLayout lyExchangeReturnProduct = (LinearLayout) findViewById(R.id.layoutExchangeReturnProduct);
        if(!mExchangeReturnProducts.isEmpty()){
            lyExchangeReturnProduct.setVisibility(View.VISIBLE);
            ((ListView)findViewById(R.id.lvExchangeReturnProduct)).setAdapter(new ExchangeProductAdapter(this,mExchangeReturnProducts));
        }else{
            lyExchangeReturnProduct.setVisibility(View.GONE);
        }
//配送商品
        final LinearLayout lay_Delivery = (LinearLayout) findViewById(R.id.layoutDelivery);
        // Unlike sales and orders, the delivery header never shows a weight, even though the same
        // adapter shows per-row weights.
        if (!deliveryGoodsLists.isEmpty()) {
            lay_Delivery.setVisibility(View.VISIBLE);
            final ListView lsvDelivery = (ListView) findViewById(R.id.lvDelivery);
            lsvDelivery.setAdapter(new SummarizingSalesEntityAdapter(this, deliveryGoodsLists));
            TextView vDelivery = (TextView) findViewById(R.id.txvDelivery);//配送商品
            vDelivery.setText(getString(R.string.label_Delivery
                    , NumberUtils.getPrice(deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get(0).deliveryTotalSum : "0") + getString(R.string.label_Money_unit)));

            TextView txvDeliveryPrivilege = (TextView) findViewById(R.id.txvDeliveryPrivilege);//优惠
            txvDeliveryPrivilege.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            // An empty delivery total list counts as zero privilege, so the line is hidden.
            if ((deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get (0).Privilege : 0.0) > 0) {
                txvDeliveryPrivilege.setVisibility (View.VISIBLE);
            }else{
                txvDeliveryPrivilege.setVisibility (View.GONE);
            }
        } else {
            lay_Delivery.setVisibility(View.GONE);
        }

        //应收款
        final LinearLayout lay_YingShou = (LinearLayout) findViewById(R.id.layoutYingShou);
        // The receivable header takes ReceivableMoney from the bill entry, so it can show a value
        // that differs from the sum of the rows listed under it.
        if (!receivableLists.isEmpty()) {
            lay_YingShou.setVisibility(View.VISIBLE);
            final ListView lsvYingShou = (ListView) findViewById(R.id.lvYingShou);
            lsvYingShou.setAdapter(new SummarizingReceivableAdapter(this, receivableLists));
            TextView txvYingShou = (TextView) findViewById(R.id.txvYingShou);//应收款
            txvYingShou.setText(getString(R.string.label_yingshou
                    , NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).ReceivableMoney : "0") + getString(R.string.label_Money_unit)));
        }else{
            lay_YingShou.setVisibility(View.GONE);
        }
        //费用冲抵
        if (!m冲抵费用List.isEmpty()) {
            // This section goes through the base class's getView/getListView/getTextView helpers
            // instead of findViewById. Its header ends with a literal "元" rather than the
            // money-unit string.
            getView(R.id.layoutFeiYongChongDi).setVisibility(View.VISIBLE);
            getListView(R.id.lvFeiYongChongDi).setAdapter(new SummarizingFeiYongChongDiOrFeiChongDiAdapter(this,m冲抵费用List));
            getTextView(R.id.txvFeiYongChongDi).setText(getString (R.string.label_FeiYongChongDi, NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).ChargeAgainstSum : "0")+"元"));
        }else{
            getView(R.id.layoutFeiYongChongDi).setVisibility(View.GONE);
        }
        //费用不冲抵
        if (!m非冲抵费用List.isEmpty()) {
            // Same handling as the offset fees, but for the non-offset list and the
            // NoChargeAgainstSum total.
            getView(R.id.layoutFeiYongFeiChongDi).setVisibility(View.VISIBLE);
            getListView(R.id.lvFeiYongFeiChongDi).setAdapter(new SummarizingFeiYongChongDiOrFeiChongDiAdapter(this,m非冲抵费用List));
            getTextView(R.id.txvFeiYongFeiChongDi).setText(getString (R.string.label_FeiYongFeiChongDi, NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).NoChargeAgainstSum : "0")+"元"));
        }else{
            getView(R.id.layoutFeiYongFeiChongDi).setVisibility(View.GONE);
        }
        //收现
        final LinearLayout lay_ShiShou = (LinearLayout) findViewById(R.id.layoutShiShou);
        // The cash section's header shows PaidMoney from the bill entry.
        if (!tradeNoteLists.isEmpty()) {
            lay_ShiShou.setVisibility(View.VISIBLE);
            final ListView lsvShiShou = (ListView) findViewById(R.id.lvShiShou);
            lsvShiShou.setAdapter(new SummarizingTradeNoteAdapter(this, tradeNoteLists));
            TextView txvShiShou = (TextView) findViewById(R.id.txvShiShou);//收现
            txvShiShou.setText(getString(R.string.label_shishou
                    , NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).PaidMoney : "0") + getString(R.string.label_Money_unit)));
        }else{
            lay_ShiShou.setVisibility(View.GONE);
        }
//兑奖兑现
        final LinearLayout lay_JiangKaJ = (LinearLayout) findViewById(R.id.layoutJiangKaJ);
        // J cards are a flat list; the H and K cards below are shown as grouped, expandable lists.
        if (!jCashAwardCardLists.isEmpty()) {
            lay_JiangKaJ.setVisibility(View.VISIBLE);
            final ListView lsvJiangKaJ = (ListView) findViewById(R.id.lsvJiangKaJ);
            lsvJiangKaJ.setAdapter(new SummarizingJiangKaJAdapter(this, jCashAwardCardLists));
            TextView txvJiangKaJ = (TextView) findViewById(R.id.txvJiangKaJ);//兑奖金额
            txvJiangKaJ.setText(getString(R.string.label_jiangka
                    , NumberUtils.getPrice(cashAwardMoneySumLists.size() > 0 ? cashAwardMoneySumLists.get(0).CashAwardMoney : "0") + getString(R.string.label_Money_unit)));
        }else{
            lay_JiangKaJ.setVisibility(View.GONE);
        }

        final LinearLayout lay_JiangKaH = (LinearLayout) findViewById(R.id.layoutJiangKaH);
        if (!hCashAwardCardLists.isEmpty()) {
            // Groups rows by AwardCardName. uniqueGroupMap maps each name to the last row with
            // that name. Every row then looks up that same representative object as its group key,
            // so rows with one name land in one group, and groups keep the order in which each
            // name first appears. For example, rows A1("X"), B("Y"), A2("X") give the groups
            // A2→[A1, A2] and B→[B].
            final Map<DetailsQueryCashAwardCardH, List<DetailsQueryCashAwardCardH>> cardTypeJiangKaHMap = new LinkedHashMap<> ();
            final Map<String, DetailsQueryCashAwardCardH> uniqueGroupMap = new LinkedHashMap<> ();
            for (DetailsQueryCashAwardCardH detailsQueryCashAwardCardH : hCashAwardCardLists) {
                uniqueGroupMap.put (detailsQueryCashAwardCardH.AwardCardName, detailsQueryCashAwardCardH);
            }
            for (DetailsQueryCashAwardCardH detailsQueryCashAwardCardH : hCashAwardCardLists) {
                String awardCardName = detailsQueryCashAwardCardH.AwardCardName;
                List<DetailsQueryCashAwardCardH> cards = cardTypeJiangKaHMap.get (uniqueGroupMap.get(awardCardName));
                if (cards == null) {
                    cards = new ArrayList<> ();
                }
                // The list is put back every time. That is needed for the first row of a name,
                // whose list was just created; for later rows it only replaces the entry with the
                // same list.
                cards.add (detailsQueryCashAwardCardH);
                cardTypeJiangKaHMap.put (uniqueGroupMap.get(awardCardName), cards);
            }

            lay_JiangKaH.setVisibility(View.VISIBLE);
            final ExpandableListView lsvJiangKaH = (ExpandableListView) findViewById(R.id.lsvJiangKaH);
            // Removes the expand/collapse arrow, since groups are kept expanded.
            lsvJiangKaH.setGroupIndicator (null);
            lsvJiangKaH.setAdapter (new SummarizingJiangKaAdapter(this, cardTypeJiangKaHMap));
            // Returning true consumes the click, so a group can never be collapsed.
            lsvJiangKaH.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    //消费点击，分组保持展开
                    return true;
                }
            });
            // Child clicks are consumed too; the rows are read-only.
            lsvJiangKaH.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    //消费点击
                    return true;
                }
            });

            // Expands every group once the adapter is set. There are as many groups as distinct
            // names, so uniqueGroupMap.size() gives the group count.
            for (int i = 0; i < uniqueGroupMap.size (); i++) {
                lsvJiangKaH.expandGroup(i);
            }
        }else {
            lay_JiangKaH.setVisibility(View.GONE);
        }

        final LinearLayout lay_JiangKaK = (LinearLayout) findViewById(R.id.layoutJiangKaK);
        if (!kCashAwardCardLists.isEmpty()) {
            //按奖卡名称分组
            final Map<DetailsQueryCashAwardCardK, List<DetailsQueryCashAwardCardK>> cashAwardMap = new LinkedHashMap<> ();
            // Same grouping as the H cards: the representative key is the last row of each name,
            // and order follows the first appearance of each name.
            final Map<String, DetailsQueryCashAwardCardK> uniqueGroupMap = new LinkedHashMap<> ();
            for (DetailsQueryCashAwardCardK detailsQueryCashAwardCardK : kCashAwardCardLists) {
                uniqueGroupMap.put (detailsQueryCashAwardCardK.AwardCardName, detailsQueryCashAwardCardK);
            }
            for (DetailsQueryCashAwardCardK detailsQueryCashAwardCardK : kCashAwardCardLists) {
                String awardCardName = detailsQueryCashAwardCardK.AwardCardName;
                List<DetailsQueryCashAwardCardK> cards = cashAwardMap.get (uniqueGroupMap.get(awardCardName));
                if (cards == null) {
                    cards = new ArrayList<DetailsQueryCashAwardCardK> ();
                }
                cards.add (detailsQueryCashAwardCardK);
                cashAwardMap.put (uniqueGroupMap.get(awardCardName), cards);
            }

            lay_JiangKaK.setVisibility(View.VISIBLE);
            final ExpandableListView lsvJiangKaK = (ExpandableListView) findViewById(R.id.lsvJiangKaK);
            lsvJiangKaK.setGroupIndicator(null);
            // The K adapter also shows each row's total amount, which the H adapter hides.
            lsvJiangKaK.setAdapter(new SummarizingJiangKaKAdapter(this, cashAwardMap));
            lsvJiangKaK.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    //消费点击，分组保持展开
                    return true;
                }
            });
            lsvJiangKaK.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    //消费点击
                    return true;
                }
            });
            // Expanding has to wait until the adapter is set, because groups only exist once the
            // adapter provides them.
            for (int i = 0; i < uniqueGroupMap.size(); i++) {
                lsvJiangKaK.expandGroup(i);
            }
        }else {
            lay_JiangKaK.setVisibility(View.GONE);
        }
        // The balance row has no visibility check: it always shows, with "0" when there is no bill
        // entry.
        TextView txvJieSuan = (TextView) findViewById(R.id.txvJieSuan);//本次结存
        txvJieSuan.setText(NumberUtils.getPrice(
                detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).CurrentArrears : "0"
        ) + getString(R.string.label_Money_unit));

        //显示优惠
        String priviege = NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).Privilege : "0");
        // The privilege text is formatted first and then parsed back to decide visibility. If the
        // formatted text does not parse, obj2double's default of 0 hides the row.
        getTextView(R.id.tvPrivilege).setText(priviege + getString(R.string.label_Money_unit));
        if (Utils.obj2double(priviege, 0) > 0) {
            getView(R.id.llPrivilege).setVisibility(View.VISIBLE);
        }else {
            getView(R.id.llPrivilege).setVisibility(View.GONE);
        }
    }

    /**
     * Sends the void request for this visit's record, using the "visitID" intent extra as the
     * "VisitID" parameter. A null answer offers to leave the screen with result 2 or to retry. A
     * success opens the delivery re-download dialog. An error answer shows the server's message.
     */
    private void invokeHongChongOnline() {
        // Guard against a second void request. The flag is cleared before the call and set back to
        // true only when the server answers with an error or the user retries after no answer, so
        // taps made while a request is pending, or after a successful answer, do nothing.
        if(!isCanHongChong){
            return;
        }
        LogEx.i("RedDocument", "执行作废操作");
        isCanHongChong = false;
        new AsyncGetInterface<HongChongResponse>(this, "VehicleCall.RedDocument.RedDocument", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<HongChongResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(HongChongResponse response) throws Exception
            {
                // A null response means the call got no usable answer. The dialog's first button
                // leaves with result 2; the second retries the void.
                if(response == null) {
                    MessageUtils.showMessageBox(mActivity, -1, -1, R.string.label_Net_error_info_message, R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HongChongDetailsActivity.this.setResult(2);
                            HongChongDetailsActivity.this.finish();
                        }
                    }, R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is re-enabled first so that this call passes the
                            // isCanHongChong guard.
                            isCanHongChong = true;
                            invokeHongChongOnline();
                        }
                    });
                    LogEx.w("RedDocument", "作废无响应");
                    return;
                }

                // On success, this activity is the DownDeliveryDialog's listener, so the dialog's
                // outcome arrives in onDownloadSuccess or onDownloadFaild.
                if(!response.isResultHadError()) {
                    new DownDeliveryDialog(mActivity, HongChongDetailsActivity.this).show();
                }else {
                    // An error answer re-enables voiding; a null answer leaves the flag false
                    // until the user retries.
                    isCanHongChong = true;
                    MessageUtils.showErrorMessageBox(mActivity, null, response.Message, true);
                    LogEx.w("RedDocument", response.Message);
                }
            }
        }, HongChongResponse.class)
                .addRequestParams("VisitID", HongChongDetailsActivity.this.getIntent().getStringExtra("visitID"))
                .setIsShowDialog(true)
                .setDialogMessage(getString(R.string.label_IsHongChonging))
                .execute();

        // This runs right after the request is started, not inside the callback. The
        // download-success flag is reset to 0 on every call that passes the guard, before any
        // response is handled.
        VSfaConfig.setIsDownloadSuccess(0);
    }

    /**
     * Back reports RESULT_CANCELED. Every other exit from this screen sets result 2, so the caller
     * can tell the two apart.
     */
    @Override
    public void onBackPressed() {
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * The screen reads three intent extras: "visitID" for the server calls, "visitName" for the
     * title and the printout, and "StartDateTime" for the bill time on the printout. Loading
     * starts here, so every section stays in its layout's default state until the response
     * arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_hongchong_detail);
        // The title-bar back button goes through onBackPressed so that it also sets
        // RESULT_CANCELED.
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                HongChongDetailsActivity.this.onBackPressed();
            }
        });
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);//客户名称
        txvTitle.setText(getString(R.string.label_VehicleHongChong_detail, getIntent().getStringExtra("visitName")));
        //全单红冲按钮
        final Button btnRight = (Button) findViewById(R.id.btnRight);
        // The right title-bar button becomes the whole-record void button.
        btnRight.setText(R.string.label_All_red_dashed);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHongChongClick();
            }
        });
        //打印按钮
        final View btnPrint = findViewById(R.id.btnPrint);
        // Print is enabled at once, but it prints whatever the lists hold, which is nothing until
        // refreshOnline has succeeded.
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrintClick();
            }
        });
        refreshOnline();
    }

    /**
     * Calls SyncServiceDwonCustomerImage.unregisterReceiver with this activity before the base
     * teardown.
     */
    @Override
    protected void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * Called when the delivery re-download fails. The only button reopens the download dialog, so
     * the user is taken back into the download once more.
     */
    @Override
    public void onDownloadFaild(){
        new AlertDialog.Builder(mActivity).setMessage(R.string.label_Info_net_status_bad).setNegativeButton(R.string.label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                new DownDeliveryDialog(mActivity, HongChongDetailsActivity.this).show();
            }
        }).create().show();
    }

    /**
     * A finished download ends the screen with result 2, the same code used when the user leaves
     * after a failed load or void.
     */
    @Override
    public void onDownloadSuccess(){
        HongChongDetailsActivity.this.setResult(2);
        HongChongDetailsActivity.this.finish();
    }

    /**
     * Checks run in this order. A customer currently being visited blocks voiding with a toast.
     * Otherwise the user must confirm. After confirming, pending local uploads send the user to
     * the sync screen instead. Only when nothing blocks does the void request go out.
     */
    private void onHongChongClick() {
        if(VSfaConfig.isHadVisitingCustomer()) {
            ToastEx.makeTextAndShowLong(getString(R.string.label_HadDeliveryCustomerCantHongChong));
            return;
        }
        new AlertDialog.Builder(HongChongDetailsActivity.this)
                .setMessage(R.string.label_HongChongInfoMsg)
                .setNegativeButton(R.string.label_cancel, null)
                .setNeutralButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked after the confirmation, not before. If tasks are waiting, the
                        // dialog's button only opens SyncTaskManagerActivity, and the void is not
                        // sent.
                        if(VSfaConfig.hasUnUploadedTask())
                        {
                            new AlertDialog.Builder(mActivity).setMessage(R.string.label_UploadLocaDataToOpeation).setNegativeButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(mActivity, SyncTaskManagerActivity.class));
                                }
                            }).create().show();
                            return;
                        }
                        invokeHongChongOnline();
                    }
                }).create().show();
    }

    private void onPrintClick() {
        startPrint();
    }

    /**
     * Requests the detail with the "visitID" extra. A null response offers retry or exit. An error
     * response shows the message and leaves every section unfilled. A success fills the lists and
     * then builds the views, in that order, because initView reads only the lists.
     */
    protected void refreshOnline(){
        new AsyncGetInterface<HongChongInfoDetail>(this, "VehicleCall.VSFAData.SalesDetails", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<HongChongInfoDetail>() {
            @Override
            public void onAsyncGetInterfaceCompleted(HongChongInfoDetail response) {
                if (response == null) {
                    showNetErrorDialog();
                    return;
                }
                if (!response.isResultHadError()) {
                    initData(response.Data);
                    initView();
                } else {
                    MessageUtils.showErrorMessageBox(mActivity, "", response.Message, false);
                }
            }
        }, HongChongInfoDetail.class)
                .addRequestParams("visitID", HongChongDetailsActivity.this.getIntent().getStringExtra("visitID"))
                .setIsNeedSelfDismiss(true)
                .execute();
    }

    /**
     * The dialog cannot be cancelled, so the user must either retry the load or leave with result
     * 2.
     */
    private void showNetErrorDialog() {
        new AlertDialog.Builder(HongChongDetailsActivity.this).setCancelable(false).setMessage(R.string.label_Net_error_info_message).setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshOnline();
            }
        }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HongChongDetailsActivity.this.setResult(2);
                HongChongDetailsActivity.this.finish();
            }
        }).create().show();
    }

    //费用冲抵、不冲抵
    public static class SummarizingFeiYongChongDiOrFeiChongDiAdapter extends BaseAdapterEx3<FeeItem> {

        /**
         * Shows one fee per row: type name with a full-width colon, then the amount formatted by
         * getPrice with a literal "元".
         */
        public SummarizingFeiYongChongDiOrFeiChongDiAdapter(Context context, List<FeeItem> dataList) {
            super(context, R.layout.vehicle_summarizing_money_item, dataList);
        }

        @Override
        public void convertView(ViewHolder viewHolder, FeeItem myData) {
            viewHolder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(myData.FeeTypeName)+"：");
            viewHolder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(myData.Paymoney))+"元");
        }
    }

    //车销退货适配器
    public class SummarizingSalesReturnAdapter extends BaseAdapterEx3<ReturnGoods> {
        public SummarizingSalesReturnAdapter(Context context, List<ReturnGoods> dataList) {
            super(context, R.layout.vehicle_summarizing_product_item, dataList);
        }
        /**
         * Fills one return row. When both pack sizes are present, the price, count and amount
         * columns each hold two lines, big pack first, joined by "\n", so the lines line up across
         * columns. For example, BigPackNum 2 and SmallPackNum 3 give the count
         * "2<BigPack>\n3<SmallPack>". If only the small pack is set, no leading newline is added.
         * If both counts are 0, all three columns are empty.
         */
        @Override
        public void convertView(ViewHolder viewHolder, ReturnGoods returnGood ) {
            TextView txvProductName = viewHolder.getTextView(R.id.txvProductName);
            TextView textVprice = viewHolder.getTextView(R.id.tvx_sell_Price);
            TextView txvProductprice = viewHolder.getTextView(R.id.txvProductPrice);
            textVprice.setVisibility (View.VISIBLE);
            txvProductprice.setVisibility (View.VISIBLE);
            String stockSatus = "";
            String price = "";
            String num = "";
            String sum = "";
            if(Utils.obj2int(returnGood.BigPackNum,0)>0){
                price = NumberUtils.getPrice(returnGood.BigPrice) + getString(R.string.label_Money_unit);
                num = Utils.obj2int(returnGood.BigPackNum,0) + TextUtils.valueOfNoNull(returnGood.BigPack);
                sum = NumberUtils.getPrice(returnGood.BigMoney) + getString(R.string.label_Money_unit);
            }

            if(Utils.obj2int(returnGood.SmallPackNum,0)>0){
                // The separator is added only when a big-pack line already exists, which is why
                // the price text is checked before appending.
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(price)){
                    price = price + "\n";
                    num = num + "\n";
                    sum = sum + "\n";
                }
                price = price + NumberUtils.getPrice(returnGood.SmallPrice) + getString(R.string.label_Money_unit);
                num = num + Utils.obj2int(returnGood.SmallPackNum,0) + TextUtils.valueOfNoNull(returnGood.SmallPack);
                sum = sum + NumberUtils.getPrice(returnGood.SmallMoney) + getString(R.string.label_Money_unit);
            }
            txvProductprice.setText (TextUtils.valueOfNoNull (price));
    //商品名称前缀
            String productNamePrefix = TextUtils.valueOfNoNull(returnGood.ReturnTypeDesc);
            // The return-type text is compared with exact literal values; any other value,
            // including empty, shows the plain product name.
            switch (productNamePrefix)
            {
                case "转为余货":
                    txvProductName.setText("("+getString(R.string.label_Discounting_product)+")"+TextUtils.valueOfNoNull(returnGood.ProductName));
                    break;
                case "转为余额":
                    txvProductName.setText("("+getString(R.string.label_Discounting_moeny)+")"+TextUtils.valueOfNoNull(returnGood.ProductName));
                    break;
                default:
                    txvProductName.setText(TextUtils.valueOfNoNull(returnGood.ProductName));
                    break;
            }

            //库存状态
            TextView txvStockSatus = viewHolder.getTextView(R.id.txvStockSatus);
            // A blank status hides the tag. Otherwise the status name picks the level of the tag's
            // background drawable. A name not listed leaves the level unchanged but still shows
            // the tag.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(returnGood.StockSatusName))) {
                txvStockSatus.setVisibility(View.GONE);
            } else {
                stockSatus = TextUtils.valueOfNoNull(returnGood.StockSatusName);
                switch(stockSatus){
                    case "临期":
                        txvStockSatus.getBackground().setLevel(3);
                        break;
                    case "残损":
                        txvStockSatus.getBackground().setLevel(2);
                        break;
                    case "过期":
                        txvStockSatus.getBackground().setLevel(4);
                        break;
                    case "正常":
                        txvStockSatus.getBackground().setLevel(1);
                        break;
                    default:
                        break;
                }
                txvStockSatus.setVisibility(View.VISIBLE);
            }
            viewHolder.getTextView(R.id.txvProductCount).setText(num);
            viewHolder.getTextView(R.id.txvTotalAmount).setText(sum);
//重量
            StringBuilder sbWeight = new StringBuilder();
            // The weight line lists the big then the small pack weight, each as the getPrice
            // value, "KG/" and the pack unit, separated by a space. For example, 10 and 0.5 give
            // "10KG/<BigPack> 0.5KG/<SmallPack>" in getPrice's format. Weights that do not parse
            // above zero are left out.
            if (Utils.obj2double(returnGood.BigWeight, 0) > 0) {
                sbWeight.append(NumberUtils.getPrice(returnGood.BigWeight));
                sbWeight.append("KG/");
                sbWeight.append(TextUtils.valueOfNoNull(returnGood.BigPack));
            }
            if (Utils.obj2double(returnGood.SmallWeight, 0) > 0) {
                if (sbWeight.length() > 0) {
                    sbWeight.append(" ");
                }
                sbWeight.append(NumberUtils.getPrice(returnGood.SmallWeight));
                sbWeight.append("KG/");
                sbWeight.append(TextUtils.valueOfNoNull(returnGood.SmallPack));
            }

            // When neither weight is positive, the whole weight row is hidden rather than shown
            // empty.
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(sbWeight)) {
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.txvWeight).setText(TextUtils.valueOfNoNull(sbWeight));
            }else {
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

//销售、配送商品适配器
    public class SummarizingSalesEntityAdapter extends BaseAdapterEx3<DetailsQuerySales> {
        public SummarizingSalesEntityAdapter(Context context, List<DetailsQuerySales> dataList) {
            super(context, R.layout.vehicle_summarizing_product_item, dataList);
        }
        /**
         * Fills one sales or delivery row. It uses the same two-line big/small layout as the
         * return adapter, but the name prefix comes from UseTypeDesc instead of a return type.
         */
        @Override
        public void convertView(ViewHolder viewHolder, DetailsQuerySales details ) {
            TextView textVprice = viewHolder.getTextView(R.id.tvx_sell_Price);
            TextView txvProductprice = viewHolder.getTextView(R.id.txvProductPrice);
            textVprice.setVisibility (View.VISIBLE);
            txvProductprice.setVisibility (View.VISIBLE);
            String price = "";
            String num = "";
            String sum = "";
            if(Utils.obj2int(details.BigPackNum,0)>0){
                price = NumberUtils.getPrice(details.BigPrice) + getString(R.string.label_Money_unit);
                num = Utils.obj2int(details.BigPackNum,0) + TextUtils.valueOfNoNull(details.BigPack);
                sum = NumberUtils.getPrice(details.BigMoney) + getString(R.string.label_Money_unit);
            }

            if(Utils.obj2int(details.SmallPackNum,0)>0){
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(price)){
                    price = price + "\n";
                    num = num + "\n";
                    sum = sum + "\n";
                }
                price = price + NumberUtils.getPrice(details.SmallPrice) + getString(R.string.label_Money_unit);
                num = num + Utils.obj2int(details.SmallPackNum,0) + TextUtils.valueOfNoNull(details.SmallPack);
                sum = sum + NumberUtils.getPrice(details.SmallMoney) + getString(R.string.label_Money_unit);
            }
            txvProductprice.setText (TextUtils.valueOfNoNull (price));

            // The tag is hidden here first, but the status check that follows sets the final
            // visibility.
            viewHolder.getTextView(R.id.txvStockSatus).setVisibility(View.GONE);

            //库存状态
            TextView txvStockSatus = viewHolder.getTextView(R.id.txvStockSatus);
            // Chinese and English status names map to the same background levels. An unlisted name
            // keeps the current level and the tag stays visible.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(details.StockSatusName))) {
                txvStockSatus.setVisibility(View.GONE);
            } else {
                String stockSatus = TextUtils.valueOfNoNull(details.StockSatusName);
                switch(stockSatus){
                    case "临期": txvStockSatus.getBackground().setLevel(3);break;
                    case "残损": txvStockSatus.getBackground().setLevel(2);break;
                    case "过期": txvStockSatus.getBackground().setLevel(4);break;
                    case "正常": txvStockSatus.getBackground().setLevel(1);break;
                    case "Period": txvStockSatus.getBackground().setLevel(3);break;
                    case "Damaged": txvStockSatus.getBackground().setLevel(2);break;
                    case "Dated": txvStockSatus.getBackground().setLevel(4);break;
                    case "Normal": txvStockSatus.getBackground().setLevel(1);break;

                    default:
                        break;
                }
                txvStockSatus.setVisibility(View.VISIBLE);
            }
            TextView textViewproductName = viewHolder.getTextView(R.id.txvProductName);
            //商品名称
            if(TextUtils.isEmptyOrOnlyWhiteSpace(details.UseTypeDesc)){
                // A blank UseTypeDesc shows the bare product name; otherwise the description is
                // added in parentheses before it.
                textViewproductName.setText(TextUtils.valueOfNoNull(details.ProductName));
            }else{
                textViewproductName.setText("("+TextUtils.valueOfNoNull(details.UseTypeDesc)+")"+TextUtils.valueOfNoNull(details.ProductName));
            }
            viewHolder.getTextView(R.id.txvProductCount).setText(num);
            viewHolder.getTextView(R.id.txvTotalAmount).setText(sum);

            StringBuilder sbWeight = new StringBuilder();
            if (Utils.obj2double(details.BigWeight, 0) > 0) {
                sbWeight.append(NumberUtils.getPrice(details.BigWeight));
                sbWeight.append("KG/");
                sbWeight.append(TextUtils.valueOfNoNull(details.BigPack));
            }
            if (Utils.obj2double(details.SmallWeight, 0) > 0) {
                if (sbWeight.length() > 0) {
                    sbWeight.append(" ");
                }
                sbWeight.append(NumberUtils.getPrice(details.SmallWeight));
                sbWeight.append("KG/");
                sbWeight.append(TextUtils.valueOfNoNull(details.SmallPack));
            }

            if(!TextUtils.isEmptyOrOnlyWhiteSpace(sbWeight)) {
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.txvWeight).setText(TextUtils.valueOfNoNull(sbWeight));
            }else {
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

//订货商品
    public class SummarizingProductEntityAdapter extends BaseAdapterEx3<DetailsQueryOrderGoods> {
        public SummarizingProductEntityAdapter(Context context, List<DetailsQueryOrderGoods> dataList) {
            super(context, R.layout.vehicle_summarizing_product_item, dataList);
        }
        /**
         * Fills one order row with the same two-line price, count and amount layout. The
         * stock-status tag is always hidden for orders.
         */
        @Override
        public void convertView(ViewHolder viewHolder, DetailsQueryOrderGoods details ) {
            TextView textVprice = viewHolder.getTextView(R.id.tvx_sell_Price);
            TextView txvProductprice = viewHolder.getTextView(R.id.txvProductPrice);
            textVprice.setVisibility (View.VISIBLE);
            txvProductprice.setVisibility (View.VISIBLE);
            String price = "";
            String num = "";
            String sum = "";
            if(Utils.obj2int(details.BigPackNum,0)>0){
                price = NumberUtils.getPrice(details.BigPrice) + getString(R.string.label_Money_unit);
                num = Utils.obj2int(details.BigPackNum,0) + TextUtils.valueOfNoNull(details.BigPack);
                sum = NumberUtils.getPrice(details.BigMoney) + getString(R.string.label_Money_unit);
            }

            if(Utils.obj2int(details.SmallPackNum,0)>0){
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(price)){
                    price = price + "\n";
                    num = num + "\n";
                    sum = sum + "\n";
                }
                price = price + NumberUtils.getPrice(details.SmallPrice) + getString(R.string.label_Money_unit);
                num = num + Utils.obj2int(details.SmallPackNum,0) + TextUtils.valueOfNoNull(details.SmallPack);
                sum = sum + NumberUtils.getPrice(details.SmallMoney) + getString(R.string.label_Money_unit);
            }
            txvProductprice.setText (TextUtils.valueOfNoNull (price));

            //订货商品不显示库存状态
            viewHolder.getTextView(R.id.txvStockSatus).setVisibility(View.GONE);

            TextView textViewproductName = viewHolder.getTextView(R.id.txvProductName);
        //商品名称
            if(TextUtils.isEmptyOrOnlyWhiteSpace(details.UseTypeDesc)){
                // The same prefix rule as sales rows: the use-type text goes in parentheses before
                // the product name when it is not blank.
                textViewproductName.setText(TextUtils.valueOfNoNull(details.ProductName));
            }else{
                textViewproductName.setText("("+TextUtils.valueOfNoNull(details.UseTypeDesc)+")"+TextUtils.valueOfNoNull(details.ProductName));
            }
            viewHolder.getTextView(R.id.txvProductCount).setText(num);
            viewHolder.getTextView(R.id.txvTotalAmount).setText(sum);

            StringBuilder sbWeight = new StringBuilder();
            if (Utils.obj2double(details.BigWeight, 0) > 0) {
                sbWeight.append(NumberUtils.getPrice(details.BigWeight));
                sbWeight.append("KG/");
                sbWeight.append(TextUtils.valueOfNoNull(details.BigPack));
            }
            if (Utils.obj2double(details.SmallWeight, 0) > 0) {
                if (sbWeight.length() > 0) {
                    sbWeight.append(" ");
                }
                sbWeight.append(NumberUtils.getPrice(details.SmallWeight));
                sbWeight.append("KG/");
                sbWeight.append(TextUtils.valueOfNoNull(details.SmallPack));
            }

            // As in the other product rows, the weight row shows only when at least one pack
            // weight is positive.
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(sbWeight)) {
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.txvWeight).setText(TextUtils.valueOfNoNull(sbWeight));
            }else {
                viewHolder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

//加币兑现--兑换
    public class SummarizingJiangKaKAdapter extends BaseExpandableListAdapterEx<DetailsQueryCashAwardCardK, DetailsQueryCashAwardCardK> {
        /**
         * The keys of the map are group headers; each value list supplies the child rows of that
         * group. Insertion order is kept because initView builds a LinkedHashMap.
         */
        public SummarizingJiangKaKAdapter(Context context, Map<DetailsQueryCashAwardCardK, List<DetailsQueryCashAwardCardK>> mapData) {
            super(context, R.layout.vehicle_hongchong_expand_list_group_item, R.layout.vehicle_hongchong_expand_list_child_item, mapData);
        }
        /**
         * Each child row shows product name, card count through NumberUtils.getInt, the CountText
         * quantity, and the total in the money unit.
         */
        @Override
        public void getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, DetailsQueryCashAwardCardK item) {
            //子项
            ((TextView) convertView .findViewById(R.id.txvTicketProductName)).setText(TextUtils.valueOfNoNull(item.ProductName));//商品
            ((TextView) convertView.findViewById(R.id.txvTicketCount)).setText(NumberUtils.getInt(TextUtils.valueOfNoNull(item.AwardCardNum)));//数量
            ((TextView) convertView.findViewById(R.id.txvProductCount)).setText(TextUtils.valueOfNoNull(item.CountText));//单位
            ((TextView) convertView.findViewById(R.id.txvPaySumTotal)).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.TotalSum)) + getString( R.string.label_Money_unit));
        }
        /**
         * The group header shows only the card name and a fixed type tag at background level 2.
         * The divider and the detail block are hidden for every group.
         */
        @Override
        public void getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, DetailsQueryCashAwardCardK group) {
            //父项
            convertView.findViewById(R.id.cuttingline).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.txvTicketTypeName)).setText(TextUtils.valueOfNoNull(group.AwardCardName));//奖卡名称
            LinearLayout detail = (LinearLayout) convertView.findViewById(R.id.layoutDetail);
            TextView txvTicketType = (TextView) convertView.findViewById(R.id.txvTicketType);
            txvTicketType.setText(R.string.label_Add_money_for_product);
            txvTicketType.getBackground().setLevel(2);
            detail.setVisibility(View.GONE);
        }
    }

//收现兑奖
    public class SummarizingJiangKaJAdapter extends BaseAdapterEx3<DetailsQueryCashAwardCardJ> {
        public SummarizingJiangKaJAdapter(Context context, List<DetailsQueryCashAwardCardJ> dataList) {
            super(context, R.layout.vehicle_summarizing_product_item, dataList);
        }
        /**
         * Reuses the product-row layout for cash-redeemed cards. The column captions are
         * relabelled as card number and cash amount, the name is prefixed with the exchange-cash
         * label, and the stock tag is hidden.
         */
        @Override
        public void convertView(ViewHolder viewHolder, DetailsQueryCashAwardCardJ details ) {
            viewHolder.getTextView(R.id.txvProductName).setText("("+getString(R.string.label_Exchange_crash)+")"+TextUtils.valueOfNoNull(details.AwardCardName));
            viewHolder.getTextView(R.id.tvx_sell_TotalAmount).setText(R.string.label_Cash_amount);
            viewHolder.getTextView(R.id.tvx_sell_Number).setText(R.string.label_Prize_card_number);
            viewHolder.getTextView(R.id.txvStockSatus).setVisibility(View.GONE);
            //奖卡类型
            TextView textVporductusetype = viewHolder.getTextView(R.id.txvProductusetype);
            // The card type description shows only when it is not blank.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(details.AwardCardTypeDesc))){
                textVporductusetype.setVisibility (View.GONE);
            }else{
                textVporductusetype.setVisibility (View.VISIBLE);
                textVporductusetype.setText(TextUtils.valueOfNoNull(details.AwardCardTypeDesc));
            }
            viewHolder.getTextView(R.id.txvProductCount).setText(NumberUtils.getInt(TextUtils.valueOfNoNull(details.AwardCardNum)));//数量
            viewHolder.getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(details.TotalSum)) + getString( R.string.label_Money_unit));
        }
    }
//加币兑现--换货
    public class SummarizingJiangKaAdapter extends BaseExpandableListAdapterEx<DetailsQueryCashAwardCardH, DetailsQueryCashAwardCardH> {
        /**
         * Same group layout as the K adapter, but for card-for-goods rows.
         */
        public SummarizingJiangKaAdapter(Context context, Map<DetailsQueryCashAwardCardH, List<DetailsQueryCashAwardCardH>> mapData) {
            super(context, R.layout.vehicle_hongchong_expand_list_group_item, R.layout.vehicle_hongchong_expand_list_child_item, mapData);
        }
        /**
         * These rows carry no money, so both the amount field and its caption are hidden in each
         * child row.
         */
        @Override
        public void getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, DetailsQueryCashAwardCardH item) {
            //子项
            ((TextView) convertView .findViewById(R.id.txvTicketProductName)).setText(TextUtils.valueOfNoNull(item.ProductName));
            ((TextView) convertView .findViewById(R.id.txvTicketCount)).setText(NumberUtils.getInt(TextUtils.valueOfNoNull(item.AwardCardNum)));
            ((TextView) convertView .findViewById(R.id.txvProductCount)).setText(TextUtils.valueOfNoNull(item.CountText));
            convertView .findViewById(R.id.txvPaySumTotal).setVisibility(View.GONE);
            convertView .findViewById(R.id.strTotalSum).setVisibility(View.GONE);
        }
        @Override
        public void getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, DetailsQueryCashAwardCardH group) {
            //父项
            convertView.findViewById(R.id.cuttingline).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.txvTicketTypeName)).setText(TextUtils.valueOfNoNull(group.AwardCardName));
            LinearLayout detail = (LinearLayout) convertView.findViewById(R.id.layoutDetail);
            TextView txvTicketType = (TextView) convertView.findViewById(R.id.txvTicketType);
            // The type tag text differs from the K adapter, but the background level (2) is the
            // same.
            txvTicketType.setText(R.string.label_Exchange_product);
            txvTicketType.getBackground().setLevel(2);
            detail.setVisibility(View.GONE);
        }
    }

//兑换商品
    public static class ExchangeProductAdapter extends BaseAdapterEx3<ExchangeProduct> {

        public ExchangeProductAdapter(Context context, List<ExchangeProduct> dataList) {
            super(context, R.layout.review_exchange_product_item, dataList);
        }

        /**
         * The tag text comes from StockSatusName, while the background level comes from the
         * StockSatus code: "01" to "04" map to levels 1 to 4. Any other code hides the tag, unlike
         * the product adapters, which keep it visible.
         */
        @Override
        public void convertView(ViewHolder viewHolder, ExchangeProduct data) {
            TextView tvStockStatus = viewHolder.getTextView(R.id.tvStockStatus);
            tvStockStatus.setVisibility(View.VISIBLE);
            tvStockStatus.setText(data.StockSatusName);
            //库存状态
            switch (TextUtils.valueOfNoNull(data.StockSatus)) {
                case "01": tvStockStatus.getBackground().setLevel(1); break;
                case "02": tvStockStatus.getBackground().setLevel(2); break;
                case "03": tvStockStatus.getBackground().setLevel(3); break;
                case "04": tvStockStatus.getBackground().setLevel(4); break;
                default: tvStockStatus.setVisibility(View.GONE); break;
            }
            viewHolder.getTextView(R.id.tvProductName).setText(TextUtils.valueOfNoNull(data.ProductName));
            // The quantity text comes from the entity's getCountText(), not from the pack fields
            // directly.
            viewHolder.getTextView(R.id.txvCount).setText(TextUtils.valueOfNoNull(data.getCountText()));
        }
    }

//车销收现
    public static class SummarizingTradeNoteAdapter extends BaseAdapterEx3<DetailsQueryTradeNote> {
        /**
         * Static nested class, so it has no outer activity: the money unit is read through the
         * adapter's mContext.
         */
        public SummarizingTradeNoteAdapter(Context context, List<DetailsQueryTradeNote> dataList) {
            super(context, R.layout.vehicle_summarizing_money_item, dataList);
        }
        @Override
        public void convertView(ViewHolder viewHolder, DetailsQueryTradeNote myData) {
            viewHolder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(myData.CashTypeDesc) + "：");
            viewHolder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(myData.TradeSum)) + mContext.getString(R.string.label_Money_unit));
        }
    }

    //应收款
    public static class SummarizingReceivableAdapter extends BaseAdapterEx3<DetailsQueryReceivable> {
        /**
         * Receivable rows end with a literal "元" instead of the money-unit string used by the cash
         * rows.
         */
        public SummarizingReceivableAdapter(Context context, List<DetailsQueryReceivable> dataList) {
            super(context, R.layout.vehicle_summarizing_money_item, dataList);
        }
        @Override
        public void convertView(ViewHolder viewHolder, DetailsQueryReceivable myData) {
            viewHolder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(myData.CashCategoryDesc) + "：");
            viewHolder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(myData.TradeSum)) + "元");
        }
    }


//打印-------------------------------------------------------startPrint------------------------------------------------
    private void startPrint() {
        // Fills a print template from the loaded lists and hands it to PrintHelper. Each section
        // is added only when its list is non-empty. Phone number and invoice number are blank. The
        // maker and the operator are both the last logged-in person.
        SaleHongChongPrintTemplate template = new SaleHongChongPrintTemplate(this);
        template.setCustomerName(TextUtils.valueOfNoNull(getIntent().getStringExtra("visitName")));
        template.setCustomerTel("");
        template.setInvoiceNumber("");
        template.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        template.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        template.setOptDateTime(VSfaInnerClock.getCurrentDate());
        template.setBillDateTime(TextUtils.valueOfNoNull(getIntent().getStringExtra("StartDateTime")));

        // The operator's phone is looked up in the local person table by the logged-in person's
        // ID. When no row exists, the lookup is logged and the phone prints blank.
        MS02_PersonEntity ms02_person_entity = new MS02_PersonEntity.Dao(this).getPersonEntity(VSfaConfig.getLastLoginEntity().getPersonID());
        String optPersonPhone = "";
        if (ms02_person_entity != null) {
            optPersonPhone = ms02_person_entity.getPhone();
        } else {
            LogEx.e("根据PersonID查找人员信息数据为空", "Person_entity对象为NUll");
        }
        template.setOptPersonPhone(TextUtils.valueOfNoNull(optPersonPhone));
//销售退货
        if (!returnGoodsLists.isEmpty() ) {
            // Each return row becomes at most one Product. The small-pack entry comes first, with
            // the big-pack entry attached as bigProduct. If the small count is zero, the big entry
            // becomes the primary one. If both counts are zero, nothing is added. For example,
            // small 0 and big 2 print only the big line; small 3 and big 2 print both.
            List<Product> returnSalesProductList = new ArrayList<>();
            for (ReturnGoods returnGoods : returnGoodsLists) {
                Product product;
                Product product_final = new Product();
                product_final.Name = TextUtils.valueOfNoNull(returnGoods.ProductName);
                product_final.Satus = TextUtils.valueOfNoNull(returnGoods.StockSatusName);
                product_final.Unit = TextUtils.valueOfNoNull(returnGoods.SmallPack);
                product_final.Count = NumberUtils.getInt(returnGoods.SmallPackNum);
                product_final.Price = NumberUtils.getPrice(returnGoods.SmallPrice);
                product_final.Amount = NumberUtils.getPrice(returnGoods.SmallMoney);
                // Count holds the NumberUtils.getInt text, so it is parsed again. A count that
                // parses to 0, or does not parse at all, drops the small entry.
                if (Utils.obj2int(product_final.Count, 0) == 0) {
                    product_final = null;
                }
                if (Utils.obj2int(returnGoods.BigPackNum, 0) > 0) {
                    product = new Product();
                    product.Count = NumberUtils.getInt(returnGoods.BigPackNum);
                    product.Name = TextUtils.valueOfNoNull(returnGoods.ProductName);
                    product.Satus = TextUtils.valueOfNoNull(returnGoods.StockSatusName);
                    product.Unit = TextUtils.valueOfNoNull(returnGoods.BigPack);
                    product.Price = NumberUtils.getPrice(returnGoods.BigPrice);
                    product.Amount = NumberUtils.getPrice(returnGoods.BigMoney);
                    if (Utils.obj2int(product.Count, 0) == 0) {
                        product = null;
                    }
                    // When the big count parses to zero as well, product is null here. Then either
                    // nothing is attached or product_final stays null and the row is skipped.
                    if (product_final == null) {
                        product_final = product;
                    } else {
                        product_final.bigProduct = product;
                    }
                }
//销售退货信息
                if (product_final != null) {
                    returnSalesProductList.add(product_final);
                }
            }
            template.setReturnSalesProductList(returnSalesProductList);

            // The return weight prints only when positive, with "KG" added after the getPrice
            // text.
            if(returnTotalWeightLists.size() > 0 && Utils.obj2double(returnTotalWeightLists.get(0).TotalWeight,0)>0){
                template.setM退货重量总计(NumberUtils.getPrice(returnTotalWeightLists.size() > 0 ? returnTotalWeightLists.get(0).TotalWeight : "") + "KG");
            }
            // The printed return total is the negative of the screen total. For example, a
            // ReturnTotalSum of 25 is parsed back from its formatted text and multiplied by -1,
            // printing -25 in getPrice's format.
            template.setM退货金额总计(NumberUtils.getPrice(Utils.obj2double(NumberUtils.getPrice(NumberUtils.getPrice(returnTotalSumLists.size() > 0 ? returnTotalSumLists.get(0).ReturnTotalSum : "0")),-1.0)*-1));//取负值
        }
        //回收兑换信息
        if(!mExchangeRecycleProducts.isEmpty()){
            List<Product> exchangeProducts = new ArrayList<>();
            // Every exchange row is printed, even with both pack counts zero, and no unit, price
            // or amount is set.
            for (ExchangeProduct exchangeProduct : mExchangeRecycleProducts) {
                Product product = new Product();
                product.Name = TextUtils.valueOfNoNull(exchangeProduct.ProductName);
                product.Satus = TextUtils.valueOfNoNull(exchangeProduct.StockSatusName);

                //包装数量合并为一个"x箱x个"
                int bigPackNum = Utils.obj2int(exchangeProduct.BigPackNum,0);
                int smallPackNum = Utils.obj2int(exchangeProduct.SmallPackNum,0);

                String sbCount = "";
                // The count joins the two pack counts with their units and no separator. For
                // example, 2 big and 3 small give "2<BigPack>3<SmallPack>"; a zero count adds
                // nothing, and both zero leave "".
                sbCount += (bigPackNum>0? bigPackNum +TextUtils.valueOfNoNull(exchangeProduct.BigPack):"");
                sbCount += (smallPackNum>0?smallPackNum+TextUtils.valueOfNoNull(exchangeProduct.SmallPack):"" );
                product.Count = sbCount;

                exchangeProducts.add(product);
            }
            template.setExchangeRecycleProducts(exchangeProducts);
        }
        //退货信息
        if(!mExchangeReturnProducts.isEmpty()){
            List<Product> exchangeProducts = new ArrayList<>();
            // Same conversion as the recycled list above, sent to the template's returned-exchange
            // slot.
            for (ExchangeProduct exchangeProduct : mExchangeReturnProducts) {
                Product product = new Product();
                product.Name = TextUtils.valueOfNoNull(exchangeProduct.ProductName);
                product.Satus = TextUtils.valueOfNoNull(exchangeProduct.StockSatusName);

                //包装数量合并为一个"x箱x个"
                int bigPackNum = Utils.obj2int(exchangeProduct.BigPackNum,0);
                int smallPackNum = Utils.obj2int(exchangeProduct.SmallPackNum,0);

                String sbCount = "";
                sbCount += (bigPackNum>0? bigPackNum +TextUtils.valueOfNoNull(exchangeProduct.BigPack):"");
                sbCount += (smallPackNum>0?smallPackNum+TextUtils.valueOfNoNull(exchangeProduct.SmallPack):"" );
                product.Count = sbCount;

                exchangeProducts.add(product);
            }
            template.setExchangeReturnProducts(exchangeProducts);
        }
//配送商品
        if (!deliveryGoodsLists.isEmpty()) {
            List<Product> deliveryReviewProductList = new ArrayList<>();
            // Builds delivery lines with the same small-first, big-attached pairing. The tests use
            // != 0, so a negative count is still printed. Plan count is blank, and no unit price
            // is set.
            for (DetailsQuerySales deliveryGoods : deliveryGoodsLists) {
                Product product;
                Product product_final = null;
                //商品名称前缀
                String productNamePrefix = TextUtils.valueOfNoNull(deliveryGoods.UseTypeDesc);
                // The use-type prefix is put in parentheses only when it is not blank, so blank
                // descriptions add no stray "()".
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(productNamePrefix))
                    productNamePrefix = '(' + productNamePrefix + ')';
                else
                    productNamePrefix = "";

                if (Utils.obj2int(deliveryGoods.SmallPackNum, 0) != 0) {
                    product_final = new Product();
                    product_final.Name = productNamePrefix + TextUtils.valueOfNoNull(deliveryGoods.ProductName);
                    product_final.Unit = TextUtils.valueOfNoNull(deliveryGoods.SmallPack);
                    product_final.PlanCount = "";
                    product_final.Count = NumberUtils.getInt(deliveryGoods.SmallPackNum);
                    product_final.Amount = NumberUtils.getPrice(deliveryGoods.SmallMoney);
                }
                if (Utils.obj2int(deliveryGoods.BigPackNum, 0) != 0) {
                    product = new Product();
                    product.Name = productNamePrefix + TextUtils.valueOfNoNull(deliveryGoods.ProductName);
                    product.Unit = TextUtils.valueOfNoNull(deliveryGoods.BigPack);
                    product.PlanCount = "";
                    product.Count = NumberUtils.getInt(deliveryGoods.BigPackNum);
                    product.Amount = NumberUtils.getPrice(deliveryGoods.BigMoney);

                    if (product_final == null ) {
                        product_final = product;
                    }else {
                        product_final.bigProduct = product;
                    }
                }

                if (product_final != null)
                    deliveryReviewProductList.add(product_final);
            }
            template.setDeliveryProductList(deliveryReviewProductList);
            // The delivery privilege goes to the template only when positive; an empty total list
            // counts as zero.
            double mDeliveryPrivilege = 0;
            if(deliveryTotalSumLists.size () > 0) {
                mDeliveryPrivilege = deliveryTotalSumLists.get (0).Privilege;
            }
            if (mDeliveryPrivilege > 0) {
                template.setDeliveryPrivilege (NumberUtils.getPrice (mDeliveryPrivilege));
            }

            // The delivery subtotal is always set in this branch, falling back to "0" without a
            // total entry.
            template.setM配送商品小计(NumberUtils.getPrice(deliveryTotalSumLists.size() > 0 ? deliveryTotalSumLists.get(0).deliveryTotalSum : "0"));
        }
//订货商品
        if(!ordersLists.isEmpty()){
            // Order rows follow the return-row pairing (small first, big attached), with the
            // use-type prefix added to both names.
            List<Product> reserveProductList = new ArrayList<>();
            for(DetailsQueryOrderGoods ordersEntity:ordersLists){
                Product product_final = new Product();
                Product product;
                //商品名称前缀
                String productNamePrefix = TextUtils.valueOfNoNull(ordersEntity.UseTypeDesc);
                if(TextUtils.isEmptyOrOnlyWhiteSpace(productNamePrefix)){
                    productNamePrefix = "";
                }else {
                    productNamePrefix = '(' + productNamePrefix + ')';
                }
                product_final.Name = productNamePrefix + TextUtils.valueOfNoNull(ordersEntity.ProductName);
                product_final.Unit = TextUtils.valueOfNoNull(ordersEntity.SmallPack);
                product_final.Price = NumberUtils.getPrice(ordersEntity.SmallPrice);
                product_final.Amount = NumberUtils.getPrice(ordersEntity.SmallMoney);

                product_final.Count = NumberUtils.getInt(ordersEntity.SmallPackNum);
                // An order row whose small count parses to zero starts without a primary entry, so
                // a positive big count becomes the printed line.
                if(Utils.obj2int(product_final.Count,0)==0){
                    product_final = null;
                }

                if(Utils.obj2int(ordersEntity.BigPackNum,0)>0){
                    product = new Product();
                    product.Count = NumberUtils.getInt(ordersEntity.BigPackNum);
                    product.Name = productNamePrefix + TextUtils.valueOfNoNull(ordersEntity.ProductName);
                    product.Unit = TextUtils.valueOfNoNull(ordersEntity.BigPack);
                    product.Price = NumberUtils.getPrice(ordersEntity.BigPrice);
                    product.Amount = NumberUtils.getPrice(ordersEntity.BigMoney);
                    if(Utils.obj2int(product.Count,0)==0){
                        product = null;
                    }
                    if(product_final == null){
                        product_final = product;
                    }else {
                        product_final.bigProduct = product;
                    }
                }

                if(product_final != null){
                    reserveProductList.add(product_final);
                }
            }
            template.setReserveProductList(reserveProductList);

            // As with delivery, the order privilege reaches the template only when above zero.
            double mOrderPrivilege = 0;
            if(ordersTotalSumLists.size () > 0) {
                mOrderPrivilege = ordersTotalSumLists.get (0).Privilege;
            }
            if (mOrderPrivilege > 0) {
                template.setOrderGoodPrivilege (NumberUtils.getPrice (mOrderPrivilege));
            }
            // The order weight prints with a "KG" suffix only when it parses above zero.
            if(orderTotalWeightLists.size()>0 && Utils.obj2double(orderTotalWeightLists.get(0).TotalWeight,0)>0){
                template.setM订货重量总计(NumberUtils.getPrice(orderTotalWeightLists.size()>0?orderTotalWeightLists.get(0).TotalWeight:"")+"KG");
            }
            template.setM订货金额总计(NumberUtils.getPrice(ordersTotalSumLists.size() > 0 ? ordersTotalSumLists.get(0).OrderTotalSum : "0"));
        }
//销售结果
        if (!salesGoodsLists.isEmpty()) {
            // For sales, productNamePrefix ends up holding the full display name (prefix plus
            // product name), and both pack entries use it as is.
            List<Product> sellProductList = new ArrayList<>();
            for (DetailsQuerySales salesGoods : salesGoodsLists) {
                Product product;
                Product product_final = null;
                //商品名称（含前缀）
                String productNamePrefix = TextUtils.valueOfNoNull(salesGoods.UseTypeDesc);
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(productNamePrefix))
                    productNamePrefix = '(' + productNamePrefix + ')' + TextUtils.valueOfNoNull(salesGoods.ProductName);
                else
                    productNamePrefix = TextUtils.valueOfNoNull(salesGoods.ProductName);

                if (Utils.obj2int(salesGoods.SmallPackNum, 0) != 0) {
                    product_final = new Product();
                    product_final.Name = productNamePrefix;
                    product_final.Satus = TextUtils.valueOfNoNull(salesGoods.StockSatusName);
                    product_final.Unit = TextUtils.valueOfNoNull(salesGoods.SmallPack);
                    product_final.Count = NumberUtils.getInt(salesGoods.SmallPackNum);
                    product_final.Price = NumberUtils.getPrice(salesGoods.SmallPrice);
                    product_final.Amount = NumberUtils.getPrice(salesGoods.SmallMoney);
                }

                // The big-pack entry is created only for a non-zero count, so unlike returns and
                // orders it needs no second zero check.
                if (Utils.obj2int(salesGoods.BigPackNum, 0) != 0) {
                    product = new Product();
                    product.Satus = TextUtils.valueOfNoNull(salesGoods.StockSatusName);
                    product.Name = productNamePrefix;
                    product.Unit = TextUtils.valueOfNoNull(salesGoods.BigPack);
                    product.Count = NumberUtils.getInt(salesGoods.BigPackNum);
                    product.Price = NumberUtils.getPrice(salesGoods.BigPrice);
                    product.Amount = NumberUtils.getPrice(salesGoods.BigMoney);
                    if (product_final == null) {
                        product_final = product;
                    } else {
                        product_final.bigProduct = product;
                    }
                }

                if (product_final != null)
                    sellProductList.add(product_final);
            }
            template.setSellProductList(sellProductList);

            // The sales privilege is set only when positive; the sales discount total is always
            // blank.
            double mSalePrivilege = 0;
            if(salesTotalSumLists.size () > 0) {
                mSalePrivilege = salesTotalSumLists.get (0).Privilege;
            }
            if (mSalePrivilege > 0) {
                template.setSalePrivilege (NumberUtils.getPrice (mSalePrivilege));
            }

            // The sales weight is printed only when it parses above zero.
            if (salesTotalWeightLists.size() > 0 && Utils.obj2double(salesTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                template.setM销售重量合计(NumberUtils.getPrice(salesTotalWeightLists.size() > 0 ? salesTotalWeightLists.get(0).TotalWeight : "") + "KG");
            }

            template.setM销售商品小计(NumberUtils.getPrice(salesTotalSumLists.size() > 0 ? salesTotalSumLists.get(0).salesTotalSum : "0"));
            template.setM销售折扣合计("");
        }
//兑奖：兑换
        if(!jCashAwardCardLists.isEmpty()){
            // Only J cards with a positive count are printed. The name and count are filled before
            // the check, but rows that fail it are discarded.
            List<AwardCard> cashAwardCardList = new ArrayList<>();
            for(DetailsQueryCashAwardCardJ cardJ:jCashAwardCardLists){
                AwardCard awardCard = new AwardCard();
                awardCard.AwardCardName = TextUtils.valueOfNoNull(cardJ.AwardCardName);
                awardCard.AwardCardNum = NumberUtils.getInt(cardJ.AwardCardNum);

                if(Utils.obj2int(cardJ.AwardCardNum,0)>0){
                    awardCard.TotalSum = NumberUtils.getPrice(cardJ.TotalSum);
                    cashAwardCardList.add(awardCard);
                }
            }
            template.setCashAwardCardList(cashAwardCardList);

            // The printed redemption total comes from cashAwardMoneySumLists, not from adding up
            // the listed cards.
            template.setM兑奖金额合计(NumberUtils.getPrice(cashAwardMoneySumLists.size() > 0 ? cashAwardMoneySumLists.get(0).CashAwardMoney : "0"));
        }

//加币兑现：换货
        if(!hCashAwardCardLists.isEmpty()){
            // Groups H cards by name, using only cards with a positive count. This is a HashMap,
            // so the printed group order can differ from the insertion-ordered groups on screen.
            Map<String, List<AwardCard>> productAwardCardMap = new HashMap<>();
            for(DetailsQueryCashAwardCardH cardH:hCashAwardCardLists){
                AwardCard awardCard = new AwardCard();
                String key = TextUtils.valueOfNoNull(cardH.AwardCardName);
                awardCard.AwardCardName = key;
                awardCard.AwardCardNum = NumberUtils.getInt(cardH.AwardCardNum);
                //将商品信息存入奖卡
                if(Utils.obj2int(cardH.AwardCardNum,0)>0){
                    // The product unit is blank because CountText already carries the quantity
                    // with its unit as sent.
                    awardCard.ProductName = TextUtils.valueOfNoNull(cardH.ProductName);
                    awardCard.ProductNum = TextUtils.valueOfNoNull(cardH.CountText);
                    awardCard.ProductUnit = "";
                    List<AwardCard> awardCards = productAwardCardMap.get(key);
                    if(awardCards == null)
                        awardCards = new ArrayList<>();
                    awardCards.add(awardCard);
                    productAwardCardMap.put(key,awardCards);
                }
            }
            template.setProductAwardCardMap(productAwardCardMap);
        }

//加币兑金：兑现
        if(!kCashAwardCardLists.isEmpty()){
            // Groups K cards like the H cards and also adds up the TotalSum of every card that is
            // included. For example, included cards of 5 and 7.5 give an add-money total of 12.5
            // in getPrice's format; cards with a count of zero or less add nothing.
            Map<String, List<AwardCard>> paySumAwardCardMap = new HashMap<>();
            double mAddMoney = 0;
            for(DetailsQueryCashAwardCardK cardK:kCashAwardCardLists){
                AwardCard awardCard = new AwardCard();
                String key = TextUtils.valueOfNoNull(cardK.AwardCardName);
                awardCard.AwardCardName = key;
                awardCard.AwardCardNum = NumberUtils.getInt(cardK.AwardCardNum);
                //将商品信息存入奖卡
                if(Utils.obj2int(cardK.AwardCardNum,0)>0){
                    awardCard.ProductName = TextUtils.valueOfNoNull(cardK.ProductName);
                    awardCard.ProductNum = TextUtils.valueOfNoNull(cardK.CountText);
                    awardCard.TotalPaySum = cardK.TotalSum;
                    awardCard.ProductUnit = "";
                    List<AwardCard> awardCards = paySumAwardCardMap.get(key);
                    if(awardCards == null)
                        awardCards = new ArrayList<>();
                    // The sum uses TotalSum as a number, and only for cards that passed the
                    // positive-count check.
                    mAddMoney += cardK.TotalSum;
                    awardCards.add(awardCard);
                    paySumAwardCardMap.put(key,awardCards);
                }
            }
            template.setPaySumAwardCardMap(paySumAwardCardMap);
            template.setM加币兑奖金额合计(NumberUtils.getPrice(mAddMoney));
        }

//应收款--for print
        if(!receivableLists.isEmpty()){
            // Each receivable amount is parsed with a default of 0 before formatting, so
            // unparsable amounts print as zero.
            List<YingShou> yingshoulist = new ArrayList<>();
            for(DetailsQueryReceivable yingShou:receivableLists){
                YingShou shou = new YingShou();
                shou.Amount = NumberUtils.getPrice(Utils.obj2double(yingShou.TradeSum, 0));
                shou.Type = TextUtils.valueOfNoNull(yingShou.CashCategoryDesc);
                yingshoulist.add(shou);
            }
            template.setYingShouList(yingshoulist);
        }

//费用冲抵、不冲抵
        template.set冲抵费用List(m冲抵费用List);
        // The fee totals are turned into text by string concatenation, without getPrice
        // formatting, unlike the balance line below. A missing bill entry gives "0".
        template.set冲抵费用总计(detailsQueryBillLists.size() > 0 ? "" + detailsQueryBillLists.get(0).ChargeAgainstSum : "0");
        template.set非冲抵费用List(m非冲抵费用List);
        template.set非冲抵费用合计(detailsQueryBillLists.size() > 0 ? "" + detailsQueryBillLists.get(0).NoChargeAgainstSum : "0");

//现收
        if(!tradeNoteLists.isEmpty()){
            // Cash rows are parsed and formatted like receivable rows, with unparsable amounts
            // printing as zero.
            List<ShiShou> shishoulist = new ArrayList<> ();
            for(DetailsQueryTradeNote shiShou:tradeNoteLists){
                ShiShou shou = new ShiShou();
                shou.Amount = NumberUtils.getPrice(Utils.obj2double(shiShou.TradeSum, 0));
                shou.Type = TextUtils.valueOfNoNull(shiShou.CashTypeDesc);
                shishoulist.add(shou);
            }
            template.setShiShouList(shishoulist);
        }
        // Receivable and paid totals are also converted by plain concatenation; only the balance
        // goes through getPrice.
        template.setM应收总计(detailsQueryBillLists.size() > 0 ? "" + detailsQueryBillLists.get(0).ReceivableMoney : "0");
        template.setM实收现金(detailsQueryBillLists.size() > 0 ? "" + detailsQueryBillLists.get(0).PaidMoney : "0");
        template.setM本次结余(NumberUtils.getPrice(detailsQueryBillLists.size() > 0 ? detailsQueryBillLists.get(0).CurrentArrears : "0"));

//公司信息
        template.setCompanyName(VSfaConfig.getCompanyName());

        // Printing starts only after every section of the template has been filled.
        PrintHelper.Print(this, template);
    }
}
