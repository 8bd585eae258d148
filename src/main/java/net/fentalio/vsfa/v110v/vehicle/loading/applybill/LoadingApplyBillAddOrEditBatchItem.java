package net.fentalio.vsfa.v110v.vehicle.loading.applybill;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 装车申请的一个批次: 批号、数量和一张照片(照片编码)。
 * 随 Intent 以 Parcelable 列表和 Serializable 的 Map 传递。
 */
public class LoadingApplyBillAddOrEditBatchItem implements Parcelable, Serializable {
    private String ID;
    private String batchName;
    private int batchCount;
    private String photoPath;

    public LoadingApplyBillAddOrEditBatchItem() {
    }

    protected LoadingApplyBillAddOrEditBatchItem(Parcel in) {
        ID = in.readString();
        batchName = in.readString();
        batchCount = in.readInt();
        photoPath = in.readString();
    }

    public static final Creator<LoadingApplyBillAddOrEditBatchItem> CREATOR = new Creator<LoadingApplyBillAddOrEditBatchItem>() {
        @Override
        public LoadingApplyBillAddOrEditBatchItem createFromParcel(Parcel in) {
            return new LoadingApplyBillAddOrEditBatchItem(in);
        }

        @Override
        public LoadingApplyBillAddOrEditBatchItem[] newArray(int size) {
            return new LoadingApplyBillAddOrEditBatchItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(batchName);
        dest.writeInt(batchCount);
        dest.writeString(photoPath);
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public int getBatchCount() {
        return batchCount;
    }

    public void setBatchCount(int batchCount) {
        this.batchCount = batchCount;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
