package net.fentalio.vsfa.v004v.camera;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.gps.LocationEx;

/**
 * 照相面板参数: what PhotoPanelActivity shows and takes for one record.
 * StartMode 0 opens the panel; 1 shoots at once and returns.
 */
public class PhotoPanelArgs implements Parcelable {
    public String ID;
    public String Name;
    public List<PhotoPanelEntity> PhotoList;
    public int MaxPhotoTakeCount;
    public int PhotoQuantity;
    public int MaxPhotoSize;
    public String PhotoSdCardDir;
    public int StartMode;
    public boolean DefaultStartFrontCamera;
    public LocationEx GPS;
    public boolean mIsNeedAddWaterMark;
    private final HashMap<String, String> mWaterMarkInfo = new HashMap<>();
    private final Bundle mOtherArgs = new Bundle();

    public PhotoPanelArgs() {
    }

    public Map<String, String> getWaterMarkInfo() {
        return mWaterMarkInfo;
    }

    public void addWaterMark(String key, String value) {
        mWaterMarkInfo.put(key, value);
    }

    public String getWaterMark(String key) {
        return mWaterMarkInfo.get(key);
    }

    public Bundle getOtherArgs() {
        return mOtherArgs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(Name);
        dest.writeTypedList(PhotoList == null ? null : new ArrayList<>(PhotoList));
        dest.writeInt(MaxPhotoTakeCount);
        dest.writeInt(PhotoQuantity);
        dest.writeInt(MaxPhotoSize);
        dest.writeString(PhotoSdCardDir);
        dest.writeInt(StartMode);
        dest.writeInt(DefaultStartFrontCamera ? 1 : 0);
        dest.writeParcelable(GPS, flags);
        dest.writeInt(mIsNeedAddWaterMark ? 1 : 0);
        dest.writeMap(mWaterMarkInfo);
        dest.writeBundle(mOtherArgs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoPanelArgs> CREATOR = new Creator<PhotoPanelArgs>() {
        @Override
        public PhotoPanelArgs createFromParcel(Parcel source) {
            PhotoPanelArgs args = new PhotoPanelArgs();
            args.ID = source.readString();
            args.Name = source.readString();
            args.PhotoList = source.createTypedArrayList(PhotoPanelEntity.CREATOR);
            args.MaxPhotoTakeCount = source.readInt();
            args.PhotoQuantity = source.readInt();
            args.MaxPhotoSize = source.readInt();
            args.PhotoSdCardDir = source.readString();
            args.StartMode = source.readInt();
            args.DefaultStartFrontCamera = source.readInt() == 1;
            args.GPS = source.readParcelable(LocationEx.class.getClassLoader());
            args.mIsNeedAddWaterMark = source.readInt() == 1;
            source.readMap(args.mWaterMarkInfo, String.class.getClassLoader());
            Bundle other = source.readBundle(PhotoPanelArgs.class.getClassLoader());
            if (other != null) args.mOtherArgs.putAll(other);
            return args;
        }

        @Override
        public PhotoPanelArgs[] newArray(int size) {
            return new PhotoPanelArgs[size];
        }
    };
}
