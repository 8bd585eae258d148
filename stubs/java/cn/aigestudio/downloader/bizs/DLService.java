// Stand-in for the in-house downloader module (not served): a Service that downloads the "url" extra into the
// "dirPath" extra folder on a worker thread (one download per url at a time) and reports each step to the
// registered DLBroadcastReceivers. Error codes: 0 no network, 1 file not created, 101 already downloading,
// 138 connection failed.
package cn.aigestudio.downloader.bizs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DLService extends Service {
    private static final Set<String> RUNNING = Collections.synchronizedSet(new HashSet<String>());

    public static void registerReceiver(Context context, DLBroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(DLBroadcastReceiver.ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(Context context, DLBroadcastReceiver receiver) {
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        final String url = intent.getStringExtra("url");
        final String dirPath = intent.getStringExtra("dirPath");
        if (url == null) return START_NOT_STICKY;
        if (!RUNNING.add(url)) {
            send(new Intent().putExtra(DLBroadcastReceiver.EXTRA_EVENT, DLBroadcastReceiver.EVENT_ERROR)
                    .putExtra(DLBroadcastReceiver.EXTRA_VALUE, 101).putExtra(DLBroadcastReceiver.EXTRA_ERROR, url));
            return START_NOT_STICKY;
        }
        new Thread(() -> {
            try {
                download(url, dirPath);
            } finally {
                RUNNING.remove(url);
            }
        }, "DLService").start();
        return START_NOT_STICKY;
    }

    private void send(Intent intent) {
        intent.setAction(DLBroadcastReceiver.ACTION);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendError(int status, String error) {
        send(new Intent().putExtra(DLBroadcastReceiver.EXTRA_EVENT, DLBroadcastReceiver.EVENT_ERROR)
                .putExtra(DLBroadcastReceiver.EXTRA_VALUE, status).putExtra(DLBroadcastReceiver.EXTRA_ERROR, error));
    }

    @SuppressWarnings("deprecation")
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void download(String url, String dirPath) {
        if (!isOnline()) {
            sendError(0, "network");
            return;
        }
        send(new Intent().putExtra(DLBroadcastReceiver.EXTRA_EVENT, DLBroadcastReceiver.EVENT_PREPARE));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int length = connection.getContentLength();
            String name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) name = name.substring(0, query);
            if (name.isEmpty()) name = "download";
            File dir = new File(dirPath == null ? getCacheDir().getAbsolutePath() : dirPath);
            File file = new File(dir, name);
            if (!dir.exists() && !dir.mkdirs() || (file.exists() && !file.delete())) {
                sendError(1, file.getAbsolutePath());
                return;
            }
            send(new Intent().putExtra(DLBroadcastReceiver.EXTRA_EVENT, DLBroadcastReceiver.EVENT_START)
                    .putExtra(DLBroadcastReceiver.EXTRA_PATH, file.getAbsolutePath())
                    .putExtra(DLBroadcastReceiver.EXTRA_URL, url).putExtra(DLBroadcastReceiver.EXTRA_VALUE, length));
            int done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    send(new Intent().putExtra(DLBroadcastReceiver.EXTRA_EVENT, DLBroadcastReceiver.EVENT_PROGRESS)
                            .putExtra(DLBroadcastReceiver.EXTRA_VALUE, done));
                }
            } catch (IOException e) {
                send(new Intent().putExtra(DLBroadcastReceiver.EXTRA_EVENT, DLBroadcastReceiver.EVENT_STOP)
                        .putExtra(DLBroadcastReceiver.EXTRA_VALUE, done));
                return;
            }
            send(new Intent().putExtra(DLBroadcastReceiver.EXTRA_EVENT, DLBroadcastReceiver.EVENT_FINISH)
                    .putExtra(DLBroadcastReceiver.EXTRA_PATH, file.getAbsolutePath()));
        } catch (IOException e) {
            sendError(138, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
