/*
 * Account record whose properties are stored as strings in the BaseEntity value store, each under
 * its field name, such as AccountName. A nested Dao looks up one account by account name. Person
 * ID, person name and work phone are read through getValueNoNull, and every other getter reads
 * through getValue.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class AccountEntity extends BaseEntity {
	// 账户级别
	public String getAccountLevelKey() {return getValue("AccountLevelKey");}
	public void setAccountLevelKey(String value) {setValue("AccountLevelKey", value);}

	// 账户名
	public String getAccountName() {return getValue("AccountName");}
	public void setAccountName(String value) {setValue("AccountName", value);}

	// 账户类型
	public String getAccountTypeKey() {return getValue("AccountTypeKey");}
	public void setAccountTypeKey(String value) {setValue("AccountTypeKey", value);}

	// 已绑定的类型
	public String getBindType() {return getValue("BindType");}
	public void setBindType(String value) {setValue("BindType", value);}

	// 设备编号
	public String getIMEI() {return getValue("IMEI");}
	public void setIMEI(String value) {setValue("IMEI", value);}

	// SIM卡编号
	public String getIMSI() {return getValue("IMSI");}
	public void setIMSI(String value) {setValue("IMSI", value);}

	// 账户是否已删除
	public String getIsDelete() {return getValue("IsDelete");}
	/**
	 * IsDelete, IsEnabled and IsLock are typed as String, not boolean, so any check on them works
	 * on the text value.
	 */
	public void setIsDelete(String value) {setValue("IsDelete", value);}

	// 账户是否启用
	public String getIsEnabled() {return getValue("IsEnabled");}
	public void setIsEnabled(String value) {setValue("IsEnabled", value);}

	// 账号是否锁定
	public String getIsLock() {return getValue("IsLock");}
	public void setIsLock(String value) {setValue("IsLock", value);}

	// 登陆密码
	public String getPWD() {return getValue("PWD");}
	public void setPWD(String value) {setValue("PWD", value);}

	// 关联的员工主键,取值为空时不返回null
	public String getPersonID() {return getValueNoNull("PersonID");}
	public void setPersonID(String value) {setValue("PersonID", value);}

	// 员工名,取值为空时不返回null
	public String getPersonName() {return getValueNoNull("PersonName");}
	public void setPersonName(String value) {setValue("PersonName", value);}

	// 主键
	public String getTID() {return getValue("TID");}
	public void setTID(String value) {setValue("TID", value);}

	// 账户解锁时间
	public String getUnlockDateTime() {return getValue("UnlockDateTime");}
	/**
	 * The unlock time is held as plain text; this entity does no date parsing.
	 */
	public void setUnlockDateTime(String value) {setValue("UnlockDateTime", value);}

	// 工作电话,取值为空时不返回null
	public String getWorkPhone() {return getValueNoNull("WorkPhone");}
	public void setWorkPhone(String value) {setValue("WorkPhone", value);}

	// 使用平台
	public String getWorkPlatform() {return getValue("WorkPlatform");}
	public void setWorkPlatform(String value) {setValue("WorkPlatform", value);}

	/**
	 * Data-access object for AccountEntity rows, built on BaseEntityDao with a Context.
	 */
	public static class Dao extends BaseEntityDao<AccountEntity> {
		public Dao(Context context) {
			super(context);
		}

		/**
		 * Runs the query named by the getAccountList string resource, with accountName as its
		 * single argument.
		 */
		public AccountEntity getAccount(String accountName) {
			List<AccountEntity> accountList = this.getList(R.string.getAccountList,new Object[]{accountName});
			// Returns null when the query gives null or no rows; with several matches, only the
			// first row is returned, in whatever order the query yields.
			return (accountList == null || accountList.isEmpty()) ? null : accountList.get(0);
		}
	}

}
