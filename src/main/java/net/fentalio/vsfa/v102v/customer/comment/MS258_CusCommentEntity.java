/*
 * Entity for a customer comment row in MS258_CusComment, exposing each column as a string through
 * BaseEntity's value store, plus a DAO that saves lists and loads a customer's open comments.
 * CustomerCommentManager depends on this DAO query to show pending and rejected items.
 */
package net.fentalio.vsfa.v102v.customer.comment;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

public class MS258_CusCommentEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS258_CusComment";

    /**
     * New instances start marked as not deleted, so callers need not set IsDelete before saving.
     */
    public MS258_CusCommentEntity() {
        setIsDelete("0");
    }

    /**
     * Every getter reads through getValueNoNull, and every setter stores the string as given under
     * its column name.
     */
    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public String getAccountID() {
        return getValueNoNull("AccountID");
    }

    public void setAccountID(String accountID) {
        setValue("AccountID", accountID);
    }

    public String getCustomerID() {
        return getValueNoNull("CustomerID");
    }

    public void setCustomerID(String customerID) {
        setValue("CustomerID", customerID);
    }

    public String getCommentContent() {
        return getValueNoNull("CommentContent");
    }

    public void setCommentContent(String commentContent) {
        setValue("CommentContent", commentContent);
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public void setPersonID(String personID) {
        setValue("PersonID", personID);
    }

    public String getPersonName() {
        return getValueNoNull("PersonName");
    }

    public void setPersonName(String personName) {
        setValue("PersonName", personName);
    }

    public String getAddDateTime() {
        return getValueNoNull("AddDateTime");
    }

    public void setAddDateTime(String addDateTime) {
        setValue("AddDateTime", addDateTime);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getStatus() {
        return getValueNoNull("Status");
    }

    public void setStatus(String status) {
        setValue("Status", status);
    }

    public static class DAO extends BaseEntityDao<MS258_CusCommentEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * Writes the whole list into TABLE_NAME through the base DAO.
         */
        public void save(List<MS258_CusCommentEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }

        public List<MS258_CusCommentEntity> getListByCustomerId(String customerId) {
            // ?1 is the customer ID, and ?2 and ?3 are the two open status codes, matching the
            // array order; deleted rows and rows in status 03, 04 or 05 are excluded.
            String sql = "SELECT * FROM " + MS258_CusCommentEntity.TABLE_NAME + " WHERE "
                    + "IsDelete=0 AND "
                    + "Status in (?2,?3) AND "
                    + "CustomerID = ?1;";
            return getListByArgs(sql, new String[]{customerId
                    ,CustomerCommentManager.CUSTOMER_COMMENT_STATUS_01_待处理
                    ,CustomerCommentManager.CUSTOMER_COMMENT_STATUS_02_驳回待处理
            });
        }
    }
}
