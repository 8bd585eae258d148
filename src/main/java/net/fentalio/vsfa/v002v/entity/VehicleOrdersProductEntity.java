/*
 * Holds one product line of a vehicle order, with quantity, price, sum, use type, spec, stock
 * status and remark all kept as strings. It can travel between Android components through Parcel.
 * writeToParcel and the Parcel constructor move the eleven fields in one fixed order, and CREATOR
 * is how the platform rebuilds instances from a Parcel.
 */
package net.fentalio.vsfa.v002v.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleOrdersProductEntity implements Parcelable {
    /**
     * Every field is a String, including Count, Price and Sum, so any arithmetic must parse them
     * first.
     */
    private String ProductID;
    private String ProductName;
    private String Count;
    private String ProductUnit;//产品单位
    private String Price;
    private String Sum;
    private String UseTypeKey;
    private String UseType;
    private String Spec;
    private String StockSatus;
    private String Remark;

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProductUnit() {
        return ProductUnit;
    }

    public void setProductUnit(String productUnit) {
        ProductUnit = productUnit;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getSpec() {
        return Spec;
    }

    public void setSpec(String spec) {
        Spec = spec;
    }

    public String getStockSatus() {
        return StockSatus;
    }

    public void setStockSatus(String stockSatus) {
        StockSatus = stockSatus;
    }

    public String getSum() {
        return Sum;
    }

    public void setSum(String sum) {
        Sum = sum;
    }

    public String getUseType() {
        return UseType;
    }

    public void setUseType(String useType) {
        UseType = useType;
    }

    public String getUseTypeKey() {
        return UseTypeKey;
    }

    public void setUseTypeKey(String useTypeKey) {
        UseTypeKey = useTypeKey;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, since
        // Parcel values carry no names. Swapping Price and Sum here alone would make each hold the
        // other's value after a round trip.
        dest.writeString(ProductID);
        dest.writeString(ProductName);
        dest.writeString(Count);
        dest.writeString(ProductUnit);
        dest.writeString(Price);
        dest.writeString(Sum);
        dest.writeString(UseTypeKey);
        dest.writeString(UseType);
        dest.writeString(Spec);
        dest.writeString(StockSatus);
        dest.writeString(Remark);
    }

    /**
     * No-arg constructor for building an entity in code and filling it with the setters; all
     * fields start null.
     */
    public VehicleOrdersProductEntity() {

    }

    /**
     * Reads the eleven strings back in writeToParcel's order; a new field must be added to both
     * methods at the same position.
     */
    protected VehicleOrdersProductEntity(Parcel in) {
        ProductID = in.readString();
        ProductName = in.readString();
        Count = in.readString();
        ProductUnit = in.readString();
        Price = in.readString();
        Sum = in.readString();
        UseTypeKey = in.readString();
        UseType = in.readString();
        Spec = in.readString();
        StockSatus = in.readString();
        Remark = in.readString();
    }

    /**
     * Parcelable requires this public static CREATOR field. The platform calls createFromParcel to
     * rebuild an entity and newArray to make arrays of them.
     */
    public static final Creator<VehicleOrdersProductEntity> CREATOR = new Creator<VehicleOrdersProductEntity>() {
        @Override
        public VehicleOrdersProductEntity createFromParcel(Parcel source) {
            return new VehicleOrdersProductEntity(source);
        }

        @Override
        public VehicleOrdersProductEntity[] newArray(int size) {
            return new VehicleOrdersProductEntity[size];
        }
    };

}
