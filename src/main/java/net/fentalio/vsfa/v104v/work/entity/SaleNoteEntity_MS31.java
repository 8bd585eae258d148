/*
 * Models a sale note header in MS31_SaleNote: account, customer, salesperson, total, remark, sale
 * number, date, status, source and visit, stored as named string values through BaseEntity.
 * getEntity builds a new header from the logged-in user, the app's inner clock and a serial
 * number, and leaves the customer, the visit and the totals to the caller. The nested DAO saves
 * the header by table name, and CREATOR restores it from a Parcel.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**销单表
 */
public class SaleNoteEntity_MS31 extends BaseEntity
        implements Parcelable
{
    /**表名*/
    public static final String TABLE_NAME="MS31_SaleNote";

   /**账户ID*/
    public String getAccountID()
    {
        // The getters in this class call getValue, whereas the TS09 detail class uses
        // getValueNoNull.
        return getValue("AccountID");
    }
    /**账户ID*/
    public void setAccountID(String value)
    {
        setValue("AccountID",value);
    }

    /**客户*/
    public String getCustomer()
    {
        return getValue("Customer");
    }
    /**客户*/
    public void setCustomer(String value)
    {
        setValue("Customer",value);
    }


    /**客户名称*/
    public String getCustomerName()
    {
        return getValue("CustomerName");
    }
    /**客户名称*/
    public void setCustomerName(String value)
    {
        setValue("CustomerName",value);
    }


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

    /**业务员ID*/
    public String getPersonID()
    {
        return getValue("PersonID");
    }

    /**业务员ID*/
    public void setPersonID(String value)
    {
        setValue("PersonID",value);
    }

    /**业务员姓名*/
    public String getPersonName()
    {
        return getValue("PersonName");
    }
    /**业务员姓名*/
    public void setPersonName(String value)
    {
        setValue("PersonName",value);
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

    /**销售金额*/
    public String getTotalSum()
    {
        return getValue("TotalSum");
    }
    /**销售金额*/
    public void setTotalSum(String value)
    {
        setValue("TotalSum",value);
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

    /**单据类型*/
    public void setNumberTypeKey(String value)
    {
        // NumberTypeKey, SaleDateTime, SaleNoteStatus, SaleNumber, SaleSource and Visit have
        // setters only; nothing in this class reads them back.
        setValue("NumberTypeKey",value);
    }

    /**销售日期*/
    public void setSaleDateTime(String value)
    {
        setValue("SaleDateTime",value);
    }

    /**销单状态*/
    public void setSaleNoteStatus(String value)
    {
        setValue("SaleNoteStatus",value);
    }

    /**单号*/
    public void setSaleNumber(String value)
    {
        setValue("SaleNumber",value);
    }

    /**销单来源*/
    public void setSaleSource(String value)
    {
        setValue("SaleSource",value);
    }

    /**拜访表ID*/
    public void setVisit(String value)
    {
        setValue("Visit",value);
    }

    /**
     * An in-memory double kept apart from the stored "TotalSum" value, because setTotalSum and
     * getTotalSum never touch it. The transient modifier keeps it out of Java serialization.
     */
    public transient double TotalSum = 0;

    public static SaleNoteEntity_MS31 getEntity(){
        // Only the defaults below are set; Customer, CustomerName, Visit, TotalSum, Remark and
        // SaleNoteStatus stay unset for the caller.
        SaleNoteEntity_MS31 entity = new SaleNoteEntity_MS31();
        // Gives the header a new random UUID, so each call produces a distinct key.
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        // A new header starts with IsDelete "0" and SaleSource "1"; NumberTypeKey is set to "01"
        // below.
        entity.setSaleSource("1");
        // SaleNumber comes from VSfaConfig.getSerialNumber and SaleDateTime from VSfaInnerClock in
        // its database format.
        entity.setSaleNumber(VSfaConfig.getSerialNumber());
        entity.setSaleDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        // Account ID, person ID and person name are copied from the current login entity held by
        // VSfaApplication. That entity is fetched once for each of the three fields.
        entity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        entity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        entity.setPersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());
        entity.setNumberTypeKey("01");
        return entity;
    }

    /**
     * Writes headers into MS31_SaleNote.
     */
    public static class DAO extends BaseEntityDao<SaleNoteEntity_MS31>
    {
        public DAO(Context context)
        {
            super(context);
        }
        public void save(SaleNoteEntity_MS31 entity){
            // Saves under TABLE_NAME through the base DAO and declares no checked exception.
            this.save(TABLE_NAME,entity);
        }
    }

    /**
     * Restores a header from a Parcel by giving the Parcel to setValues on a new instance.
     */
    public static final Parcelable.Creator<SaleNoteEntity_MS31> CREATOR = new Parcelable.Creator<SaleNoteEntity_MS31>() {
        @Override
        public SaleNoteEntity_MS31 createFromParcel(Parcel source) {
            return (SaleNoteEntity_MS31) new SaleNoteEntity_MS31().setValues(source);
        }

        @Override
        public SaleNoteEntity_MS31[] newArray(int size) {
            return new SaleNoteEntity_MS31[size];
        }
    };
}
