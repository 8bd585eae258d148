package net.fentalio.vsfa.v105v.dailywork;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.Cleaner;
import net.fentalio.vsfa.v001v.common.WorkStep;
import net.fentalio.vsfa.v020v.sync.SyncService;

/**
 * 日常工作的保存：先检查各采集组（必填组没打开过、必填项没填），都通过后在一个事务里保存各组，
 * 然后清掉暂存数据、关闭界面；有问题时列出来，不保存
 */
public class WorkManagerSaveAsyncTask extends AsyncTask<Void, String, List<String>>
        implements DBHelper.TransactionRunnable<Void, List<String>> {
    private static final String TAG = WorkManagerSaveAsyncTask.class.getSimpleName();
    private final WorkManagerActivity mContext;
    private final List<WorkStep> mWorkStepConfigList;
    private final String mTaskImageUploadId;
    private final String mDailyWorkID;
    private final LastDailyWorkState mState = new LastDailyWorkState();
    private ProgressDialog mProgressDialog;

    public WorkManagerSaveAsyncTask(WorkManagerActivity context, List<WorkStep> workStepConfigList, String taskImageUploadId, String dailyWorkID) {
        mContext = context;
        mWorkStepConfigList = workStepConfigList;
        mTaskImageUploadId = taskImageUploadId;
        mDailyWorkID = dailyWorkID;
    }

    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(mContext.getString(R.string.info_work_save_checking));
        mProgressDialog.setMessage("");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> result = new ArrayList<>();
        try {
            result.addAll(DBHelper.runInTransaction(this));
        } catch (Exception ex) {
            LogEx.e(TAG, "doInBackground", "DailyWorkID=", mDailyWorkID, "TaskImageUploadId=", mTaskImageUploadId, ex);
            result.add(mContext.getString(R.string.info_baocunyichang));
            result.add(ex.getMessage());
        }
        return result;
    }

    @Override
    public List<String> runInTransaction(Void... params) throws Exception {
        List<String> errors = new ArrayList<>();
        for (WorkStep step : mWorkStepConfigList) {
            publishProgress(step.getTitleDisplayString());
            //没打开过的必填组直接提示
            if (mState.getStepHadShowed(step.ID) == 0) {
                if (step.Required) errors.add(step.getTitleDisplayString());
                continue;
            }
            List<String> errorItems = step.check();
            if (errorItems != null && !errorItems.isEmpty()) {
                errors.add(step.getTitleDisplayString());
                for (String errorItem : errorItems) {
                    errors.add("　　" + errorItem);
                }
            }
        }
        if (!errors.isEmpty()) return errors;
        for (WorkStep step : mWorkStepConfigList) {
            publishProgress(step.getTitleDisplayString());
            step.save();
        }
        return errors;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(List<String> errors) {
        mProgressDialog.dismiss();
        if (errors == null || errors.isEmpty()) {
            // the saved collection and its photos go to the server, as the visit's save sends its record
            SyncService.startUploadImageService(mContext, "DailyWork_Image", mTaskImageUploadId);
            SyncService.startUploadDataService(mContext, "DailyWork", mDailyWorkID);
            Cleaner.cleanDailyWorkTempSavedData();
            mState.clear();
            ToastEx.show(R.string.info_daily_work_saved);
            mContext.setResult(VSfaBaseActivity.RESULT_OK);
            mContext.finish();
        } else {
            StringBuilder sb = new StringBuilder();
            for (String error : errors) {
                sb.append(error).append("\n");
            }
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.title_work_unfinished)
                    .setMessage(sb)
                    .setNegativeButton(R.string.label_got_it, null)
                    .show();
        }
    }
}
