package net.fentalio.vsfa.v110v.vehicle.hongchong;

import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;

/**
 * 车销单据明细(单据红冲 SalesDetails 与车提货汇总 DataDetails 的 Data 共用): 销售、退货、换货、订单、收款、奖卡和费用
 * 每个分区是一个 JSON 数组文本, 由界面再按各自的行类型解析。
 */
public class VehicleDataDetail<T> extends AsyncBaseEntity<T> {
    public String VehicleNumber;
    public String CashAwardMoney;
    public String DetailsQueryCashAwardCardJ;
    public String DetailsQueryCashAwardCardH;
    public String DetailsQueryCashAwardCardK;
    public String DetailsQueryTradeNote;
    public String DetailsQueryReceivable;
    public String DetailsQueryBill;
    public String DetailsQueryReturn;
    public String DetailsQueryReplaceInDetail;
    public String DetailsQueryReplaceOutDetail;
    public String ReturnTotalSum;
    public String ReturnTotalWeight;
    public String DetailsQueryOrderGoods;
    public String OrderTotalSum;
    public String OrderTotalWeight;
    public String DetailsQuerySales;
    public String salesTotalSum;
    public String salesTotalWeight;
    public String DeliveryTotalSum;
    public String DetailsQueryDelivery;
    public String DetailsQueryChargeAgainstFinanceFee;
    public String DetailsQueryNoChargeAgainstFinanceFee;
}
