package net.fentalio.vsfa.v102v.customer.storelist;

import java.util.List;

import net.fentalio.framework.gps.LocationEx;

/**
 * BaseData.Customer.CustomerList 返回的数据：附近门店一页及总页数
 */
public class CustomersMapListEntity {
    private int PageMax;
    private List<CustomersEntity> Customers;

    public int getPageMax() {
        return PageMax;
    }

    public List<CustomersEntity> getCustomers() {
        return Customers;
    }

    /**
     * 一个门店；CurrentLocation 是当前位置，用来算距离，不参与序列化
     */
    public static class CustomersEntity {
        public String CustomerID;
        private String CustomerName;
        private String Channel;
        private String Address;
        private String Contactor;
        private String ContactorPhone;
        private String ContactorTel;
        private String LAT;
        private String LNG;
        private String CustormerImage;
        private String CustomerImages;
        private String LastVisitTime;
        private String Color;
        private transient LocationEx CurrentLocation;

        public String getCustomerID() {
            return CustomerID;
        }

        public void setCustomerID(String customerID) {
            CustomerID = customerID;
        }

        public String getCustomerName() {
            return CustomerName;
        }

        public void setCustomerName(String customerName) {
            CustomerName = customerName;
        }

        public String getChannel() {
            return Channel;
        }

        public void setChannel(String channel) {
            Channel = channel;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public String getContactor() {
            return Contactor;
        }

        public void setContactor(String contactor) {
            Contactor = contactor;
        }

        public String getContactorPhone() {
            return ContactorPhone;
        }

        public void setContactorPhone(String contactorPhone) {
            ContactorPhone = contactorPhone;
        }

        public String getContactorTel() {
            return ContactorTel;
        }

        public void setContactorTel(String contactorTel) {
            ContactorTel = contactorTel;
        }

        public String getLAT() {
            return LAT;
        }

        public void setLAT(String LAT) {
            this.LAT = LAT;
        }

        public String getLNG() {
            return LNG;
        }

        public void setLNG(String LNG) {
            this.LNG = LNG;
        }

        public String getCustomerImages() {
            return CustomerImages;
        }

        public void setCustomerImages(String customerImages) {
            CustomerImages = customerImages;
        }

        /** The map lists the downloaded customers, whose visits are all out of line. */
        public boolean isOutLine() {
            return true;
        }

        public String getCustormerImage() {
            return CustormerImage;
        }

        public void setCustormerImage(String custormerImage) {
            CustormerImage = custormerImage;
        }

        public String getLastVisitTime() {
            return LastVisitTime;
        }

        public void setLastVisitTime(String lastVisitTime) {
            LastVisitTime = lastVisitTime;
        }

        public void setColor(String color) {
            Color = color;
        }

        public LocationEx getCurrentLocation() {
            return CurrentLocation;
        }

        public void setCurrentLocation(LocationEx currentLocation) {
            CurrentLocation = currentLocation;
        }
    }
}
