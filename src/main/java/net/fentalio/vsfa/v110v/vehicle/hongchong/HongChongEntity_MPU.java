/*
 * Holds the data shapes for the panels of a supply-order query: order date and header, vehicle
 * number, return and exchange lines, weight and money totals, bill, trade, receivable and
 * card-award details, fee items, and a generic request envelope. Quantities for each product are
 * held as a list of ProductUnits, one entry per unit, instead of the fixed big and small pack
 * fields used in HongChongEntity. Only ExchangeProduct.getCountText contains logic. Every nested
 * class except RequestChildHongChong and ReqgetHongChongPlan is an inner class, so creating one
 * with new needs an enclosing HongChongEntity_MPU instance.
 */
package net.fentalio.vsfa.v110v.vehicle.hongchong;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 *   红冲实体类
 */
public class HongChongEntity_MPU extends BaseEntity {
    //供货单信息面板
    public class HongChongInfoPanel extends AsyncBaseEntity<HongChongInfoPanel>{
        public String ListDate;//   string  供货单日期（工作日）
    }
    //供货单信息
    public class HongChongInfoData {
        public String TID;           //  string  供货单TID
        public String StartDateTime;        //  string  供货单生成时间
        public String CustomerInfoName;    // string   客户信息   （ Node 节点）
        public double PaidMoney;           // double   二次结款   （ Node 节点）
    }
    /*---------- 供货单信息-------------------------*/
    public class VehicleNumber {
        public String VehicleNumber;    //string  车辆信息
    }
   /*------------ 退货面板------------------*/
    public class ReturnGoods {
        public String StockStatusName;  // 商品库存状态
        public String ReturnTypeDesc;  // 退货类型
        public String ProductName;      // 商品名称
        /**
         * Holds one entry per unit of the product, each with its own count, price, weight and
         * amount.
         */
        public List<ProductUnits> Units;
    }
    /**
     * All values are strings. The count is parsed only where needed, as in getCountText through
     * Utils.obj2int.
     */
    public class ProductUnits{
        public String Count;
        public String ProductUnit;
        public String Price;
        public String Weight;
        public String Amount;
    }

    /**
     * Unlike ReturnGoods, it carries the status code next to the status name and can turn its unit
     * counts into display text.
     */
    public class ExchangeProduct {
        public String StockStatusName;   // 商品库存状态名称
        public String StockStatus;      // 商品库存状态
        public String ProductName;      // 商品品名
        public List<ProductUnits> Units;

        /**
         * Null or empty Units give an empty string. Each unit whose Count parses to more than zero
         * adds its count, a space and its unit, and a Count that cannot be parsed is taken as 0.
         * For example, units "box" with "2" and "pc" with "0" give "2 box".
         */
        public String getCountText(){
            StringBuilder countText = new StringBuilder();
            if(Units != null && Units.size()>0){
                for(ProductUnits units:Units){
                    if (Utils.obj2int(units.Count, 0) > 0){
                        countText.append(NumberUtils.getInt(units.Count))
                                .append(" ").append(TextUtils.valueOfNoNull(units.ProductUnit));
                    }
                }
            }
            return countText.toString();
        }
    }

    public class CashAwardMoney{
        public double CashAwardMoney;
    }

    // 退货品种面板
    public class ReturnTotalWeight{//退货总重量
        public String TotalWeight;
    }
    public class ReturnTotalSum{//退货总金额
        public double ReturnTotalSum;
    }
    //供货品种面板
    public class OrderTotalWeight{//供货总重量
        public String TotalWeight;
    }
    //三联单内容面板
    public class OrderTotalSum{//供货总金额
        public double Privilege; //优惠
        public double OrderTotalSum;//供货总金额
    }
    public class DeliveryTotalSum{//二次配送：总金额+优惠
        public double deliveryTotalSum;//配送总金额
        public double Privilege; //优惠
    }
    //销售品种查询
    public class SalesTotalWeight{//销售总重量
        public String TotalWeight;
    }
    public class SalesTotalSum{//销售总金额
        public double Privilege; //优惠
        public double salesTotalSum;
    }
    //入账查询
    public class DetailsQueryBill{
        public double PaidMoney;//本次结款
        public double CurrentArrears;//本次欠款
        public double ChargeAgainstSum;//冲账总额
        public double NoChargeAgainstSum;//不冲账总额
        public double ReceivableMoney;//本次应收款
        public double Privilege; //优惠
    }
    public class DetailsQueryTradeNote{
        public String CashTypeDesc;  // 现金类别
        public double TradeSum;  //交易金额
    }
    // 应收查询
    public class DetailsQueryReceivable{
        public String CashCategoryDesc;  // 现金类别
        public double TradeSum;  //交易金额
    }
    //现金赠送查询
    public class DetailsQueryCashAwardCardK{
        public String AwardCardName;  // 赠送卡券名称
        public int AwardCardNum;  //赠送卡券数量
        public double TotalSum;  //总额
        public String ProductName;  // 赠送商品名称
        public String CountText;  // 赠送商品数量(供货单赠送商品)
    }
    //返利抵公价查询
    public class DetailsQueryCashAwardCardJ{
        public String AwardCardName;  // 赠送卡券名称
        public int AwardCardNum;  //赠送卡券数量
        public String TotalSum; //总额（公价）
        public String AwardCardTypeDesc; //卡券类型
    }
    //第三方现金赠送查询
    public class DetailsQueryCashAwardCardH{
        public String AwardCardName;  // 赠送卡券名称
        public int AwardCardNum;  //赠送卡券数量
        public String ProductName;  // 赠送商品名称
        public String CountText;  // 赠送商品数量
    }

    public class DetailsQueryOrderGoods {
        public String StockStatusName;// 产品状态
        public String ProductName;// 商品名称
        public String UseTypeDesc;// 使用方式
        /**
         * Holds the same per-unit list as ReturnGoods, so the order goods panel can show any
         * number of units.
         */
        public List<ProductUnits> Units;
    }
    public class DetailsQuerySales {
        public String StockStatusName;//产品状态
        public String ProductName;// 商品名称
        public String UseTypeDesc;//销售方式
        public List<ProductUnits> Units;

        /**
         * This field appears only in DetailsQuerySales, not in DetailsQueryOrderGoods.
         */
        public String Manufacture;
    }
    /**
     * It is static, so it can be built without an outer HongChongEntity_MPU instance, for example
     * as the Parameters of ReqgetHongChongPlan.
     */
    public static class RequestChildHongChong {
        public String Term;//条件类型对应的条件相关的值
    }
    /**
     * Works as a generic request envelope. Parameters holds a body of any type T, such as
     * RequestChildHongChong, next to the caller's identity and token fields. It is static, so it
     * needs no enclosing instance.
     */
    public static class ReqgetHongChongPlan<T>{
        public T Parameters;//请求参数
        public String PersonID;//人员ID
        public String Token;//密钥
        public String DomainID;//域ID
        public String Locale;//区域ID
        public String AccountID;//登录的时候服务器返回的AccountID
    }

    public class FeeItem {
        public String FeeTypeName;//类型
        public String Paymoney;// 金额
    }
}
