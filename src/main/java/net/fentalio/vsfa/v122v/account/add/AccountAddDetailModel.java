/*
 * Loads one account-add record for the detail screen. initModelAsync reads the TID extra, calls
 * the Account.AccountEntry.GetByID action with it and keeps the returned Account. The activity
 * reads that record through getAccountAddDetailData once the model is ready. Nothing is saved to
 * or restored from instance state, so the record is fetched again from the intent.
 */
package net.fentalio.vsfa.v122v.account.add;

import android.os.Bundle;

import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

public class AccountAddDetailModel implements IBaseModel{

    private String mTID;
    private AccountAddDetailData mAccountAddDetailData;

    public AccountAddDetailData getAccountAddDetailData() {
        return mAccountAddDetailData;
    }

    public String getTID(){
        return mTID;
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle aSavedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void initModelAsync(Bundle aIntent) throws Exception {
        mTID = aIntent.getString(AccountAddDetailActivity.EXTRA_KEY_STR_TABLE_TID);
        ApiResponse apiResponse = new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                .setActionName("Account.AccountEntry.GetByID")
                .addRequestParams("TID", mTID)
                .request(ApiResponse.class);
        // The record is stored only when the response, its Data and its Account are all present.
        // Otherwise the previous value stays, which is null on the first load.
        if(apiResponse != null && apiResponse.Data != null && apiResponse.Data.Account != null) {
            mAccountAddDetailData = apiResponse.Data.Account;
        }
    }

    /**
     * Mirrors the response body, whose Data holds an Account object.
     */
    public static class ApiData{
        public AccountAddDetailData Account;
    }

    public static class ApiResponse extends AsyncBaseEntity<ApiData> {

    }

    @SuppressWarnings("unused")
    public static class AccountAddDetailData{
        public String StatusKey;
        /**
         * Operation defaults to the add operation, with code 01 and name 新增, unless the response
         * sets them. The activity shows OperationName in the status label.
         */
        public String OperationKey = "01";
        public String OperationName = "新增";
        public String RecruitTypeName;
        public String NickName;
        public String RoleName;
        public String DutyName;
        public String DealerName;
        public String BelongName;
        public String Remark;
        public String MakerDateTime;
        public String ApprovalDateTime;
        public String MakerPersonName;
        public String ApprovalPersonName;
        public String Phone;
        public String IDCard;
        public String BankCardNO;
        public String PersonName;
        public String IDCardPhotoUrl;
        public String BankCardPhotoUrl;
        public String SCPhotoUrl;
        public String ApplyRemark;
    }
}
