package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.content.Context;
import android.database.Cursor;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * 客户库存上报
 */
public class MS235_ReportStockEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS235_ReportStock";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public String getRptType() {
        return this.getValueNoNull("RptType");
    }

    public void setRptType(String rptType) {
        this.setValue("RptType", rptType);
    }

    public String getBatch() {
        return this.getValueNoNull("Batch");
    }

    public void setBatch(String batch) {
        this.setValue("Batch", batch);
    }

    public String getReportDate() {
        return this.getValueNoNull("ReportDate");
    }

    public void setReportDate(String reportDate) {
        this.setValue("ReportDate", reportDate);
    }

    public String getReportDateTime() {
        return this.getValueNoNull("ReportDateTime");
    }

    public void setReportDateTime(String reportDateTime) {
        this.setValue("ReportDateTime", reportDateTime);
    }

    public String getPersonID() {
        return this.getValueNoNull("PersonID");
    }

    public void setPersonID(String personID) {
        this.setValue("PersonID", personID);
    }

    public String getPersonName() {
        return this.getValueNoNull("PersonName");
    }

    public void setPersonName(String personName) {
        this.setValue("PersonName", personName);
    }

    public String getCustomerId() {
        return this.getValueNoNull("CustomerId");
    }

    public void setCustomerId(String customerId) {
        this.setValue("CustomerId", customerId);
    }

    public String getCustomerName() {
        return this.getValueNoNull("CustomerName");
    }

    public void setCustomerName(String customerName) {
        this.setValue("CustomerName", customerName);
    }

    public String getSku() {
        return this.getValueNoNull("Sku");
    }

    public void setSku(String sku) {
        this.setValue("Sku", sku);
    }

    public String getProductId() {
        return this.getValueNoNull("ProductId");
    }

    public void setProductId(String productId) {
        this.setValue("ProductId", productId);
    }

    public String getProductName() {
        return this.getValueNoNull("ProductName");
    }

    public void setProductName(String productName) {
        this.setValue("ProductName", productName);
    }

    public String getProductUnitName() {
        return this.getValueNoNull("ProductUnitName");
    }

    public void setProductUnitName(String productUnitName) {
        this.setValue("ProductUnitName", productUnitName);
    }

    public String getProductStatusKey() {
        return this.getValueNoNull("ProductStatusKey");
    }

    public void setProductStatusKey(String productStatusKey) {
        this.setValue("ProductStatusKey", productStatusKey);
    }

    public String getProductStatusName() {
        return this.getValueNoNull("ProductStatusName");
    }

    public void setProductStatusName(String productStatusName) {
        this.setValue("ProductStatusName", productStatusName);
    }

    public String getUseTypeKey() {
        return this.getValueNoNull("UseTypeKey");
    }

    public void setUseTypeKey(String useTypeKey) {
        this.setValue("UseTypeKey", useTypeKey);
    }

    public String getPrice() {
        return this.getValueNoNull("Price");
    }

    public void setPrice(String price) {
        this.setValue("Price", price);
    }

    public String getProductCount() {
        return this.getValueNoNull("ProductCount");
    }

    public void setProductCount(String productCount) {
        this.setValue("ProductCount", productCount);
    }

    public String getIsDelete() {
        return this.getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        this.setValue("IsDelete", isDelete);
    }

    public static class DAO extends BaseEntityDao<MS235_ReportStockEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * @return product ID + status key of the customer's last report of this type, with its count
         */
        public static Map<String, String> getLastReportPidStatusAndCountMap(String rptType, String customerId) {
            Cursor cursor = DBHelper.getCursorByArgs("" +
                    "select ProductId || ProductStatusKey AS PidAndStatus, ProductCount\n" +
                    "from MS235_ReportStock\n" +
                    "where IsDelete = 0\n" +
                    "  and Batch = (\n" +
                    "    select Batch\n" +
                    "    from MS235_ReportStock\n" +
                    "    where IsDelete = 0\n" +
                    "      and RptType = ?1\n" +
                    "      and CustomerId = ?2\n" +
                    "    order by ReportDateTime desc\n" +
                    "    limit 1)\n" +
                    ";\n", rptType, customerId);
            return DBHelper.getStringMap(cursor);
        }

        public void save(List<MS235_ReportStockEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
