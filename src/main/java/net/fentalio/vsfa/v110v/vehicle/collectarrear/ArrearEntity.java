package net.fentalio.vsfa.v110v.vehicle.collectarrear;

/**
 * 客户的一笔未核销应收款(BaseData.Customer.CustomerBalance 返回): 单据号、日期和未核销金额
 */
public class ArrearEntity {
    public String TID;
    public String SourceNumber;
    public String DateTime;
    public String NoVerification;
}
