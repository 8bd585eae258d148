/*
 * Runs a background upload pass over the sync task queue and stops itself once every start request
 * has been answered by a finished-upload broadcast. Each onStartCommand raises mStartCount. The
 * local receiver lowers it on each task-upload-over broadcast and then either stops the service or
 * runs another pass. The receiver is registered in onCreate and removed in onDestroy, and the
 * service cannot be bound.
 */
package net.fentalio.vsfa.v020v.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.NetUtils;

public class UploadService extends BaseService {
    private static final String TAG = "UploadService";

    /**
     * Exceptions from startService are logged as a warning and swallowed, so callers never see a
     * failure.
     */
    public static void start(Context context){
        try {
            context.startService(new Intent(context, UploadService.class));
        }catch (Exception ex){
            LogEx.w(TAG,"start 异常!UploadService大概率被系统禁用了!",ex);
        }
    }

    /**
     * Number of start requests not yet matched by an upload-over broadcast; raised in
     * onStartCommand and lowered in the receiver.
     */
    private int mStartCount;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // With no network the service stops before it registers the receiver or starts an upload.
        if(!NetUtils.checkNetworkIsAvailable(this)){
            LogEx.i(TAG,"网络不通,上传服务未启动直接关闭.");
            this.stopSelf();
            return;
        }
        LogEx.i(TAG,"上传服务已启动");

        mBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("task-upload-over",false)) {
                    // Example: two starts before the first pass ends give a count of 2. The first
                    // broadcast drops it to 1 and runs another pass, and the second drops it to 0
                    // and stops the service.
                    mStartCount--;
                    if (mStartCount <= 0) {
                        LogEx.i(TAG, "mStartCount<=0", mStartCount, "当接收到任务结束的广播时,就可以结束掉自己这个所在服务了");
                        UploadService.this.stopSelf();
                    } else {
                        LogEx.i(TAG, "mStartCount=", mStartCount, "当接收到任务结束的广播时,发现mStartCount>0,于是再次尝试启动上传.防止遗漏未上传的任务.");
                        startUpload();
                    }
                }
            }
        };
        LocalBroadcastUtils.registerReceiver(mBroadcastReceiver,new IntentFilter("upload-single-process"));

        startUpload();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastUtils.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mStartCount++;
        // START_STICKY asks the system to recreate the service after it is killed; the counter is
        // raised on every start delivered here.
        return android.app.Service.START_STICKY;
    }

    private void startUpload() {
        try {
            SyncTaskManager.processALL(this, new IProgressListener() {
                @Override
                public void notifyProcess(String symbol, int current, int total, SyncTaskInfo syncTaskInfo) {

                }

                @Override
                public void notifyProcess(String symbol, int current, int total) {

                }
            }, false);

        }catch (Exception ex){
            // Exceptions from processALL are logged and swallowed, and the counter is left
            // unchanged.
            LogEx.w(TAG,"上传服务发生异常", ex);
        }
    }
}
