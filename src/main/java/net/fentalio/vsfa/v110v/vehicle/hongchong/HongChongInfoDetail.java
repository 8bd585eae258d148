package net.fentalio.vsfa.v110v.vehicle.hongchong;

import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;

/**
 * 单据红冲明细(VehicleCall.VSFAData.SalesDetails / SalesDetails_MPU 的 Data): 一次拜访的销售、退货、换货、订单、收款、奖卡和费用
 * 每个分区是一个 JSON 数组文本, 由界面再按各自的行类型解析。
 */
public class HongChongInfoDetail extends AsyncBaseEntity<HongChongInfoDetail> {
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
