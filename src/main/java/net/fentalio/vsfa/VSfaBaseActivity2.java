/*
 * Gives an activity a fixed load sequence. onCreate shows a progress dialog that cannot be
 * cancelled, then starts an AsyncTask. The task runs the subclass's initData on a background
 * thread, and then, on the main thread, runs initView and dismisses the dialog. The task reaches
 * the activity only through a weak reference, and before each step it checks for cancellation and
 * for a finishing activity, so a closing activity gets none of the later calls. onDestroy cancels
 * the task and dismisses the dialog.
 */
package net.fentalio.vsfa;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import net.fentalio.framework.utils.MessageUtils;

public abstract class VSfaBaseActivity2 extends VSfaBaseActivity
{
    private static class InnerAsyncTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Weak, so a pending task does not keep a closed activity from being garbage collected.
         */
        private final WeakReference<VSfaBaseActivity2> mActivity;

        @SuppressWarnings("unchecked")
        public InnerAsyncTask(VSfaBaseActivity2 activity) {
            this.mActivity = new WeakReference(activity);
        }

        @Override
        protected Void doInBackground(Void[] params) {
            if(isCancelled())//如果已经被取消了,则直接退出
                return null;

            VSfaBaseActivity2 activity = mActivity.get();
            if(activity == null || activity.isFinishing())
                return null;

            // Runs on a worker thread, so initData must not touch views.
            activity.initData();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(isCancelled())//如果已经被取消了,则直接退出
                return;

            VSfaBaseActivity2 activity = mActivity.get();
            if(activity == null || activity.isFinishing())
                return;

            // Runs on the main thread only after initData has returned in doInBackground.
            activity.initView();

            if(isCancelled())//如果已经被取消了,则直接退出
                return;
            // Read again because initView may itself have finished the activity.
            activity = mActivity.get();
            if(activity == null || activity.isFinishing())
                return;

            activity.hideWaitingDialog();
        }
    }

    private ProgressDialog mWaitingDialog = null;

    private InnerAsyncTask mInnerAsyncTask;

    protected void hideWaitingDialog() {
        if (mWaitingDialog == null)
            return;

        try {
            mWaitingDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract void initData();

    protected abstract void initView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWaitingDialog("获取信息中……");

        mInnerAsyncTask = new InnerAsyncTask(this);
        // From Honeycomb on, execute() queues tasks on one shared serial executor; the thread pool
        // lets this load run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mInnerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else {
            mInnerAsyncTask.execute(new Void[]{});
        }
    }

    @Override
    protected void onDestroy() {
        if(mInnerAsyncTask != null)
            mInnerAsyncTask.cancel(false);
        hideWaitingDialog();
        super.onDestroy();
    }

    protected void showWaitingDialog(CharSequence message) {
        // Built once and reused, so later calls only replace the message.
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setTitle(null);
            // Not cancellable, so the back key cannot close it before loading ends.
            mWaitingDialog.setCancelable(false);
            mWaitingDialog.setOnCancelListener(null);
        }
        mWaitingDialog.setMessage(message);
        MessageUtils.showDialogSafely(mWaitingDialog);
    }

    protected void showWaitingDialog(int messageId) {
        showWaitingDialog(getString(messageId));
    }

}
