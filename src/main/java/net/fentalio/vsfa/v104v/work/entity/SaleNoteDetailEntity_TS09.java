/*
 * Represents one line of a sale note in TS09_SaleNoteDetail: product, product ID, spec, unit,
 * count, price, amount and use type, all as strings read and written by column name through
 * BaseEntity. getEntity creates a new line with a random TID that is not yet deleted, and
 * setSaleNoteID and setOrderID tie it to its parent records. The nested DAO writes either one line
 * or a list into the table. CREATOR rebuilds an instance from a Parcel by passing the Parcel to
 * setValues.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;

/**销单-销单明细表
 */
public class SaleNoteDetailEntity_TS09 extends BaseEntity
        implements Parcelable
{
    /**表名*/
    public static final String TABLE_NAME="TS09_SaleNoteDetail";


    /**销售数量*/
    public String getCount()
    {
        // Count, Amount and Price are held and returned as strings, so any sum or product a caller
        // needs has to be parsed from them first.
        return getValueNoNull("Count");
    }
    /**销售数量*/
    public void setCount(String value)
    {
        setValue("Count",value);
    }

    /**销售金额*/
    public String getAmount()
    {
        return getValueNoNull("Amount");
    }
    /**销售金额*/
    public void setAmount(String value)
    {
        setValue("Amount",value);
    }


    /**是否删除*/
    public String getIsDelete()
    {
        return getValueNoNull("IsDelete");
    }
    /**是否删除*/
    public void setIsDelete(String value)
    {
        setValue("IsDelete",value);
    }

    /**销售价格*/
    public String getPrice()
    {
        return getValueNoNull("Price");
    }
    /**销售价格*/
    public void setPrice(String value)
    {
        setValue("Price",value);
    }

    /**销售产品*/
    public String getProduct()
    {
        return getValueNoNull("Product");
    }
    /**销售产品*/
    public void setProduct(String value)
    {
        setValue("Product",value);
    }

    /**销售产品ID*/
    public String getProductID()
    {
        return getValueNoNull("ProductID");
    }
    /**销售产品ID*/
    public void setProductID(String value)
    {
        setValue("ProductID",value);
    }


    /**规格*/
    public String getSpec()
    {
        return getValueNoNull("Spec");
    }
    /**规格*/
    public void setSpec(String value)
    {
        setValue("Spec",value);
    }


    /**唯一标记ID*/
    public String getTID()
    {
        return getValueNoNull("TID");
    }
    /**唯一标记ID*/
    public void setTID(String value)
    {
        setValue("TID",value);
    }


    /**单位*/
    public String getUnit()
    {
        return getValueNoNull("Unit");
    }
    /**单位*/
    public void setUnit(String value)
    {
        setValue("Unit",value);
    }


    /**使用类型*/
    public String getUseTypeKey()
    {
        return getValueNoNull("UseTypeKey");
    }
    /**使用类型*/
    public void setUseTypeKey(String value)
    {
        setValue("UseTypeKey",value);
    }

    /**订单外键*/
    public void setOrderID(String value)
    {
        // OrderID and SaleNoteID can only be written from this class; it defines no getters for
        // them.
        setValue("OrderID",value);
    }

    public void setSaleNoteID(String value)
    {
        setValue("SaleNoteID",value);
    }

    private SaleNoteDetailEntity_TS09 mBigPackEntity;
    /**
     * Factory for a fresh line. Product, quantities, price and parent IDs are left for the caller
     * to fill in before saving.
     */
    public static SaleNoteDetailEntity_TS09 getEntity(){
        SaleNoteDetailEntity_TS09 entity = new SaleNoteDetailEntity_TS09();
        // IsDelete starts at "0".
        entity.setIsDelete("0");
        // Each call draws a new random UUID from RandomUtils, so two lines built this way never
        // share a TID.
        entity.setTID(RandomUtils.getRrandomUUID());
        return entity;
    }

    /**
     * Writes this entity into TS09_SaleNoteDetail by passing TABLE_NAME to the base save methods.
     */
    public static class DAO extends BaseEntityDao<SaleNoteDetailEntity_TS09>
    {
        public DAO(Context context)
        {
            super(context);
        }

        public void save(List<SaleNoteDetailEntity_TS09> list) throws Exception {
            // The checked Exception from the base list save reaches the caller. The single-entity
            // overload below declares none.
            save(TABLE_NAME,list);
        }

        public void save(SaleNoteDetailEntity_TS09 entity){
            // Saves one line into the same table.
            save(TABLE_NAME,entity);
        }
    }

    /**
     * Parcelable creator. createFromParcel fills a new instance through setValues and casts the
     * returned object back to this type.
     */
    public static final Creator<SaleNoteDetailEntity_TS09> CREATOR = new Creator<SaleNoteDetailEntity_TS09>() {
        @Override
        public SaleNoteDetailEntity_TS09 createFromParcel(Parcel source) {
            return (SaleNoteDetailEntity_TS09) new SaleNoteDetailEntity_TS09().setValues(source);
        }

        @Override
        public SaleNoteDetailEntity_TS09[] newArray(int size) {
            // Only allocates the array; it creates no entities.
            return new SaleNoteDetailEntity_TS09[size];
        }
    };
}
