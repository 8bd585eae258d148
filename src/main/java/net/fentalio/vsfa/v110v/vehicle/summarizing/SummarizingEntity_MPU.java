/*
 * Holds the same set of field-only summary records: totals with discounts, weights as text, award
 * card rows, fee items, order, sales, return and exchange product rows. Every nested class is a
 * non-static inner class with public mutable fields, so an instance needs an enclosing
 * SummarizingEntity_MPU object to be created outside it. Nothing here validates or converts
 * values. A field that is never set stays at its default (0.0, 0 or null), which callers cannot
 * tell apart from a real zero or empty value.
 */
package net.fentalio.vsfa.v110v.vehicle.summarizing;

public class SummarizingEntity_MPU {
    public class DeliveryTotalSum{
        public double deliveryTotalSum;
        public double Privilege;
    }
    public class SalesTotalSum {
        public double salesTotalSum;
        public double Privilege;
    }
    /**
     * TotalWeight is a String; any arithmetic on it needs parsing and a rule for null or
     * non-numeric text.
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
     * Here TotalSum is text while AwardCardNum is an int, so totals and counts arrive in different
     * forms within one row.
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
        /**
         * StockStatusName and UseTypeDesc are display text; no code here maps them to codes or
         * checks them.
         */
        public String StockStatusName;
        public String UseTypeDesc;
        public String Weight;
    }
    public class DetailsQueryTradeNote{
        public String CashTypeDesc;
        public double TradeSum;
    }
    /**
     * Both the fee type and the amount are Strings, so a fee total must parse Paymoney first.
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
        public String StockStatusName;
        public String Weight;
    }
    public class CashAwardMoney {
        public double CashAwardMoney;
    }
    public class ExchangeProduct {
        public String CountText;
        public String ProductName;
        public String StockStatus;
        public String StockStatusName;
    }
    public class VehicleNumber {
        public String VehicleNumber;
    }

}
