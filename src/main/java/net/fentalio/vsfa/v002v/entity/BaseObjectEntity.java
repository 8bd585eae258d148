package net.fentalio.vsfa.v002v.entity;

import android.content.ContentValues;
import android.os.Parcel;

import net.fentalio.framework.db.BaseEntity;

/**
 * A table row that can be passed in a Parcel: the whole value map is written and read back.
 */
public class BaseObjectEntity extends BaseEntity {

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    /** Reads the value map written by writeToParcel. */
    public BaseObjectEntity setValues(Parcel in) {
        ContentValues values = in.readParcelable(ContentValues.class.getClassLoader());
        setValues(values);
        return this;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getValues(), flags);
    }

    public int describeContents() {
        return 0;
    }
}
