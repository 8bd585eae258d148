/*
 * Holds the codes for each kind of work step, as two-digit zero-padded strings. Callers compare a
 * step's code with these constants, so matching must use String equality, and "1" would not match
 * "01".
 */
package net.fentalio.vsfa.v031v.worktemplate;

/**
 * 工作环节类型的枚举
 */
@SuppressWarnings("WeakerAccess")
class WorkStepEnum
{
    public static final String VisitStep_BeginVisit = "01"; //开始拜访
    public static final String VisitStep_CustomerInfo = "02"; //拜访信息
    public static final String VisitStep_KPI = "03"; //陈列信息
    public static final String VisitStep_Sell = "04"; //市场问卷（老版本的"销售陈列"）
    public static final String VisitStep_ReturnSales = "05"; //退货
    public static final String VisitStep_Order = "06"; //普通订单
    public static final String VisitStep_MakeCollections = "07"; //收款
    public static final String VisitStep_FinishVisit = "08"; //结束拜访
    public static final String VisitStep_CPR = "09"; //问卷调查
    public static final String VisitStep_CollectGPS = "10"; //绑定GPS
    public static final String VisitStep_CollectDoorPhoto = "11"; //门头照
    /**
     * VisitStep_Cost carries code "12" and, unlike its neighbours, has no label.
     */
    public static final String VisitStep_Cost = "12";
    public static final String VisitStep_Reserve = "13"; //预定
    public static final String VisitStep_Award = "14"; //酬宾
    /**
     * Deprecated constants still hold their codes, so comparisons against them keep working. Using
     * them only produces a compile-time warning.
     */
    @Deprecated
    public static final String VisitStep_Order_JML = "15"; //客户进销存
    public static final String VisitStep_Delivery = "16"; //配送
    public static final String VisitStep_Asset = "17"; //资产
    @Deprecated
    public static final String VisitStep_New_Order = "18"; //新订单
    /**
     * Codes are not declared in numeric order, and no constant here uses "19".
     */
    public static final String VisitStep_Exchange_Order = "20"; //兑换单-原进销存退单
    public static final String VisitStep_Exchange_Product = "21"; //兑换产品-原进销存退产品
    @Deprecated
    public static final String VisitStep_Exchange_Product2 = "22"; //兑换产品-原经销商的差销和新品明细收集
    @Deprecated
    public static final String VisitStep_Order_JML_FromCheXiao = "20"; //客户进销存-原车销单
    public static final String VisitStep_Order_JML_XLSB2 = "24"; //现场上报-二期
    public static final String VisitStep_Report_Product_Stock = "23"; //产品库存上报
    public static final String VisitStep_JML_CustomerLevelUpgrade = "25"; //客户分级升级(客户进销存新加的)
    public static final String VisitStep_JML_CompetingProduct = "26"; //竞品
}
