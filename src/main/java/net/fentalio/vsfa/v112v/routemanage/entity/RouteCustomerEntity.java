package net.fentalio.vsfa.v112v.routemanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 路线客户(Route.Route.GetCustomerList 的 Data): 已在路线上的客户和全部可选客户
 */
public class RouteCustomerEntity {
    private List<RouteCustomers> UseCustomers;
    private List<RouteCustomers> Customers;

    public List<RouteCustomers> getUseCustomers() {
        return UseCustomers;
    }

    public List<RouteCustomers> getCustomers() {
        return Customers;
    }

    /**
     * 一个客户及其坐标; 地图页通过 JSON 读取这些字段
     */
    public static class RouteCustomers implements Parcelable {
        private String CustomerID;
        private String CustomerName;
        private String Address;
        private String LNG;
        private String LAT;
        private boolean selected;
        private boolean onlyShow;

        public RouteCustomers() {
        }

        protected RouteCustomers(Parcel in) {
            CustomerID = in.readString();
            CustomerName = in.readString();
            Address = in.readString();
            LNG = in.readString();
            LAT = in.readString();
            selected = in.readByte() != 0;
            onlyShow = in.readByte() != 0;
        }

        public static final Creator<RouteCustomers> CREATOR = new Creator<RouteCustomers>() {
            @Override
            public RouteCustomers createFromParcel(Parcel in) {
                return new RouteCustomers(in);
            }

            @Override
            public RouteCustomers[] newArray(int size) {
                return new RouteCustomers[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(CustomerID);
            dest.writeString(CustomerName);
            dest.writeString(Address);
            dest.writeString(LNG);
            dest.writeString(LAT);
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeByte((byte) (onlyShow ? 1 : 0));
        }

        public String getCustomerID() {
            return CustomerID;
        }

        public String getCustomerName() {
            return CustomerName;
        }

        public String getAddress() {
            return Address;
        }

        public String getLNG() {
            return LNG;
        }

        public String getLAT() {
            return LAT;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isOnlyShow() {
            return onlyShow;
        }

        public void setOnlyShow(boolean onlyShow) {
            this.onlyShow = onlyShow;
        }

        @Override
        public String toString() {
            return CustomerName + " " + (Address == null ? "" : Address);
        }
    }
}
