/*
 * Stand-in for the Baidu location SDK's LocationClient. It reaches no server: each request (and
 * each scan span while started) reports the device's last known location from Android's
 * LocationManager (GPS first, then network) as a BDLocation without an address, or a
 * TypeCriteriaException (62) result when there is none.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mLocateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(mLocateRunnable);
    }

    public void restart() {
        stop();
        start();
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mLocateRunnable);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void enableLocInForeground(int notificationId, Notification notification) {
    }

    public void disableLocInForeground(boolean removeNotification) {
    }

    @SuppressLint("MissingPermission")
    private BDLocation locate() {
        BDLocation result = new BDLocation();
        result.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        Location location = null;
        int type = BDLocation.TypeCriteriaException;
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                if (mOption.openGps) {
                    location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    type = BDLocation.TypeGpsLocation;
                }
                if (location == null) {
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    type = BDLocation.TypeNetWorkLocation;
                }
            }
        } catch (SecurityException ignored) {
            location = null;
        }
        if (location == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            return result;
        }
        result.setLocType(type);
        if (type == BDLocation.TypeNetWorkLocation) {
            result.setNetworkLocationType("wf");
        }
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());
        if (location.hasAltitude()) result.setAltitude(location.getAltitude());
        if (location.hasSpeed()) result.setSpeed(location.getSpeed());
        result.setRadius(location.hasAccuracy() ? location.getAccuracy() : 30f);
        return result;
    }
}
