/*
 * Holds one pay detail record as values under fixed keys, with accessors for customer, account,
 * pay and cash type, product, validity period and location. The Dao loads and stores these
 * records. Day-dependent list queries pass the current database time from VSfaInnerClock, and
 * display queries pass the current language code. Single-record lookups by tid return the first
 * matching row or null, and records are saved under the fixed name TS28_PayDetail.
 */
package net.fentalio.vsfa.v106v.pay.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class TS28_PayDetail_Entity extends BaseEntity {
    public TS28_PayDetail_Entity() {

    }

    /**
     * 类型PayType
     *
     * @return
     */
    public String getType() {
        // Reads the key named Value, not a key named Type.
        return getValue("Value");
    }

    /**
     * 唯一码
     */
    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    /**
     * 创建人ID
     */

    public void setPersonID(String PersonID) {
        setValue("PersonID", PersonID);
    }

    /**
     * 货款账户ID
     */

    public void setAccountID(String AccountID) {
        setValue("AccountID", AccountID);
    }

    /**
     * 客户ID
     */

    public void setCustomerID(String CustomerID) {
        setValue("CustomerID", CustomerID);
    }

    //客户id
    public String getCustomerID() {
        return getValue("CustomerID");
    }

    /**
     * 类型PayType(枚举0谷歌、1微信、2支付宝、3POS机、4银行汇款、5现金、6内部对账、7合同抵押25订货货款)
     *
     * @return
     */
    public String getPayTypeValue() {
        // Reads PayTypeKeyValue, which is separate from the PayTypeKey read below and from the
        // PayType key written by setPayType, so a value set through setPayType is returned by
        // neither getter.
        return getValue("PayTypeKeyValue");
    }

    /**
     * 类型PayType(字典key 枚举0谷歌、1微信、2支付宝、3POS机、4银行汇款、5现金、6内部对账、7合同抵押25订货货款<必>)
     *
     * @return
     */
    public String getPayTypeKey() {
        return getValue("PayTypeKey");
    }

    public void setPayType(String PayType) {
        setValue("PayType", PayType);
    }

    /**
     * 类型CashType(字典key  枚举值（1，现金交易；2，转账；3，微信交易；4，支付宝交易；5，单位转账））
     */
    public void setCashTypeKey(String CashType) {
        // Writes the same key that getCashTypeKey reads; the CashTypeKeyValue key read below is
        // separate and has no setter here.
        setValue("CashTypeKey", CashType);
    }

    public String getCashTypeKey() {
        return getValue("CashTypeKey");
    }

    public String getCashTypeKeyValue(){
        return getValue("CashTypeKeyValue");
    }
    /**
     * 类目/设备号
     *
     * @return
     */
    public String getPayName() {
        return getValue("PayName");
    }
    public void setPayName(String name) {
        setValue("PayName",name);
    }

    /**
     * 回款单号
     *
     * @return
     */
    public String getPayNum() {
        return getValue("PayNum");
    }
    public void setPayNum(String payNum) {
        setValue("PayNum",payNum);
    }
    /**
     * PayNumByTrue is a separate key from PayNum and has no setter in this class.
     */
    public String getPayNumByTrue() {
        return getValue("PayNumByTrue");
    }

    /**
     * 使用期限-开始时间
     *
     * @return
     */
    public String getStartTime() {
        return getValue("StartTime");
    }
    public void setStartTime(String time) {
        setValue("StartTime",time);
    }


    /**
     * 使用期限-结束时间
     *
     * @return
     */
    public String getEndTime() {
        return getValue("EndTime");
    }
    public void setEndTime(String endTime) {
        setValue("EndTime",endTime);
    }

    public void setGPSAddress(String GPSAddress) {
        setValue("GPSAddress", GPSAddress);
    }

    public void setLastOpDateTime(String LastOpDateTime) {
        setValue("LastOpDateTime", LastOpDateTime);
    }

    public String getLastPayStatus() {
        return getValue("LastPayStatus");
    }
    public void  setLastPayStatus(String LastPayStatus){
        setValue("LastPayStatus",LastPayStatus);
    }
    public String getCurrentNodeName() {
        return getValue("CurrentNodeName");
    }
    public String getProductID() {
        return getValue("ProductID");
    }
    public void  setProductID(String ProductID){
        setValue("ProductID",ProductID);
    }
    public void setProductNum(String ProductNum){
        setValue("ProductNum",ProductNum);
    }
    public String getProductNum(){
        return getValue("ProductNum");
    }
    public void setPayID(String PayID){
        setValue("PayID",PayID);
    }
    public void setIsCompleted(String IsCompleted) {
        setValue("IsCompleted", IsCompleted);
    }

    public void setLNG(String LNG) {
        setValue("LNG", LNG);
    }

    public void setLAT(String LAT) {
        setValue("LAT", LAT);
    }

    public String getCustomerName() {
        return getValue("CustomerName");
    }

    public void setIsDelete(String IsDelete) {
        setValue("IsDelete", IsDelete);
    }


    public static class Dao extends BaseEntityDao<TS28_PayDetail_Entity> {
        public Dao(Context context) {
            super(context);
        }

        public List<TS28_PayDetail_Entity> getAllPayList() {
            // The current database time from VSfaInnerClock is the query's only argument, so the
            // result depends on the moment of the call.
            return getList(R.string.getAllPayList, VSfaInnerClock.getCurrentDateTime4DB());
        }


        public void save(TS28_PayDetail_Entity entity) {
            // Uses the fixed name so callers pass only the entity.
            save("TS28_PayDetail", entity);
        }



        // 获取成本管理信息
        public TS28_PayDetail_Entity getCostManagementInfoByTIDSave(String tid){
            // Unlike getCostManagementInfoByTID, it passes only the tid and no language code. A
            // null or empty result gives null, and only the first row is returned when several
            // match.
            List<TS28_PayDetail_Entity> list = getList(R.string.getCostManagementInfoByTIDSave, tid);
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }


        /**
         * 获取成本管理信息 显示
         * @param tid
         * @return
         */
        public TS28_PayDetail_Entity getCostManagementInfoByTID(String tid) {
            // Passes the tid, the current language code and the fixed code C063 as query
            // arguments. Empty or null results give null; otherwise the first row is returned.
            List<TS28_PayDetail_Entity> list = getList(R.string.getCostManagementInfoByTID, tid, VSfaConfig.getLanguageCode(), "C063");
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }

        /**
         * 获取成本管理信息列表
         * @return
         */
        public List<TS28_PayDetail_Entity> getCostManagemetList(){
            // Only the language code is passed, so the list is narrowed by neither tid nor time.
            return getList(R.string.getCostManagementList, VSfaConfig.getLanguageCode());
        }

        /**
         * 已经回款客户数
         */
        public List<String> getAllPayCustomerIdList() {
            // Skips the entity mapping: the cursor is built directly with the current database
            // time, and DBHelper reads it into plain strings.
            return DBHelper.getStringList(DBHelper.getCursor(R.string.getAllPayCustomerIdList, VSfaInnerClock.getCurrentDateTime4DB()));
        }
    }
}
