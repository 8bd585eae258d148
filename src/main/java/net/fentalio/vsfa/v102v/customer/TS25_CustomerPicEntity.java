/*
 * Maps TS25 customer photo rows to string accessors and makes the entity Parcelable so it can
 * travel between Android components. Its DAO loads all photo rows for one customer and saves a
 * single row.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class TS25_CustomerPicEntity extends BaseEntity implements Parcelable {
    public static final String TABLE_NAME = "TS25_CustomerPic";

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getPhotoURL() {
        return getValue("PhotoURL");
    }

    public void setPhotoURL(String value) {
        setValue("PhotoURL", value);
    }

    public String getSequence() {
        return getValue("Sequence");
    }

    public void setSequence(String value) {
        setValue("Sequence", value);
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    /**
     * createFromParcel rebuilds an entity only through setValues. The parcel must hold values
     * written by the matching writing side of the entity.
     */
    public static final Parcelable.Creator<TS25_CustomerPicEntity> CREATOR = new Parcelable.Creator<TS25_CustomerPicEntity>() {

        @Override
        public TS25_CustomerPicEntity createFromParcel(Parcel source) {
            TS25_CustomerPicEntity entity = new TS25_CustomerPicEntity();
            entity.setValues(source);
            return entity;
        }

        @Override
        public TS25_CustomerPicEntity[] newArray(int size) {
            return new TS25_CustomerPicEntity[size];
        }
    };

    public static class CustomerPicEntityDao extends BaseEntityDao<TS25_CustomerPicEntity> {
        public CustomerPicEntityDao(Context context) {
            super(context);
        }

        public List<TS25_CustomerPicEntity> getCustomerPhotosByID(String customerID) {
            // The SQL text lives in the string resource sql_get_customer_pics, and customerID is
            // its only bound argument.
            return getList(R.string.sql_get_customer_pics, new Object[]{customerID});
        }

        /**
         * 存+删除
         *
         * @param entity 实体
         */
        public String updateOrDeleteById(TS25_CustomerPicEntity entity) {
            // The method sets no field itself and simply delegates to save for this table. Any
            // deletion marker, such as IsDelete, comes from the values the caller put on the
            // entity.
            return save(TABLE_NAME, entity);
        }
    }
}
