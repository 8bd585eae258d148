/*
 * Stores photo rows for clock-out records in TS51_ClockOutPic, each linked to its record through
 * ClockOutID. The entity is Parcelable so it can pass between Android components. ClockOutPicDao
 * saves batches of photos and loads the photos of one clock-out record.
 */
package net.fentalio.vsfa.v108v.proof.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.R;

public class TS51_ClockOutPicEntity extends BaseEntity implements Parcelable  {

    public static final String TABLE_NAME = "TS51_ClockOutPic";

    /**
     * The getter and the setter both use the key "PhotocURL", so a value set here reads back
     * through the same key.
     */
    public String getPhotoURL() {
        return getValue("PhotocURL");
    }

    public void setPhotoURL(String value) {
        setValue("PhotocURL", value);
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public void setClockOutID(String clockOutID) {
        setValue("ClockOutID", clockOutID);
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public void setPhotoDateTime(String PhotoDateTime) {
        setValue("PhotoDateTime", PhotoDateTime);
    }

    public static class ClockOutPicDao extends BaseEntityDao<TS51_ClockOutPicEntity> {
        public ClockOutPicDao(Context context) {
            super(context);
        }

        /**
         * 保存图片
         */
        public void save(List<TS51_ClockOutPicEntity> photos) {
            // A failure while saving the batch is only logged as a warning and not rethrown, so
            // the caller cannot tell whether the photos were stored.
            try {
                save(TABLE_NAME, photos);
            } catch (Exception e) {
                LogEx.w("保存举证图片异常", e);
            }
        }
        /**
         * 根据上下班考勤ID获取照片
         */
        public List<TS51_ClockOutPicEntity> getClockOutPhotosByID(String ClockOutID) {
            return getList(R.string.sql_get_clockout_pics,ClockOutID);
        }
    }

    /**
     * 用于从Parcel恢复照片对象
     */
    public static final Parcelable.Creator<TS51_ClockOutPicEntity> CREATOR =
            new Parcelable.Creator<TS51_ClockOutPicEntity>() {
                // Android looks up this field by the name CREATOR. Each call builds a new empty
                // entity and fills its values from the parcel.
                @Override
                public TS51_ClockOutPicEntity createFromParcel(Parcel in) {
                    return (TS51_ClockOutPicEntity) new TS51_ClockOutPicEntity().setValues(in);
                }

                @Override
                public TS51_ClockOutPicEntity[] newArray(int size) {
                    return new TS51_ClockOutPicEntity[size];
                }
            };

}
