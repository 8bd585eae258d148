/*
 * Represents a delivery order header as a row of the MS92_DeliveryOrder table, with every column
 * stored through BaseEntity's setValue/getValue store. The constructor puts each new order into a
 * fixed starting state, and the getter/setter pairs read and write single columns by name. The
 * nested DAO writes one order or a list of orders to that table.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

//配送订单
public class DeliveryOrderEntity_MS92 extends BaseEntity {
    /**
     * Table name used by both DAO save overloads.
     */
    public final static String TABLE_NAME="MS92_DeliveryOrder";
    /**
     * Sets the starting values for a new order. TID and most reference fields are cleared to null,
     * IsDelete, IsPrint and TotalSum start at "0", TotalSumByD starts null, and OrderType starts
     * at "01". PersonName, OrderSource, VisitID and the Maker fields are not touched, so they stay
     * unset until their setters are called.
     */
    public DeliveryOrderEntity_MS92 (){
        // TID starts null; getTID reads it with getValueNoNull, unlike most getters in this class,
        // which use getValue.
        setTID(null);
        setIsDelete("0");
        setOrderNumber(null);
        setIsPrint("0");
        setAccountID(null);
        setPersonID(null);
        setCustomerID(null);
        setCustomerName(null);
        setDealerID(null);
        setDiscount(null);
        setRemark(null);
        setOrderDate(null);
        setREQDeliverDate(null);
        setTotalSum("0");
        setTotalSumByD(null);
        setOrderType("01");
    }

        public String getTID()
        {
            return getValueNoNull("TID");
        }
        public void setTID(String TID){
            setValue("TID",TID);
        }
        public String getIsDelete()
        {
            return getValue("IsDelete");
        }
        public void setIsDelete(String IsDelete){
            setValue("IsDelete",IsDelete);
        }
        public String getOrderNumber()
        {
            return getValue("OrderNumber");
        }
        public void setOrderNumber(String OrderNumber){
            setValue("OrderNumber",OrderNumber);
        }
        public String getIsPrint()
        {
            return getValue("IsPrint");
        }
        public void setIsPrint(String IsPrint){
            setValue("IsPrint",IsPrint);
        }
        public String getAccountID()
        {
            return getValue("AccountID");
        }
        public void setAccountID(String AccountID){
            setValue("AccountID",AccountID);
        }
        public String getPersonID()
        {
            return getValue("PersonID");
        }
        public void setPersonID(String PersonID){
            setValue("PersonID",PersonID);
        }
        public String getPersonName()
        {
            return getValue("PersonName");
        }
        public void setPersonName(String PersonName){
            setValue("PersonName",PersonName);
        }
        public String getCustomerID()
        {
            return getValue("CustomerID");
        }
        public void setCustomerID(String CustomerID){
            setValue("CustomerID",CustomerID);
        }
        public String getCustomerName()
        {
            return getValue("CustomerName");
        }
        public void setCustomerName(String CustomerName){
            setValue("CustomerName",CustomerName);
        }
        public String getDealerID()
        {
            return getValue("DealerID");
        }
        public void setDealerID(String DealerID){
            setValue("DealerID",DealerID);
        }
        public String getDiscount()
        {
            return getValue("Discount");
        }
        public void setDiscount(String Discount){
            setValue("Discount",Discount);
        }
        public String getRemark()
        {
            return getValue("Remark");
        }
        public void setRemark(String Remark){
            setValue("Remark",Remark);
        }
        public String getOrderDate()
        {
            return getValue("OrderDate");
        }
        public void setOrderDate(String OrderDate){
            setValue("OrderDate",OrderDate);
        }
        public String getOrderSource()
        {
            return getValue("OrderSource");
        }
        public void setOrderSource(String OrderSource){
            setValue("OrderSource",OrderSource);
        }
        public String getMakerAccountID()
        {
            return getValue("MakerAccountID");
        }
        public void setMakerAccountID(String MakerAccountID){
            setValue("MakerAccountID",MakerAccountID);
        }
        public String getMakerPersonName()
        {
            return getValue("MakerPersonName");
        }
        public void setMakerPersonName(String MakerPersonName){
            setValue("MakerPersonName",MakerPersonName);
        }
        public String getMakerDateTime()
        {
            return getValue("MakerDateTime");
        }
        public void setMakerDateTime(String MakerDateTime){
            setValue("MakerDateTime",MakerDateTime);
        }

        public String getREQDeliverDate()
        {
            return getValue("REQDeliverDate");
        }
        public void setREQDeliverDate(String REQDeliverDate){
            setValue("REQDeliverDate",REQDeliverDate);
        }
        public String getVisitID()
        {
            return getValue("VisitID");
        }
        public void setVisitID(String VisitID){
            setValue("VisitID",VisitID);
        }

        /**
         * Read-only here: this class has no setter for OrderStatusKey.
         */
        public String getOrderStatusKey(){
            return getValue("OrderStatusKey");
        }

        /**
         * Read with getValueNoNull, the same as getTID; the constructor sets it to "01".
         */
        public String getOrderType()
        {
            return getValueNoNull("OrderType");
        }
        public void setOrderType(String OrderType){
            setValue("OrderType",OrderType);
        }
        /**
         * Data access for this table; both save overloads forward to BaseEntityDao's save with
         * TABLE_NAME, one for a list of orders and one for a single order.
         */
        public static class DAO extends BaseEntityDao<DeliveryOrderEntity_MS92> {
            public DAO(Context context)
            {
                super(context);
            }
            @SuppressWarnings("unchecked")
            public void save(List<DeliveryOrderEntity_MS92> entity) throws Exception{
                save(TABLE_NAME, entity);
            }
            @SuppressWarnings("unchecked")
            public void save(DeliveryOrderEntity_MS92 entity) throws Exception{
                save(TABLE_NAME, entity);
            }
        }
    /**
     * 获取单价
     */
    public String getPrice() {
        // Price, ProductName, ProductUnit, Sum, Count and Address are reads of columns that no
        // setter in this class writes, so they return whatever the value store already holds under
        // those names.
        return getValue("Price");
    }

    /**
     * 获取商品名称
     */
    public String getProductName() {
        return getValue("ProductName");
    }

    /**
     * 获取单位名称
     */
    public String getProductUnit() {
        return getValue("ProductUnit");
    }

    public  String getSum(){
        return getValue("Sum");
    }

    public  String getCount(){
        return getValue("Count");
    }
    /**
     * 获取地址
     */
    public String getAddress() {
        return getValue("Address");
    }

    /**
     * TotalSum pairs with TotalSumByD; the constructor starts the first at "0" and the second at
     * null, so code reading both can meet two different empty states.
     */
    public void setTotalSum(String TotalSum) {
        setValue("TotalSum", TotalSum);
    }

    public String getTotalSum() {
        return getValue("TotalSum");
    }

    public void setTotalSumByD(String TotalSumByD) {
        setValue("TotalSumByD", TotalSumByD);
    }

    public String getTotalSumByD() {
        return getValue("TotalSumByD");
    }

}
