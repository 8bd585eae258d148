package net.fentalio.framework.db;

import android.content.ContentValues;
import android.os.Parcel;

/**
 * A table row: its column values by column name, kept as texts (as read from a cursor).
 */
public class BaseEntity {
    private ContentValues mValues = new ContentValues();

    public String getValue(String key) {
        Object value = mValues.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * @return the value, or "" when it is missing or null
     */
    public String getValueNoNull(String key) {
        String value = getValue(key);
        return value == null ? "" : value;
    }

    public void setValue(String key, Object value) {
        if (value == null) {
            mValues.putNull(key);
        } else {
            mValues.put(key, String.valueOf(value));
        }
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    /**
     * @return the row's values (the entity's own set, for insertOrReplace)
     */
    public ContentValues getValues() {
        return mValues;
    }

    public void setValues(ContentValues values) {
        mValues = values == null ? new ContentValues() : values;
    }

    /**
     * @param isCheck true to refuse null values or a blank column name (IllegalArgumentException)
     */
    public void setValues(ContentValues values, boolean isCheck) {
        if (isCheck) {
            if (values == null) {
                throw new IllegalArgumentException("values == null");
            }
            for (String key : values.keySet()) {
                if (key == null || key.trim().length() == 0) {
                    throw new IllegalArgumentException("blank column name in " + values);
                }
            }
        }
        setValues(values);
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    /**
     * Reads the values that writeToParcel wrote (for the Parcelable entities' CREATORs).
     * @return this entity
     */
    public BaseEntity setValues(Parcel in) {
        setValues((ContentValues) in.readParcelable(ContentValues.class.getClassLoader()));
        return this;
    }

    /**
     * Writes the row's values; Parcelable subclasses read them back with setValues(Parcel).
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mValues, flags);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + mValues;
    }
}
