/*
 * Holds one sales ticket row as named fields in the base entity's key-value store, with getters
 * and some setters. The nested DAO runs the detail query for a TID and hands back the first row,
 * which SalesTicketDetailActivity displays.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 
 * Vsfa APP客户端复核（销售情况）功能
 *
 */
public class SalesTicketEntity extends BaseEntity {

	public String getAccountID() {

		return getValue("AccountID");
	}

	public void setAccountID(String value) {
		setValue("AccountID", value);
	}

	/**
	 * ClearChange, Receivable, SaleNumber, SaleSource and TotalSum have getters only.
	 */
	public String getClearChange() {
		return getValue("ClearChange");
	}

	public String getCustomer() {
		return getValue("Customer");
	}

	public void setCustomer(String value) {
		setValue("Customer", value);
	}

	public String getCustomerName() {
		return getValue("CustomerName");
	}

	public void setCustomerName(String value) {
		setValue("CustomerName", value);
	}

	public String getIsDelete() {
		return getValue("IsDelete");
	}

	public void setIsDelete(String value) {
		setValue("IsDelete", value);
	}

	public String getPersonID() {
		return getValue("PersonID");
	}

	public void setPersonID(String value) {
		setValue("PersonID", value);
	}

	public String getPersonName() {
		return getValue("PersonName");
	}

	public void setPersonName(String value) {
		setValue("PersonName", value);
	}

	public String getReceivable() {
		return getValue("Receivable");
	}

	public String getSaleNumber() {
		return getValue("SaleNumber");
	}

	public String getSaleSource() {
		return getValue("SaleSource");
	}

	public String getTID() {
		return getValue("TID");
	}

	public void setTID(String value) {
		setValue("TID", value);
	}

	public String getTotalSum() {
		return getValue("TotalSum");
	}

	public static class SalesTicketEntityDao extends BaseEntityDao<SalesTicketEntity> {
		public SalesTicketEntityDao(Context context) {
			super(context);
		}

		/**
		 * Passes TID straight to the query. An empty result returns null, and any rows beyond the
		 * first are ignored.
		 */
		public SalesTicketEntity getDetailTickEntity(String TID){

			List<SalesTicketEntity> list = getList(R.string.sql_get_review_sale_note_detail, TID);

			if (list.isEmpty()) {
				return null;
			} else {
				return list.get(0);
			}


		}

	}


}
