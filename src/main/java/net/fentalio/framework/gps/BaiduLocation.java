/*
 * Wraps the location SDK client and acts as its listener. The constructor builds a high-accuracy
 * option with address lookup and a 1000 ms interval, beginGetLocation registers this object and
 * starts the client, and close undoes both. Each result from onReceiveLocation passes through
 * several filters in order: anti-mock substitution, a location-type check, an accuracy threshold,
 * a coordinate check and up to three address retries. Only then does the LocationReceivedListener
 * get a LocationEx built by newLocationEx. Rejections are logged and, unless error toasts are
 * disabled, also shown as toasts; repeated identical accuracy warnings are held back for about
 * five seconds.
 */
package net.fentalio.framework.gps;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.R;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;

public class BaiduLocation extends BDAbstractLocationListener {
    private static final String TAG = "BaiduLocation";
    /**
     * Created from the application context and configured once in the constructor; setEnableGps
     * re-applies the stored option to it.
     */
    private final BaiDuLocationClient mLocationClient;
    /**
     * Null until beginGetLocation and reset by close; onReceiveLocation treats a null listener as
     * a stray callback and closes itself.
     */
    private LocationReceivedListener mReceiveListener = null;
    /**
     * Largest accepted radius, which the warning text reports in meters; -1 switches the accuracy
     * filter off.
     */
    private float mMinAccuracy;
    /**
     * Written by onConnectHotSpotMessage and not read anywhere in this class.
     */
    private int mLastConnectHotSpotState;
    /**
     * Kept so setEnableGps can change one setting and push the whole option back to the client.
     */
    private final LocationClientOption mLocOption;
    /**
     * Together with mLastShowedMsg, used to throttle repeated accuracy warnings in
     * onReceiveLocation.
     */
    private long mLastShowedMsgTime;
    private String mLastShowedMsg;
    /**
     * Decides both whether results without an address are retried and whether newLocationEx copies
     * address fields.
     */
    private boolean isNeedAddress = true;
    private boolean isShowErrorToast = true;
    private boolean isDiagnosticMode = false;
    /**
     * Call chain captured when the object is created; it is logged once if a location arrives with
     * no listener, then dropped.
     */
    private StackTraceElement[] mCallerStackTrace;

    public BaiduLocation(Context context) {
        mMinAccuracy = -1;
        // The option must exist before the client so it can be applied in the next steps.
        mLocOption = initLocOption();
        mLocationClient = new BaiDuLocationClient(context.getApplicationContext());
        mLocationClient.setLocOption(mLocOption);
        mCallerStackTrace = Thread.currentThread().getStackTrace();
    }

    /**
     * Null is ignored, and any exception from close is logged instead of thrown, so cleanup code
     * can call this unconditionally.
     */
    public static final void closeSilently(BaiduLocation location) {
        if (location == null)
            return;
        try {
            location.close();
            return;
        } catch (Exception e) {
            LogEx.e(TAG, e);
        }
    }

    /**
     * Builds newline-separated label lines: collection mode, fix time, satellite quality,
     * satellite count and carrier. A credibility line is added only when a mock-detection strategy
     * is active.
     */
    public static String getDiagnosticMessage(BDLocation bdLocation) {
        StringBuilder sb = new StringBuilder();
        sb.append("采集模式:");
        if (LocationManager.getIsAlwaysOnMode()) {
            sb.append("常驻");
            sb.append(" - ");
            // An even scan span picks the first label and an odd one the second; for example, 4
            // gives the first and 3 gives the second.
            sb.append(LocationManager.getAlwaysOnScanSpan() % 2 == 0 ? "主动" : "轮询");
            sb.append(" - ");
            sb.append(LocationManager.getAlwaysOnScanSpan());
            sb.append("秒");
        } else {
            sb.append("按需 - 轮询 - 1秒");
        }
        sb.append("\n");
        sb.append("采集时间:");
        sb.append(bdLocation.getTime());
        sb.append("\n");
        sb.append("卫星信号质量:");
        // Status codes 1, 2 and 3 map to good, poor-to-medium wording; any other value is printed
        // as unknown.
        switch (bdLocation.getGpsAccuracyStatus()) {
            case 1:
                sb.append("良好");
                break;
            case 3:
                sb.append("较差");
                break;
            case 2:
                sb.append("中等");
                break;
            default:
                sb.append("未知");
                break;
        }
        sb.append("\n");
        sb.append("卫星工作数量:");
        // A count of zero or below is printed as the "none" text instead of a number.
        sb.append(bdLocation.getSatelliteNumber() <= 0 ? "无" : bdLocation.getSatelliteNumber());
        sb.append("\n");
        sb.append("运营商的名称:");
        // Codes 1 to 3 map to carrier names; 0 and anything else fall to unknown.
        switch (bdLocation.getOperators()) {
            case 1:
                sb.append("中国移动");
                break;
            case 3://china telecom
                sb.append("中国电信");
                break;
            case 2://china unicom
                sb.append("中国联通");
                break;
            case 0:
            default:
                sb.append("未知");
                break;
        }
        sb.append("\n");
        // Same strategy > 0 test that onReceiveLocation uses to decide whether to check for mock
        // locations.
        if (bdLocation.getMockGpsStrategy() > 0) {
            sb.append("定位可信度:");
            sb.append("策略");
            sb.append(bdLocation.getMockGpsStrategy());
            sb.append(' ');
            sb.append("概率");
            // 0 means credible. 1 to 3 are low, medium and high likelihood and also print the
            // real-location details. -1 means undetermined, and any other value is printed after
            // the unknown label.
            switch (bdLocation.getMockGpsProbability()) {
                case 0:
                    sb.append("可信");
                    break;
                case 1:
                case 2:
                case 3:
                    sb.append(3 == bdLocation.getMockGpsProbability() ? "高" :
                            (2 == bdLocation.getMockGpsProbability() ? "中" : "低"));
                    sb.append("(实际位置");
                    if (bdLocation.getReallLocation() == null) {
                        sb.append("无");
                    } else {
                        // Converts the real location with address fields so the address can be
                        // shown; the nested object's own diagnostic text is built too but is not
                        // appended here.
                        LocationEx lcoEx = newLocationEx(bdLocation.getReallLocation(), true);
                        sb.append("\t差距:");
                        sb.append(bdLocation.getDisToRealLocation());
                        sb.append("\t类型:");
                        sb.append(lcoEx.getLocationTypeName());
                        sb.append("\t精度:");
                        sb.append(lcoEx.getAccuracy());
                        sb.append("\t纬度:");
                        sb.append(lcoEx.getLatitude());
                        sb.append("\t经度:");
                        sb.append(lcoEx.getLongitude());
                        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(lcoEx.getAddress())) {
                            sb.append("\t地址:");
                            sb.append(lcoEx.getAddress());
                        }
                    }
                    sb.append(')');
                    break;
                case -1:
                    sb.append("无法判断");
                    break;
                default:
                    sb.append("未知");
                    sb.append(bdLocation.getMockGpsProbability());
                    break;
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Requires a strictly positive latitude that is not Double.MIN_VALUE, so a latitude of 0 or
     * below fails. The string comparison matches the same value through its text form.
     */
    private static boolean isValidLocation(BDLocation bdLocation) {
        return bdLocation.getLatitude() > 0 && bdLocation.getLatitude() != Double.MIN_VALUE && !(String.valueOf(bdLocation.getLatitude()).equals("4.9E-324"));
    }

    /**
     * The type name comes from the network location type: "wf", "ll" and "cl" become Network, GPS
     * and Cell. Otherwise a GPS loc type gives GPS, else "netType,locType" is used; for example,
     * an empty net type with loc type 161 gives ",161".
     */
    public static LocationEx newLocationEx(BDLocation bdLocation, boolean needAddress) {
        LocationEx locationEx = new LocationEx();
        switch (TextUtils.valueOfNoNull(bdLocation.getNetworkLocationType())) {
            case "wf":
                locationEx.setLocationType("Network");
                break;
            case "ll":
                locationEx.setLocationType("GPS");
                break;
            case "cl":
                locationEx.setLocationType("Cell");
                break;
            default:
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                    locationEx.setLocationType("GPS");
                } else {
                    locationEx.setLocationType(TextUtils.valueOfNoNull(bdLocation.getNetworkLocationType()) + "," + bdLocation.getLocType());
                }
                break;
        }
        locationEx.setDiagnosticMessage(getDiagnosticMessage(bdLocation));
        // Coordinates and radius are copied only when valid; otherwise the LocationEx keeps its
        // own defaults.
        if (isValidLocation(bdLocation)) {
            locationEx.setLatitude(bdLocation.getLatitude());
            locationEx.setLongitude(bdLocation.getLongitude());
            locationEx.setAccuracy(bdLocation.getRadius());
        }
        // Returns before the address fields and the timestamp, so setTimeMillis runs only when an
        // address is requested and present.
        if (!needAddress || !bdLocation.hasAddr())
            return locationEx;
        locationEx.setAdCode(TextUtils.valueOfNoNull(bdLocation.getAdCode()));
        // Removes every occurrence of the country-name text from the full address string.
        locationEx.setAddress(TextUtils.valueOfNoNull(bdLocation.getAddrStr()).replace("中国", ""));
        locationEx.setProvince(TextUtils.valueOfNoNull(bdLocation.getProvince()));
        locationEx.setCity(TextUtils.valueOfNoNull(bdLocation.getCity()));
        locationEx.setDistrict(TextUtils.valueOfNoNull(bdLocation.getDistrict()));
        locationEx.setTown(TextUtils.valueOfNoNull(bdLocation.getTown()));
        // Records the conversion time from InnerClock, not the fix time reported by the SDK.
        locationEx.setTimeMillis(InnerClock.getCurrentTimeMillis());
        return locationEx;
    }

    /**
     * The threshold and listener are stored before registering and starting, so the first callback
     * already sees them; a second call replaces both.
     */
    public void beginGetLocation(float minAccuracy, LocationReceivedListener receiveListener) {
        mMinAccuracy = minAccuracy;
        mReceiveListener = receiveListener;
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
    }

    /**
     * Returns true only for 61 (GPS) and 161 (network); every other code logs or shows a message
     * and causes the result to be dropped. Java matches case labels regardless of where default
     * sits, so 601 and 602 still reach their own cases.
     */
    private boolean checkLocType(int locType) {
        boolean bool = false;
        switch (locType) {
            case 61://61： GPS定位结果
                Log.w(TAG, "61：GPS定位结果");
                bool = true;
                break;
            case 161://161： 网络定位结果
                Log.w(TAG, "161： 表示网络定位结果");
                bool = true;
                break;
            case 66://66： 离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果
                Log.w(TAG, "66： 离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果");
                break;

            case 63://63： 网络异常，没有成功向服务器发起请求。此时定位结果无效
                Log.w(TAG, "63： 网络异常，没有成功向服务器发起请求。此时定位结果无效。");
                break;
            case 62://62： 扫描整合定位依据失败。此时定位结果无效
                Log.w(TAG, "62：扫描整合定位依据失败。此时定位结果无效。");
                break;
            case 505://505:： key不存在或者非法
                showInfo("505：key不存在或者非法");
                break;
            case 502://502： key参数错误
                showInfo("502：key参数错误");
                break;
            case 162://162： 请求串密文解析失败。
                LogEx.e(TAG, "162： 请求串密文解析失败。");
                break;
            case 167://167： 服务端定位失败，请您检查是否禁用获取位置信息权限，尝试重新请求定位。
                LogEx.w(TAG, "167： 服务端定位失败，请您检查是否禁用获取位置信息权限，尝试重新请求定位。");
                showInfo("167：请允许此APP“获取GPS位置信息”的权限");
                break;
            case 65://65： 定位缓存的结果。
                Log.w(TAG, "65： 定位缓存的结果。");
                break;
            case 0://0：BDLocation.TypeNone
                showInfo("0：BDLocation.TypeNone");
                break;
            case 68://68： 网络连接失败时，查找本地离线定位时对应的返回结果
                Log.w(TAG, "68： 网络连接失败时，查找本地离线定位时对应的返回结果");
                break;
            case 67://67： 离线定位失败。通过requestOfflineLocaiton调用时对应的返回结果
                Log.w(TAG, "67： 离线定位失败。通过requestOfflineLocaiton调用时对应的返回结果");
                break;
            default:
                // Codes not listed above are grouped by range; for example, 503 gives the
                // key-validation message and 170 gives the generic error.
                if (locType >= 163 && locType <= 166) {
                    showInfo(locType + "： 163~166 服务端定位失败。");
                } else if (locType >= 501 && locType <= 700) {
                    showInfo(locType + "：501~700 key验证失败");
                } else {
                    showInfo(locType + "： 其它错误！");
                }
                break;
            case 601://601：key服务被开发者自己禁用
                showInfo("601：key服务被开发者自己禁用");
                break;
            case 602://602：key mcode不匹配
                showInfo("602：key mcode不匹配");
                break;
        }
        return bool;
    }

    /**
     * Unregisters before stopping so no further callbacks reach this object, and clears the
     * listener so any late callback is rejected.
     */
    public void close() {
        mLocationClient.unRegisterLocationListener(this);
        mReceiveListener = null;
        mLocationClient.stop();
    }

    public BaiDuLocationClient getLocationClient() {
        return this.mLocationClient;
    }

    /**
     * Builds a compact &key=value log string of the raw fix. Altitude and the Nrl coordinates
     * equal to Double.MIN_VALUE are first mapped to -1 so that the replace chain removes them.
     */
    private String getMoreInfo(BDLocation bdLocation) {
        return
                ("&时=" + bdLocation.getTime() +
                        "&类=" + bdLocation.getLocType() + bdLocation.getLocTypeDescription() +
                        "&网=" + bdLocation.getNetworkLocationType() +
                        "&AC=" + bdLocation.getAdCode() +
                        "&PR=" + bdLocation.getProvince() +
                        "&CI=" + bdLocation.getCity() +
                        "&CC=" + bdLocation.getCityCode() +
                        "&DI=" + bdLocation.getDistrict() +
                        "&TO=" + bdLocation.getTown() +
                        "&ST=" + bdLocation.getStreet() +
                        "&SN=" + bdLocation.getStreetNumber() +
                        "&详=" + TextUtils.valueOfNoNull(bdLocation.getAddrStr()).replace("中国", "") +
                        "&延=" + bdLocation.getDelayTime() +
                        "&纬=" + bdLocation.getLatitude() +
                        "&经=" + bdLocation.getLongitude() +
                        "&半=" + bdLocation.getRadius() +
                        "&高=" + (bdLocation.getAltitude() == Double.MIN_VALUE ? -1d : bdLocation.getAltitude()) +
                        "&速=" + bdLocation.getSpeed() +
                        "&方=" + bdLocation.getDirection() +
                        "&质=" + bdLocation.getGpsAccuracyStatus() +
                        "&数=" + bdLocation.getSatelliteNumber() +
                        "&真=" + bdLocation.getReallLocation() +
                        "&真假距=" + bdLocation.getDisToRealLocation() +
                        "&假概=" + bdLocation.getMockGpsProbability() +
                        "&防假策=" + bdLocation.getMockGpsStrategy() +
                        "&运营商=" + bdLocation.getOperators() +
                        "&道定码=" + bdLocation.getRoadLocString() +
                        "&GBP=" + bdLocation.getGpsBiasProb() +
                        "&GCS=" + bdLocation.getGpsCheckStatus() +
                        "&NrlLat=" + (bdLocation.getNrlLat() == Double.MIN_VALUE ? -1d : bdLocation.getNrlLat()) +
                        "&NrlLon=" + (bdLocation.getNrlLon() == Double.MIN_VALUE ? -1d : bdLocation.getNrlLon()) +
                        "&NrlRes=" + bdLocation.getNrlResult() +
                        "&Vdr=" + bdLocation.getVdrJsonString() +
                        "&ID=" + bdLocation.getLocationID())
                        .replace("null", "")
                        .replace("-1.0", "")
                        .replace("-1", "")
                        .replace("=0.0&", "=&")
                        .replace("=0&", "=&");
    }

    /**
     * Sets GPS on, high-accuracy mode, gcj02 coordinates, address lookup, a 1000 ms repeat
     * interval and a 10 s Wi-Fi cache timeout. The simulate-GPS permission is taken from
     * LocationManager.
     */
    private LocationClientOption initLocOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Later calls to setIsNeedAddress change only this field, which is used for filtering and
        // conversion; they do not change the option's address setting.
        isNeedAddress = true;
        option.setIsNeedAddress(isNeedAddress);
        option.setCoorType("gcj02");
        option.setNeedDeviceDirect(false);
        option.setScanSpan(1000);//发起定位请求的时间间隔，单位毫秒
        option.setWifiCacheTimeOut(10 * 1000);
        option.setEnableSimulateGps(LocationManager.isEnableSimulateGps());
        return option;
    }

    public boolean isDiagnosticMode() {
        return isDiagnosticMode;
    }

    @Override
    public void onConnectHotSpotMessage(String message, int state) {
        this.mLastConnectHotSpotState = state;
    }

    /**
     * Diagnostic types 1 to 9 are each reported through showInfo; other types are ignored.
     */
    @Override
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String info) {
        switch (diagnosticType) {
            case 1:
                showInfo("1-定位失败，建议您打开GPS");
                break;
            case 2:
                showInfo("2-定位失败，建议您打开Wi-Fi");
                break;
            case 3:
                showInfo("3-定位失败，请您检查您的网络状态");
                break;
            case 4:
                showInfo("4-定位失败，无法获取任何有效定位依据");
                break;
            case 5:
                showInfo("5-定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                break;
            case 6:
                showInfo("6-定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                break;
            case 7:
                showInfo("7-定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                break;
            case 8:
                showInfo("8-定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                break;
            case 9:
                showInfo("9-定位失败，无法获取任何有效定位依据");
                break;
            default:
                break;
        }
    }

    //Receive Location
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // A callback can arrive before beginGetLocation or after close. It is logged with the
        // creation stack, which is then cleared so it is logged only once, and the client is
        // closed.
        if (mReceiveListener == null) {
            LogEx.w(TAG, "mReceiveListener = null !", this, mCallerStackTrace);
            mCallerStackTrace = null;
            close();
            return;
        }
        BDLocation location = bdLocation;
        // Mock detection applies only when the SDK reports an active strategy; otherwise the
        // reported location is used as is.
        if (bdLocation.getMockGpsStrategy() > 0) {
            switch (bdLocation.getMockGpsProbability()) {
                case -1:
                    if (this.isDiagnosticMode) {
                        LogEx.w(TAG, "onReceiveLocation", "BDLocation.检测虚假定位[未知]状态码",
                                "防作弊策略识别码strategy=", bdLocation.getMockGpsStrategy(), "真实位置=",
                                bdLocation.getReallLocation(), "原始数据=", getMoreInfo(bdLocation));
                    }
                    location = bdLocation;
                    break;
                case 0:
                    if (this.isDiagnosticMode) {
                        LogEx.w(TAG, "onReceiveLocation", "BDLocation.检测概率为0的定位",
                                "防作弊策略识别码strategy=", bdLocation.getMockGpsStrategy(), "真实位置=",
                                bdLocation.getReallLocation(), "原始数据=", getMoreInfo(bdLocation));
                    }
                    location = bdLocation;
                    break;
                case 1:
                case 2:
                case 3:
                    // For likelihood 1 to 3, the real location replaces the reported one. Allowing
                    // simulated GPS restores the reported location, and a null result is dropped
                    // before diagnostic mode can restore it. So with simulation off and no real
                    // location, the fix is lost even in diagnostic mode.
                    location = bdLocation.getReallLocation();
                    LogEx.w(TAG, "onReceiveLocation", "BDLocation.检测虚假定位",
                            "防作弊策略识别码strategy=", bdLocation.getMockGpsStrategy(),
                            "此定位点作弊概率probability=",
                            3 == bdLocation.getMockGpsProbability() ? "高" :
                                    (2 == bdLocation.getMockGpsProbability() ? "中" : "低"),
                            "真实位置=", location, "原始数据=", getMoreInfo(bdLocation));
                    if (LocationManager.isEnableSimulateGps())
                        location = bdLocation;
                    // 不允许模拟定位且没有真实位置时放弃本次结果
                    if (location == null)
                        return;
                    if (isDiagnosticMode())
                        location = bdLocation;
                    break;
                default:
                    LogEx.w(TAG, "onReceiveLocation",
                            "BDLocation.检测虚假定位[异常]状态码",
                            "防作弊策略识别码strategy=", bdLocation.getMockGpsStrategy(),
                            "此定位点作弊概率probability=", bdLocation.getMockGpsProbability(),
                            "真实位置=", bdLocation.getReallLocation(), "原始数据=", getMoreInfo(bdLocation));
                    location = bdLocation;
                    break;
            }
        }
        // Uses the loc type of the possibly substituted location, so a real location with a
        // failing type is also dropped.
        if (!checkLocType(location.getLocType()))
            return;
        // Rejects the fix when the threshold is active and the radius is missing, negative or too
        // large; for example, a threshold of 50 and a radius of 80 gives a rejection.
        if ((this.mMinAccuracy != -1) && ((!location.hasRadius()) || (location.getRadius() < 0) || (location.getRadius() > mMinAccuracy))) {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append(TextUtils.getString(R.string.info_GPS_PrecisionIsNotEnough));
            msgBuilder.append(String.format("\n标准=%s米；当前=%s", new Object[]
                    {
                            Integer.valueOf((int) mMinAccuracy),
                            location.hasRadius() ? (int) location.getRadius() + "米" : "无"}));
            // Shows the message when its text differs or more than 5 whole seconds have passed.
            // Integer division makes 5.9 s count as 5, so that case is still suppressed.
            if (((SystemClock.elapsedRealtime() - this.mLastShowedMsgTime) / 1000L > 5L) || (!msgBuilder.toString().equals(this.mLastShowedMsg)))
            {
                this.mLastShowedMsg = msgBuilder.toString();
                this.mLastShowedMsgTime = SystemClock.elapsedRealtime();
                LogEx.d(TAG, "mMinAccuracy", Float.valueOf(mMinAccuracy), "info_GPS_PrecisionIsNotEnough：", "hasRadius=", Boolean.valueOf(location.hasRadius()), "精度=", Float.valueOf(location.getRadius()));
                if (isShowErrorToast)
                    ToastEx.show(msgBuilder);
            }
            // A rejected fix returns whether or not the message was shown; only the toast and log
            // are throttled.
            return;
        }
        if (!isValidLocation(location)) {
            LogEx.w(TAG, "特殊的定位失败的情况:经纬度都是4.9E-324", location.toString());
            return;
        }
            // Post-decrement from 3 drops the first three address-less fixes (3, 2, 1 > 0). The
            // fourth, at 0, is delivered without an address.
            if (isNeedAddress && !location.hasAddr() && ((this.isNeedAddressRetryCount--) > 0)) {
                return;
            }
            // Resets after every delivered fix, so each new address wait allows three more
            // retries.
            this.isNeedAddressRetryCount = 3;
            LogEx.i(TAG, "onReceivedValidLocation", getMoreInfo(location));
        mReceiveListener.onReceivedValidLocation(this, BaiduLocation.newLocationEx(location, isNeedAddress));
    }

    /**
     * Shared across callbacks so the retry budget spans successive fixes, not a single one.
     */
    private int isNeedAddressRetryCount = 3;

    /**
     * Returns this so settings can be chained before beginGetLocation.
     */
    public BaiduLocation setEnableErrorToast(boolean isShowErrorToast) {
        this.isShowErrorToast = isShowErrorToast;
        return this;
    }

    /**
     * Changes the stored option and re-applies all of it to the client.
     */
    public BaiduLocation setEnableGps(boolean enableGps) {
        mLocOption.setOpenGps(enableGps);
        mLocationClient.setLocOption(mLocOption);
        return this;
    }

    /**
     * Adds logs for likelihood -1 and 0, and keeps the reported location instead of the real one
     * for likelihood 1 to 3 when a real one exists.
     */
    public void setIsDiagnosticMode(boolean diagnosticMode) {
        isDiagnosticMode = diagnosticMode;
    }

    public void setIsNeedAddress(boolean needAddress) {
        isNeedAddress = needAddress;
    }

    /**
     * Always logs at debug level and toasts only when enabled; unlike the accuracy warning, these
     * messages are not throttled.
     */
    private void showInfo(CharSequence info) {
        LogEx.d(TAG, info);
        if (isShowErrorToast)
            ToastEx.show(info);
    }
}
