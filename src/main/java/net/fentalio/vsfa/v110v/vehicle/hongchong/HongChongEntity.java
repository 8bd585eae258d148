package net.fentalio.vsfa.v110v.vehicle.hongchong;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 *   红冲实体类
 */
public class HongChongEntity extends BaseEntity {
    //供货单信息面板
    public static class HongChongInfoPanel extends AsyncBaseEntity<HongChongInfoPanel>{
        /**
         * Working day of the supply order that the panel belongs to.
         */
        public String ListDate;//   string  供货单日期（工作日）
    }
    //供货单信息
    public static class HongChongInfoData {
        /**
         * Header data for one supply order. PaidMoney is the second settlement amount.
         */
        public String TID;           //  string  供货单TID
        public String StartDateTime;        //  string  供货单生成时间
        public String CustomerInfoName;    // string   客户信息   （ Node 节点）
        public double PaidMoney;           // double   二次结款   （ Node 节点）
    }
    /*---------- 供货单信息-------------------------*/
    public static class VehicleNumber {
        public String VehicleNumber;    //string  车辆信息
    }
   /*------------ 退货面板------------------*/
    public static class ReturnGoods {
        /**
         * One returned product line, with big-pack and small-pack figures kept side by side as
         * text.
         */
        public String StockSatusName;  // 商品库存状态
        public String ReturnTypeDesc;  // 退货类型
        public String ProductName;      // 商品名称
        public String BigPack;           // 商品大包装名称
        public String BigPackNum;        // 商品大包装数量
        public String BigWeight;         // 商品大包装重量
        public String BigPrice;            // 商品大包装单价
        public String BigMoney;           // 商品大包装金额
        public String SmallPack;          // 商品小包装名称
        public String SmallPackNum;        // 商品小包装数量
        public String SmallWeight;        // 商品小包装重量
        public String SmallPrice;          // 商品小包装单价
        public String SmallMoney;         // 商品小包装金额

    }
    //兑换商品面板
    public static class ExchangeProduct {
        /**
         * One exchanged product line. Only the big and small counts are used to build the display
         * text.
         */
        public String StockSatusName;   // 商品库存状态名称
        public String StockSatus;      // 商品库存状态
        public String ProductName;      // 商品品名
        public String BigPack;           // 商品大包装名称
        public String BigPackNum;        // 商品大包装数量
        public String SmallPack;          // 商品小包装名称
        public String SmallPackNum;         // 商品小包装数量
        /**
         * Builds the count text from only the pack counts above 0, with 0 as the fallback when a
         * count can't be read. For example, BigPackNum "2" in 箱 and SmallPackNum "3" in 瓶 give "2
         * 箱 3 瓶". With only the big count it is "2 箱 ", keeping the trailing space. If neither
         * count is above 0, the text is "".
         */
        public String getCountText(){
            StringBuilder countText = new StringBuilder();
            if (Utils.obj2int(BigPackNum, 0) > 0){
                countText.append(NumberUtils.getInt(BigPackNum))
                        .append(" ").append(TextUtils.valueOfNoNull(BigPack)).append(" ");//只要值大于0就显示
            }

            // Checked separately from the big count, so a small count can show on its own, e.g. "3
            // 瓶".
            if (Utils.obj2int(SmallPackNum, 0) > 0){
                countText.append(NumberUtils.getInt(SmallPackNum))
                        .append(" ").append(TextUtils.valueOfNoNull(SmallPack));//只要值大于0就显示
            }
            return countText.toString();
        }
    }

    public static class CashAwardMoney{
        public double CashAwardMoney;
    }

    // 退货品种面板
    public static class ReturnTotalWeight{//退货总重量
        public String TotalWeight;
    }
    public static class ReturnTotalSum{//退货总金额
        public double ReturnTotalSum;
    }
    //供货品种面板
    public static class OrderTotalWeight{//供货总重量
        public String TotalWeight;
    }
    //三联单内容面板
    public static class OrderTotalSum{//供货总金额
        /**
         * Privilege is the discount, kept apart from the order total.
         */
        public double Privilege; //优惠
        public double OrderTotalSum;//供货总金额
    }
    /**
     * For the second delivery, the total and the discount are held separately.
     */
    public static class DeliveryTotalSum{//二次配送：总金额+优惠
        public double deliveryTotalSum;//配送总金额
        public double Privilege; //优惠
    }
    //销售品种查询
    public static class SalesTotalWeight{//销售总重量
        public String TotalWeight;
    }
    public static class SalesTotalSum{//销售总金额
        public double Privilege; //优惠
        public double salesTotalSum;
    }
    //入账查询
    public static class DetailsQueryBill{
        /**
         * One entry in the posting query. PaidMoney is this payment, CurrentArrears is this debt,
         * and ReceivableMoney is the amount receivable this time.
         */
        public double PaidMoney;//本次结款
        public double CurrentArrears;//本次欠款
        public double ChargeAgainstSum;//冲账总额
        public double NoChargeAgainstSum;//不冲账总额
        public double ReceivableMoney;//本次应收款
        public double Privilege; //优惠
    }
    public static class DetailsQueryTradeNote{
        public String CashTypeDesc;  // 现金类别
        public double TradeSum;  //交易金额
    }
    // 应收查询
    public static class DetailsQueryReceivable{
        public String CashCategoryDesc;  // 现金类别
        public double TradeSum;  //交易金额
    }
    //现金赠送查询
    public static class DetailsQueryCashAwardCardK{
        public String AwardCardName;  // 赠送卡券名称
        public int AwardCardNum;  //赠送卡券数量
        public double TotalSum;  //总额
        public String ProductName;  // 赠送商品名称
        public String CountText;  // 赠送商品数量(供货单赠送商品)
    }
    //返利抵公价查询
    public static class DetailsQueryCashAwardCardJ{
        public String AwardCardName;  // 赠送卡券名称
        public int AwardCardNum;  //赠送卡券数量
        /**
         * Unlike the K variant, this total is text (the public price), not a number.
         */
        public String TotalSum; //总额（公价）
        public String AwardCardTypeDesc; //卡券类型
    }
    //第三方现金赠送查询
    public static class DetailsQueryCashAwardCardH{
        public String AwardCardName;  // 赠送卡券名称
        public int AwardCardNum;  //赠送卡券数量
        public String ProductName;  // 赠送商品名称
        public String CountText;  // 赠送商品数量
    }

    /**
     * One supplied product line with big-pack and small-pack figures. UseTypeDesc is the use type.
     */
    public static class DetailsQueryOrderGoods {
        public String ProductName;// 商品名称
        public String UseTypeDesc;// 使用方式
        public String BigPack;// 大包装单位
        public String BigPackNum;// 大包装数量
        public String BigWeight;// 大包装重量
        public String BigPrice;// 大包装单价
        public String BigMoney;// 大包装金额
        public String SmallPack;// 小包装单位
        public String SmallPackNum;// 小包装数量
        public String SmallWeight;// 小包装重量
        public String SmallPrice;// 小包装单价
        public String SmallMoney;// 小包装金额
    }
    /**
     * One sold product line, which adds the stock status to the pack figures.
     */
    public static class DetailsQuerySales {
        public String StockSatusName;//产品状态
        public String ProductName;// 商品名称
        public String UseTypeDesc;//销售方式
        public String BigPack;// 大包装单位
        public String BigPackNum;// 大包装数量
        public String BigWeight;//重量
        public String BigPrice;//单价
        public String BigMoney;//金额
        public String SmallPack;//小包装单位
        public String SmallPackNum;// 小包装数量
        public String SmallWeight;//小包装重量
        public String SmallPrice;//小包装单价
        public String SmallMoney;//小包装金额
    }

    /**
     * A fee type with its amount, kept as text.
     */
    public static class FeeItem {
        public String FeeTypeName;//类型
        public String Paymoney;// 金额
    }
}
