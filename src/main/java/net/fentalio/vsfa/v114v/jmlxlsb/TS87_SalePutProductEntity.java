package net.fentalio.vsfa.v114v.jmlxlsb;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS87_SalePutProduct: a product line of a sales report (MS214).
 */
public class TS87_SalePutProductEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS87_SalePutProduct";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getCoin() { return this.getValueNoNull("Coin"); }
    public String getCount() { return this.getValueNoNull("Count"); }
    public String getModuleNumber() { return this.getValueNoNull("ModuleNumber"); }
    public String getProductID() { return this.getValueNoNull("ProductID"); }
    public String getProductName() { return this.getValueNoNull("ProductName"); }
    public String getProductUnit() { return this.getValueNoNull("ProductUnit"); }
    public String getPutType() { return this.getValueNoNull("PutType"); }
    public String getSalePrice() { return this.getValueNoNull("SalePrice"); }
    public String getUseTypeKey() { return this.getValueNoNull("UseTypeKey"); }
    public void setSalePutID(String value) { this.setValue("SalePutID", value); }
    public void setProductID(String value) { this.setValue("ProductID", value); }
    public void setProductName(String value) { this.setValue("ProductName", value); }
    public void setProductUnit(String value) { this.setValue("ProductUnit", value); }
    public void setCount(String value) { this.setValue("Count", value); }
    public void setSalePrice(String value) { this.setValue("SalePrice", value); }
    public void setCoin(String value) { this.setValue("Coin", value); }
    public void setPutType(String value) { this.setValue("PutType", value); }
    public void setUseTypeKey(String value) { this.setValue("UseTypeKey", value); }
    public void setModuleNumber(String value) { this.setValue("ModuleNumber", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }

    public static class DAO extends BaseEntityDao<TS87_SalePutProductEntity> {
        public DAO(Context context) {
            super(context);
        }

        public List<TS87_SalePutProductEntity> getListById(String ms214Id) {
            return getListByArgs("SELECT * FROM TS87_SalePutProduct WHERE IsDelete = 0 AND SalePutID = ?1 ORDER BY ModuleNumber, ProductName", ms214Id);
        }

        /** The number of cases reported in the sales report (sum of the lines' Count). */
        public static String getProductUnitAndCount(String ms214Id) {
            return DBHelper.getStringByArgs("SELECT IFNULL(SUM(CAST(Count AS REAL)), 0) FROM TS87_SalePutProduct WHERE IsDelete = 0 AND SalePutID = ?1", ms214Id);
        }

        public void save(TS87_SalePutProductEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS87_SalePutProductEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
