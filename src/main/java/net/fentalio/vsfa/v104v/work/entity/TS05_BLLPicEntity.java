/*
 * Holds a photo record of TS05_BLLPic: its link, time, type and remark, plus the FKID and
 * FKTableKey pair that ties the photo to a row of another table. BillPicEntityDao saves one record
 * by table name. The nested DAO subclass inherits everything from it and adds no behaviour.
 * CREATOR restores a record from a Parcel through setValues.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**生意经照片信息表
 */
public class TS05_BLLPicEntity extends BaseEntity
    implements Parcelable
{
    /**表名*/
    public static final String TABLE_NAME="TS05_BLLPic";

    /**是否已删除*/
    public String getIsDelete()
    {
          return getValue("IsDelete");
    }
    /**是否已删除*/
    public void setIsDelete(String value)
    {
        setValue("IsDelete",value);
    }


    /**关联对象的ID*/
    public void setFKID(String value)
    {
        // FKID and FKTableKey work as a pair: the table key names the related table and the ID
        // names the row within it, so both need to be set for the link to make sense.
        setValue("FKID",value);
    }

    /**关联的表*/
    public void setFKTableKey(String value)
    {
        setValue("FKTableKey",value);
    }

    /**照片上传时间*/
    public String getPhotoDateTime()
    {
          return getValue("PhotoDateTime");
    }

    /**照片上传时间*/
    public void setPhotoDateTime(String value)
    {
        setValue("PhotoDateTime",value);
    }


    /**照片类型*/
    public void setPhotoType(String value)
    {
        // PhotoType can only be written here, since there is no getter for it.
        setValue("PhotoType",value);
    }

    /**照片链接*/
    public String getPhotocURL()
    {
          return getValue("PhotocURL");
    }

    /**照片链接*/
    public void setPhotocURL(String value)
    {
        setValue("PhotocURL",value);
    }


    /**备注*/
    public String getRemark()
    {
          return getValue("Remark");
    }

    /**备注*/
    public void setRemark(String value)
    {
        setValue("Remark",value);
    }


    /**唯一标记ID*/
    public String getTID()
    {
          return getValue("TID");
    }
    /**唯一标记ID*/
    public void setTID(String value)
    {
        setValue("TID",value);
    }

    /**
     * The base DAO for this table; the DAO class below extends it without overriding anything.
     */
    public static class BillPicEntityDao extends BaseEntityDao<TS05_BLLPicEntity>
    {
        public BillPicEntityDao(Context context)
        {
            super(context);
        }

        public void save(TS05_BLLPicEntity entity){
            // Writes one record into TS05_BLLPic, the table named by TABLE_NAME.
            super.save(TABLE_NAME,entity);
        }
    }

    /**
     * Builds a new entity, fills it from the Parcel with setValues and casts the result back to
     * this type.
     */
    public static final Creator<TS05_BLLPicEntity> CREATOR = new Creator<TS05_BLLPicEntity>() {
        @Override
        public TS05_BLLPicEntity createFromParcel(Parcel source) {
            return (TS05_BLLPicEntity) new TS05_BLLPicEntity().setValues(source);
        }

        @Override
        public TS05_BLLPicEntity[] newArray(int size) {
            return new TS05_BLLPicEntity[size];
        }
    };

    /** The DAO under the name the visit screens call it by. */
    public static class DAO extends BillPicEntityDao
    {
        public DAO(Context context)
        {
            // Only forwards the Context, so saving through DAO is the same as saving through
            // BillPicEntityDao.
            super(context);
        }
    }
}
