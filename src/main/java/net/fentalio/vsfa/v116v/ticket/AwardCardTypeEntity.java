package net.fentalio.vsfa.v116v.ticket;

import java.math.BigDecimal;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.Utils;

/**
 * One line of an award card (MS125) by award type: money (01), or a product handed out from the
 * vehicle stock (02, 03), with the count and sum redeemed.
 */
public class AwardCardTypeEntity extends BaseEntity {
    public String getSKU() { return this.getValueNoNull("SKU"); }
    public void setSKU(Object value) { this.setValue("SKU", value); }
    public String getProductID() { return this.getValueNoNull("ProductID"); }
    public void setProductID(Object value) { this.setValue("ProductID", value); }
    public String getProductName() { return this.getValueNoNull("ProductName"); }
    public void setProductName(Object value) { this.setValue("ProductName", value); }
    public String getProductUnit() { return this.getValueNoNull("ProductUnit"); }
    public void setProductUnit(Object value) { this.setValue("ProductUnit", value); }
    public String getAwardTypeKey() { return this.getValueNoNull("AwardTypeKey"); }
    public void setAwardTypeKey(Object value) { this.setValue("AwardTypeKey", value); }
    public String getAwardCount() { return this.getValueNoNull("AwardCount"); }
    public void setAwardCount(Object value) { this.setValue("AwardCount", value); }
    public String getAwardSum() { return this.getValueNoNull("AwardSum"); }
    public void setAwardSum(Object value) { this.setValue("AwardSum", value); }
    public String getCoefficient() { return this.getValueNoNull("Coefficient"); }
    public void setCoefficient(Object value) { this.setValue("Coefficient", value); }
    public String getPaySum() { return this.getValueNoNull("PaySum"); }
    public void setPaySum(Object value) { this.setValue("PaySum", value); }
    public String getPaySumTotal() { return this.getValueNoNull("PaySumTotal"); }
    public void setPaySumTotal(Object value) { this.setValue("PaySumTotal", value); }

    /** Coefficient as a number; an empty one counts as 1. */
    public BigDecimal getCoefficientAsBigDecimal() {
        return Utils.obj2BigDecimal(getCoefficient(), 1d);
    }
}
