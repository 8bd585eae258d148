/*
 * Runs one sync task on its own thread and records the outcome on the task. The handler first
 * checks the environment, and sync type "3" also gets an image-upload check. The handler's
 * ProcessTask then does the work, and the listener is notified once the task ends. If the
 * environment check fails or any exception is thrown, the task gets status "3" and a fresh
 * timestamp, is persisted and reported to the listener, and the error is shown as a toast. The
 * nested ShowImageProocessState keeps the "IsShow" preference that UploadImageTaskProcessor reads.
 */
package com.sylatia.datasync2;

import android.content.Context;

import com.sylatia.datasync2.config.DataSyncConfigInfo;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ToastEx;

public class SyncTaskProcessThread extends Thread
{
    private final String TAG = "DataSync|" + SyncTaskProcessThread.class.getSimpleName();
    private final Context mContext;
    private final SyncTaskHandler mSyncHandler;
    private final DataSyncConfigInfo mDataSyncConfigInfo;
    private final SyncTaskInfo mTaskInfo;
    private final IProgressListener mProgressListener;

    public SyncTaskProcessThread(Context context, SyncTaskHandler handler,
                                 DataSyncConfigInfo dataSyncConfigInfo, SyncTaskInfo taskInfo,
                                 IProgressListener listener)
    {
        mContext = context;
        mSyncHandler = handler;
        mDataSyncConfigInfo = dataSyncConfigInfo;
        mTaskInfo = taskInfo;
        mProgressListener = listener;
    }

    @Override
    public void run()
    {
        super.run();
        try
        {
            // A failed environment check is not thrown as an exception. It gets the same treatment
            // as the catch block: status "3", timestamp, save, then a notifyProcess call with zero
            // counts so the listener sees the final state.
            if (!mSyncHandler.checkMobileEnvironment(mTaskInfo, mContext))
            {
                mTaskInfo.setStatus("3");
                mTaskInfo.setf_last_update_time(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                new SyncTaskInfoDAO().saveOrUpdate(mTaskInfo);
                mProgressListener.notifyProcess("", 0, 0, mTaskInfo);
                return;
            }
            else {
                // Only sync type "3" gets the extra image-environment check. If that check fails,
                // run returns without changing the status or calling the listener.
                if ("3".equals(mTaskInfo.getSyncType())) {
                    if (!mSyncHandler.checkUploadImageEnvironment(mContext)) {
                        return;
                    }
                }
                mSyncHandler.ProcessTask(mContext, mTaskInfo, mDataSyncConfigInfo, mProgressListener);
                // Called only after ProcessTask returns normally, so the listener gets the task as
                // the processor left it.
                mProgressListener.notifyProcess("", 0, 0, mTaskInfo);
            }
        }
        catch (Exception e)
        {
            // The failure is saved and reported to the listener before any logging or toast, so
            // the stored status is "3" whatever the error reporting does.
            mTaskInfo.setStatus("3");
            mTaskInfo.setf_last_update_time(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            new SyncTaskInfoDAO().saveOrUpdate(mTaskInfo);
            mProgressListener.notifyProcess("", 0, 0, mTaskInfo);

            LogEx.i(TAG, String.format("任务ID为%1$s的同步任务的处理失败.错误信息为：%2$s", mTaskInfo.getTaskId(), e));
            // A SyncTaskException's code is turned into display text. Code 54 is also logged at
            // error level, with the task's sync type, mode value and id.
            if (e instanceof SyncTaskException)
            {
                SyncTaskException syncTaskException = (SyncTaskException) e;
                String errorInfo = SyncTaskException.getSyncExceptionCodeMessage(syncTaskException.getCode());
                ToastEx.makeTextAndShowShort(errorInfo);
                if(54 == syncTaskException.getCode())
                {
                    LogEx.e(TAG, errorInfo, mTaskInfo.getSyncType(), mTaskInfo.getModeCoe(), mTaskInfo.getTaskId());
                }
            }
            else
            {
                // Any other exception is passed as its root cause to NetUtils. For exceptions that
                // NetUtils treats as known network errors, the callback shows the supplied text as
                // a toast.
                NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder()
                {
                    @Override
                    public void onHandledKnownNetworkException(Exception ex, CharSequence errorInfo, CharSequence messageAppend)
                    {
                        ToastEx.show(errorInfo);
                    }
                }, LogHelper.getCauseException(e));
            }
        }
    }

    /**
     * A BaseState store named "ShowImageProocessState" that holds one boolean, "IsShow", which
     * defaults to false. UploadImageTaskProcessor sends per-image progress only while it is true.
     */
    public static class ShowImageProocessState extends BaseState{

        public ShowImageProocessState(final Context context){
            super(context,"ShowImageProocessState");
        }


        public boolean getIsShow()
        {
            return mPreferences.getBoolean("IsShow",false);
        }

        public void setIsShow(boolean val)
        {
            putBoolean("IsShow", val).commit();
        }
    }
}
