/*
 * Holds capture settings and passes them between Android components as a Parcelable: tilt and blur
 * checks with their thresholds, a compression level and two mode flags. getInstance returns one
 * lazily created shared object. getFreshInstance returns that same object after putting every
 * field back to its default.
 */
package com.lansatec.lenzenginelibrary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 摄像头选择配置
 */
public class CameraSelectionConfig implements Parcelable {

    /**
     * Holder idiom: the shared instance is built on the first getInstance call, and class
     * initialization makes sure this happens only once.
     */
    public static final class DefaultHolder {
        private static final CameraSelectionConfig instance = new CameraSelectionConfig();
    }

    public static CameraSelectionConfig getInstance() {
        return DefaultHolder.instance;
    }

    /**
     * Resets the shared object in place rather than creating a new one, so code that got it
     * earlier from getInstance also sees the defaults.
     */
    public static CameraSelectionConfig getFreshInstance() { CameraSelectionConfig c = getInstance(); c.resetDefaults(); return c; }

    public boolean checkTilt = false;
    public double tiltValue = 4.00;
    public boolean checkBlurry = false;
    public double blurryValue = 0.45;
    public int compressLevel = 2;

    public boolean blackModel = false;
    public boolean timingModel = false;

    public CameraSelectionConfig() {
    }

    /**
     * Must list the same values as the field initializers, or a reset instance would differ from a
     * newly constructed one.
     */
    private void resetDefaults() {
        checkTilt = false;
        tiltValue = 4.00;
        checkBlurry = false;
        blurryValue = 0.45;
        compressLevel = 2;
        blackModel = false;
        timingModel = false;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; each boolean travels as one
     * byte, and any nonzero byte means true.
     */
    protected CameraSelectionConfig(Parcel in) {
        checkTilt = in.readByte() != 0;
        tiltValue = in.readDouble();
        checkBlurry = in.readByte() != 0;
        blurryValue = in.readDouble();
        compressLevel = in.readInt();
        blackModel = in.readByte() != 0;
        timingModel = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (checkTilt ? 1 : 0));
        dest.writeDouble(tiltValue);
        dest.writeByte((byte) (checkBlurry ? 1 : 0));
        dest.writeDouble(blurryValue);
        dest.writeInt(compressLevel);
        dest.writeByte((byte) (blackModel ? 1 : 0));
        dest.writeByte((byte) (timingModel ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraSelectionConfig> CREATOR = new Creator<CameraSelectionConfig>() {
        @Override
        public CameraSelectionConfig createFromParcel(Parcel in) {
            return new CameraSelectionConfig(in);
        }

        @Override
        public CameraSelectionConfig[] newArray(int size) {
            return new CameraSelectionConfig[size];
        }
    };
}
