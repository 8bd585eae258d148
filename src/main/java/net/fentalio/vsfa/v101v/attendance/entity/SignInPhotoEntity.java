/*
 * Describes a photo row, with its URL, type, time, remark and foreign-key fields, that Android
 * components can pass to each other as a Parcelable. The Dao lists photos through the
 * getPhotoesByFKId query and saves new rows into TS05_BLLPic, giving each one a fresh random TID.
 * CREATOR rebuilds an instance from a parcel by loading its values through the inherited
 * setValues.
 */
package net.fentalio.vsfa.v101v.attendance.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.R;

public class SignInPhotoEntity extends BaseEntity implements android.os.Parcelable {


    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String IsDelete) {
        setValue("IsDelete", IsDelete);

    }

    public String getPhotocURL() {
        return getValue("PhotocURL");
    }

    public void setPhotocURL(String PhotocURL) {
        setValue("PhotocURL", PhotocURL);
    }

    public String getRemark() {
        return getValue("Remark");
    }

    public void setRemark(String Remark) {
        setValue("Remark", Remark);
    }

    public String getTID() {
        return getValue("TID");
    }


    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public void setFKID(String FKID) {
        setValue("FKID", FKID);
    }

    public void setFKTableKey(String FKTableKey) {
        setValue("FKTableKey", FKTableKey);
    }

    public void setPhotoDateTime(String PhotoDateTime) {
        setValue("PhotoDateTime", PhotoDateTime);
    }

    public void setPhotoType(String PhotoType) {
        setValue("PhotoType", PhotoType);
    }

    public static class Dao extends BaseEntityDao<SignInPhotoEntity> {

        public Dao(Context context) {
            super(context);
        }

        /**
         * Passes the TID argument to the getPhotoesByFKId query as its only parameter and returns
         * the whole list, not just the first row.
         */
        public List<SignInPhotoEntity> getLastSignPhoto(String TID) {
            return getList(R.string.getPhotoesByFKId, TID);
        }

        /**
         * Each call sets a new random UUID as TID and replaces any TID the caller set, so saving
         * the same object twice gives it a different TID each time. It then marks the row as not
         * deleted.
         */
        public String saveSignInPhoto(SignInPhotoEntity signInPhotoEntity) {
            signInPhotoEntity.setValue("TID", RandomUtils.getRrandomUUID());
            signInPhotoEntity.setValue("IsDelete", "0");
            return save("TS05_BLLPic", signInPhotoEntity);
        }
    }


    public static final Creator<SignInPhotoEntity> CREATOR = new Creator<SignInPhotoEntity>() {
        @Override
        public SignInPhotoEntity createFromParcel(Parcel source) {
            // Builds a fresh instance, fills it from the parcel, and casts the result of setValues
            // back to SignInPhotoEntity.
            return (SignInPhotoEntity) new SignInPhotoEntity().setValues(source);
        }

        @Override
        public SignInPhotoEntity[] newArray(int size) {
            return new SignInPhotoEntity[size];
        }
    };
}
