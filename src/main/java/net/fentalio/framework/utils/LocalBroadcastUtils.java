package net.fentalio.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: receivers registered here get the matching intents sent here, on the
 * main thread (after init).
 */
public class LocalBroadcastUtils {
    private static final String TAG = "LocalBroadcastUtils";
    private static Context sContext;
    private static Handler sMainHandler;
    private static final List<Registration> sRegistrations = new ArrayList<>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (sRegistrations) {
            sRegistrations.add(new Registration(receiver, filter));
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (sRegistrations) {
            for (int i = sRegistrations.size() - 1; i >= 0; i--) {
                if (sRegistrations.get(i).receiver == receiver) {
                    sRegistrations.remove(i);
                }
            }
        }
    }

    /**
     * @return true when at least one receiver matched
     */
    public static boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (sRegistrations) {
            for (Registration registration : sRegistrations) {
                int match = registration.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(sContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), TAG);
                if (match >= 0 && !matched.contains(registration.receiver)) {
                    matched.add(registration.receiver);
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : matched) {
                    boolean stillRegistered = false;
                    synchronized (sRegistrations) {
                        for (Registration registration : sRegistrations) {
                            if (registration.receiver == receiver) {
                                stillRegistered = true;
                                break;
                            }
                        }
                    }
                    if (stillRegistered) {
                        receiver.onReceive(sContext, intent);
                    }
                }
            }
        });
        return true;
    }
}
