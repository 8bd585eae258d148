/*
 * Carries one orderable product and lets Android pass it between components as a Parcelable. It
 * holds a small-unit and a big-unit set of identifiers, prices and counts, plus stock, category,
 * promotion, selection and timestamp fields. Every business value is a String that the accessors
 * store and return unchanged, so any parsing is left to callers. writeToParcel and the Parcel
 * constructor must stay in step, because the constructor reads fields in exactly the order they
 * are written: the selection flag first, then the timestamp and finally SKU at the end. CREATOR is
 * the hook Android uses to rebuild instances from a parcel.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderProductEntity implements Parcelable
{
    /**
     * Small-unit fields; each has a Big* counterpart below except Spec, which exists only here.
     */
    private String ProductID;
    private String ProductName;
    private String BarCode;
    private String MaxPrice;
    private String MinPrice;
    private String ProductCount;
    private String ProductUnit;
    private String StandardPrice;
    private String LastSalesPrice;
    private String Spec;
    private String CostPrice;
    private String ProductNumber;

    private String BigProductID;
    private String BigProductName;
    private String BigBarCode;
    private String BigMaxPrice;
    private String BigMinPrice;
    private String BigProductCount;
    private String BigProductUnit;
    private String BigStandardPrice;
    private String BigLastSalesPrice;
    private String BigCostPrice;
    private String BigProductNumber;

    /**
     * Held as strings like the rest; nothing in this class relates the small-unit and big-unit
     * values to each other.
     */
    private String ScaleFactor;
    private String StockSatus;

    /**
     * Classification keys, copied through the parcel but not read anywhere else in this class.
     */
    private String ProductTypeKey;
    private String ProductBelongKey;
    private String ProductCategoryKey;

    /**
     * Promotion data, including its enabled flag and its start and end times, all kept as unparsed
     * strings.
     */
    private String mPromotionContent;
    private String mPromotionEndDateTime;
    private String mPromotionIsEnabled;
    private String mPromotionStartDateTime;

    /**
     * Selection state travels through the parcel as one byte, 1 for true and 0 for false.
     */
    private boolean isSelected = false;
    private String SKU;

    /**
     * Set when an object is built with the public constructor. The Parcel constructor overwrites
     * it with the parcelled value, so a rebuilt copy keeps the original time rather than the time
     * it was unparcelled.
     */
    private long timestamp = System.currentTimeMillis();

    /**
     * Leaves every string null, isSelected false and timestamp at the construction time.
     */
    public OrderProductEntity()
    {
    }

    /**
     * Reads in the same sequence writeToParcel writes: one byte, 32 strings, a long, then SKU. Any
     * field added, removed or moved must be changed in both methods together, or later values are
     * read into the wrong fields.
     */
    protected OrderProductEntity(Parcel in)
    {
        // Any nonzero byte counts as selected, matching the 1 written for true.
        isSelected = in.readByte() != 0;
        ProductID = in.readString();
        ProductName = in.readString();
        BarCode = in.readString();
        MaxPrice = in.readString();
        MinPrice = in.readString();
        ProductCount = in.readString();
        ProductUnit = in.readString();
        StandardPrice = in.readString();
        LastSalesPrice = in.readString();
        Spec = in.readString();
        CostPrice = in.readString();
        ProductNumber = in.readString();
        BigProductID = in.readString();
        BigProductName = in.readString();
        BigBarCode = in.readString();
        BigMaxPrice = in.readString();
        BigMinPrice = in.readString();
        BigProductCount = in.readString();
        BigProductUnit = in.readString();
        BigStandardPrice = in.readString();
        BigLastSalesPrice = in.readString();
        BigCostPrice = in.readString();
        BigProductNumber = in.readString();
        ScaleFactor = in.readString();
        StockSatus = in.readString();
        ProductTypeKey = in.readString();
        ProductBelongKey = in.readString();
        ProductCategoryKey = in.readString();
        mPromotionContent = in.readString();
        mPromotionEndDateTime = in.readString();
        mPromotionIsEnabled = in.readString();
        mPromotionStartDateTime = in.readString();
        // timestamp is read before SKU because writeToParcel writes it before SKU.
        timestamp = in.readLong();
        SKU = in.readString();
    }

    /**
     * Android looks up this static CREATOR to turn a parcel back into an object; newArray only
     * allocates an array of nulls of the requested size for typed-array reads.
     */
    public static final Creator<OrderProductEntity> CREATOR = new Creator<OrderProductEntity>()
    {
        @Override
        public OrderProductEntity createFromParcel(Parcel in)
        {
            return new OrderProductEntity(in);
        }

        @Override
        public OrderProductEntity[] newArray(int size)
        {
            return new OrderProductEntity[size];
        }
    };

    /**
     * The accessors below set and return the backing fields directly, with no parsing, trimming or
     * validation, so a null or non-numeric price or count is kept as given.
     */
    public String getBarCode()
    {
        return BarCode;
    }

    public void setBarCode(String barCode)
    {
        BarCode = barCode;
    }

    public String getBigBarCode()
    {
        return BigBarCode;
    }

    public void setBigBarCode(String bigBarCode)
    {
        BigBarCode = bigBarCode;
    }

    public String getBigCostPrice()
    {
        return BigCostPrice;
    }

    public void setBigCostPrice(String bigCostPrice)
    {
        BigCostPrice = bigCostPrice;
    }

    public String getBigLastSalesPrice()
    {
        return BigLastSalesPrice;
    }

    public void setBigLastSalesPrice(String bigLastSalesPrice)
    {
        BigLastSalesPrice = bigLastSalesPrice;
    }

    public String getBigMaxPrice()
    {
        return BigMaxPrice;
    }

    public void setBigMaxPrice(String bigMaxPrice)
    {
        BigMaxPrice = bigMaxPrice;
    }

    public String getBigMinPrice()
    {
        return BigMinPrice;
    }

    public void setBigMinPrice(String bigMinPrice)
    {
        BigMinPrice = bigMinPrice;
    }

    public String getBigProductCount()
    {
        return BigProductCount;
    }

    public void setBigProductCount(String bigProductCount)
    {
        BigProductCount = bigProductCount;
    }

    public String getBigProductID()
    {
        return BigProductID;
    }

    public void setBigProductID(String bigProductID)
    {
        BigProductID = bigProductID;
    }

    public String getBigProductName()
    {
        return BigProductName;
    }

    public void setBigProductName(String bigProductName)
    {
        BigProductName = bigProductName;
    }

    public String getBigProductNumber()
    {
        return BigProductNumber;
    }

    public void setBigProductNumber(String bigProductNumber)
    {
        BigProductNumber = bigProductNumber;
    }

    public String getBigProductUnit()
    {
        return BigProductUnit;
    }

    public void setBigProductUnit(String bigProductUnit)
    {
        BigProductUnit = bigProductUnit;
    }

    public String getBigStandardPrice()
    {
        return BigStandardPrice;
    }

    public void setBigStandardPrice(String bigStandardPrice)
    {
        BigStandardPrice = bigStandardPrice;
    }

    public String getCostPrice()
    {
        return CostPrice;
    }

    public void setCostPrice(String costPrice)
    {
        CostPrice = costPrice;
    }

    public String getLastSalesPrice()
    {
        return LastSalesPrice;
    }

    public void setLastSalesPrice(String lastSalesPrice)
    {
        LastSalesPrice = lastSalesPrice;
    }

    public String getMaxPrice()
    {
        return MaxPrice;
    }

    public void setMaxPrice(String maxPrice)
    {
        MaxPrice = maxPrice;
    }

    public String getMinPrice()
    {
        return MinPrice;
    }

    public void setMinPrice(String minPrice)
    {
        MinPrice = minPrice;
    }

    public String getProductBelongKey()
    {
        return ProductBelongKey;
    }

    public void setProductBelongKey(String productBelongKey)
    {
        ProductBelongKey = productBelongKey;
    }

    public String getProductCategoryKey()
    {
        return ProductCategoryKey;
    }

    public void setProductCategoryKey(String productCategoryKey)
    {
        ProductCategoryKey = productCategoryKey;
    }

    public String getProductCount()
    {
        return ProductCount;
    }

    public void setProductCount(String productCount)
    {
        ProductCount = productCount;
    }

    public String getProductID()
    {
        return ProductID;
    }

    public void setProductID(String productID)
    {
        ProductID = productID;
    }

    public String getProductName()
    {
        return ProductName;
    }

    public void setProductName(String productName)
    {
        ProductName = productName;
    }

    public String getProductNumber()
    {
        return ProductNumber;
    }

    public void setProductNumber(String productNumber)
    {
        ProductNumber = productNumber;
    }

    public String getProductTypeKey()
    {
        return ProductTypeKey;
    }

    public void setProductTypeKey(String productTypeKey)
    {
        ProductTypeKey = productTypeKey;
    }

    public String getProductUnit()
    {
        return ProductUnit;
    }

    public void setProductUnit(String productUnit)
    {
        ProductUnit = productUnit;
    }

    public String getPromotionContent()
    {
        return mPromotionContent;
    }

    public void setPromotionContent(String promotionContent)
    {
        mPromotionContent = promotionContent;
    }

    public String getPromotionEndDateTime()
    {
        return mPromotionEndDateTime;
    }

    public void setPromotionEndDateTime(String promotionEndDateTime)
    {
        mPromotionEndDateTime = promotionEndDateTime;
    }

    public String getPromotionIsEnabled()
    {
        return mPromotionIsEnabled;
    }

    public void setPromotionIsEnabled(String promotionIsEnabled)
    {
        mPromotionIsEnabled = promotionIsEnabled;
    }

    public String getPromotionStartDateTime()
    {
        return mPromotionStartDateTime;
    }

    public void setPromotionStartDateTime(String promotionStartDateTime)
    {
        mPromotionStartDateTime = promotionStartDateTime;
    }

    public String getSKU()
    {
        return SKU;
    }

    public void setSKU(String SKU)
    {
        this.SKU = SKU;
    }

    public String getScaleFactor()
    {
        return ScaleFactor;
    }

    public void setScaleFactor(String scaleFactor)
    {
        ScaleFactor = scaleFactor;
    }

    public String getSpec()
    {
        return Spec;
    }

    public void setSpec(String spec)
    {
        Spec = spec;
    }

    public String getStandardPrice()
    {
        return StandardPrice;
    }

    public void setStandardPrice(String standardPrice)
    {
        StandardPrice = standardPrice;
    }

    public String getStockSatus()
    {
        return StockSatus;
    }

    public void setStockSatus(String stockSatus)
    {
        StockSatus = stockSatus;
    }

    /**
     * setTimestamp replaces the construction time, and the new value is the one that gets
     * parcelled.
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * 0 means the parcel holds no file descriptors; only strings, one byte and one long are
     * written.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The boolean is written as a byte and must stay the first value, because the constructor
        // reads it first.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        // Null strings are allowed here: Parcel.writeString records null, and readString returns
        // null for it.
        dest.writeString(ProductID);
        dest.writeString(ProductName);
        dest.writeString(BarCode);
        dest.writeString(MaxPrice);
        dest.writeString(MinPrice);
        dest.writeString(ProductCount);
        dest.writeString(ProductUnit);
        dest.writeString(StandardPrice);
        dest.writeString(LastSalesPrice);
        dest.writeString(Spec);
        dest.writeString(CostPrice);
        dest.writeString(ProductNumber);
        dest.writeString(BigProductID);
        dest.writeString(BigProductName);
        dest.writeString(BigBarCode);
        dest.writeString(BigMaxPrice);
        dest.writeString(BigMinPrice);
        dest.writeString(BigProductCount);
        dest.writeString(BigProductUnit);
        dest.writeString(BigStandardPrice);
        dest.writeString(BigLastSalesPrice);
        dest.writeString(BigCostPrice);
        dest.writeString(BigProductNumber);
        dest.writeString(ScaleFactor);
        dest.writeString(StockSatus);
        dest.writeString(ProductTypeKey);
        dest.writeString(ProductBelongKey);
        dest.writeString(ProductCategoryKey);
        dest.writeString(mPromotionContent);
        dest.writeString(mPromotionEndDateTime);
        dest.writeString(mPromotionIsEnabled);
        dest.writeString(mPromotionStartDateTime);
        // SKU is written last, after the long timestamp; moving it would shift every read that
        // follows in the constructor.
        dest.writeLong(timestamp);
        dest.writeString(SKU);
    }

    /**
     * isSelected is the only boolean field; it changes through setSelected or by being restored
     * from a parcel.
     */
    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }
}
