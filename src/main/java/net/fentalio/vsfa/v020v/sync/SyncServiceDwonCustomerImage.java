/*
 * Downloads images into local storage on background threads and announces completion through a
 * local broadcast. A start command launches a DownloadImageThread unless that URL already has an
 * entry in mapUrlThread. The thread reports back through a Handler created on the service's
 * thread, which removes the map entry and sends the broadcast there. The static helpers let
 * callers show a stored image or request its download, and register receivers for the broadcast
 * keyed by the hash code of a fragment or activity.
 */
package net.fentalio.vsfa.v020v.sync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.WeakBroadcastReceiver;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.QuietlyCloseUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

public class SyncServiceDwonCustomerImage extends BaseService implements Handler.Callback {
    private static final String TAG="SyncServiceDwonCustomerImage";
    /**
     * Intent extra key for the URL passed into the service, and for the URL attached to a
     * broadcast when the handler gets what 1.
     */
    public static final String EXTRA_KEY_STR_IMAGE_URL = "下载单个图片key";
    /**
     * Action of the local broadcast sent for every handled message; receivers added through
     * registerReceiver filter on it.
     */
    public static String INTENT_FILTER_ACTION_NAME = "down_image_cast";
    /**
     * Maps each URL being downloaded to its thread id, so a URL with an entry is not started
     * again. Every shown read and write runs on the handler's thread, because the download thread
     * removes its entry only through the handler.
     */
    private final Map<String, Long> mapUrlThread = new HashMap<>();
    private Handler mHanlder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created on the first start command, so the Handler binds to the looper of the thread running
     * onStartCommand, and handleMessage and posted runnables run on that thread.
     */
    private Handler getHanlder() {
        if (mHanlder == null) {
            mHanlder = new Handler(this);
        }
        return mHanlder;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String url = TextUtils.valueOfNoNull(msg.obj);
        final Intent intent = new Intent(INTENT_FILTER_ACTION_NAME);

        switch (msg.what) {
            case 0: // 下载结束，把任务数用需要减少 1
                // Removing the finished URL lets a later request download it again; the broadcast
                // for this case carries no URL extra.
                if (mapUrlThread.get(url) != null) {
                    mapUrlThread.remove(url);
                }
                break;
            case 1:
                intent.putExtra(SyncServiceDwonCustomerImage.EXTRA_KEY_STR_IMAGE_URL, url);
                break;
            default:
        }
        // Any what value, known or not, ends in exactly one broadcast. Returning false leaves the
        // message to the Handler's own handleMessage as well.
        LocalBroadcastUtils.sendBroadcast(intent);
        return false;
    }

    @Override
    public void onDestroy() {
        mapUrlThread.clear();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra(EXTRA_KEY_STR_IMAGE_URL);
        // Empty URLs and URLs already in flight are ignored. The entry is put before start(), so a
        // repeat command arriving while the thread runs is skipped.
        if (!TextUtils.isEmpty(url) && mapUrlThread.get(url) == null) {
            DownloadImageThread thread = new DownloadImageThread(getHanlder(), url, mapUrlThread);
            mapUrlThread.put(url, thread.getId());
            thread.start();
        }
        return START_NOT_STICKY;
    }

    /**
     * Blocking network and file work, meant for a background thread. Returns true when the file
     * already exists or was written, and false when storage is missing, the host is not set, the
     * response is empty, or any exception occurs.
     */
    public static boolean downloadImageFromUrl(String imageUrl) {
        try {
            if (!Utils.checkIsHasSdcard()) {
                LogEx.w(TAG, "checkIsHasSdcard == false! 下载终止.");
                return false;
            }
            File file;
            byte[] imageBytes;
            Uri uri = Uri.parse(imageUrl);
            if (uri.isAbsolute()) {
                file = VSfaConfig.getImageSDFile(uri.getPath());
                if (file.exists()) {
                    return true;//如果SD卡中已经存在就什么也不做
                }
            } else {
                // A relative path first loses the local image folder prefix, so a local full path
                // and a server-relative path map to the same file. The server host is then
                // prepended to build the request URL.
                String pict_path = imageUrl.replace(VSfaConfig.getImageSDFolderPath(), "");
                file = VSfaConfig.getImageSDFile(pict_path);
                if (file.exists()) {
                    return true;//如果SD卡中已经存在就什么也不做
                }
                String syncImageServerHostUrl = CM01_LesseeCM.getImageServerHost();
                if (TextUtils.isEmpty(syncImageServerHostUrl)) {
                    LogEx.w(TAG, "CM01_LesseeCM.getSyncImageUrl()获得的数据为空；缺少CM01表C303的配置数据导致无法下载图片!");
                    ToastEx.makeTextAndShowLong(R.string.label_LeakOfParamError);
                    return false;
                } else {
                    imageUrl = syncImageServerHostUrl + pict_path;
                }
            }
            {//避免URL里包含特殊字符比如中文、空格等
                // Only the part after the last slash is encoded, which keeps the host and the
                // slashes intact, e.g. ".../img/a b.jpg" becomes ".../img/a+b.jpg".
                String urlPrefix = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                String urlEncodedSuffix = URLEncoder.encode(urlPrefix, "utf-8");
                imageUrl = imageUrl.replace(urlPrefix, urlEncodedSuffix);
            }
            imageBytes = NetUtils.get(imageUrl);
            // An empty or null body counts as a failure and no file is created.
            if (imageBytes == null || imageBytes.length == 0) {
                return false;
            }

            // A failed mkdirs is only logged; the file calls below then throw and are handled by
            // the inner catch.
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    LogEx.e(TAG, "saveBmpToSd", "file.getParentFile().mkdirs()==false", file);
                }
            }
            FileOutputStream fos = null;
            try {
                // False here means the file already exists; it is logged and the stream below
                // overwrites it.
                if (!file.createNewFile()) {
                    LogEx.e(TAG, "saveBmpToSd", "file.createNewFile==false,且没抛出异常.", file);
                }
                fos = new FileOutputStream(file);
                if (imageBytes != null) {
                    fos.write(imageBytes);
                }
                fos.flush();
            } catch (Exception e) {
                // The partial file is deleted so the existence checks above do not treat a broken
                // download as stored. A message that contains both "permission" and "denied" also
                // shows a toast to the user.
                file.delete();
                String message = e.getMessage();
                if (message != null && message.toLowerCase(Locale.getDefault()).contains("permission") && message.toLowerCase(Locale.getDefault()).contains("denied")) {
                    LogEx.w(TAG, "saveBmpToSd", file, e);
                    ToastEx.makeTextAndShowLong(R.string.info_sdcard_permission_denied);
                    return false;
                } else {
                    LogEx.e(TAG, "saveBmpToSd", file, e);
                    return false;
                }
            } finally {
                QuietlyCloseUtils.close(fos);
            }
            return true;
        } catch (Exception e) {
            // Other failures, including network errors from NetUtils.get, go to NetUtils'
            // known-exception handling with a callback that does nothing, and the method returns
            // false.
            NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                @Override
                public void onHandledKnownNetworkException(Exception e, CharSequence userMsg, CharSequence errorMsg) {
                }
            }, e);
            return false;
        }
    }

    /**
     * Created on first registration and keyed by the caller's hashCode; each value weakly holds
     * the wrapper that was registered.
     */
    private static SparseArray<WeakReference<BroadcastReceiver>> mFragmentReceiverMap;

    public static void registerReceiver(Fragment fragment, BroadcastReceiver receiver) {
        registerReceiver(fragment.hashCode(), receiver);
    }

    public static void registerReceiver(Activity activity, BroadcastReceiver receiver) {
        registerReceiver(activity.hashCode(), receiver);
    }

    public static void registerReceiver(int hashCode, BroadcastReceiver receiver) {
        if (mFragmentReceiverMap == null) {
            mFragmentReceiverMap = new SparseArray<>();
        }
        // Registering twice with the same hashCode unregisters and replaces the stored receiver.
        unregisterReceiver(hashCode);
        // Only the wrapper is registered and stored, and it is stored weakly. Unregistering works
        // only while the wrapper can still be reached through the reference.
        BroadcastReceiver weakBroadcastReceiver = new WeakBroadcastReceiver(receiver);
        mFragmentReceiverMap.put(hashCode, new WeakReference<>(weakBroadcastReceiver));
        LocalBroadcastUtils.registerReceiver(weakBroadcastReceiver, new IntentFilter(SyncServiceDwonCustomerImage.INTENT_FILTER_ACTION_NAME));
    }

    public static void unregisterReceiver(Fragment fragment) {
        unregisterReceiver(fragment.hashCode());
    }

    public static void unregisterReceiver(Activity activity) {
        unregisterReceiver(activity.hashCode());
    }

    /**
     * Does nothing when the registry is empty or the key is unknown. If the wrapper has been
     * collected, the entry is still removed but no unregister call is made.
     */
    public static void unregisterReceiver(int hashCode) {
        if (mFragmentReceiverMap == null || mFragmentReceiverMap.size() == 0) {
            return;
        }
        if (mFragmentReceiverMap.indexOfKey(hashCode) >= 0) {
            final WeakReference<BroadcastReceiver> weakReceiver = mFragmentReceiverMap.get(hashCode);
            if (weakReceiver != null && weakReceiver.get() != null) {
                LocalBroadcastUtils.unregisterReceiver(weakReceiver.get());
            }
            mFragmentReceiverMap.remove(hashCode);
        }
    }

    /**
     * Shows the stored file when it exists; otherwise it requests a download and leaves the view
     * unchanged. The service's broadcast is then the only sign that the download has finished.
     */
    public static void setImage(Context context, ImageView imageView, final String imageUrl) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(imageUrl)) {
            return;
        }
        // Backslashes are turned into slashes, then the same path-to-file mapping as
        // downloadImageFromUrl picks the local file.
        String imagePath = imageUrl.replace("\\", "/");
        Uri uri = Uri.parse(imagePath);
        File file = VSfaConfig.getImageSDFile(uri.isAbsolute() ? uri.getPath() : imagePath.replace(VSfaConfig.getImageSDFolderPath(), ""));
        if(file.exists()){
            ImageUtils.setImageViewBitmap(imageView, file.getAbsolutePath());
        }else{
            SyncServiceDwonCustomerImage.startDownloadImage(context, imageUrl);
        }
    }

    /**
     * 把这个URL放到异步线程下载
     */
    public static void startDownloadImage(Context context, String imageUrl) {
        // Without a network the request is dropped silently and the service is not started.
        if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext())) {
            return;
        }
        try {
            Intent intent = new Intent(context, SyncServiceDwonCustomerImage.class);
            // The normalized URL becomes the service's map key, so "a\b.jpg" and "a/b.jpg" share
            // one entry.
            intent.putExtra(SyncServiceDwonCustomerImage.EXTRA_KEY_STR_IMAGE_URL, imageUrl.replace("\\", "/"));
            context.startService(intent);
        } catch (SecurityException e) {
            // A SecurityException from startService is only logged as a warning.
            LogEx.w(TAG, "OPPO机型特定异常1", e);
        } catch (Exception e) {
            // A message containing "user 0 is restricted" is logged as a warning; any other
            // exception is logged as an error.
            if (e.getMessage().contains("user 0 is restricted")) {
                LogEx.w(TAG, "OPPO机型特定异常2", e);
            } else {
                LogEx.e(TAG, "startServiceError", e);
            }
        }
    }

    static class DownloadImageThread extends Thread {
        private final Handler mHandler;
        private final String mImageUrl;
        private final Map<String, Long> mMapUrlThread;

        public DownloadImageThread(Handler handler, String url, Map<String, Long> mapUrlThread) {
            mHandler = handler;
            mImageUrl = url;
            mMapUrlThread = mapUrlThread;
        }

        @Override
        public void run() {
            // On success, message what 0 removes the entry and broadcasts on the handler's thread.
            // On failure, only the entry is removed through a posted runnable, with no broadcast,
            // so a later request tries again.
            if (downloadImageFromUrl(mImageUrl)) {
                mHandler.obtainMessage(0, mImageUrl).sendToTarget();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMapUrlThread.remove(mImageUrl);
                    }
                });
            }
            super.run();
        }
    }
}
