package net.fentalio.vsfa.v005v.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.baidu.android.pushservice.PushConstants;
import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v009v.float_helper.FloatHelper;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.UploadService;
import net.fentalio.vsfa.v030v.main.WebApiLogout;

/**
 * 推送管理: receives what the push services (Baidu, GeTui) deliver: the push user id, notifications
 * and pass-through commands (PushMessage JSON, see PushCommand), and runs the commands. Every command is
 * run once: its SendMessageID is kept in the manager's own small database. Screens that can open a menu
 * register an OnNeedOpenMenuListener; OpenMenu asks them in order.
 * bind starts both push services while 消息推送 is on (Baidu with the manifest's api_key, GeTui with GeTuiIntentService), close
 * stops them.
 */
public class VSfaPushManager {
    private static final String TAG = "VSfaPushManager";
    /** The message type of the notifications that came by push (kept locally, never uploaded). */
    public static final String PUSH_MESSAGE_TYPE_KEY = "PUSH";
    private static final String PREFS_NAME = "VSfaPushManager";
    private static final String DB_NAME = "VSfaPush.db";
    private static final String NOTIFICATION_CHANNEL_ID = "VSfaPush";

    public interface OnNeedOpenMenuListener {
        /** Returns true when it opened the menu. */
        boolean onNeedOpenMenu(Context context, String menuKey4Push);
    }

    private static Application sApplication;
    private static PushDatabase sPushDatabase;
    private static boolean sIsBound;
    private static final List<OnNeedOpenMenuListener> sOnNeedOpenMenuListeners = new ArrayList<>();

    public static synchronized void init(Application application) {
        sApplication = application;
        if (sPushDatabase == null) sPushDatabase = new PushDatabase(application);
    }

    private static Context getContext() {
        return sApplication != null ? sApplication : BaseApplication.getInstance();
    }

    private static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void bind(Context context) {
        if (!VSfaConfig.getIsEnablePush()) return;   // 设置 → 消息推送 off
        sIsBound = true;
        LogEx.i(TAG, "bind", context.getClass().getSimpleName());
        Context app = context.getApplicationContext();
        try {
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            com.baidu.android.pushservice.PushManager.startWork(app, PushConstants.LOGIN_TYPE_API_KEY, meta == null ? null : meta.getString("api_key"));
            com.igexin.sdk.PushManager.getInstance().registerPushIntentService(app, GeTuiIntentService.class);
            com.igexin.sdk.PushManager.getInstance().initialize(app);
        } catch (Exception ex) {
            LogEx.w(TAG, "bind", ex);
        }
    }

    public static void rebind() {
        LogEx.i(TAG, "rebind");
        close(getContext());
        bind(getContext());
    }

    public static void close(Context context) {
        sIsBound = false;
        LogEx.i(TAG, "close");
        Context app = context.getApplicationContext();
        com.baidu.android.pushservice.PushManager.stopWork(app);
        com.igexin.sdk.PushManager.getInstance().turnOffPush(app);
    }

    public static boolean isBound() {
        return sIsBound;
    }

    /** Empties the manager's database (the ids of the commands already run). */
    public static synchronized void rebuildDatabase() {
        Context context = getContext();
        if (sPushDatabase != null) sPushDatabase.close();
        context.deleteDatabase(DB_NAME);
        sPushDatabase = new PushDatabase(context);
    }

    public static void whenOnReceivePushUserId(String pushChannel, String userId, String channelId) {
        LogEx.i(TAG, "whenOnReceivePushUserId", pushChannel, "userId", userId, "channelId", channelId);
        getPreferences().edit()
                .putString(pushChannel + ".UserId", userId)
                .putString(pushChannel + ".ChannelId", channelId)
                .apply();
    }

    public static String getPushUserId(String pushChannel) {
        return getPreferences().getString(pushChannel + ".UserId", null);
    }

    /** Shows the pushed notification in the system's notification area; tapping it opens the app. */
    public static void whenOnReceiveMessage(String messageId, String title, String content) {
        LogEx.i(TAG, "whenOnReceiveMessage", messageId, title, content);
        Context context = getContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        showNotification(context, messageId, title, content, launch == null ? null : PendingIntent.getActivity(context,
                String.valueOf(messageId).hashCode(), launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    private static void showNotification(Context context, String id, String title, String content, PendingIntent onClick) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        if (onClick != null) {
            builder.setContentIntent(onClick);
        }
        manager.notify(String.valueOf(id).hashCode(), builder.build());
    }

    /** Runs a pass-through command (PushMessage JSON), once per SendMessageID. */
    public static void whenOnReceiveCommand(String source, String pushMessageJson) {
        LogEx.i(TAG, "whenOnReceiveCommand", source, pushMessageJson);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(pushMessageJson)) return;
        final PushMessage message;
        try {
            message = JsonUtils.fromJson(pushMessageJson, PushMessage.class);
        } catch (Exception ex) {
            LogEx.e(TAG, "whenOnReceiveCommand", "无法解析推送指令", pushMessageJson, ex);
            return;
        }
        if (message == null || message.Command == null) return;
        if (sPushDatabase == null) init((Application) getContext().getApplicationContext());
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(message.SendMessageID) && !sPushDatabase.markRun(message.SendMessageID, pushMessageJson)) {
            LogEx.i(TAG, "whenOnReceiveCommand", "已执行过的指令", message.SendMessageID);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> execute(message));
    }

    private static String getArgsAsString(PushMessage message) {
        if (message.Args == null) return null;
        return message.Args instanceof String ? (String) message.Args : JsonUtils.toJson(message.Args);
    }

    private static void execute(PushMessage message) {
        Context context = getContext();
        try {
            switch (message.Command) {
                case RebuildDatabase:
                    rebuildDatabase();
                    break;
                case ReStartApp:
                    BaseApplication.restartWholeApp(context);
                    break;
                case EnforcementLogout:
                    WebApiLogout.logoutByUser(context);
                    break;
                case SynchronizationData:
                    SyncFullService.startFullSync(context);
                    break;
                case ExcuteSQL:
                    DBHelper.execSQLByArgs(getArgsAsString(message));
                    break;
                case OpenMenu:
                    OpenMenu(getArgsAsString(message));
                    break;
                case OpenH5: {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra(WebActivity.EXTRA_KEY_STR_URL, getArgsAsString(message));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }
                case ShowNotification:
                    showNotificationCommand(context, message);
                    break;
                case ShowFloatHelper:
                    FloatHelper.autoShowWhenOnReceivePushCommands(getArgsAsString(message));
                    break;
                case UploadDataAndLog:
                    UploadService.start(context);
                    uploadLogFiles(context);
                    break;
                case UploadData:
                    UploadService.start(context);
                    break;
                case UploadLog:
                    uploadLogFiles(context);
                    break;
                case UploadFiles:
                    uploadFiles(context, "UploadFiles", getArgsAsPaths(message));
                    break;
                case UploadAppList:
                    LogEx.i(TAG, "UploadAppList", getAppList());
                    uploadLogFiles(context);
                    break;
                case GetFileInfo:
                    for (String path : getArgsAsPaths(message)) logFileInfo(new File(path));
                    uploadLogFiles(context);
                    break;
                default:
                    LogEx.w(TAG, "execute", "此版本不执行该指令", message.Command, getArgsAsString(message));
                    break;
            }
        } catch (Exception ex) {
            LogEx.e(TAG, "execute", message.Command, ex);
        }
    }

    /** The Args of a file command: a list of paths, or paths separated by ','. */
    private static List<String> getArgsAsPaths(PushMessage message) {
        List<String> paths = new ArrayList<>();
        if (message.Args instanceof List) {
            for (Object path : (List<?>) message.Args) paths.add(String.valueOf(path));
        } else if (message.Args != null) {
            for (String path : getArgsAsString(message).split(",")) if (path.trim().length() > 0) paths.add(path.trim());
        }
        return paths;
    }

    /** Writes the name, size and time of the file (of each file in it, for a folder) to the log. */
    private static void logFileInfo(File file) {
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (!file.exists() || files == null) {
            LogEx.i(TAG, "GetFileInfo", file.getAbsolutePath(), "不存在");
            return;
        }
        for (File f : files) {
            LogEx.i(TAG, "GetFileInfo", f.getAbsolutePath(), f.isDirectory() ? "目录" : f.length() + "字节",
                    DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss", new Date(f.lastModified())));
        }
    }

    /** Uploads the app's log files (FileLogger's "log" folder) through the sync engine's file upload. */
    private static void uploadLogFiles(Context context) {
        List<String> paths = new ArrayList<>();
        File[] files = context.getDir("log", Context.MODE_PRIVATE).listFiles();
        if (files != null) for (File file : files) paths.add(file.getAbsolutePath());
        uploadFiles(context, "UploadLog", paths);
    }

    /**
     * Queues the files as an upload task of the sync engine and starts its upload. The engine takes
     * paths relative to the app's data folder (as the photos have them): a path there is used as it
     * is, any other file is copied into Upload/&lt;account&gt;/ there first.
     */
    private static void uploadFiles(Context context, String modelCode, List<String> paths) {
        List<String> relativePaths = new ArrayList<>();
        String root = VSfaConfig.getImageSDFile("").getAbsolutePath() + File.separator;
        for (String path : paths) {
            File file = path.startsWith(File.separator) ? new File(path) : VSfaConfig.getImageSDFile(path);
            if (!file.isFile()) {
                LogEx.w(TAG, modelCode, "文件不存在", path);
            } else if (file.getAbsolutePath().startsWith(root)) {
                relativePaths.add(file.getAbsolutePath().substring(root.length()));
            } else {
                String relative = "Upload/" + VSfaConfig.getLastUserName() + "/" + file.getName();
                try {
                    FileUtils.copyFile(file, VSfaConfig.getImageSDFile(relative));
                    relativePaths.add(relative);
                } catch (Exception ex) {
                    LogEx.w(TAG, modelCode, "复制文件失败", path, ex);
                }
            }
        }
        if (relativePaths.isEmpty()) return;
        String taskId = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadImage(taskId, relativePaths);
        SyncService.startUploadImageService(context, modelCode, taskId);
    }

    /** Shows the notification of the command; tapping it runs its OnClickCommands (NotificationClickReceiver). */
    private static void showNotificationCommand(Context context, PushMessage message) {
        PushMessage.ShowNotificationArgs args = JsonUtils.fromJson(getArgsAsString(message), PushMessage.ShowNotificationArgs.class);
        if (args == null) return;
        Intent onClick = new Intent(context, NotificationClickReceiver.class)
                .putExtra(NotificationClickReceiver.EXTRA_ON_CLICK_COMMANDS, JsonUtils.toJson(args.OnClickCommands));
        showNotification(context, message.SendMessageID, args.Title, args.Msg, PendingIntent.getBroadcast(context,
                String.valueOf(message.SendMessageID).hashCode(), onClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** The tap on a ShowNotification's notification: runs its OnClickCommands. */
    public static class NotificationClickReceiver extends BroadcastReceiver {
        static final String EXTRA_ON_CLICK_COMMANDS = "OnClickCommands";

        @Override
        public void onReceive(Context context, Intent intent) {
            PushMessage[] commands = JsonUtils.fromJson(intent.getStringExtra(EXTRA_ON_CLICK_COMMANDS), PushMessage[].class);
            if (commands == null || commands.length == 0) {   // nothing to run: the tap opens the app
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            for (PushMessage onClick : commands) {
                if (onClick != null && onClick.Command != null) execute(onClick);
            }
        }
    }

    /** Asks the registered screens to open the menu with this key; the first that can, does. */
    public static boolean OpenMenu(String menuKey4Push) {
        Context context = getContext();
        List<OnNeedOpenMenuListener> listeners;
        synchronized (sOnNeedOpenMenuListeners) {
            listeners = new ArrayList<>(sOnNeedOpenMenuListeners);
        }
        for (OnNeedOpenMenuListener listener : listeners) {
            if (listener.onNeedOpenMenu(context, menuKey4Push)) return true;
        }
        LogEx.w(TAG, "OpenMenu", "没有界面可以打开此菜单", menuKey4Push);
        return false;
    }

    public static void registerOnNeedOpenMenuReceiver(Context context, OnNeedOpenMenuListener listener) {
        synchronized (sOnNeedOpenMenuListeners) {
            if (!sOnNeedOpenMenuListeners.contains(listener)) sOnNeedOpenMenuListeners.add(listener);
        }
    }

    public static void unregisterOnNeedOpenMenuReceiver(OnNeedOpenMenuListener listener) {
        synchronized (sOnNeedOpenMenuListeners) {
            sOnNeedOpenMenuListeners.remove(listener);
        }
    }

    public static void unregisterAllOnNeedOpenMenuReceiver() {
        synchronized (sOnNeedOpenMenuListeners) {
            sOnNeedOpenMenuListeners.clear();
        }
    }

    /** The package names of the installed apps, separated by ','. */
    public static String getAppList() {
        StringBuilder sb = new StringBuilder();
        try {
            for (PackageInfo info : getContext().getPackageManager().getInstalledPackages(0)) {
                if (sb.length() > 0) sb.append(',');
                sb.append(info.packageName);
            }
        } catch (Exception ex) {
            LogEx.w(TAG, "getAppList", ex);
        }
        return sb.toString();
    }

    /** The manager's own database: the commands already run. */
    private static class PushDatabase extends SQLiteOpenHelper {
        PushDatabase(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS PushCommandRecord (SendMessageID TEXT PRIMARY KEY, PushMessageJson TEXT, ReceivedTime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS PushCommandRecord");
            onCreate(db);
        }

        /** Records the command; false when it was recorded before. */
        synchronized boolean markRun(String sendMessageId, String json) {
            ContentValues values = new ContentValues();
            values.put("SendMessageID", sendMessageId);
            values.put("PushMessageJson", json);
            values.put("ReceivedTime", System.currentTimeMillis());
            return getWritableDatabase().insertWithOnConflict("PushCommandRecord", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
        }
    }
}
