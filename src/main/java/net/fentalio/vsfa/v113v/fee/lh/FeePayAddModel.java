/*
 * Holds the data for the fee payment screen and performs its save. initModelAsync derives the pay
 * month from the MS311 DAO in a display format and a yyyyMM database format, and loads the fee
 * agreement whose id arrives in the extras. save starts SaveAsyncTask, which rejects a duplicate
 * application for the same agreement and month, found either in the local database or by a remote
 * check. It then writes an MS311 header, one TS132 row and one TS133 row per photo, and registers
 * all of them under a single task id. Finally it starts the upload services and reports the
 * outcome back to the activity.
 */
package net.fentalio.vsfa.v113v.fee.lh;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.MS311_FeePlayApplyEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.TS132_FeePlayApplyFeeIDEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.TS133_FeePlayApplyPicEntity;

class FeePayAddModel implements IBaseModel {
    public static final String PATTERN_MONTH_PICKER = "yyyy年MM月";
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";
    public static final String EXTRA_KEY_STR_WORK_RECORD_ID = "WorkRecodID";
    /**
     * The display and database month strings are both formatted from mCurrentPayYearMonthCalendar,
     * so they always name the same month.
     */
    protected String mCurrentPayYearMonth4Display;
    protected String mCurrentPayYearMonth4DB;
    protected String mWorkRecordID;
    private Calendar mCurrentPayYearMonthCalendar;

    public MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
        return ms174FeeAgreementEntity;
    }

    protected MS174_FeeAgreementEntity ms174FeeAgreementEntity;
    protected String ms174Id;

    protected String getCurrentPayYearMonth4DB(){
        return mCurrentPayYearMonth4DB;
    }
    public CharSequence getCurrentPayYearMonth4Display(){
        return mCurrentPayYearMonth4Display;
    }
    public Calendar getCurrentPayYearMonthCalendar() {
        return mCurrentPayYearMonthCalendar;
    }
    public String getMs174Id() {
        return ms174Id;
    }

    public String getWorkRecordID() {
        return mWorkRecordID;
    }

    public static class ApiResponseData {}
    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {}
    @Override
    public void initModelAsync(Bundle extras) throws Exception {
        //モデルを創って
        mCurrentPayYearMonth4Display = DateTimeUtils.getFormatedDateTime(PATTERN_MONTH_PICKER,
                mCurrentPayYearMonthCalendar = MS311_FeePlayApplyEntity.DAO.getPayMonthIdAsCalendar4LH());
        mCurrentPayYearMonth4DB = DateTimeUtils.getFormatedDateTime("yyyyMM", mCurrentPayYearMonthCalendar);
        ms174Id = extras.getString(EXTRA_KEY_STR_MS174_ID);
        mWorkRecordID = extras.getString(EXTRA_KEY_STR_WORK_RECORD_ID);
        ms174FeeAgreementEntity = new MS174_FeeAgreementEntity.DAO(VSfaApplication.getInstance()).getItem(ms174Id);
    }
    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    public void save(FeePayAddActivity activity)
    {
        // Each call starts a new task. Only the activity's disabled save button keeps a second
        // save from starting.
        new SaveAsyncTask(activity, this).execute();
    }

    protected static class SaveAsyncTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Held weakly so a running task does not keep a closed activity. Every callback calls
         * get() again and handles null.
         */
        protected final WeakReference<FeePayAddActivity> mContextRef;
        protected ProgressDialog mProgressDialog;
        /**
         * Set on each path where doInBackground returns false, so onPostExecute can always read
         * its message. A KnownException gets the "无法保存" title, and any other exception the
         * unknown-error title.
         */
        protected Exception mLastExceptionMessage;
        protected FeePayAddModel mModel;

        /**
         * One id per save links every upload row, the image upload entry and both service starts
         * to this save.
         */
        protected final String mTaskId = RandomUtils.getRrandomUUID();
        private static final String TAG = "FeePayAddModel.SaveAsyncTask";
        public SaveAsyncTask(FeePayAddActivity context, FeePayAddModel model)
        {
            mContextRef = new WeakReference<>(context);
            mModel = model;
        }
        //查询本月是否已经发放过费用
        protected boolean checkIsRepeatOnlineSync(FeePayAddActivity activity,String currentPayYearMonth4DB)throws Exception{
            try {
                String FeeAgreementID = activity.requireDataModel().getMs174Id();
                //在手机端的数据库中查询是否本月已经发放费用
                if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(MS311_FeePlayApplyEntity.DAO.getCurrentFeePayTid4LH(FeeAgreementID,currentPayYearMonth4DB))){
                    throw new AsyncGetInterface4.KnownException("此协议本月已举证费用发放申请！");
                }
                //在手机端的数据库未查询到发放费用申请，再次进行外网查询
                new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                        .setActionName("FeeAgreement.FeePlay.FeePlayRepeatCheck")
                        .addRequestParams("FeeAgreementID", FeeAgreementID)
                        .addRequestParams("MonthId", currentPayYearMonth4DB)
                        .request(ApiResponse.class);

                return false;
            }catch (AsyncGetInterface4.KnownException ke){
                LogEx.w(TAG, SaveAsyncTask.class.getSimpleName(), "checkIsRepeat", ke);
                mLastExceptionMessage = ke;
                return true;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FeePayAddActivity activity = mContextRef.get();
            if(activity == null) {
                LogEx.e(TAG, SaveAsyncTask.class.getSimpleName(), "mContext == null");
                // null rather than false signals that the activity or model is gone, so
                // onPostExecute only dismisses the dialog and shows nothing.
                return null;
            }
            if (activity.getDataModel() == null) {
                LogEx.e(TAG, SaveAsyncTask.class.getSimpleName(), "mContext.getDataModel() == null");
                return null;
            }

            try {
                String currentPayYearMonth4DB = mModel.getCurrentPayYearMonth4DB();
                //在数据库这两个查询是否有重复/冲突
                if (checkIsRepeatOnlineSync(activity, currentPayYearMonth4DB)) return false;
                //在数据库内没有查询到本月已发放费用,可以进行【一次】执行保存操作,生成申请协议号MS311,TS132,TS133(系统自动保持到手机Sqlite中)
                List<TS133_FeePlayApplyPicEntity> ts133_feePlayApplyPicEntities = doInBackground_Save2DB(activity, currentPayYearMonth4DB);
                //将离线未发送的协议信息同步给服务器
                SyncService.startUploadDataService(activity, "FeePay", mTaskId);
                //将离线未发送的图片信息同步给服务器
                if (ts133_feePlayApplyPicEntities.size() > 0)
                    SyncService.startUploadImageService(activity, "FeePayPic", mTaskId);

                return true;
            } catch (Exception e) {
                LogEx.e(TAG, SaveAsyncTask.class.getSimpleName(), "保存出现未知异常", e);
                mLastExceptionMessage = e;
                // Any failure in the writes or the service starts ends here with false, and the
                // error box then shows this exception's message.
                return false;
            }
        }
        //在手机数据库中进行【一次】执行保存操作,生成申请协议号MS311,TS132,TS133(系统自动保持到手机Sqlite中)
        protected List<TS133_FeePlayApplyPicEntity> doInBackground_Save2DB(FeePayAddActivity activity, String currentPayYearMonth4DB) throws Exception {
			 /*申请主协议 MS311_FeePlayApply（申请主表）*/
            MS311_FeePlayApplyEntity ms311_feePlayApplyEntity = onSave_getMS311_FeePlayApplyEntity(activity, currentPayYearMonth4DB);
            // Each table is saved first and then registered for upload under mTaskId. The header
            // is registered by its single TID, and the child lists by their TID column.
            new MS311_FeePlayApplyEntity.DAO(activity).save(ms311_feePlayApplyEntity);
            SyncTaskManager.createUploadData(mTaskId, "MS311_FeePlayApply", ms311_feePlayApplyEntity.getTID());
			 /*申请具体产品 TS132_FeePlayApplyFeeID（申请具体产品明细）*/
            List<TS132_FeePlayApplyFeeIDEntity> ts132_feePlayApplyFeeIDEntities = onSaveTS132(activity, ms311_feePlayApplyEntity);
            new TS132_FeePlayApplyFeeIDEntity.DAO(activity).save(ts132_feePlayApplyFeeIDEntities);
            SyncTaskManager.createUploadData(mTaskId, "TS132_FeePlayApplyFeeID", "TID", ts132_feePlayApplyFeeIDEntities);
			 /*申请具体照片 TS133_FeePlayApplyPic（照片明细）*/
            List<TS133_FeePlayApplyPicEntity> ts133_feePlayApplyPicEntities = onSaveTS133(activity, ms311_feePlayApplyEntity);
            new TS133_FeePlayApplyPicEntity.DAO(activity).save(ts133_feePlayApplyPicEntities);
            SyncTaskManager.createUploadData(mTaskId, "TS133_FeePlayApplyPic", "TID", ts133_feePlayApplyPicEntities);
            // Registers the PhotoURL of each photo row for image upload under the same task id.
            SyncTaskManager.createUploadImage(mTaskId, "PhotoURL", ts133_feePlayApplyPicEntities);
            return ts133_feePlayApplyPicEntities;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A null result comes from a missing activity or model, so only the progress dialog is
            // closed.
            if (success == null) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                return;
            }
            try {
                FeePayAddActivity activity = mContextRef.get();
                if(activity == null) {
                    LogEx.e(TAG, SaveAsyncTask.class.getSimpleName(), "onPostExecute", "mContext == null");
                    return;
                }
                //=============费用发放保存操作成功或是失败后续代码操作步骤start=====
                if (success) {
                    ToastEx.makeTextAndShowLong("保存成功!");
                    activity.setResult(FeePayAddActivity.RESULT_OK);
                    activity.finish();
                } else {
                    //激活保存按钮
                    activity.findViewById(R.id.btnRight).setEnabled(true);
                    MessageUtils.showErrorMessageBox(activity,
                            mLastExceptionMessage instanceof AsyncGetInterface4.KnownException ? "无法保存" : "保存出现未知异常",
                            mLastExceptionMessage.getMessage(),
                            false);
                }
                //=============费用发放保存操作成功或是失败后续代码操作步骤end=======
            } finally {
                // Runs on every return path, including a vanished activity, so the progress dialog
                // never stays on screen.
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            FeePayAddActivity activity = mContextRef.get();
            // With no activity no dialog is created; the null checks on mProgressDialog in
            // onPostExecute rely on this.
            if(activity == null)
                return;
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setTitle(R.string.label_save);
            mProgressDialog.setMessage("保存中\u2026\u2026");
            // Not cancelable, so the user cannot dismiss the dialog while the save runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();
        }

        /**========================================离线到手机内存的开始===============================*/
        protected MS311_FeePlayApplyEntity onSave_getMS311_FeePlayApplyEntity(FeePayAddActivity activity,String currentPayYearMonth4DB) {
            // Builds the application header with a fresh TID, the pay month, the work record, the
            // agreement's customer, the last logged-in person as applicant, the remark field's
            // text and empty audit fields with a fixed AuditResult code.
            MS311_FeePlayApplyEntity ms311_feePlayApplyEntity = new MS311_FeePlayApplyEntity();
            ms311_feePlayApplyEntity.setTID(RandomUtils.getRrandomUUID());
            ms311_feePlayApplyEntity.setIsDelete("0");
            ms311_feePlayApplyEntity.setMonthID(currentPayYearMonth4DB);
            ms311_feePlayApplyEntity.setWorkRecordID(activity.requireDataModel().getWorkRecordID());
            ms311_feePlayApplyEntity.setCustomerID(activity.requireDataModel().getMS174_FeeAgreementEntity().getCustomerID());
            ms311_feePlayApplyEntity.setApplyDate(VSfaInnerClock.getCurrentDateTime4DB());//申请时间
            ms311_feePlayApplyEntity.setApplyPersonID(VSfaConfig.getLastLoginEntity().getPersonID());//申请人ID
            ms311_feePlayApplyEntity.setApplyPersonName(VSfaConfig.getLastLoginEntity().getPersonName());//申请人
            ms311_feePlayApplyEntity.setApplyRemark(TextUtils.valueOfNoNull(((TextView)activity.findViewById(R.id.edtRemark)).getText()));//申请备注
            ms311_feePlayApplyEntity.setAuditPersonID(null);
            ms311_feePlayApplyEntity.setAuditPersonName(null);
            ms311_feePlayApplyEntity.setAuditDate(null);
            ms311_feePlayApplyEntity.setAuditResult("01");
            ms311_feePlayApplyEntity.setAuditRemark(null);
            return ms311_feePlayApplyEntity;
        }
        /**
         * Always produces exactly one row, linking the new header TID to the agreement id with
         * product, count and amount left null.
         */
        protected List<TS132_FeePlayApplyFeeIDEntity> onSaveTS132(FeePayAddActivity activity,MS311_FeePlayApplyEntity ms311_feePlayApplyEntity) {
            List<TS132_FeePlayApplyFeeIDEntity> resultList = new ArrayList<>();
            TS132_FeePlayApplyFeeIDEntity ts132_feePlayApplyFeeIDEntity = new TS132_FeePlayApplyFeeIDEntity();
            ts132_feePlayApplyFeeIDEntity.setTID(RandomUtils.getRrandomUUID());
            ts132_feePlayApplyFeeIDEntity.setIsDelete("0");
            ts132_feePlayApplyFeeIDEntity.setFeePlayApplyID(ms311_feePlayApplyEntity.getTID());
            ts132_feePlayApplyFeeIDEntity.setFeeAgreementID(activity.requireDataModel().getMs174Id());
            ts132_feePlayApplyFeeIDEntity.setProductID(null);
            ts132_feePlayApplyFeeIDEntity.setCount(null);//申请数量
            ts132_feePlayApplyFeeIDEntity.setAmount(null);//申请金额
            resultList.add(ts132_feePlayApplyFeeIDEntity);
            return resultList;
        }
        /**
         * One row per photo in list order, each linked to the header TID. Sequence is a string
         * counting from 1, so three photos get "1", "2" and "3".
         */
        protected List<TS133_FeePlayApplyPicEntity> onSaveTS133(FeePayAddActivity activity,MS311_FeePlayApplyEntity ms311_feePlayApplyEntity) {
            List<TS133_FeePlayApplyPicEntity> resultList = new ArrayList<>();
            int itemNo = 1;
            for (PhotoPanelEntity photo : activity.mTakedPhotoList) {
                TS133_FeePlayApplyPicEntity entity = new TS133_FeePlayApplyPicEntity();
                entity.setTID(RandomUtils.getRrandomUUID());
                entity.setIsDelete("0");
                entity.setFeePlayApplyID(ms311_feePlayApplyEntity.getTID());
                entity.setPhotoURL(photo.getOriginalPath4save());
                entity.setSequence("" + (itemNo));
                resultList.add(entity);
                itemNo++;
            }
            return resultList;
        }
        /**========================================离线到手机内存的结束===============================*/
    }
}
