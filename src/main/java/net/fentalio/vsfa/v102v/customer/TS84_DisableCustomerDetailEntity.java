package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 闭店申请的照片（TS84_DisableCustomerDetail）
 */
public class TS84_DisableCustomerDetailEntity extends BaseEntity implements Parcelable {
    public static final String TABLE_NAME = "TS84_DisableCustomerDetail";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getApplyID() {
        return getValue("ApplyID");
    }

    public void setApplyID(String value) {
        setValue("ApplyID", value);
    }

    public String getPhotoUrl() {
        return getValue("PhotoUrl");
    }

    public void setPhotoUrl(String value) {
        setValue("PhotoUrl", value);
    }

    public String getSequence() {
        return getValue("Sequence");
    }

    public void setSequence(String value) {
        setValue("Sequence", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public static final Parcelable.Creator<TS84_DisableCustomerDetailEntity> CREATOR = new Parcelable.Creator<TS84_DisableCustomerDetailEntity>() {
        @Override
        public TS84_DisableCustomerDetailEntity createFromParcel(Parcel source) {
            TS84_DisableCustomerDetailEntity entity = new TS84_DisableCustomerDetailEntity();
            entity.setValues(source);
            return entity;
        }

        @Override
        public TS84_DisableCustomerDetailEntity[] newArray(int size) {
            return new TS84_DisableCustomerDetailEntity[size];
        }
    };

    public static class DAO extends BaseEntityDao<TS84_DisableCustomerDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(TS84_DisableCustomerDetailEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<TS84_DisableCustomerDetailEntity> entities) {
            try {
                return super.save(TABLE_NAME, entities);
            } catch (Exception ex) {
                LogEx.w(TABLE_NAME, ex);
                return null;
            }
        }
    }
}
