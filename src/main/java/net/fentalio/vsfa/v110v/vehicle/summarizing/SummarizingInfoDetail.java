package net.fentalio.vsfa.v110v.vehicle.summarizing;

import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;

/**
 * 车提货汇总明细(VehicleCall.VSFAData.DataDetails / DataDetails_MPU 的 Data): 一天的销售、退货、换货、订单、收款、奖卡和费用
 * 每个分区是一个 JSON 数组文本, 由界面再按各自的行类型解析。
 */
public class SummarizingInfoDetail extends AsyncBaseEntity<SummarizingInfoDetail> {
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
