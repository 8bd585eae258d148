/*
 * Collects proof photos for paying out a fee under an agreement and saves the payout as local
 * records queued for upload. initDefaultView wires the back and save buttons and the photo grid.
 * Photos taken through PhotoPanelActivity accumulate in mTakedPhotoList, which the grid adapter
 * displays and which limits how many more can be taken. Saving runs checkIsHadError, a
 * confirmation dialog and then onSave, which disables the save button and starts SaveAsyncTask.
 * The task checks for a repeat payout, writes one MS311 apply row, one TS132 row and one TS133 row
 * per photo, queues them under a shared batch UUID and starts the upload services, then closes the
 * screen with RESULT_OK on success.
 */
package net.fentalio.vsfa.v113v.fee.jmlmp;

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

import com.sylatia.datasync2.SyncTaskManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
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

/**
 * FeePayModel, reached through getDataModel, supplies the agreement, product and work-record
 * values shown on screen and written into the saved records; it can be null until onModelReady
 * runs.
 */
public class FeePayActivity extends VSfaBaseActivity3<FeePayModel> {
    private static final String TAG = "FeePayActivity";
    /**
     * A caller must put extras under these exact strings, spelling included, for them to be
     * matched.
     */
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";
    public static final String EXTRA_KEY_STR_WORK_RECORD_ID = "WorkRecodID";

    @Override
    public void initDefaultView() {
        // Both title-bar buttons go through OnNoRepeatClickListener; the save path adds its own
        // guard against a second save by disabling btnRight in onSave.
        getView(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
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
        // The photo grid is built here over mTakedPhotoList, which starts empty, so it works
        // before any model data arrives.
        initView_PicList();
    }

    //region 图片-panel
    private PhotoPanelAdapter mAdapterPicList;
    /**
     * Photos taken so far, in display and save order; the grid adapter holds this same list, so
     * each change here is followed by mAdapterPicList.refresh(), and the order becomes the
     * Sequence numbers in onSaveTS133.
     */
    protected final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<>();

    private void initView_PicList() {
        ((GridView)getView(R.id.gridView1)).setAdapter(mAdapterPicList = new PhotoPanelAdapter(mContext,mTakedPhotoList,true));
        ((GridView)getView(R.id.gridView1)).setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, final PhotoPanelEntity item) {
                // An item without an original path is treated as the add cell and opens the
                // camera; a real photo instead gets a menu to view, delete or retake.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath()))
                {
                    initView_PicList_onTakePhotoClick();
                }
                else
                {
                    // Menu positions 0, 1 and 2 map to the switch cases below, so the order of the
                    // three labels must stay in step with them.
                    new AlertDialog.Builder(mContext).setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1,
                            Arrays.asList("查看大图", "删除", "重拍")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // Opens the viewer over the whole list, starting at
                                            // the tapped position, and reads each entry's path
                                            // through the listener.
                                            ShowBigPicActivity.showImage(mContext, mTakedPhotoList, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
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
                                        case 2:
                                            // Retake removes the old photo first, so the free
                                            // slots passed to the camera in
                                            // initView_PicList_onTakePhotoClick include the one
                                            // just freed.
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
        // On each data-set change the add cell is shown only while there are fewer photos than the
        // configured maximum; with a maximum of 5, the fifth photo hides it and deleting one shows
        // it again.
        mAdapterPicList.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mAdapterPicList.setIsNeedShowAddButton(mTakedPhotoList.size() < VSfaConfig.getImageMaxTakeCount());
            }

            @Override
            public void onInvalidated() {
                // Invalidation is handled the same as a change, so the add-cell flag is recomputed
                // either way.
                onChanged();
            }
        });
    }

    private void initView_PicList_onTakePhotoClick() {
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        // Only the remaining allowance is requested: with a maximum of 5 and 2 photos already
        // taken, MaxPhotoTakeCount is 3.
        photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount() - mTakedPhotoList.size();
        photoPanelArgs.StartMode = 1;
        // No existing photos are handed to the panel; the new ones come back in the result and are
        // appended to the list.
        photoPanelArgs.PhotoList = null;
        // Photos are saved into the parent folder of a file path built from the user's photo path.
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        photoPanelArgs.mIsNeedAddWaterMark = true;

        PhotoPanelActivity.openPhotoPanel(mActivity, photoPanelArgs, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // A cancelled panel, missing result data, or an adapter not yet built leaves the
                // list unchanged.
                if (resultCode != Activity.RESULT_OK || data == null || mAdapterPicList == null) {
                    return;
                }
                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                // Only a non-empty returned list is appended, which keeps earlier photos ahead of
                // the new ones.
                if (photoPanelArgs.PhotoList != null && !photoPanelArgs.PhotoList.isEmpty()) {
                    mTakedPhotoList.addAll(photoPanelArgs.PhotoList);
                    mAdapterPicList.refresh();
                }
            }
        });
    }
    //endregion 图片-panel
    //region 是否可保存-判断
    private boolean checkIsHadError()
    {
        // Returns true when saving must stop; the only check is that at least one proof photo
        // exists, with a long toast when none does.
        try
        {
            if (mTakedPhotoList.isEmpty()) {
                ToastEx.showLong("举证照片不能为空！");
                return true;
            }
            return false;
        }
        catch (Exception ex)
        {
            // Any unexpected exception also blocks saving, after logging it and showing an error
            // box that asks the user to upload diagnostic logs.
            LogEx.e(TAG, "checkIsOk", ex);
            MessageUtils.showErrorMessageBox(this, "检测填写的数据有效性时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(),false);
            return true;
        }
    }
//endregion 是否可保存-判断

    //region 加载数据
    @Override
    public void onModelReady() {
        // With no model the fee labels are left as laid out.
        if(getDataModel() == null){
            return;
        }
        getTextView(R.id.txvFeeFlag).setText(getDataModel().getFeeFlag());
        getTextView(R.id.txvProductName).setText(getDataModel().getPayProductInfo());
    }
//endregion 加载数据


    //region 保存
    private void onSave() {
        // Once a save has started, btnRight stays disabled until a failed save re-enables it in
        // onPostExecute, so a repeated call is logged and ignored here.
        if(!getTextView(R.id.btnRight).isEnabled()){
            LogEx.e(TAG, "居然检测到多次费用发放的动作,命名已经将保存按钮置为不可用了.居然还能触发保存动作!");
            return;
        }
        // Disabled before the task starts, so a second confirmation cannot launch another
        // SaveAsyncTask.
        getTextView(R.id.btnRight).setEnabled(false);
        new SaveAsyncTask(this).execute();
    }

    private void onSaveClick() {
        // Validation runs before the confirmation dialog, so an empty photo list never reaches it;
        // nothing happens while the activity is finishing.
        if(!isFinishing())
        {
            if (!checkIsHadError()) {
                new AlertDialog.Builder(mActivity).setTitle(R.string.label_save).setCancelable(true).setMessage("确认保存？").setNegativeButton(R.string.answer_no, null).setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSave();
                    }
                }).create().show();
            }
        }
    }

    /**
     * Static, with only a weak reference to the activity, so the running task does not keep a
     * closed screen alive; each callback fetches the activity again and handles it being gone.
     */
    private static class SaveAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog mProgressDialog;
        private final WeakReference<FeePayActivity> mContextRef;
        /**
         * Holds the exception behind a false result; onPostExecute uses its type to choose the
         * error title and its message as the body.
         */
        private Exception mLastExceptionMessage;
        public SaveAsyncTask(FeePayActivity context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            // If the activity is already gone, no progress dialog is created, which is why the
            // later dismiss calls check for null.
            FeePayActivity context = mContextRef.get();
            if (context == null) {
                return;
            }

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle(R.string.label_save);
            mProgressDialog.setMessage("保存中……");
            // Not cancellable, so the user cannot dismiss it while rows are being written.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener (null);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FeePayActivity context = mContextRef.get();
            if (context == null)
            {
                LogEx.e(TAG,SaveAsyncTask.class.getSimpleName(),"mContext == null");
                // A null result means the activity was released before any work began;
                // onPostExecute then only dismisses the dialog.
                return null;
            }
            try
            {
                //判断当前上下文重复
                try{
                    // A KnownException here means this agreement must not be paid out again; the
                    // save ends with false before anything is written, and the error is shown
                    // under the cannot-save title.
                    FeePayModel.checkIsRepeat(context.getDataModel().getMs174Id());
                }catch (AsyncGetInterface4.KnownException ex){
                    LogEx.w(TAG, SaveAsyncTask.class.getSimpleName(), "checkIsRepeat", ex);
                    mLastExceptionMessage = ex;
                    return false;
                }
                // The same batch UUID is passed to every createUploadData and createUploadImage
                // call below and to both service starts, tying this save's uploads together.
                String rrandomUUID = RandomUtils.getRrandomUUID();
                //保存申请单
                MS311_FeePlayApplyEntity mS311_FeePlayApplyEntity = onSave_getMS311_FeePlayApplyEntity(context);
                MS311_FeePlayApplyEntity.DAO mS311_FeePlayApplyEntityDAO = new MS311_FeePlayApplyEntity.DAO(context);
                // The apply row is built and saved first because the TS132 and TS133 rows take its
                // TID as their FeePlayApplyID.
                mS311_FeePlayApplyEntityDAO.save(mS311_FeePlayApplyEntity);
                // The header row is queued for upload by table name and its own TID.
                SyncTaskManager.createUploadData(rrandomUUID,
                        "MS311_FeePlayApply",
                        mS311_FeePlayApplyEntity.getTID());
                //保存FeeID
                List<TS132_FeePlayApplyFeeIDEntity> ts132_FeePlayApplyFeeIDEntities = onSaveTS132(context, mS311_FeePlayApplyEntity);
                TS132_FeePlayApplyFeeIDEntity.DAO ts132Dao = new TS132_FeePlayApplyFeeIDEntity.DAO(context);
                ts132Dao.save(ts132_FeePlayApplyFeeIDEntities);
                // Child rows are queued by table name, with TID named as their key column.
                SyncTaskManager.createUploadData(rrandomUUID,
                        "TS132_FeePlayApplyFeeID",
                        "TID",
                        ts132_FeePlayApplyFeeIDEntities);
                //保存图片
                List<TS133_FeePlayApplyPicEntity> ts133_FeePlayApplyPicEntities = onSaveTS133(context, mS311_FeePlayApplyEntity);
                TS133_FeePlayApplyPicEntity.DAO ts133PicDao = new TS133_FeePlayApplyPicEntity.DAO(context);
                ts133PicDao.save(ts133_FeePlayApplyPicEntities);
                SyncTaskManager.createUploadData(rrandomUUID,
                        "TS133_FeePlayApplyPic",
                        "TID",
                        ts133_FeePlayApplyPicEntities);
                // Images are queued separately, naming PhotoURL as the field that holds each image
                // path.
                SyncTaskManager.createUploadImage(rrandomUUID,
                        "PhotoURL",
                        ts133_FeePlayApplyPicEntities);
                //唤醒所有service
                SyncService.startUploadDataService(context,"FeePay",rrandomUUID);
                // The image service starts only when at least one picture row exists.
                if (ts133_FeePlayApplyPicEntities.size() > 0) {
                    SyncService.startUploadImageService(context, "FeePayPic",rrandomUUID);
                }
            }
            catch (Exception ex)
            {
                // Any failure while writing or queueing ends the task with false, and the
                // exception is kept for the error dialog.
                LogEx.e(TAG,SaveAsyncTask.class.getSimpleName(),"保存出现未知异常",ex);
                mLastExceptionMessage = ex;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Null comes only from doInBackground finding no activity; then nothing beyond
            // dismissing the dialog is done.
            if (aBoolean == null) {
                if(mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
                return;
            }

            // The finally block dismisses the progress dialog on success, on failure and when the
            // activity is gone.
            try {
                FeePayActivity context = mContextRef.get();
                if (context == null)
                {
                    LogEx.e(TAG, SaveAsyncTask.class.getSimpleName(), "onPostExecute", "mContext == null");
                    return;
                }
                // On success the caller receives RESULT_OK and this screen closes; on failure the
                // save button is enabled again so the user can retry after reading the error.
                if (aBoolean) {
                    ToastEx.makeTextAndShowLong("保存成功!");
                    context.setResult(Activity.RESULT_OK);
                    context.finish();
                } else {
                    context.getTextView(R.id.btnRight).setEnabled(true);
                    // A KnownException, such as a repeat payout, gets the cannot-save title; any
                    // other exception gets the unknown-error title.
                    MessageUtils.showErrorMessageBox(context,
                            mLastExceptionMessage instanceof AsyncGetInterface4.KnownException ? "无法保存" : "保存出现未知异常",
                            mLastExceptionMessage.getMessage(), false);
                }
            }finally {
                if(mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
            }
        }

        /**
         * Builds exactly one fee line that links the new apply row to the agreement (getMs174Id)
         * with the model's product and count.
         */
        private List<TS132_FeePlayApplyFeeIDEntity> onSaveTS132(FeePayActivity context, MS311_FeePlayApplyEntity applyEntity) {
            TS132_FeePlayApplyFeeIDEntity ts132FeePlayApplyFeeIDEntity = new TS132_FeePlayApplyFeeIDEntity();
            ts132FeePlayApplyFeeIDEntity.setTID(RandomUtils.getRrandomUUID());
            ts132FeePlayApplyFeeIDEntity.setIsDelete("0");
            ts132FeePlayApplyFeeIDEntity.setFeePlayApplyID(applyEntity.getTID());
            ts132FeePlayApplyFeeIDEntity.setFeeAgreementID(context.getDataModel().getMs174Id());
            ts132FeePlayApplyFeeIDEntity.setProductID(context.getDataModel().getPayProductID());
            ts132FeePlayApplyFeeIDEntity.setCount(context.getDataModel().getPayProductCount());
            return Collections.singletonList(ts132FeePlayApplyFeeIDEntity);
        }

        private List<TS133_FeePlayApplyPicEntity> onSaveTS133(FeePayActivity context, MS311_FeePlayApplyEntity applyEntity) {
            List<TS133_FeePlayApplyPicEntity> result = new ArrayList<>();
            VSfaConfig.getImageSDFolderPath();
            TS133_FeePlayApplyPicEntity entity;
            int i = 1;
            for (PhotoPanelEntity item : context.mTakedPhotoList) {
                entity = new TS133_FeePlayApplyPicEntity();
                entity.setTID(RandomUtils.getRrandomUUID());
                entity.setIsDelete("0");
                entity.setFeePlayApplyID(applyEntity.getTID());
                // Stores the path form that the photo entity gives for saving, which is the value
                // the image upload reads through PhotoURL.
                entity.setPhotoURL(item.getOriginalPath4save());
                // Sequence is a 1-based string in list order: three photos give "1", "2" and "3".
                entity.setSequence(i+"");
                result.add(entity);
                i++;
            }
            return result;
        }

        private MS311_FeePlayApplyEntity onSave_getMS311_FeePlayApplyEntity(FeePayActivity context) {
            MS311_FeePlayApplyEntity result = new MS311_FeePlayApplyEntity();
            result.setTID(RandomUtils.getRrandomUUID());
            result.setIsDelete("0");
            // The month key is the app clock's current time formatted as yyyyMM.
            result.setMonthID(VSfaInnerClock.getCurrentDateTime("yyyyMM"));
            result.setWorkRecordID(context.getDataModel().getWorkRecordID());
            // The customer comes from the agreement entity, so the model must have it loaded
            // before saving.
            result.setCustomerID(context.getDataModel().getMS174_FeeAgreementEntity().getCustomerID());
            result.setApplyDate(VSfaInnerClock.getCurrentDateTime4DB());
            result.setApplyPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            result.setApplyPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
            // The remark is read from edtRemark and converted so it is never null.
            result.setApplyRemark(TextUtils.valueOfNoNull(context.getTextView(R.id.edtRemark).getText()));
            result.setAuditPersonID(null);
            result.setAuditPersonName(null);
            result.setAuditDate(null);
            // Audit fields start empty, with the result code "01".
            result.setAuditResult("01");
            result.setAuditRemark(null);
            return result;
        }
    }
    //endregion 保存

    @Override
    public int getLayoutResId() {
        // FeePayDetailActivity uses the same layout and shows these views read-only.
        return R.layout.work_fee_pay_jmlmp;
    }

}
