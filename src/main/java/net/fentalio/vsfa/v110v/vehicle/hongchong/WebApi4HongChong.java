/*
 * Fetches one visit's sales detail from a remote action and turns each JSON string field of the
 * returned HongChongInfoDetail into a typed list. execute sends the request with the visit id. On
 * a success that carries Data, it builds an instance whose private constructor parses every field
 * through addAllSafety. A request error and a missing Data both end in onError. The parsed lists
 * are public final fields that start empty and are filled once, so a field with no rows leaves its
 * list empty rather than null.
 */
package net.fentalio.vsfa.v110v.vehicle.hongchong;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

public class WebApi4HongChong {
    /**
     * Each list is filled only by the constructor; callers get the references directly and can
     * still change the contents.
     */
    public final List<HongChongEntity_MPU.ReturnGoods> returnGoodsLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.ReturnTotalSum> returnTotalSumLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.ReturnTotalWeight> returnTotalWeightLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.CashAwardMoney> cashAwardMoneySumLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.DetailsQuerySales> salesGoodsLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.ExchangeProduct> mExchangeRecycleProducts = new ArrayList<>();
    public final List<HongChongEntity_MPU.ExchangeProduct> mExchangeReturnProducts = new ArrayList<>();
    public final List<HongChongEntity_MPU.DetailsQueryOrderGoods> ordersLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.DetailsQueryReceivable> receivableLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.DetailsQueryTradeNote> tradeNoteLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.DetailsQueryCashAwardCardJ> jCashAwardCardLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.DetailsQueryCashAwardCardH> hCashAwardCardLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.DetailsQueryCashAwardCardK> kCashAwardCardLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.OrderTotalSum> ordersTotalSumLists = new ArrayList<>();
    public final List<HongChongEntity_MPU.OrderTotalWeight> orderTotalWeightLists=new ArrayList<>();
    public final List<HongChongEntity_MPU.SalesTotalSum> salesTotalSumLists=new ArrayList<>();
    public final List<HongChongEntity_MPU.SalesTotalWeight> salesTotalWeightLists=new ArrayList<>();
    public final List<HongChongEntity_MPU.DetailsQueryBill> detailsQueryBillLists =new ArrayList<>();
    public final List<HongChongEntity_MPU.DeliveryTotalSum> deliveryTotalSumLists=new ArrayList<>();
    /**
     * Holds delivery rows with the same element type as salesGoodsLists, parsed from a different
     * detail field.
     */
    public final List<HongChongEntity_MPU.DetailsQuerySales> deliveryGoodsLists=new ArrayList<>();
    /**
     * The two FeeItem lists share an element type and differ only in their source field,
     * DetailsQueryChargeAgainstFinanceFee versus DetailsQueryNoChargeAgainstFinanceFee.
     */
    public final List<HongChongEntity_MPU.FeeItem> m冲抵费用List=new ArrayList<>();
    public final List<HongChongEntity_MPU.FeeItem> m非冲抵费用List=new ArrayList<>();
    private WebApi4HongChong(HongChongInfoDetail item) {
        // Each call appends one parsed field to its own list. The order of the calls does not
        // matter, because every list starts empty and is fed by exactly one field. The TypeToken
        // must name the list's element type, since addAllSafety takes a raw List and nothing
        // checks the match at compile time.
        addAllSafety(cashAwardMoneySumLists, item.CashAwardMoney, new TypeToken<ArrayList<HongChongEntity_MPU.CashAwardMoney>>() {}.getType());
        addAllSafety(jCashAwardCardLists, item.DetailsQueryCashAwardCardJ, new TypeToken<ArrayList<HongChongEntity_MPU.DetailsQueryCashAwardCardJ>>() {}.getType());
        addAllSafety(hCashAwardCardLists, item.DetailsQueryCashAwardCardH, new TypeToken<ArrayList<HongChongEntity_MPU.DetailsQueryCashAwardCardH>>() {}.getType());
        addAllSafety(kCashAwardCardLists, item.DetailsQueryCashAwardCardK, new TypeToken<ArrayList<HongChongEntity_MPU.DetailsQueryCashAwardCardK>>() {}.getType());
        addAllSafety(tradeNoteLists, item.DetailsQueryTradeNote, new TypeToken<ArrayList<HongChongEntity_MPU.DetailsQueryTradeNote>>() {}.getType());
        addAllSafety(receivableLists, item.DetailsQueryReceivable, new TypeToken<ArrayList<HongChongEntity_MPU.DetailsQueryReceivable>>() {}.getType());
        addAllSafety(detailsQueryBillLists, item.DetailsQueryBill, new TypeToken<ArrayList<HongChongEntity_MPU.DetailsQueryBill>>() {}.getType());
        addAllSafety(returnGoodsLists, item.DetailsQueryReturn, new TypeToken<ArrayList<HongChongEntity_MPU.ReturnGoods>>() {}.getType());
        addAllSafety(mExchangeRecycleProducts, item.DetailsQueryReplaceInDetail, new TypeToken<ArrayList<HongChongEntity_MPU.ExchangeProduct>>() {}.getType());
        addAllSafety(mExchangeReturnProducts, item.DetailsQueryReplaceOutDetail, new TypeToken<ArrayList<HongChongEntity_MPU.ExchangeProduct>>() {}.getType());
        addAllSafety(returnTotalSumLists, item.ReturnTotalSum, new TypeToken<ArrayList<HongChongEntity_MPU.ReturnTotalSum>>() {}.getType());
        addAllSafety(returnTotalWeightLists, item.ReturnTotalWeight, new TypeToken<ArrayList<HongChongEntity_MPU.ReturnTotalWeight>>() {}.getType());
        addAllSafety(ordersLists, item.DetailsQueryOrderGoods, new TypeToken<ArrayList<HongChongEntity_MPU.DetailsQueryOrderGoods>>() {}.getType());
        addAllSafety(ordersTotalSumLists, item.OrderTotalSum, new TypeToken<ArrayList<HongChongEntity_MPU.OrderTotalSum>>() {}.getType());
        addAllSafety(orderTotalWeightLists, item.OrderTotalWeight, new TypeToken<ArrayList<HongChongEntity_MPU.OrderTotalWeight>>() {}.getType());
        addAllSafety(salesGoodsLists, item.DetailsQuerySales, new TypeToken<ArrayList<HongChongEntity_MPU.DetailsQuerySales>>() {}.getType());
        addAllSafety(salesTotalSumLists, item.salesTotalSum, new TypeToken<ArrayList<HongChongEntity_MPU.SalesTotalSum>>() {}.getType());
        addAllSafety(salesTotalWeightLists, item.salesTotalWeight, new TypeToken<ArrayList<HongChongEntity_MPU.SalesTotalWeight>>() {}.getType());
        addAllSafety(deliveryTotalSumLists, item.DeliveryTotalSum, new TypeToken<ArrayList<HongChongEntity_MPU.DeliveryTotalSum>>() {}.getType());
        addAllSafety(deliveryGoodsLists,item.DetailsQueryDelivery,new TypeToken<ArrayList<HongChongEntity_MPU.DetailsQuerySales>>() {}.getType());
        addAllSafety(m冲抵费用List,item.DetailsQueryChargeAgainstFinanceFee,new TypeToken<ArrayList<HongChongEntity_MPU.FeeItem>>() {}.getType());
        addAllSafety(m非冲抵费用List,item.DetailsQueryNoChargeAgainstFinanceFee,new TypeToken<ArrayList<HongChongEntity_MPU.FeeItem>>() {}.getType());
    }

    /**
     * Parses jsonData into a list of listType and appends it. A null result or an empty list adds
     * nothing, so the target stays as it was. JsonSyntaxException is declared and caught neither
     * here nor in the constructor, so it reaches whoever builds the instance.
     */
    private static void addAllSafety(List list, String jsonData, Type listType) throws JsonSyntaxException {
        List<?> tempListData = JsonUtils.fromJson(jsonData, listType);
        if (tempListData != null && !tempListData.isEmpty()) {//如果返回Json列表不为空，则有数据
            list.addAll(tempListData);
        }
    }

    /**
     * Both callbacks may be null. onError runs after a request error, once the message box has
     * been shown with an empty title, and also after a success with no Data. onLoaded runs only
     * with a fully parsed instance. The HongChongInfoDetail.class passed to requestAsyncWithDialog
     * sets the type of Data that the constructor reads.
     */
    public static void execute(final Context context, String visitID, final Runnable onError, final Runnable1<WebApi4HongChong> onLoaded) {
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<HongChongInfoDetail>()
                .setActionName("VehicleCall.VSFAData.SalesDetails_MPU")
                .addRequestParams("visitID", visitID)
                .setOnError(result -> {
                    MessageUtils.showOkMessageBox(context, "", result.getMessage());
                    if (onError != null)
                        onError.run();
                })
                .setOnSuccess(asyncGetInterface4Response -> {
                    // A success without Data is reported through onError, so a caller
                    // waiting on either still gets a signal.
                    if (asyncGetInterface4Response.Data == null) {
                        if (onError != null)
                            onError.run();
                        return;
                    }
                    // Parsing happens inside the success callback, so an exception thrown by the
                    // constructor surfaces there and onLoaded is not called.
                    if (onLoaded != null)
                        onLoaded.run(new WebApi4HongChong(asyncGetInterface4Response.Data));
                })
                .requestAsyncWithDialog(context, HongChongInfoDetail.class);
    }

    /**
     * Binds AsyncBaseEntity to HongChongResponseParams and adds no members of its own.
     */
    public static class HongChongResponse extends AsyncBaseEntity<HongChongResponseParams> {
    }

    public static class HongChongResponseParams {

    }
}
