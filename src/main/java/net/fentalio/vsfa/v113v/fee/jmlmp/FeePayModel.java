/*
 * Prepares a new fee pay apply. It reads the agreement and work record ids from the bundle, loads
 * the agreement, and takes the first exchange product's id, raw count and a display summary. It
 * ends with a repeat check. checkIsRepeat throws a KnownException when the local count of this
 * month's applies for the agreement is above zero; otherwise it sends the agreement id to a server
 * check. Any exception escapes initModelAsync, and the getters expose the loaded values.
 */
package net.fentalio.vsfa.v113v.fee.jmlmp;

import android.os.Bundle;

import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;

class FeePayModel implements IBaseModel {
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";
    /**
     * The value "WorkRecodID" is the exact key the bundle must use; the key and the constant name
     * are spelled differently.
     */
    public static final String EXTRA_KEY_STR_WORK_RECORD_ID = "WorkRecodID";
    private String ms174Id;
    private String mWorkRecordID;
    private MS174_FeeAgreementEntity ms174FeeAgreementEntity;

    private String mPayProductID;
    private String mPayProductCount;

    private StringBuilder mProductInfo = new StringBuilder();

    @Override
    public void initModelAsync(Bundle savedInstanceState) throws Exception {
        ms174Id = savedInstanceState.getString(EXTRA_KEY_STR_MS174_ID);
        mWorkRecordID = savedInstanceState.getString(EXTRA_KEY_STR_WORK_RECORD_ID);
        ms174FeeAgreementEntity = new MS174_FeeAgreementEntity.DAO(VSfaApplication.getInstance()).getItem(ms174Id);
        // 只取第一个兑现产品
        for (TS70_FeeExChangeDtlEntity item : new TS70_FeeExChangeDtlEntity.DAO(VSfaApplication.getInstance()).getItems(ms174Id)) {
            // The id and the count are kept as the detail row stores them. Only the display text
            // rounds the count to one place.
            mPayProductID = item.getFeeProductID();
            mPayProductCount = item.getCount();
            mProductInfo.append(',').append(item.getProductName());
            mProductInfo.append(' ').append(NumberUtils.getRoundPoint(item.getCount(), 1)).append("/月");
            break;
        }
        // This guard keeps deleteCharAt(0) from throwing when the agreement has no product rows.
        if (mProductInfo.length() > 0) {
            mProductInfo.deleteCharAt(0);
        }
        // The check runs after the fields are filled, so a rejection aborts init with the
        // agreement and product data already set.
        checkIsRepeat(ms174Id);
    }

    public MS174_FeeAgreementEntity getMS174_FeeAgreementEntity(){
        return ms174FeeAgreementEntity;
    }

    public String getMs174Id() {
        return ms174Id;
    }

    public String getWorkRecordID() {
        return mWorkRecordID;
    }

    public CharSequence getFeeFlag() {
        return ms174FeeAgreementEntity == null ? "" : SCM04_LesseeKey.getKeyValues("C267").get(getMS174_FeeAgreementEntity().getFeeFlagKey());
    }

    public String getPayProductID() {
        return mPayProductID;
    }

    public String getPayProductCount() {
        return mPayProductCount;
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public CharSequence getPayProductInfo() {
        return  mProductInfo;
    }

    /**
     * This empty payload type gives ApiResponse a type argument; no fields of the response are
     * read.
     */
    public static class ApiResponseData {
    }

    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {
    }

    /**
     * It is static so it can be called with only an agreement id. The local count is checked first
     * and throws the user-facing message "此协议本月已举证费用发放申请！"; only when that count is zero is the
     * server action requested. The returned response is discarded.
     */
    public static void checkIsRepeat(String ms174Id) throws Exception {
        if(MS311_FeePlayApplyEntity.DAO.getCurrentFeePayCount4JMLMP(ms174Id) > 0){
            throw new AsyncGetInterface4.KnownException("此协议本月已举证费用发放申请！");
        }
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setActionName("JML.FeeAgreement.FeePlayRepeatCheck")
                .addRequestParams("FeeAgreementID",ms174Id)
                .request(ApiResponse.class);
    }
}
