/*
 * Background service that, while it runs, watches the app's image directory for file creation,
 * modification, deletion and moves through a FileObserverEx, and logs each event. start and stop
 * wrap startService and stopService and log any Throwable instead of passing it on. Watching
 * begins in onCreate and ends in onDestroy. The service cannot be bound, because onBind returns
 * null.
 */
package net.fentalio.vsfa.v010v.login;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.IBinder;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.FileObserverEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class FileObserverService extends BaseService implements FileObserverEx.OnFileObserverEventListener {

    private static final String TAG = "FileObserverService";
    private FileObserverEx observer;       //创建文件监听对象
    public static void start(Context context) {
        try{
            context.startService(new Intent(context, FileObserverService.class));
        }catch (Throwable e){
            LogEx.w(TAG, "startService出现异常", e);
        }
    }

    public static void stop(Context context) {
        try{
            context.stopService(new Intent(context, FileObserverService.class));
        }catch (Throwable e){
            LogEx.w(TAG, "startService出现异常", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The mask covers changes to entries inside the directory and the deletion or move of the
        // directory itself; this service is passed in as the listener.
        observer = new FileObserverEx(VSfaConfig.getImageSDFile("").getAbsolutePath(), FileObserver.MODIFY
                | FileObserver.MOVED_FROM
                | FileObserver.MOVED_TO
                | FileObserver.CREATE
                | FileObserver.DELETE
                | FileObserver.DELETE_SELF
                | FileObserver.MOVE_SELF
                ,this);
        observer.startWatching();
        LogEx.d(TAG, "文件监控·已启动");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (observer != null) {
            observer.stopWatching();
        }
        LogEx.d(TAG, "文件监控·已关闭");
        super.onDestroy();
    }

    /**
     * Path of the last logged event, used to collapse bursts of MODIFY events.
     */
    private String mLastModifyImagePath = null;
    @Override
    public void onFileObserverEvent(int event, FileObserverEx.EventActions action, boolean isFolder, String folderPath) {
        // A MODIFY on the same path as the previous logged event is dropped, whatever that event's
        // action was. Example: CREATE a.jpg is logged, the MODIFY a.jpg events after it are
        // skipped, and a later DELETE a.jpg is logged again.
        if (action == FileObserverEx.EventActions.MODIFY) {
            if (mLastModifyImagePath != null && mLastModifyImagePath.equals(folderPath)) {
                return;
            }
        }
        LogEx.d(TAG, "onFileObserverEvent", folderPath, isFolder, action, event);
        mLastModifyImagePath = folderPath;
    }
}
