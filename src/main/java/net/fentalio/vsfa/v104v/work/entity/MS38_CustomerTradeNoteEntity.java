/*
 * Maps one row of the MS38_CustomerTradeNote table to string getters and setters keyed by column
 * name, built on BaseEntity's value map. There are no factory methods or defaults: every field is
 * set by the caller. The nested DAO writes entities to the table named by TABLE_NAME.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * Every column, including amounts such as TradeSum and ApprovalSum, is held as a String. Callers
 * must parse the amounts before doing any arithmetic with them.
 */
public class MS38_CustomerTradeNoteEntity extends BaseEntity
{
	
	/**
	 * Both DAO save overloads pass this name, so every entity they write lands in
	 * MS38_CustomerTradeNote.
	 */
	public final static String TABLE_NAME = "MS38_CustomerTradeNote";
	
    public String getApprovalAccountID()
    {
        return getValue("ApprovalAccountID");
    }

    public void setApprovalAccountID(String value)
    {
        setValue("ApprovalAccountID", value);
    }

    public String getApprovalDateTime()
    {
        return getValue("ApprovalDateTime");
    }

    public void setApprovalDateTime(String value)
    {
        setValue("ApprovalDateTime", value);
    }

    public String getApprovalPersonID()
    {
        return getValue("ApprovalPersonID");
    }

    public void setApprovalPersonID(String value)
    {
        setValue("ApprovalPersonID", value);
    }

    public String getApprovalPersonName()
    {
        return getValue("ApprovalPersonName");
    }

    public void setApprovalPersonName(String value)
    {
        setValue("ApprovalPersonName", value);
    }

    public String getApprovalStatus()
    {
        return getValue("ApprovalStatus");
    }

    public void setApprovalStatus(String value)
    {
        setValue("ApprovalStatus", value);
    }

    public String getApprovalSum()
    {
        return getValue("ApprovalSum");
    }

    public void setApprovalSum(String value)
    {
        setValue("ApprovalSum", value);
    }

    public String getCashCategoryKey()
    {
        return getValue("CashCategoryKey");
    }

    public void setCashCategoryKey(String value)
    {
        setValue("CashCategoryKey", value);
    }

    public String getCashTypeKey()
    {
        return getValue("CashTypeKey");
    }

    public void setCashTypeKey(String value)
    {
        setValue("CashTypeKey", value);
    }

    public String getClearingAccount()
    {
        return getValue("ClearingAccount");
    }

    public void setClearingAccount(String value)
    {
        setValue("ClearingAccount", value);
    }

    /**
     * 结算单号
     */
    public String getClearingNumber()
    {
        return getValue("ClearingNumber");
    }

    public void setClearingNumber(String value)
    {
        setValue("ClearingNumber", value);
    }

    public String getCoinKey()
    {
        return getValue("CoinKey");
    }

    public void setCoinKey(String value)
    {
        setValue("CoinKey", value);
    }

    public String getCustomerBillID()
    {
        return getValue("CustomerBillID");
    }

    public void setCustomerBillID(String value)
    {
        setValue("CustomerBillID", value);
    }

    public String getCustomerID()
    {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value)
    {
        setValue("CustomerID", value);
    }

    public String getIsDelete()
    {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value)
    {
        setValue("IsDelete", value);
    }

    public String getOptAccountID()
    {
        return getValue("OptAccountID");
    }

    public void setOptAccountID(String value)
    {
        setValue("OptAccountID", value);
    }

    public String getOptDate()
    {
        return getValue("OptDate");
    }

    public void setOptDate(String value)
    {
        setValue("OptDate", value);
    }

    public String getOptPersonID()
    {
        return getValue("OptPersonID");
    }

    public void setOptPersonID(String value)
    {
        setValue("OptPersonID", value);
    }

    public String getRemark()
    {
        return getValue("Remark");
    }

    public void setRemark(String value)
    {
        setValue("Remark", value);
    }

    /**
     * Sort is the only field here read with getValueNoNull; every other getter uses getValue.
     */
    public String getSort()
    {
        return getValueNoNull("Sort");
    }

    public void setSort(String value)
    {
        setValue("Sort", value);
    }

    /**
     * MS36_AccountCustomerSubject的TID
     */
    public String getSubjectID()
    {
        return getValue("SubjectID");
    }

    public void setSubjectID(String value)
    {
        setValue("SubjectID", value);
    }

    public String getTID()
    {
        return getValue("TID");
    }

    public void setTID(String value)
    {
        setValue("TID", value);
    }

    public String getTradeCategoryKey()
    {
        return getValue("TradeCategoryKey");
    }

    public void setTradeCategoryKey(String value)
    {
        setValue("TradeCategoryKey", value);
    }

    public String getTradeSum()
    {
        return getValue("TradeSum");
    }

    public void setTradeSum(String value)
    {
        setValue("TradeSum", value);
    }

    /**
     * Adds table-bound save overloads to BaseEntityDao. It has no queries of its own, so reads go
     * through the inherited base methods.
     */
    public static class DAO extends BaseEntityDao<MS38_CustomerTradeNoteEntity>
	{
		public DAO(Context context)
		{
			super(context);
		}

        /**
         * The list overload declares throws Exception, so batch callers must handle it. The
         * single-entity overload below declares no checked exception.
         */
        public void save(List<MS38_CustomerTradeNoteEntity> data) throws Exception
        {
            save(MS38_CustomerTradeNoteEntity.TABLE_NAME, data);
        }

        public void save(MS38_CustomerTradeNoteEntity data)
		{
			save(MS38_CustomerTradeNoteEntity.TABLE_NAME, data);
		}
	}


}
