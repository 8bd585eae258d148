/*
 * Runs one LanzOcrRequestResultInBgTask per start intent, passing it the intent extras; a newer
 * intent or destroying the service cancels the task still in progress. A static flag set in
 * onCreate and cleared in onDestroy gives a quick running check, which is confirmed against the
 * system. The log helpers add the instance's hash code so entries from separate service instances
 * can be told apart.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;

public class LanzOcrRequestResultInBgService extends BaseService {
    private static final String TAG = "后台轮询AI结果的服务";
    private static boolean isServiceRunning;
    /**
     * A false flag is returned directly; a true flag is checked with Utils.isServiceRunning and
     * reset to false when the system reports no such service.
     */
    public static boolean isServiceRunning(Context context){
        if (!isServiceRunning) { return false; }
        if (!Utils.isServiceRunning(context, LanzOcrRequestResultInBgService.class)) {
            isServiceRunning = false;
            return false;
        }
        return true;
    }

    private void LogEx_e( Object... msg) {
        LogEx.e(TAG, "id=", Integer.toHexString(hashCode()), msg);
    }

    private void LogEx_i( Object... msg) {
        LogEx.i(TAG, "id=", Integer.toHexString(hashCode()), msg);
    }

    private void LogEx_w(Object... msg) {
        LogEx.w(TAG, "id=", Integer.toHexString(hashCode()), msg);
    }

    public LanzOcrRequestResultInBgService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRunning = true;
        LogEx_i("onCreate");
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a still-running poll from working on after the service is gone.
        if(mLastTask != null && !mLastTask.isCancelled()){
            mLastTask.cancel(true);
        }
        super.onDestroy();
        isServiceRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogEx_i("onStartCommand", "flags=", flags, "startId=", startId);
        // cancel(true) may interrupt the task's worker thread; only the task for the newest intent
        // is kept in mLastTask.
        if(mLastTask != null && !mLastTask.isCancelled()) {
            mLastTask.cancel(true);
        }
        mLastTask = new LanzOcrRequestResultInBgTask(this).execute(intent.getExtras());

        //START_REDELIVER_INTENT:如果这个服务的进程在处理onStartCommand()期间被杀死了，那么这个intent将被重传，直到服务完成，或由于系统的某种原因而停止。
        return START_REDELIVER_INTENT;
    }

    private AsyncTask<Bundle, String, AI_OCR_Result> mLastTask;

    private void showErrorInfo(String infoText){
        LogEx_w(infoText);
        // For example, a 4-character message gets a short toast and a 5-character one a long
        // toast.
        if(infoText.length() >= 5) {
            ToastEx.makeTextAndShowLong(infoText);
        } else {
            ToastEx.makeTextAndShowShort(infoText);
        }
    }
}
