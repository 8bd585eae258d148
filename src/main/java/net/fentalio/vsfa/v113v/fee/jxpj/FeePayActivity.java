/*
 * Records a fee payout against a fee agreement. The user picks a settlement month, takes evidence
 * photos and adds a remark, then saves. initDefaultView wires the back and save buttons and the
 * photo grid; onModelReady shows the fee flag and a month picker that rejects months before the
 * agreement starts. Saving goes onSaveClick (validate, confirm), then onSave (disable button),
 * then SaveAsyncTask, which writes one header row, one agreement link row and one picture row per
 * photo, queues them under a shared batch ID and starts upload services. The chosen month exists
 * only as the text of txvYearMonths, and photos live in mTakedPhotoList, which the grid and the
 * save task both read.
 */
package net.fentalio.vsfa.v113v.fee.jxpj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
import com.sylatia.datasync2.SyncTaskManager;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelAdapter;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v113v.fee.jmlmp.MS311_FeePlayApplyEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.TS132_FeePlayApplyFeeIDEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.TS133_FeePlayApplyPicEntity;

/**
 * 界面功能:发放费用
 */

public class FeePayActivity extends VSfaBaseActivity3<FeePayModel> {
    private static final String TAG = "FeePayActivity";
    public static final String EXTRA_KEY_STR_WORK_RECORD_ID = "WorkRecodID";//门店拜访记录ID
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";//费用惯例ID
    /**
     * Used both to parse the txvYearMonths text back into a Calendar and to format the agreement
     * start date in the error message, so it must match the String.format pattern used when a
     * month is picked.
     */
    public static final String PATTERN_MONTH_PICKER = "yyyy年MM月";

    /**
     * Built in initView_PicList; the photo panel callback checks it for null before touching the
     * list.
     */
    private PhotoPanelAdapter mAdapterPicList;
    /**
     * Changed only on the UI thread here, followed by mAdapterPicList.refresh(); the save task
     * walks it in order to build the picture rows, and its size drives both the add-button
     * visibility and the remaining photo quota.
     */
    protected final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<>();//已拍摄的照片列表

    @Override
    public int getLayoutResId() {
        return R.layout.work_fee_pay_jxpj;
    }


    /**
     * Both buttons are wrapped in OnNoRepeatClickListener so rapid taps do not fire twice; the
     * photo grid is set up last, once the layout views exist.
     */
    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeePayActivity.this.onBackPressed();
            }
        }));

        getTextView(R.id.txvTitle).setText("发放费用");

        getTextView(R.id.btnRight).setText(R.string.label_save);
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        }));
        initView_PicList();
    }

    private void initView_PicList() {
        ((GridView) getView(R.id.gridView1)).setAdapter(mAdapterPicList = new PhotoPanelAdapter(mContext,mTakedPhotoList,true));
        ((GridView) getView(R.id.gridView1)).setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id, final PhotoPanelEntity item) {
                // A tile without an original path is the add-photo tile, so tapping it opens the
                // camera panel instead of the per-photo menu.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath())) {
                    initView_PicList_onTakePhotoClick();
                } else {
                    new AlertDialog.Builder(mContext).setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, Arrays.asList("查看大图", "删除", "重拍")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The index matches the order of the three menu entries: view
                                    // full size, delete, retake.
                                    switch (which) {
                                        case 0:
                                            // The whole list plus the tapped position is passed so
                                            // the viewer can start at this photo.
                                            ShowBigPicActivity.showImage(mContext, mTakedPhotoList, position,
                                                    new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                                        @Override
                                                        public String getImagePath(PhotoPanelEntity entity) {
                                                            return entity.getOriginalPath();
                                                        }
                                                    });
                                            break;
                                        case 1:
                                            mTakedPhotoList.remove(item);
                                            mAdapterPicList.refresh();
                                            break;
                                        // The photo is removed before the panel opens so the freed
                                        // slot counts toward the quota computed from the list
                                        // size.
                                        case 2:
                                            mTakedPhotoList.remove(item);
                                            mAdapterPicList.refresh();
                                            initView_PicList_onTakePhotoClick();
                                            break;
                                    }
                                }
                            }).show();
                }
            }
        });
        // Hides the add tile once the list reaches the configured maximum; for example, with a
        // maximum of 5 and 5 photos taken, 5 < 5 is false and the tile disappears. onInvalidated
        // reuses the same rule.
        mAdapterPicList.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mAdapterPicList.setIsNeedShowAddButton(mTakedPhotoList.size() < VSfaConfig.getImageMaxTakeCount());
            } @Override public void onInvalidated() { onChanged(); }
        });
    }

    /**
     * Opens the camera panel with only the remaining quota; with a maximum of 6 and 2 photos
     * already taken, MaxPhotoTakeCount is 4.
     */
    private void initView_PicList_onTakePhotoClick() {
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        args.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount()-mTakedPhotoList.size();
        args.StartMode = 1;
        // No existing photos are handed in, so the panel starts empty and only newly taken photos
        // come back.
        args.PhotoList = null;
        // The target directory is the parent folder of the image file path derived from the user's
        // photo path.
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath())
                .getParentFile().getAbsolutePath();
        args.mIsNeedAddWaterMark = true;//需要水印
        PhotoPanelActivity.openPhotoPanel(mActivity, args, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Cancelled or empty results are ignored, as is a callback arriving before the
                // grid adapter exists.
                if (resultCode != Activity.RESULT_OK || data == null || mAdapterPicList == null) return;

                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                // New photos are appended to the list, not substituted for it, so earlier shots
                // are kept.
                if (photoPanelArgs.PhotoList != null && !photoPanelArgs.PhotoList.isEmpty()) {
                    mTakedPhotoList.addAll(photoPanelArgs.PhotoList);
                    mAdapterPicList.refresh();
                }
            }
        });
    }

    @Override
    public void onModelReady() {
        if(getDataModel() == null) return;
        getTextView(R.id.txvFeeFlag).setText(getDataModel().getFeeFlag());

        getTextView(R.id.txvYearMonths).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preselects the month already shown, or today's month when none is chosen yet.
                Calendar calendar = getSelectedMonthCalendar();
                if (calendar == null) {
                    calendar = VSfaInnerClock.getCurrentCalendar();
                }

                // Calendar.MONTH is zero-based and is passed through unchanged, and the picker
                // reports a zero-based month back in onDateSet.
                MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment
                        .getInstance(calendar.get(Calendar.MONTH)
                                ,calendar.get(Calendar.YEAR));

                dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear) {
                        // Months are compared as yyyyMM integers; for year Y and monthOfYear 2
                        // (zero-based), the value is Y*100 + 3.
                        int selectedValue = year*100 + monthOfYear +1;
                        // The agreement start date is formatted as yyyyMM and turned into an int
                        // so it compares on the same scale as selectedValue.
                        int feeStartValue = Utils.obj2int(DateTimeUtils.getFormatedDateTime("yyyyMM",getDataModel().getFeeStartDate()));

                        // Only months strictly before the start month are rejected, so the start
                        // month itself is accepted and the field keeps its previous text on
                        // rejection.
                        if(selectedValue < feeStartValue){
                            MessageUtils.showOkMessageBox(mContext,"选择的月份不对"
                                    ,"兑现月份不能早于协议开始生效的月份"+DateTimeUtils.getFormatedDateTime(PATTERN_MONTH_PICKER,getDataModel().getFeeStartDate()));
                        }else{
                            // The zero-padded month keeps the text parseable by
                            // PATTERN_MONTH_PICKER, because getSelectedMonthCalendar reads the
                            // choice back from this text.
                            getTextView(R.id.txvYearMonths).setText(String.format("%s年%02d月",
                                    year, monthOfYear + 1));
                        }
                    }
                });

                dialogFragment.show(getSupportFragmentManager(), null);
            }
        }));
    }

    /**
     * The disabled save button doubles as a busy flag: it is turned off before the task starts and
     * turned back on only when saving fails, while success closes the screen.
     */
    private void onSave() {
        if (!getTextView(R.id.btnRight).isEnabled()) {
            LogEx.e(TAG, "居然检测到多次费用发放的动作,命名已经将保存按钮置为不可用了.居然还能触发保存动作!");
            return;
        }
        getTextView(R.id.btnRight).setEnabled(false);
        new SaveAsyncTask(this).execute();
    }

    /**
     * Validation runs before the confirmation dialog, so the user is only asked to confirm
     * complete input; the actual save starts from the Yes button.
     */
    private void onSaveClick() {
        if (isFinishing()) return;

        if (checkIsHadError()) {
            return;
        }

        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.label_save)
                .setCancelable(true)
                .setMessage("确认保存？")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSave();
                    }
                }).create().show();
    }

    /**
     * Returns true when saving must stop: no month chosen or no photo taken, each reported by a
     * toast. Any exception during the checks is shown in an error dialog and also counts as an
     * error.
     */
    private boolean checkIsHadError() {
        try {
            if(getSelectedMonthCalendar() == null){
                ToastEx.showLong("兑现月份不能为空！");
                return true;
            }

            if(mTakedPhotoList.isEmpty()){
                ToastEx.showLong("举证照片不能为空！");
                return true;
            }


        } catch (Exception ex) {
            LogEx.e(TAG,"checkIsOk", ex);
            MessageUtils.showErrorMessageBox(this,"检测填写的数据有效性时出现未知异常"
                    , "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage()
                    , false);
            return true;
        }
        return false;
    }

    /**
     * Static and holding the activity through a WeakReference, so the background work does not
     * keep a closed screen alive; each step re-reads the reference and handles it being gone.
     */
    private static class SaveAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<FeePayActivity> mContextRef;
        private ProgressDialog mProgressDialog;
        /**
         * Keeps the reason for a false result; onPostExecute uses its type to pick the dialog
         * title and its message as the body.
         */
        private Exception mLastExceptionMessage;

        public SaveAsyncTask(FeePayActivity mContext) {
            this.mContextRef = new WeakReference<>(mContext);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null result, as opposed to false, tells onPostExecute that the screen is gone and
            // only the progress dialog needs closing.
            FeePayActivity mContext = mContextRef.get();
            if (mContext == null) {
                LogEx.e(TAG, SaveAsyncTask.class.getSimpleName(), "mContext == null");
                return null;
            }
            boolean isOk = false;
            try {
                // MonthID is the selected month as yyyyMM, the same string stored on the header
                // row.
                String MonthID = DateTimeUtils.getFormatedDateTime("yyyyMM",mContext.getSelectedMonthCalendar());

                // A KnownException here stops the save before any row is written, and its message
                // is shown under the "无法保存" title.
                try {
                    FeePayModel.checkIsRepeat(mContext.getDataModel().getMs174Id(),MonthID);
                } catch (AsyncGetInterface4.KnownException e) {
                    LogEx.w(TAG, SaveAsyncTask.class.getSimpleName(), "checkIsRepeat", e);
                    mLastExceptionMessage = e;
                    return false;
                }

                // One batch ID ties every upload record and both sync services together for this
                // payout.
                String rrandomUUID = RandomUtils.getRrandomUUID();

                // The header is built and saved first because its TID is the parent ID written
                // into every TS132 and TS133 row.
                MS311_FeePlayApplyEntity ms311FeePlayApplyEntity = onSave_getMS311_FeePlayApplyEntity(mContext, MonthID);
                new MS311_FeePlayApplyEntity.DAO(mContext).save(ms311FeePlayApplyEntity);
                SyncTaskManager.createUploadData(rrandomUUID,"MS311_FeePlayApply",ms311FeePlayApplyEntity.getTID());


                List<TS132_FeePlayApplyFeeIDEntity> ts132FeePlayApplyFeeIDEntities = onSaveTS132(mContext,ms311FeePlayApplyEntity);
                new TS132_FeePlayApplyFeeIDEntity.DAO(mContext).save(ts132FeePlayApplyFeeIDEntities);
                SyncTaskManager.createUploadData(rrandomUUID,"TS132_FeePlayApplyFeeID","TID",ts132FeePlayApplyFeeIDEntities);

                List<TS133_FeePlayApplyPicEntity> ts133FeePlayApplyPicEntities = onSaveTS133(mContext,ms311FeePlayApplyEntity);
                new TS133_FeePlayApplyPicEntity.DAO(mContext).save(ts133FeePlayApplyPicEntities);
                SyncTaskManager.createUploadData(rrandomUUID,"TS133_FeePlayApplyPic","TID",ts133FeePlayApplyPicEntities);

                // Registers the image files referenced by the PhotoURL field of the picture rows
                // for upload under the same batch.
                SyncTaskManager.createUploadImage(rrandomUUID,"PhotoURL",ts133FeePlayApplyPicEntities);

                SyncService.startUploadDataService(mContext, "FeePay", rrandomUUID);//创建同步

                // The image upload service starts only when at least one picture row exists.
                if(ts133FeePlayApplyPicEntities.size() > 0){
                    SyncService.startUploadImageService(mContext, "FeePayPic", rrandomUUID);//创建同步
                }
                // Reached only after every write and service start succeeded; any exception skips
                // it and leaves the result false.
                isOk = true;
            } catch (Exception ex) {
                LogEx.e(TAG,
                        SaveAsyncTask.class.getSimpleName(),
                        "保存出现未知异常",
                        ex);
                mLastExceptionMessage = ex;
            }
            return isOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                return;
            }
            try {
                FeePayActivity mActivity = mContextRef.get();
                if (mActivity == null) {
                    LogEx.e(TAG,
                            SaveAsyncTask.class.getSimpleName(),
                            "onPostExecute",
                            "mContext == null");
                    return;
                }
                // On success the caller receives RESULT_OK and the screen closes, so the save
                // button is never re-enabled.
                if (result) {
                    ToastEx.makeTextAndShowLong("保存成功!");
                    mActivity.setResult(RESULT_OK);
                    mActivity.finish();
                } else {
                    // Re-enabling the button lets the user correct the problem and retry.
                    mActivity.getTextView(R.id.btnRight).setEnabled(true);
                    MessageUtils.showErrorMessageBox(mActivity,
                            mLastExceptionMessage instanceof AsyncGetInterface4.KnownException ? "无法保存" : "保存出现未知异常",
                            mLastExceptionMessage.getMessage(),
                            false);
                }
            } finally {
                // Runs even on the early return for a missing activity, so the progress dialog is
                // always closed.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            FeePayActivity mActivity = mContextRef.get();
            if (mActivity == null) {
                return;
            }
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setTitle(R.string.label_save);
            mProgressDialog.setMessage("保存中……");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();
        }

        /**
         * Always produces exactly one row linking the payout to the fee agreement ID from the
         * model; product, count and amount are left null.
         */
        private List<TS132_FeePlayApplyFeeIDEntity> onSaveTS132(
                FeePayActivity mContext, MS311_FeePlayApplyEntity ms311FeePlayApplyEntity) {
            List<TS132_FeePlayApplyFeeIDEntity> entityList = new ArrayList<>();
            TS132_FeePlayApplyFeeIDEntity entity = new TS132_FeePlayApplyFeeIDEntity();
            entity.setTID(RandomUtils.getRrandomUUID());
            entity.setIsDelete("0");
            entity.setFeePlayApplyID(ms311FeePlayApplyEntity.getTID());
            entity.setFeeAgreementID(mContext.getDataModel().getMs174Id());
            entity.setProductID(null);
            entity.setCount(null);
            entity.setAmount(null);
            entityList.add(entity);
            return entityList;
        }

        /**
         * One row per photo in list order, with a 1-based sequence stored as text; three photos
         * give "1", "2" and "3", all pointing at the header's TID.
         */
        private List<TS133_FeePlayApplyPicEntity> onSaveTS133(
                FeePayActivity mContext, MS311_FeePlayApplyEntity ms311FeePlayApplyEntity) {
            List<TS133_FeePlayApplyPicEntity> entityList = new ArrayList<>();

            int id = 1;
            for(PhotoPanelEntity photoPanelEntity:mContext.mTakedPhotoList){
                TS133_FeePlayApplyPicEntity entity = new TS133_FeePlayApplyPicEntity();
                entity.setTID(RandomUtils.getRrandomUUID());
                entity.setIsDelete("0");
                entity.setFeePlayApplyID(ms311FeePlayApplyEntity.getTID());
                entity.setPhotoURL(photoPanelEntity.getOriginalPath4save());
                entity.setSequence("" + id);
                entityList.add(entity);
                id++;
            }
            return entityList;
        }

        /**
         * Fills the header from the model (visit record, customer), the current login (applicant
         * ID and name), the in-app clock and the remark field. valueOfNoNull keeps an empty remark
         * from becoming null, and the audit fields stay empty apart from the fixed result code.
         */
        private MS311_FeePlayApplyEntity onSave_getMS311_FeePlayApplyEntity(
                FeePayActivity mContext, String monthID) {
            MS311_FeePlayApplyEntity entity = new MS311_FeePlayApplyEntity();
            entity.setTID(RandomUtils.getRrandomUUID());
            entity.setIsDelete("0");
            entity.setMonthID(monthID);
            entity.setWorkRecordID(mContext.getDataModel().getWorkRecordID());
            entity.setCustomerID(mContext.getDataModel().getMS174_FeeAgreementEntity().getCustomerID());
            entity.setApplyDate(VSfaInnerClock.getCurrentDateTime4DB());
            entity.setApplyPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            entity.setApplyPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
            entity.setApplyRemark(TextUtils.valueOfNoNull(mContext.getTextView(R.id.edtRemark).getText()));
            entity.setAuditPersonID(null);
            entity.setAuditPersonName(null);
            entity.setAuditDate(null);
            entity.setAuditResult("01");
            entity.setAuditRemark(null);
            return entity;
        }
    }

    /**
     * Turns the displayed month text back into a Calendar; blank text or text that does not match
     * PATTERN_MONTH_PICKER yields null, which callers treat as no month chosen.
     */
    private Calendar getSelectedMonthCalendar(){
        try {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvYearMonths))) return null;
            return DateTimeUtils.parseAsCalendar(PATTERN_MONTH_PICKER, getTextView(R.id.txvYearMonths).getText());
        }catch (ParseException ex){
            LogEx.w(TAG,"getSelectedMonthCalendar",ex);
            return null;
        }
    }

}
