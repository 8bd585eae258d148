package net.fentalio.vsfa.v104v.work.entity;

import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 收款结算时生成的财务表记录：客户单据（MS99）、收付款明细（MS38）、费用（MS223）
 */
public class FinanceTableFactory {

    public static MS99_CustomerBillEntity createCustomerBillEntity(String customerID, String visitID, String vehicleID, String billNumber) {
        MS99_CustomerBillEntity entity = new MS99_CustomerBillEntity();
        entity.setTID(visitID);
        entity.setIsDelete("0");
        entity.setCustomerID(customerID);
        entity.setVisitID(visitID);
        entity.setVehicleID(vehicleID);
        entity.setBillNumber(billNumber);
        entity.setPaidMoney("0.00");
        entity.setOptAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setOptPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setOptDate(VSfaInnerClock.getCurrentDateTime4DB());
        return entity;
    }

    /**
     * 一笔收款（正数）或付款（负数），按账户（结算方式）记在单据下
     */
    public static MS38_CustomerTradeNoteEntity createCustomerTradePayEntity(MS99_CustomerBillEntity bill, double tradeSum, String cashTypeKey, int sequence) {
        MS38_CustomerTradeNoteEntity entity = new MS38_CustomerTradeNoteEntity();
        entity.setTID(RandomUtils.getFixedUUID(bill.getTID(), 100 + sequence));
        entity.setIsDelete("0");
        entity.setCustomerBillID(bill.getTID());
        entity.setCustomerID(bill.getCustomerID());
        entity.setClearingNumber(bill.getBillNumber());
        entity.setCashTypeKey(cashTypeKey);
        entity.setTradeSum(NumberUtils.getPrice(tradeSum));
        entity.setSort(String.valueOf(sequence));
        entity.setOptAccountID(bill.getOptAccountID());
        entity.setOptPersonID(bill.getOptPersonID());
        entity.setOptDate(bill.getOptDate());
        return entity;
    }

    /**
     * 一笔费用；offsetReceivables 为真时该费用冲抵应收
     */
    public static MS223_FinanceFeeEntity createFinanceFeeEntity(String customerID, String feeCategoryKey, String feeSum, String visitID, boolean offsetReceivables) {
        MS223_FinanceFeeEntity entity = new MS223_FinanceFeeEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setCustomerID(customerID);
        entity.setVisitID(visitID);
        entity.setFeeCategoryKey(feeCategoryKey);
        entity.setFeeSum(feeSum);
        entity.setIsOffsetReceivables(offsetReceivables ? "1" : "0");
        entity.setOptAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setOptPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setOptDate(VSfaInnerClock.getCurrentDateTime4DB());
        return entity;
    }
}
