/*
 * Groups plain data holders for a summary, each nested class carrying only public fields and no
 * behaviour: money totals and discounts, weights, award card counts, fee items and product rows
 * with count, use type and stock status text. The nested classes are non-static, so creating one
 * outside this class needs an enclosing SummarizingEntity instance. None of them refers to another
 * or to outer state. Fields start at Java defaults until assigned: 0.0 for double, 0 for int, null
 * for String.
 */
package net.fentalio.vsfa.v110v.vehicle.summarizing;

public class SummarizingEntity {
    public class DeliveryTotalSum{
        public double deliveryTotalSum;
        public double Privilege;
    }
    public class SalesTotalSum {
        public double salesTotalSum;
        public double Privilege;
    }
    /**
     * The weight is held as a String, so summing or comparing it needs parsing first;
     * OrderTotalWeight and ReturnTotalWeight work the same way.
     */
    public class SalesTotalWeight {
        public String TotalWeight;
    }
    public class DetailsQueryBill {
        public double ChargeAgainstSum;
        public double CurrentArrears;
        public double NoChargeAgainstSum;
        public double PaidMoney;
        public double Privilege;
        public double ReceivableMoney;
    }
    public class DetailsQueryCashAwardCardH{
        public String AwardCardName;
        public int AwardCardNum;
        public String CountText;
        public String ProductName;
    }
    /**
     * TotalSum is a String here but a double in DetailsQueryCashAwardCardK, so code reading both
     * as numbers must handle each differently.
     */
    public class DetailsQueryCashAwardCardJ{
        public String AwardCardName;
        public int AwardCardNum;
        public String AwardCardTypeDesc;
        public String TotalSum;
    }
    public class DetailsQueryCashAwardCardK{
        public String AwardCardName;
        public int AwardCardNum;
        public String CountText;
        public String ProductName;
        public double TotalSum;
    }
    public class DetailsQueryOrderGoods{
        public String CountText;
        public String ProductName;
        public double SalesMoney;
        public String UseTypeDesc;
        public String Weight;
    }
    public class DetailsQueryReceivable{
        public String CashCategoryDesc;
        public double TradeSum;
    }
    public class DetailsQuerySales {
        public String CountText;
        public String ProductName;
        public double SalesMoney;
        public String StockSatusName;
        public String UseTypeDesc;
        public String Weight;
    }
    public class DetailsQueryTradeNote{
        public String CashTypeDesc;
        public double TradeSum;
    }
    /**
     * Paymoney is text rather than a double, unlike the amounts in the total classes.
     */
    public class FeeItem{
        public String FeeTypeName;
        public String Paymoney;
    }
    public class OrderTotalSum {
        public double OrderTotalSum;
        public double Privilege;
    }
    public class OrderTotalWeight {
        public String TotalWeight;
    }
    public class ReturnTotalSum {
        public double ReturnTotalSum;
    }
    public class ReturnTotalWeight {
        public String TotalWeight;
    }
    public class ReturnGoods {
        public String CountText;
        public String ProductName;
        public double ReturnMoney;
        public String ReturnTypeDesc;
        public String StockSatusName;
        public String Weight;
    }
    public class CashAwardMoney {
        public double CashAwardMoney;
    }
    public class ExchangeProduct {
        public String CountText;
        public String ProductName;
        public String StockSatus;
        public String StockSatusName;
    }
    public class VehicleNumber {
        public String VehicleNumber;
    }

}
