/*
 * Holds one location fix as a parcelable value: coordinates, accuracy, an administrative code,
 * address parts, a location type, a diagnostic message and a timestamp. The setters store values
 * as given, with no range checks. distanceTo passes the coordinates to Android's
 * Location.distanceBetween. writeToParcel and CREATOR must use the same field order, because a
 * Parcel returns values in the order they were written.
 */
package net.fentalio.framework.gps;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import net.fentalio.framework.utils.TextUtils;

public class LocationEx implements Parcelable
{
    private double mLatitude = 0;
    private double mLongitude = 0;
    private float mAccuracy = 0;
    /**
     * mAdCode, mTown and mDiagnosticMessage start as null, while the other address strings start
     * as empty strings, so callers may get null from these three getters.
     */
    private String mAdCode;
    private String mAddress = "";
    private String mProvince = "";
    private String mCity = "";
    private String mDistrict = "";
    private String mTown;
    /**
     * The default "Unknown" matches no case in getLocationTypeName, so that method returns its
     * fallback text with "Unknown" appended.
     */
    private String mLocationType = "Unknown";
    private String mDiagnosticMessage;
    private long mTimeMillis;

    public LocationEx(){

    }
    /**
     * Longitude comes before latitude here, which is the reverse of the order
     * Location.distanceBetween and the Parcel layout use.
     */
    public LocationEx(double longitude, double latitude){
        setLongitude(longitude);
        setLatitude(latitude);
    }

    public float distanceTo(LocationEx locationEx){
        float[] result = new float[1];
        // distanceBetween writes the distance in meters into result[0]. The other location is the
        // start point and this one is the end point. A null argument throws NullPointerException.
        Location.distanceBetween(locationEx.getLatitude(), locationEx.getLongitude(), getLatitude(), getLongitude(), result);
        return result[0];
    }
    public float getAccuracy() {
        return mAccuracy;
    }

    public void setAccuracy(float accuracy) {
        mAccuracy = accuracy;
    }

    public String getAdCode() {
        return mAdCode;
    }

    public void setAdCode(String adCode) {
        mAdCode = adCode;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getDiagnosticMessage() {
        return mDiagnosticMessage;
    }

    public void setDiagnosticMessage(String diagnosticMessage) {
        mDiagnosticMessage = diagnosticMessage;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public String getLocationType() {
        return mLocationType;
    }

    public void setLocationType(String locationType) {
        mLocationType = locationType;
    }

    public String getLocationTypeName() {
        // The switch is on a String, so a null type, for example one set through
        // setLocationType(null), makes it throw NullPointerException.
        switch (getLocationType()){
            case "Network":
                return "无线WiFi定位";
            case "GPS":
                return "卫星定位";
            case "Cell":
                return "基站定位";
            default:
                // Any type without a case, including the default "Unknown", returns this prefix
                // followed by the raw type string.
                return "未知的定位类型:"+getLocationType();
        }
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public long getTimeMillis() {
        return mTimeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        mTimeMillis = timeMillis;
    }

    public String getTown() {
        return mTown;
    }

    public void setTown(String town) {
        mTown = town;
    }

    public boolean isHadAddress(){
        // Returns false for the default empty address and for an address made only of whitespace.
        return !TextUtils.isEmptyOrOnlyWhiteSpace(getAddress());
    }

    //region Parcelable
    @Override
    public int describeContents() {
        // Returns 0 because only primitives and strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is latitude, longitude, accuracy, eight strings, then time. createFromParcel
        // must read in exactly this order, and adding a field means changing both places.
        dest.writeDouble(this.getLatitude());
        dest.writeDouble(this.getLongitude());
        dest.writeFloat(this.getAccuracy());
        dest.writeString(this.getAdCode());
        dest.writeString(this.getAddress());
        dest.writeString(this.getProvince());
        dest.writeString(this.getCity());
        dest.writeString(this.getDistrict());
        dest.writeString(this.getTown());
        dest.writeString(this.getLocationType());
        dest.writeString(this.getDiagnosticMessage());
        dest.writeLong(this.getTimeMillis());
    }
    public static final Creator<LocationEx> CREATOR = new Creator<LocationEx>() {
        @Override
        public LocationEx createFromParcel(Parcel in) {
            // Reads each value in the order writeToParcel wrote it, then sets it through the
            // setters on a fresh instance.
            LocationEx result = new LocationEx();
            result.setLatitude(in.readDouble());
            result.setLongitude(in.readDouble());
            result.setAccuracy(in.readFloat());
            result.setAdCode(in.readString());
            result.setAddress(in.readString());
            result.setProvince(in.readString());
            result.setCity(in.readString());
            result.setDistrict(in.readString());
            result.setTown(in.readString());
            result.setLocationType(in.readString());
            result.setDiagnosticMessage(in.readString());
            result.setTimeMillis(in.readLong());
            return result;
        }

        @Override
        public LocationEx[] newArray(int size) {
            return new LocationEx[size];
        }
    };
    //endregion
}
