package net.fentalio.vsfa.v105v.dailywork.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日常工作采集的对象（MS69）：列表里按 MS69_TID 区分，显示 Name
 */
public class DailyWorkSimpleObjectEntity implements Parcelable {
    public String MS69_TID;
    public String Name;

    public DailyWorkSimpleObjectEntity() {
    }

    protected DailyWorkSimpleObjectEntity(Parcel in) {
        MS69_TID = in.readString();
        Name = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DailyWorkSimpleObjectEntity)) return false;
        String id = ((DailyWorkSimpleObjectEntity) o).MS69_TID;
        return MS69_TID == null ? id == null : MS69_TID.equals(id);
    }

    @Override
    public int hashCode() {
        return MS69_TID == null ? 0 : MS69_TID.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MS69_TID);
        dest.writeString(Name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DailyWorkSimpleObjectEntity> CREATOR = new Creator<DailyWorkSimpleObjectEntity>() {
        @Override
        public DailyWorkSimpleObjectEntity createFromParcel(Parcel in) {
            return new DailyWorkSimpleObjectEntity(in);
        }

        @Override
        public DailyWorkSimpleObjectEntity[] newArray(int size) {
            return new DailyWorkSimpleObjectEntity[size];
        }
    };
}
