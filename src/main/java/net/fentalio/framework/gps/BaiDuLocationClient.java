/*
 * Wraps the Baidu location SDK behind ILocationClient and picks one of two strategies when the
 * wrapper is built: a per-instance client that forwards every call, or a shared always-on client.
 * In always-on mode, one static LocationClient keeps running for the rest of the process. Its
 * single SDK listener drops unusable fixes, suppresses repeats, and stores fixes in two caches
 * keyed by time. Each delivery then picks a best recent fix from those caches and posts it to
 * every registered caller listener on the main thread. In that mode start() and stop() only
 * refresh the options and manage caller listeners; they never stop the SDK client.
 */
package net.fentalio.framework.gps;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.fentalio.framework.utils.TextUtils;

public class BaiDuLocationClient implements ILocationClient {

    /**
     * Delegate chosen once in the constructor from LocationManager.getIsAlwaysOnMode(), so a later
     * mode change does not affect an existing wrapper; every interface method forwards to it
     * unchanged.
     */
    private ILocationClient mClient;

    public BaiDuLocationClient(Context context) {
        // The application context is preferred when it is non-null, so the SDK client is tied to
        // the application rather than to the context passed in.
        if(LocationManager.getIsAlwaysOnMode())
            mClient = new AlwaysOnLocationClient(context.getApplicationContext()!=null?context.getApplicationContext():context);
        else
            mClient = new NormalLocationClient(context.getApplicationContext()!=null?context.getApplicationContext():context);
    }

    @Override
    public void disableLocInForeground(boolean removeNotification) {
        mClient.disableLocInForeground(removeNotification);
    }

    @Override
    public void enableLocInForeground(int notificationId, Notification notification) {
        mClient.enableLocInForeground(notificationId, notification);
    }

    @Override
    public void registerLocationListener(BDAbstractLocationListener bdAbstractLocationListener) {
        mClient.registerLocationListener(bdAbstractLocationListener);
    }

    @Override
    public void setLocOption(LocationClientOption locationClientOption) {
        mClient.setLocOption(locationClientOption);
    }

    @Override
    public void start() {
        mClient.start();
    }

    @Override
    public void stop() {
        mClient.stop();
    }

    @Override
    public void unRegisterLocationListener(BDAbstractLocationListener bdAbstractLocationListener) {
        mClient.unRegisterLocationListener(bdAbstractLocationListener);
    }

    /**
     * Each instance owns its own LocationClient, so separate wrappers in this mode run independent
     * SDK clients.
     */
    public static class NormalLocationClient implements ILocationClient {
        private LocationClient mLocationClient;

        public NormalLocationClient(Context context) {
            this.mLocationClient = new LocationClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }

        @Override
        public void disableLocInForeground(boolean removeNotification) {
            this.mLocationClient.disableLocInForeground(removeNotification);
        }

        @Override
        public void enableLocInForeground(int notificationId, Notification notification) {
            this.mLocationClient.enableLocInForeground(notificationId, notification);
        }

        @Override
        public void registerLocationListener(BDAbstractLocationListener bdAbstractLocationListener) {
            this.mLocationClient.registerLocationListener(bdAbstractLocationListener);
        }

        @Override
        public void setLocOption(LocationClientOption locationClientOption) {
            this.mLocationClient.setLocOption(locationClientOption);
        }

        @Override
        public void start() {
            // start() is mapped to the SDK's restart(), so each start() goes through restart even
            // when the client is already running.
            this.mLocationClient.restart();
        }

        @Override
        public void stop() {
            this.mLocationClient.stop();
        }

        @Override
        public void unRegisterLocationListener(BDAbstractLocationListener bdAbstractLocationListener) {
            this.mLocationClient.unRegisterLocationListener(bdAbstractLocationListener);
        }
    }

    /**
     * 持续定位功能，共享一个静态的LocationClient，一旦启动就一直在后台定位。
     * 这个类的start()和stop()只负责注册/注销调用方的监听。
     * 当stop()之后，本类后台仍会一直获取位置
     * */
    public static class AlwaysOnLocationClient implements ILocationClient {
        private static final String TAG = "AlwaysOnLocationClient";
        /**
         * Fixes classified as GPS, keyed by SystemClock.elapsedRealtime() at receipt; iteration
         * follows arrival order, which getLastBestLocation() relies on to let newer candidates
         * win.
         */
        private static final LinkedHashMap<Long, BDLocation> sCachedGPS = new LinkedHashMap<Long, BDLocation>();
        /**
         * Network, cell and wifi-classified fixes, keyed and ordered the same way as sCachedGPS.
         */
        private static final LinkedHashMap<Long, BDLocation> sCachedNetAndCell = new LinkedHashMap<Long, BDLocation>();
        /**
         * Broadcast list holding each listener once, shared by all AlwaysOnLocationClient
         * instances; every SDK callback and every best-fix delivery iterates it.
         */
        private static final ArrayList<BDAbstractLocationListener> sCachedListenerList = new ArrayList<BDAbstractLocationListener>();
        /**
         * Created by the first constructor call and never reset in this class, so it outlives the
         * instances that use it.
         */
        private static LocationClient sLocationClient;
        /**
         * Main-looper handler used to run listener callbacks on the UI thread, whatever thread the
         * delivery starts from.
         */
        private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
        public static boolean isDevMode = false;

        /**
         * Only the first instance creates, configures, registers the internal listener and starts
         * the shared client; the scan span read here stays in effect until a start() call rebuilds
         * the option.
         */
        public AlwaysOnLocationClient(Context context) {
            if (sLocationClient == null) {
                sLocationClient = new LocationClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                sLocationClient.setLocOption(getLocationClientOption());
                sLocationClient.registerLocationListener(getBdAbstractLocationListener());
                sLocationClient.restart();
            }
        }

        @Override
        public void disableLocInForeground(boolean removeNotification) {

        }

        @Override
        public void enableLocInForeground(int notificationId, Notification notification) {
            sLocationClient.enableLocInForeground(notificationId, notification);
        }

        /**
         * Duplicates are skipped in both lists, so registering the same listener twice still gives
         * one callback per fix.
         */
        @Override
        public void registerLocationListener(BDAbstractLocationListener bdAbstractLocationListener) {
            if (!mListeners.contains(bdAbstractLocationListener)) {
                mListeners.add(bdAbstractLocationListener);
            }
            if (!sCachedListenerList.contains(bdAbstractLocationListener)) {
                sCachedListenerList.add(bdAbstractLocationListener);
            }
        }

        /**
         * Caller options are never applied; the shared client always uses the option built by
         * getLocationClientOption().
         */
        @Override
        public void setLocOption(LocationClientOption locationClientOption) {

        }

        //外部无论调用这个类的start()和stop()方法多少次，本类永远后台是始终保持后台启动定位服务的，一旦启动就一直启动。
        @Override
        public void start() {
            // Rebuilding the option lets a changed scan span take effect. The immediate push gives
            // listeners the current best cached fix without waiting for the next SDK callback.
            sLocationClient.setLocOption(getLocationClientOption());
            sLocationClient.restart();
            invokeOnReceiveLocationListener();

        }

        @Override
        public void stop() {
            // The shared list holds each listener once, so a listener that another instance also
            // registered is removed for that instance too.
            sCachedListenerList.removeAll(mListeners);
            mListeners.clear();
        }

        @Override
        public void unRegisterLocationListener(BDAbstractLocationListener bdAbstractLocationListener) {
            sCachedListenerList.remove(bdAbstractLocationListener);
            mListeners.remove(bdAbstractLocationListener);
        }

        /**
         * Records which listeners this instance added, so stop() can withdraw exactly those from
         * sCachedListenerList.
         */
        private final ArrayList<BDAbstractLocationListener> mListeners = new ArrayList<BDAbstractLocationListener>();

        //百度定位传递回来后的数据-
        private static BDAbstractLocationListener getBdAbstractLocationListener() {
            // Called only from the first constructor, so a single listener object, and one
            // mLastOnReceiveLocationTime, exists per process.
            return new BDAbstractLocationListener() {

                // Cache key of the previous stored fix, or Long.MIN_VALUE when there is nothing to
                // compare against.
                private long mLastOnReceiveLocationTime = Long.MIN_VALUE;

                @Override
                public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
                    // Each listener call is wrapped in try/catch so one failing listener does not
                    // stop delivery to the rest.
                    for (BDAbstractLocationListener l : sCachedListenerList) {
                        if (l != null) {
                            try {
                                l.onConnectHotSpotMessage(connectWifiMac, hotSpotState);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                @Override
                public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
                    for (BDAbstractLocationListener l : sCachedListenerList) {
                        if (l != null) {
                            try {
                                l.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Fixes with no radius, or a negative one, are dropped before they touch any
                    // cache or the duplicate state.
                    if (!location.hasRadius())
                        return;
                    if (location.getRadius() < 0)
                        return;

                    // A fix is a duplicate when it matches the previous one in network type
                    // (compared case-insensitively), location type, radius and exact coordinates,
                    // and arrives within one scan span. Example: with a 2 s span, an identical fix
                    // 1500 ms later gives 1500 < 2000 and is suppressed; one 2500 ms later is
                    // delivered.
                    boolean isDuplicated = false;
                    int locationType = location.getLocType();
                    String networkType = TextUtils.valueOfNoNull(location.getNetworkLocationType());
                    if (mLastOnReceiveLocationTime != Long.MIN_VALUE) {
                        // The GPS cache is checked first. The else branch runs only when the key
                        // is not there, meaning the previous fix was stored in the other cache or
                        // has already been purged as expired.
                        BDLocation last = sCachedGPS.get(mLastOnReceiveLocationTime);
                        if (last != null) {
                            if (networkType.equalsIgnoreCase(TextUtils.valueOfNoNull(last.getNetworkLocationType()))
                                    && last.getLocType() == locationType
                                    && last.getRadius() == location.getRadius()
                                    && last.getLongitude() == location.getLongitude()
                                    && last.getLatitude() == location.getLatitude()) {
                                // The scan span is in seconds, so it is multiplied by 1000 to
                                // compare with elapsed milliseconds.
                                isDuplicated = SystemClock.elapsedRealtime() - mLastOnReceiveLocationTime < LocationManager.getAlwaysOnScanSpan() * 1000;
                                // The matching old entry is removed whether or not it counts as a
                                // duplicate, so identical fixes are never stored twice.
                                sCachedGPS.remove(mLastOnReceiveLocationTime);
                                mLastOnReceiveLocationTime = Long.MIN_VALUE;
                            }
                        } else {
                            last = sCachedNetAndCell.get(mLastOnReceiveLocationTime);
                            if (last != null &&
                                    networkType.equalsIgnoreCase(TextUtils.valueOfNoNull(last.getNetworkLocationType()))
                                    && last.getLocType() == locationType
                                    && last.getRadius() == location.getRadius()
                                    && last.getLongitude() == location.getLongitude()
                                    && last.getLatitude() == location.getLatitude()
                            ) {
                                isDuplicated = SystemClock.elapsedRealtime() - mLastOnReceiveLocationTime < LocationManager.getAlwaysOnScanSpan() * 1000;
                                sCachedNetAndCell.remove(mLastOnReceiveLocationTime);
                                mLastOnReceiveLocationTime = Long.MIN_VALUE;
                            }
                        }
                    }

                    // Anything matching neither branch clears the pending key and returns before
                    // caching or delivery.
                    if (locationType == BDLocation.TypeGpsLocation
                            || networkType.equalsIgnoreCase("ll")
                            ) {
                        // A duplicate is still re-stored with a fresh time, so each identical fix
                        // is compared to the one just before it. Example: identical fixes every 1
                        // s with a 2 s span are all suppressed after the first.
                        sCachedGPS.put(mLastOnReceiveLocationTime = SystemClock.elapsedRealtime(), location);
                    } else if (locationType == BDLocation.TypeNetWorkLocation
                            || networkType.equalsIgnoreCase("cl")
                            || networkType.equalsIgnoreCase("wf")
                            ) {
                        sCachedNetAndCell.put(mLastOnReceiveLocationTime = SystemClock.elapsedRealtime(), location);
                    } else {
                        mLastOnReceiveLocationTime = Long.MIN_VALUE;
                        return;
                    }

                    // Duplicates refresh the cache but are not broadcast.
                    if (isDuplicated)
                        return;

                    invokeOnReceiveLocationListener();
                }
            };
        }

        private static LocationClientOption getLocationClientOption() {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setIsNeedAddress(true);
            option.setCoorType("gcj02");
            option.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
            // Example: a span of 3 seconds gives a scan interval of 3000 ms.
            option.setScanSpan(LocationManager.getAlwaysOnScanSpan() * 1000);
            option.setWifiCacheTimeOut(10000);
            option.setEnableSimulateGps(false);
            if (LocationManager.getAlwaysOnScanSpan() % 2 == 0) {//扫描间隔为偶数秒时才开启自动回调模式
                // The same millisecond interval used for scanning is passed as the auto-notify
                // interval.
                option.setOpenAutoNotifyMode(LocationManager.getAlwaysOnScanSpan() * 1000, 1, 1);
            }
            return option;
        }

        private static void invokeOnReceiveLocationListener() {
            // Holding the list's lock while choosing a fix and queueing callbacks means every
            // listener receives the same chosen location object. Nothing is posted when there are
            // no listeners or no cached fix qualifies.
            synchronized(sCachedListenerList)
            {
                if (!sCachedListenerList.isEmpty()) {
                    final BDLocation lastBestLocation = getLastBestLocation();
                    if (lastBestLocation == null)
                        return;
                    for (final BDAbstractLocationListener listener : sCachedListenerList) {
                        // A 0 ms delay queues each callback on the main looper instead of running
                        // it inline, so listener code runs after this lock is released.
                        sMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (listener != null)
                                        listener.onReceiveLocation(lastBestLocation);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 0);
                    }
                }
            }
        }

        /**
         * Fixes older than 180 s are purged. Fixes at most 60 s old with a radius of 100 or less
         * are candidates, and the last one visited wins. GPS is scanned after network and cell, so
         * any qualifying GPS fix overrides them. With no candidate, the newest unexpired entry
         * from whichever cache holds the later time is used. If the times are equal or no entry
         * survives, the result is null.
         */
        private static BDLocation getLastBestLocation() {
            if (sCachedGPS.isEmpty() && sCachedNetAndCell.isEmpty())
                return null;
            BDLocation best = null;
            long currentTime = SystemClock.elapsedRealtime();
            long lastNetOrCellTime = Long.MIN_VALUE;
            long lastGpsTime = Long.MIN_VALUE;
            // Removals are collected and applied in finally, because removing keys while iterating
            // keySet() would throw ConcurrentModificationException. The finally block also runs on
            // the early return below.
            ArrayList<Long> needRemoveTimeFromGPS = new ArrayList<Long>();
            ArrayList<Long> needRemoveTimeFromNetAndCell = new ArrayList<Long>();
            try {
                BDLocation cachedLocation = null;
                // Example with currentTime 200000: a key of 10000 is 190000 ms old and is purged;
                // a key of 150000 is 50000 ms old and becomes a candidate if its radius is at most
                // 100.
                for (Long time : sCachedNetAndCell.keySet()) {
                    if (currentTime - time > 180 * 1000) {//移除180秒以前的网络或基站定位。
                        needRemoveTimeFromNetAndCell.add(time);
                        continue;
                    }
                    // The newest unexpired time is tracked even for entries too old or too
                    // imprecise to be candidates, because the fallback below needs it.
                    if (time > lastNetOrCellTime) {
                        lastNetOrCellTime = time;
                    }

                    if (currentTime - time > 60 * 1000) {//使用60秒以内的网络或基站定位。
                        continue;
                    }

                    cachedLocation = sCachedNetAndCell.get(time);
                    if (cachedLocation != null && cachedLocation.getRadius() <= 100) {//使用比较精准的网络或基站定位。
                        best = cachedLocation;
                    }
                }

                for (Long time : sCachedGPS.keySet()) {
                    if (currentTime - time > 180 * 1000) {//移除180秒以前的GPS定位。
                        needRemoveTimeFromGPS.add(time);
                        continue;
                    }
                    if (time > lastGpsTime) {
                        lastGpsTime = time;
                    }

                    if (currentTime - time > 60 * 1000) {//使用60秒以内的GPS定位。
                        continue;
                    }

                    cachedLocation = sCachedGPS.get(time);
                    if (cachedLocation != null && cachedLocation.getRadius() <= 100) {//使用比较精准的GPS定位。
                        best = cachedLocation;
                    }
                }

                if (best != null) {
                    return best;
                }

                if (best == null) {
                    // The fallback compares only the newest unexpired times, so with no precise
                    // recent fix the more recent cache wins regardless of radius.
                    if (lastGpsTime > lastNetOrCellTime) {
                        best = sCachedGPS.get(lastGpsTime);
                    }
                }
                if (best == null) {
                    if (lastNetOrCellTime > lastGpsTime) {
                        best = sCachedNetAndCell.get(lastNetOrCellTime);
                    }
                }
                return best;
            } finally {
                for (Long time : needRemoveTimeFromGPS) {
                    sCachedGPS.remove(time);
                }
                for (Long time : needRemoveTimeFromNetAndCell) {
                    sCachedNetAndCell.remove(time);
                }
            }
        }
    }
}
