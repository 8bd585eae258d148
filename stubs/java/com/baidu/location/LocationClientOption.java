/*
 * Stand-in for the Baidu location SDK's client options (kept values only).
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean openGps;
    boolean isNeedAddress;
    String coorType = "gcj02";
    boolean needDeviceDirect;
    int scanSpan;
    int wifiCacheTimeOut;
    boolean enableSimulateGps;
    int autoNotifyMaxInterval;

    public void setLocationMode(LocationMode mode) { this.locationMode = mode; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setIsNeedAddress(boolean isNeedAddress) { this.isNeedAddress = isNeedAddress; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setNeedDeviceDirect(boolean needDeviceDirect) { this.needDeviceDirect = needDeviceDirect; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setWifiCacheTimeOut(int wifiCacheTimeOut) { this.wifiCacheTimeOut = wifiCacheTimeOut; }
    public void setEnableSimulateGps(boolean enableSimulateGps) { this.enableSimulateGps = enableSimulateGps; }
    public void setOpenAutoNotifyMode(int maxInterval, int minDistance, int locSensitivity) { this.autoNotifyMaxInterval = maxInterval; }
    public int getScanSpan() { return scanSpan; }
}
