/*
 * Holds cash award card detail rows for the table TS47_CashAwardCardDetail, with each column read
 * and written by name. Most getters read through getValue, while getCostPrice reads through
 * getValueNoNull. The nested Dao takes the VSfaApplication instance as its context, so callers
 * create it without passing one, and it saves lists of rows.
 */
package net.fentalio.vsfa.v104v.work.entity;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.VSfaApplication;

public class TS47_CashAwardCardDetailEntity extends BaseEntity {
	public static final String TABLE_NAME = "TS47_CashAwardCardDetail";
	public String getTID() {
		return getValue("TID");
	}

	public void setTID(String value) {
		setValue("TID", value);
	}

	public String getCashAwardCardID() {//工单ID
		return getValue("CashAwardCardID");
	}

	public void setCashAwardCardID(String value) {
		setValue("CashAwardCardID", value);
	}

	/**
	 * AwardTypeKey and AwardCardName have no setter in this class, only getters.
	 */
	public String getAwardTypeKey() {//返利类型key
		return getValue("AwardTypeKey");
	}

	public String getAwardCardID() {//返用卡券ID
		return getValue("AwardCardID");
	}

	public void setAwardCardID(String value) {
		setValue("AwardCardID", value);
	}

	public String getAwardCardNum() {//返利卡券个数
		return getValue("AwardCardNum");
	}

	public void setAwardCardNum(String value) {
		setValue("AwardCardNum", value);
	}

	public String getAwardCardName() {//返利卡券名称
		return getValue("AwardCardName");
	}



	public String getProductID() {//奖励产品ID
		return getValue("ProductID");
	}

	public void setProductID(String value) {
		setValue("ProductID", value);
	}

	public String getProductName() {//奖励产品名称
		return getValue("ProductName");
	}

	public void setProductName(String value) {
		setValue("ProductName", value);
	}

	public String getProductNum() {//奖励产品数量
		return getValue("ProductNum");
	}

	public void setProductNum(String value) {
		setValue("ProductNum", value);
	}
	public String getProductUnit() {//奖励产品单位
		return getValue("ProductUnit");
	}

	public void setProductUnit(String value) {
		setValue("ProductUnit", value);
	}

	public String getPaySum() {//实付金额
		return getValue("PaySum");
	}

	public void setPaySum(String value) {
		setValue("PaySum", value);
	}

	public String getTotalSum() {//赠送金额 抵用
		return getValue("TotalSum");
	}

	public void setTotalSum(String value) {
		setValue("TotalSum", value);
	}

	/**
	 * IsDelete has a setter here but no getter.
	 */
	public void setIsDelete(String value) {
		setValue("IsDelete", value);
	}

	/**
	 * Unlike the other getters in this class, CostPrice reads through getValueNoNull instead of
	 * getValue.
	 */
	public String getCostPrice() {
		return getValueNoNull("CostPrice");
	}

	public void setCostPrice(String value) {
		setValue("CostPrice", value);
	}

	public static class Dao extends BaseEntityDao<TS47_CashAwardCardDetailEntity> {
		/**
		 * Passes the application instance to BaseEntityDao as its context.
		 */
		public Dao() {
			super(VSfaApplication.getInstance());
		}

		/**
		 * Saves the list to TABLE_NAME in one call and passes on any exception that save throws.
		 */
		public void save(List<TS47_CashAwardCardDetailEntity> items) throws Exception {
			save(TABLE_NAME, items);
		}
	}

}
