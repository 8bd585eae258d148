/*
 * Represents one customer photo row of TS25_CustomerPic, with each field kept by column name
 * through BaseEntity's getValue and setValue. The nested DAO reads a customer's photos with an SQL
 * string resource bound to the customer ID and writes rows back through save. CREATOR rebuilds an
 * entity from a Parcel by passing it to setValues.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class CustomerPicEntity extends BaseEntity implements Parcelable
{
    public String getPhotoURL()
    {
        return getValue("PhotoURL");
    }

    public void setPhotoURL(String photoURL)
    {
        setValue("PhotoURL", photoURL);
    }

    public String getSequence()
    {
        return getValue("Sequence");
    }

    public void setSequence(String sequence)
    {
        setValue("Sequence", sequence);
    }

    public String getTID()
    {
        return getValue("TID");
    }

    public void setTID(String TID)
    {
        setValue("TID", TID);
    }

    public void setCustomerID(String customerID)
    {
        setValue("CustomerID", customerID);
    }

    public void setIsDelete(String isDelete)
    {
        setValue("IsDelete", isDelete);
    }

    public static class CustomerPicEntityDao extends BaseEntityDao<CustomerPicEntity> {

        public static final String TABLE_NAME = "TS25_CustomerPic";

        public CustomerPicEntityDao(Context context) {
            super(context);
        }

        public List<CustomerPicEntity> getCustomerPhotosByID(String customerID)
        {
            // The customer ID is the only bound parameter of the stored query.
            return getList(R.string.sql_get_customer_pics, new Object[]{customerID});
        }

        public String updateOrDeleteById(CustomerPicEntity entity)
        {
            // Writes the whole entity to TS25_CustomerPic through the same save call, whatever
            // values it carries, including IsDelete.
            return save(TABLE_NAME, entity);
        }
    }
    public static final Creator<CustomerPicEntity> CREATOR  = new Creator<CustomerPicEntity>() {
        public CustomerPicEntity createFromParcel(Parcel source)
        {
            return (CustomerPicEntity) new CustomerPicEntity().setValues(source);
        }
        public CustomerPicEntity[] newArray(int size)
        {
            return new CustomerPicEntity[size];
        }
    };
}
