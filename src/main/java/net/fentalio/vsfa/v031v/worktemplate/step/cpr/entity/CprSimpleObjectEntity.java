package net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A CPR object (object1 or object2) as shown and picked in the collect screens: its MS51 row,
 * ID, name, type and RS26 relation. Two entries are equal when their MS51_TID and ID are equal.
 */
public class CprSimpleObjectEntity implements Parcelable {
    public String MS51_TID;
    public String ID;
    public String Name;
    public String Type;
    public String RS26_TID;

    public CprSimpleObjectEntity() {
    }

    protected CprSimpleObjectEntity(Parcel in) {
        MS51_TID = in.readString();
        ID = in.readString();
        Name = in.readString();
        Type = in.readString();
        RS26_TID = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CprSimpleObjectEntity)) return false;
        CprSimpleObjectEntity that = (CprSimpleObjectEntity) o;
        return TextUtils.equals(MS51_TID, that.MS51_TID) && TextUtils.equals(ID, that.ID);
    }

    @Override
    public int hashCode() {
        return (MS51_TID == null ? 0 : MS51_TID.hashCode()) * 31 + (ID == null ? 0 : ID.hashCode());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MS51_TID);
        dest.writeString(ID);
        dest.writeString(Name);
        dest.writeString(Type);
        dest.writeString(RS26_TID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CprSimpleObjectEntity> CREATOR = new Creator<CprSimpleObjectEntity>() {
        @Override
        public CprSimpleObjectEntity createFromParcel(Parcel in) {
            return new CprSimpleObjectEntity(in);
        }

        @Override
        public CprSimpleObjectEntity[] newArray(int size) {
            return new CprSimpleObjectEntity[size];
        }
    };
}
