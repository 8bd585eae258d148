package net.fentalio.vsfa.v116v.month_report;

/**
 * One row of the monthly bill lists: the bill's ID, its title and amount, and whether it waits
 * for confirmation.
 */
public class MS285_PaymentMonthlyViewModel {
    private String mID;
    private String mName;
    private String mAmount;
    private boolean mNeedConfirm;

    public String getID() {
        return mID;
    }

    public void setID(String ID) {
        this.mID = ID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        this.mAmount = amount;
    }

    public boolean isNeedConfirm() {
        return mNeedConfirm;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.mNeedConfirm = needConfirm;
    }
}
