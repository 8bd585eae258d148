/*
 * Holds one production lot: its month text and a map from product ID to count, with counts stored
 * as strings. It is Parcelable so lot lists can travel in intents between ProductLotInputActivity
 * and its caller.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import net.fentalio.framework.utils.Utils;

public class ProductLotInputResult implements Parcelable {
    private String mLotNumber;
    private final Map<String,String> mProductIdAndCountMap = new HashMap<>();

    /**
     * A product ID that is absent yields the default 0.
     */
    public int getCount(String productID){
        return Utils.obj2int(mProductIdAndCountMap.get(productID),0);
    }

    public String getLotNumber() {
        return mLotNumber;
    }

    public void setLotNumber(String lotNumber) {
        this.mLotNumber = lotNumber;
    }

    public boolean isCountEmpty() {
        return this.mProductIdAndCountMap.isEmpty();
    }

    /**
     * Null or 0 removes the entry instead of storing it, so isCountEmpty means no non-zero count
     * is held.
     */
    public void setCount(String productID, Integer count) {
        if(count==null || count==0){
            mProductIdAndCountMap.remove(productID);
        }else {
            mProductIdAndCountMap.put(productID,count.toString());
        }
    }

    public ProductLotInputResult(){}

    /**
     * Fields must be read in the order writeToParcel writes them: the lot string first, then the
     * map.
     */
    protected ProductLotInputResult(Parcel in) {
        mLotNumber = in.readString();
        HashMap<String,String> map = in.readHashMap(getClass().getClassLoader());
        if(map!=null && map.size()>0){
            mProductIdAndCountMap.putAll(map);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLotNumber);
        dest.writeMap(mProductIdAndCountMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProductLotInputResult> CREATOR = new Parcelable.Creator<ProductLotInputResult>() {
        @Override
        public ProductLotInputResult createFromParcel(Parcel in) {
            return new ProductLotInputResult(in);
        }

        @Override
        public ProductLotInputResult[] newArray(int size) {
            return new ProductLotInputResult[size];
        }
    };

}
