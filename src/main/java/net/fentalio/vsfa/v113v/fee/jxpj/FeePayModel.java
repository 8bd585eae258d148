/*
 * Holds the data for the fee payment screen of one fee agreement. From the extras it takes the
 * agreement id and work record id, loads the agreement, and parses its start date into a Calendar.
 * checkIsRepeat is a static check. It throws a KnownException when the local store already counts
 * a payment apply for the agreement, and otherwise sends the agreement id and month id to the
 * FeePlayRepeatCheck action. ApiResponse and ApiResponseData are empty types used only as the
 * response class for that request.
 */
package net.fentalio.vsfa.v113v.fee.jxpj;

import android.os.Bundle;

import java.util.Calendar;

import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.MS311_FeePlayApplyEntity;

class FeePayModel  implements IBaseModel{
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";
    public static final String EXTRA_KEY_STR_WORK_RECORD_ID = "WorkRecodID";

    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {

    }

    public static class ApiResponseData {

    }

    public static void checkIsRepeat(String ms174Id,String monthId) throws Exception {
        // The local count is checked first, so when it is above zero no request is sent at all.
        if(MS311_FeePlayApplyEntity.DAO.getCurrentFeePayCount4JXPJ(ms174Id) > 0){
            throw new AsyncGetInterface4.KnownException("此协议本月已举证费用发放申请！");
        }
        // The response is parsed into ApiResponse but not read afterwards; only whether request
        // completes matters to the caller.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                .setActionName("FeeAgreement.FeePlay.FeePlayRepeatCheck")
                .addRequestParams("FeeAgreementID",ms174Id)
                .addRequestParams("MonthId",monthId)
                .request(ApiResponse.class);
    }

    private String mWorkRecordID;
    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void initModelAsync(Bundle extra) throws Exception {
        ms174Id = extra.getString(EXTRA_KEY_STR_MS174_ID);
        mWorkRecordID = extra.getString(EXTRA_KEY_STR_WORK_RECORD_ID);
        ms174FeeAgreementEntity = new MS174_FeeAgreementEntity.DAO(VSfaApplication.getInstance()).getItem(ms174Id);
        // The agreement's stored start date string is converted by VSfaInnerClock into the
        // Calendar returned by getFeeStartDate.
        mFeeStartDate = VSfaInnerClock.parseDBDateTimeAsCalendar(ms174FeeAgreementEntity.getStartDate());
    }

    //region 详情数据
    private MS174_FeeAgreementEntity ms174FeeAgreementEntity;
    private String ms174Id;
    public MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
        return ms174FeeAgreementEntity;
    }

    public String getMs174Id() {
        return ms174Id;
    }
    public String getWorkRecordID() {
        return mWorkRecordID;
    }

    public CharSequence getFeeFlag(){
        if(ms174FeeAgreementEntity==null) return "";
        // Same lookup as in FeePayDetailModel: the fee flag key is translated through key group
        // "C267", giving "" without an agreement.
        return (CharSequence) SCM04_LesseeKey.getKeyValues("C267").get(getMS174_FeeAgreementEntity().getFeeFlagKey());
    }

    private Calendar mFeeStartDate;
    public Calendar getFeeStartDate() {
        return mFeeStartDate;
    }
    //endregion
}
