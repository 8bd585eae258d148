package net.fentalio.vsfa.v102v.customer.storelist;

import java.util.List;

/**
 * BaseData.Customer.GetCustomerDetail 返回的数据：门店资料及销售、退货、陈列、余额
 */
public class CustomersListEntity {
    private List<CustomerInfoBean> CustomerInfo;
    private String SalesSum;
    private String ReturnSum;
    private String DisplaySum;
    private String Balance;

    public List<CustomerInfoBean> getCustomerInfo() {
        return CustomerInfo;
    }

    public String getSalesSum() {
        return SalesSum;
    }

    public String getReturnSum() {
        return ReturnSum;
    }

    public String getDisplaySum() {
        return DisplaySum;
    }

    public String getBalance() {
        return Balance;
    }

    public static class CustomerInfoBean {
        private String CustomerName;
        private String CustomerNumber;
        private String Contactor;
        private String ContactorPhone;
        private String LAT;
        private String LNG;
        private String Channel;
        private String Address;
        private String CustomerImages;

        public String getCustomerName() {
            return CustomerName;
        }

        public String getCustomerNumber() {
            return CustomerNumber;
        }

        public String getContactor() {
            return Contactor;
        }

        public String getContactorPhone() {
            return ContactorPhone;
        }

        public String getLAT() {
            return LAT;
        }

        public String getLNG() {
            return LNG;
        }

        public String getChannel() {
            return Channel;
        }

        public String getAddress() {
            return Address;
        }

        public String getCustomerImages() {
            return CustomerImages;
        }
    }
}
