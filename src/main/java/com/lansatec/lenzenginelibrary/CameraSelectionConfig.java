package com.lansatec.lenzenginelibrary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 摄像头选择配置
 */
public class CameraSelectionConfig implements Parcelable {

    /**
     * Holder idiom: the shared instance is built on first use of getInstance, and class
     * initialization keeps that creation to once.
     */
    public static final class DefaultHolder {
        private static final CameraSelectionConfig instance = new CameraSelectionConfig();
    }

    public static CameraSelectionConfig getInstance() {
        return DefaultHolder.instance;
    }

    /**
     * Resets the shared instance in place and returns it rather than a new object, so every holder
     * of getInstance also sees the defaults.
     */
    public static CameraSelectionConfig getFreshInstance() { CameraSelectionConfig c = getInstance(); c.resetDefaults(); return c; }

    public boolean enabled = false;
    public double zoomRatio = 4.00;
    public boolean preferWide = false;
    public double threshold = 0.45;
    public int previewCount = 2;

    public boolean useFlash = false;
    public boolean autoFocus = false;

    public CameraSelectionConfig() {
    }

    /**
     * These values must stay in step with the field initializers above.
     */
    private void resetDefaults() {
        enabled = false;
        zoomRatio = 4.00;
        preferWide = false;
        threshold = 0.45;
        previewCount = 2;
        useFlash = false;
        autoFocus = false;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Each boolean is one
     * byte, where non-zero means true. Reordering either side shifts every later field.
     */
    protected CameraSelectionConfig(Parcel in) {
        enabled = in.readByte() != 0;
        zoomRatio = in.readDouble();
        preferWide = in.readByte() != 0;
        threshold = in.readDouble();
        previewCount = in.readInt();
        useFlash = in.readByte() != 0;
        autoFocus = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeDouble(zoomRatio);
        dest.writeByte((byte) (preferWide ? 1 : 0));
        dest.writeDouble(threshold);
        dest.writeInt(previewCount);
        dest.writeByte((byte) (useFlash ? 1 : 0));
        dest.writeByte((byte) (autoFocus ? 1 : 0));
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
