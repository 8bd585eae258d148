// Stand-in for the in-house downloader module (not served): receives DLService's broadcasts and turns them into
// onStart/onPrepare/onProgress/onStop/onFinish/onError calls, which subclasses override.
package cn.aigestudio.downloader.bizs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class DLBroadcastReceiver extends BroadcastReceiver {
    static final String ACTION = "cn.aigestudio.downloader.ACTION_DOWNLOAD_STATE";
    static final String EXTRA_EVENT = "event";
    static final String EXTRA_URL = "url";
    static final String EXTRA_PATH = "path";
    static final String EXTRA_VALUE = "value";
    static final String EXTRA_ERROR = "error";

    static final int EVENT_PREPARE = 1;
    static final int EVENT_START = 2;
    static final int EVENT_PROGRESS = 3;
    static final int EVENT_STOP = 4;
    static final int EVENT_FINISH = 5;
    static final int EVENT_ERROR = 6;

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra(EXTRA_EVENT, 0)) {
            case EVENT_PREPARE:
                onPrepare();
                break;
            case EVENT_START:
                onStart(intent.getStringExtra(EXTRA_PATH), intent.getStringExtra(EXTRA_URL), intent.getIntExtra(EXTRA_VALUE, 0));
                break;
            case EVENT_PROGRESS:
                onProgress(intent.getIntExtra(EXTRA_VALUE, 0));
                break;
            case EVENT_STOP:
                onStop(intent.getIntExtra(EXTRA_VALUE, 0));
                break;
            case EVENT_FINISH:
                onFinish(new File(intent.getStringExtra(EXTRA_PATH)));
                break;
            case EVENT_ERROR:
                onError(intent.getIntExtra(EXTRA_VALUE, 0), intent.getStringExtra(EXTRA_ERROR));
                break;
            default:
                break;
        }
    }

    public void onPrepare() {
    }

    public void onStart(String downloadTo, String url, int fileSizeLength) {
    }

    public void onProgress(int progress) {
    }

    public void onStop(int progress) {
    }

    public void onFinish(File file) {
    }

    public void onError(int status, String error) {
    }
}
