package net.fentalio.vsfa.v122v.account.add;

/**
 * One row of the account request list (Account.AccountEntry.PagedQuery).
 */
public class AccountAddReviewData {
    public String TID;
    public String PersonName;
    public String Phone;
    public String DealerName;
    public String DutyName;
    public String StatusKey;
    public String OperationName;
    public String MakerDateTime;
    public String Remark;
}
