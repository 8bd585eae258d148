/*
 * Holds one row of MS265_CustomerAuditApply, with each column read and written as a string by
 * name. The nested DAO converts between this entity and a CustomerEntity by copying values under
 * matching field names. For a new application it stamps a fresh ID, the logged-in applicant and
 * the current time, and resets the review fields. The DAO also saves rows to the table and finds a
 * customer's newest application still awaiting review. An application keeps its own TID, separate
 * from the customer's, and the two are linked through CustomerID.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v102v.customer.CustomerField;

public class MS265_CustomerAuditApplyEntity extends BaseEntity
{
	public static final String TABLE_NAME = "MS265_CustomerAuditApply";

	public String getAccountID(){
		return getValueNoNull("AccountID");
	}
	public void setAccountID( String value){
		 setValue("AccountID",value);
	}
	public String getAccuracy(){
		return getValueNoNull("Accuracy");
	}
	public void setAccuracy( String value){
		 setValue("Accuracy",value);
	}
	public String getAddDate(){
		return getValueNoNull("AddDate");
	}
	public void setAddDate( String value){
		 setValue("AddDate",value);
	}
	public String getAddress(){
		return getValueNoNull("Address");
	}
	public void setAddress( String value){
		 setValue("Address",value);
	}
	public String getApplyAccountID(){
		return getValueNoNull("ApplyAccountID");
	}
	public void setApplyAccountID( String value){
		 setValue("ApplyAccountID",value);
	}
	/**
	 * Set from VSfaInnerClock when an application is built from a customer; the
	 * pending-application lookup sorts on it, descending, to pick the newest.
	 */
	public String getApplyDateTime(){
		return getValueNoNull("ApplyDateTime");
	}
	public void setApplyDateTime( String value){
		 setValue("ApplyDateTime",value);
	}
	public String getApplyPersonID(){
		return getValueNoNull("ApplyPersonID");
	}
	public void setApplyPersonID( String value){
		 setValue("ApplyPersonID",value);
	}
	public String getAuditAccountID(){
		return getValueNoNull("AuditAccountID");
	}
	public void setAuditAccountID( String value){
		 setValue("AuditAccountID",value);
	}
	public String getAuditDatetime(){
		return getValueNoNull("AuditDatetime");
	}
	public void setAuditDatetime( String value){
		 setValue("AuditDatetime",value);
	}
	public String getAuditPersonID(){
		return getValueNoNull("AuditPersonID");
	}
	public void setAuditPersonID( String value){
		 setValue("AuditPersonID",value);
	}
	public String getAuditReason(){
		return getValueNoNull("AuditReason");
	}
	public void setAuditReason( String value){
		 setValue("AuditReason",value);
	}
	/**
	 * convertFromMs07 stores "0" here for a new application, and getLastNoAuditEntityByCustomerId
	 * treats a null or 0 AuditState as not yet reviewed.
	 */
	public String getAuditState(){
		return getValueNoNull("AuditState");
	}
	public void setAuditState( String value){
		 setValue("AuditState",value);
	}
	public String getBlockID(){
		return getValueNoNull("BlockID");
	}
	public void setBlockID( String value){
		 setValue("BlockID",value);
	}
	public String getChainStore(){
		return getValueNoNull("ChainStore");
	}
	public void setChainStore( String value){
		 setValue("ChainStore",value);
	}
	public String getChannel(){
		return getValueNoNull("Channel");
	}
	public void setChannel( String value){
		 setValue("Channel",value);
	}
	public String getContactor(){
		return getValueNoNull("Contactor");
	}
	public void setContactor( String value){
		 setValue("Contactor",value);
	}
	public String getContactorDuty(){
		return getValueNoNull("ContactorDuty");
	}
	public void setContactorDuty( String value){
		 setValue("ContactorDuty",value);
	}
	public String getContactorPhone(){
		return getValueNoNull("ContactorPhone");
	}
	public void setContactorPhone( String value){
		 setValue("ContactorPhone",value);
	}
	public String getContactorTel(){
		return getValueNoNull("ContactorTel");
	}
	public void setContactorTel( String value){
		 setValue("ContactorTel",value);
	}
	/**
	 * Holds the TID of the customer the application is for; convertToMs07 copies it back into the
	 * customer entity's TID.
	 */
	public String getCustomerID(){
		return getValueNoNull("CustomerID");
	}
	public void setCustomerID( String value){
		 setValue("CustomerID",value);
	}
	public String getCustomerLevelKey(){
		return getValueNoNull("CustomerLevelKey");
	}
	public void setCustomerLevelKey( String value){
		 setValue("CustomerLevelKey",value);
	}
	public String getCustomerName(){
		return getValueNoNull("CustomerName");
	}
	public void setCustomerName( String value){
		 setValue("CustomerName",value);
	}
	public String getCustomerNumber(){
		return getValueNoNull("CustomerNumber");
	}
	public void setCustomerNumber( String value){
		 setValue("CustomerNumber",value);
	}
	public String getCustomerTypeKey(){
		return getValueNoNull("CustomerTypeKey");
	}
	public void setCustomerTypeKey( String value){
		 setValue("CustomerTypeKey",value);
	}
	public String getCustormerCategoryKey(){
		return getValueNoNull("CustormerCategoryKey");
	}
	public void setCustormerCategoryKey( String value){
		 setValue("CustormerCategoryKey",value);
	}
	public String getCustormerImage(){
		return getValueNoNull("CustormerImage");
	}
	public void setCustormerImage( String value){
		 setValue("CustormerImage",value);
	}
	public String getDealerID(){
		return getValueNoNull("DealerID");
	}
	public void setDealerID( String value){
		 setValue("DealerID",value);
	}
	public String getF01(){
		return getValueNoNull("F01");
	}
	public void setF01( String value){
		 setValue("F01",value);
	}
	public String getF02(){
		return getValueNoNull("F02");
	}
	public void setF02( String value){
		 setValue("F02",value);
	}
	public String getF03(){
		return getValueNoNull("F03");
	}
	public void setF03( String value){
		 setValue("F03",value);
	}
	public String getF04(){
		return getValueNoNull("F04");
	}
	public void setF04( String value){
		 setValue("F04",value);
	}
	public String getF05(){
		return getValueNoNull("F05");
	}
	public void setF05( String value){
		 setValue("F05",value);
	}
	public String getF11(){
		return getValueNoNull("F11");
	}
	public void setF11( String value){
		 setValue("F11",value);
	}
	public String getF12(){
		return getValueNoNull("F12");
	}
	public void setF12( String value){
		 setValue("F12",value);
	}
	public String getF13(){
		return getValueNoNull("F13");
	}
	public void setF13( String value){
		 setValue("F13",value);
	}
	public String getF14(){
		return getValueNoNull("F14");
	}
	public void setF14( String value){
		 setValue("F14",value);
	}
	public String getF15(){
		return getValueNoNull("F15");
	}
	public void setF15( String value){
		 setValue("F15",value);
	}
	public String getF16(){
		return getValueNoNull("F16");
	}
	public void setF16( String value){
		 setValue("F16",value);
	}
	public String getF17(){
		return getValueNoNull("F17");
	}
	public void setF17( String value){
		 setValue("F17",value);
	}
	public String getF18(){
		return getValueNoNull("F18");
	}
	public void setF18( String value){
		 setValue("F18",value);
	}
	public String getF19(){
		return getValueNoNull("F19");
	}
	public void setF19( String value){
		 setValue("F19",value);
	}
	public String getF21(){
		return getValueNoNull("F21");
	}
	public void setF21( String value){
		 setValue("F21",value);
	}
	public String getF22(){
		return getValueNoNull("F22");
	}
	public void setF22( String value){
		 setValue("F22",value);
	}
	public String getF23(){
		return getValueNoNull("F23");
	}
	public void setF23( String value){
		 setValue("F23",value);
	}
	public String getF24(){
		return getValueNoNull("F24");
	}
	public void setF24( String value){
		 setValue("F24",value);
	}
	public String getF25(){
		return getValueNoNull("F25");
	}
	public void setF25( String value){
		 setValue("F25",value);
	}
	public String getFax(){
		return getValueNoNull("Fax");
	}
	public void setFax( String value){
		 setValue("Fax",value);
	}
	public String getIsDelete(){
		return getValueNoNull("IsDelete");
	}
	public void setIsDelete( String value){
		 setValue("IsDelete",value);
	}
	public String getIsEnabled(){
		return getValueNoNull("IsEnabled");
	}
	public void setIsEnabled( String value){
		 setValue("IsEnabled",value);
	}
	public String getLAT(){
		return getValueNoNull("LAT");
	}
	public void setLAT( String value){
		 setValue("LAT",value);
	}
	public String getLNG(){
		return getValueNoNull("LNG");
	}
	public void setLNG( String value){
		 setValue("LNG",value);
	}
	/**
	 * Set to null on a new application, together with AccountID and DealerID, after the column
	 * copy has filled them from the customer.
	 */
	public String getOrgID(){
		return getValueNoNull("OrgID");
	}
	public void setOrgID( String value){
		 setValue("OrgID",value);
	}
	public String getRemark(){
		return getValueNoNull("Remark");
	}
	public void setRemark( String value){
		 setValue("Remark",value);
	}
	public String getStateRegionID(){
		return getValueNoNull("StateRegionID");
	}
	public void setStateRegionID( String value){
		 setValue("StateRegionID",value);
	}
	public String getStatusDateTime(){
		return getValueNoNull("StatusDateTime");
	}
	public void setStatusDateTime( String value){
		 setValue("StatusDateTime",value);
	}
	public String getStatusKey(){
		return getValueNoNull("StatusKey");
	}
	public void setStatusKey( String value){
		 setValue("StatusKey",value);
	}
	/**
	 * The application's own key: a random UUID assigned in convertFromMs07, which replaces the
	 * customer TID copied in by the column loop.
	 */
	public String getTID(){
		return getValueNoNull("TID");
	}
	public void setTID( String value){
		 setValue("TID",value);
	}

	public static class DAO extends BaseEntityDao<MS265_CustomerAuditApplyEntity>
	{
		/**
		 * The static converters need no instance; an instance is needed only for save and the
		 * pending lookup, which run through the base DAO built with this context.
		 */
		public DAO(Context context) {
			super(context);
		}

		/**
		 * Builds an application in memory only; nothing is written to the database until the
		 * result is passed to save.
		 */
		public static MS265_CustomerAuditApplyEntity convertFromMs07(CustomerEntity customerEntity) {
			final MS265_CustomerAuditApplyEntity customerAuditApplyEntity = new MS265_CustomerAuditApplyEntity();
			// Copies the customer's value for each column this table has, by name. This loop must
			// run first so the assignments below overwrite what it copied, including the
			// customer's own TID landing in TID.
			for (String field: DBHelper.getColumnNameList(TABLE_NAME)){
				customerAuditApplyEntity.setValue(field, customerEntity.getValue(field));
			}
			// A new UUID on every call, so converting the same customer twice yields two distinct
			// applications.
			customerAuditApplyEntity.setTID(RandomUtils.getRrandomUUID());
			customerAuditApplyEntity.setCustomerID(customerEntity.getTID());
			// Applicant person and account both come from the last login entity, so the
			// application records whoever is logged in at conversion time.
			customerAuditApplyEntity.setApplyPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
			customerAuditApplyEntity.setApplyAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
			customerAuditApplyEntity.setApplyDateTime(VSfaInnerClock.getCurrentDateTime4DB());
			//重置审核相关字段
			customerAuditApplyEntity.setAuditState("0");//创建后状态为未审核
			customerAuditApplyEntity.setAuditReason(null);
			customerAuditApplyEntity.setAuditPersonID(null);
			customerAuditApplyEntity.setAuditAccountID(null);
			customerAuditApplyEntity.setAuditDatetime(null);
			//清空组织、账号和经销商信息
			customerAuditApplyEntity.setOrgID(null);
			customerAuditApplyEntity.setAccountID(null);
			customerAuditApplyEntity.setDealerID(null);
			return customerAuditApplyEntity;
		}

		public static CustomerEntity convertToMs07(MS265_CustomerAuditApplyEntity msCustomerAuditApplyEntity) {
			final CustomerEntity customerEntity = new CustomerEntity();
			// Iterates the customer field list from CustomerFileDao rather than this table's
			// columns, so the set of copied names is decided by the customer field definitions.
			for (CustomerField field: new CustomerField.CustomerFileDao(VSfaApplication.getInstance()).getFieldNames()){
				final String fieldName = field.getFieldName();
				customerEntity.setValue(fieldName, msCustomerAuditApplyEntity.getValue(fieldName));
			}
			// Restores the customer's key from CustomerID, overwriting the application TID the
			// loop may have copied; for example an application with TID X and CustomerID C yields
			// a customer with TID C.
			customerEntity.setTID(msCustomerAuditApplyEntity.getCustomerID());
			return customerEntity;
		}

		/**
		 * Writes through the base DAO's save under this table name; how it chooses between insert
		 * and update is decided there.
		 */
		public void save(MS265_CustomerAuditApplyEntity msCustomerAuditApplyEntity) {
			super.save(TABLE_NAME, msCustomerAuditApplyEntity);
		}

		public MS265_CustomerAuditApplyEntity getLastNoAuditEntityByCustomerId(String customerId){
			// Only non-deleted, unreviewed rows for the customer qualify, and ordering by
			// ApplyDateTime descending with LIMIT 1 returns the latest; of pending applications
			// made at 09:00 and 10:30, the 10:30 one is returned.
			return super.getItemByArgs("SELECT * FROM " + TABLE_NAME + " WHERE IsDelete=0 AND (AuditState IS NULL OR AuditState = 0) AND CustomerID = ?1 ORDER BY ApplyDateTime DESC LIMIT 1;", new String[]{customerId});
		}
	}
}
