/*
 * Stand-in for the Baidu location SDK's BDLocation (plain value object; no server, no address
 * lookup). Only the members the app reads.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private int locType = TypeNone;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private double altitude = Double.MIN_VALUE;
    private float radius;
    private boolean hasRadius;
    private float speed;
    private float direction = -1;
    private int satelliteNumber = -1;
    private String time;
    private String networkLocationType;
    private String addrStr;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String town;
    private String street;
    private String streetNumber;
    private String adCode;

    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public String getLocTypeDescription() { return String.valueOf(locType); }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; this.hasRadius = true; }
    public boolean hasRadius() { return hasRadius; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public float getDirection() { return direction; }
    public int getSatelliteNumber() { return satelliteNumber; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getNetworkLocationType() { return networkLocationType; }
    public void setNetworkLocationType(String networkLocationType) { this.networkLocationType = networkLocationType; }
    public boolean hasAddr() { return addrStr != null; }
    public String getAddrStr() { return addrStr; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getTown() { return town; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getAdCode() { return adCode; }
    public int getOperators() { return 0; }
    public int getGpsAccuracyStatus() { return 0; }
    public int getGpsCheckStatus() { return 0; }
    public double getGpsBiasProb() { return 0; }
    public int getMockGpsStrategy() { return 0; }
    public int getMockGpsProbability() { return 0; }
    public BDLocation getReallLocation() { return null; }
    public double getDisToRealLocation() { return 0; }
    public int getDelayTime() { return 0; }
    public String getRoadLocString() { return null; }
    public double getNrlLat() { return Double.MIN_VALUE; }
    public double getNrlLon() { return Double.MIN_VALUE; }
    public String getNrlResult() { return null; }
    public String getVdrJsonString() { return null; }
    public String getLocationID() { return null; }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", latitude=" + latitude + ", longitude=" + longitude + ", radius=" + radius + ", time=" + time + "}";
    }
}
