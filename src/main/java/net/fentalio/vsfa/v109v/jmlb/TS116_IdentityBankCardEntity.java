/*
 * Maps rows of the TS116_IdentityBankCard table, the bank cards attached to an identity record,
 * onto a key-value entity. Each card points to its parent through TS115ID, which holds the
 * parent's TID. getList, the instance getListByIdCardTid and isHadBankCard inner-join the parent
 * and count a card only while that parent is live with StatusKey '01' or '02'. isHadTheSame and
 * the callback getListByIdCardTid read this table alone, so they still see cards whose parent is
 * deleted or has another status. Deleting sets IsDelete to '1' rather than removing the row.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.Utils;

/**
 * 身份认证对应的银行卡子表数据
 */
public class TS116_IdentityBankCardEntity  extends BaseEntity {
    public static final String TABLE_NAME = "TS116_IdentityBankCard";
    public String getBankCardFM() {
     return this.getValueNoNull("BankCardFM");
    }
    public void setBankCardFM(String bankCardFM) {
    this.setValue("BankCardFM",bankCardFM);
    }
    /**銀行卡號*/
    public String getBankCardNO() {
     return this.getValueNoNull("BankCardNO");
    }
    public void setBankCardNO(String bankCardNO) {
    this.setValue("BankCardNO",bankCardNO);
    }
    /**银行卡手持证件照*/
    public String getBankCardSC() {
     return this.getValueNoNull("BankCardSC");
    }
    public void setBankCardSC(String bankCardSC) {
    this.setValue("BankCardSC",bankCardSC);
    }
    public String getBankCardZM() {
     return this.getValueNoNull("BankCardZM");
    }
    public void setBankCardZM(String bankCardZM) {
    this.setValue("BankCardZM",bankCardZM);
    }
    /**开户行*/
    public String getBankName() {
     return this.getValueNoNull("BankName");
    }
    public void setBankName(String bankName) {
    this.setValue("BankName",bankName);
    }
    /**绑定手机号*/
    public String getBindPhoneNO() {
     return this.getValueNoNull("BindPhoneNO");
    }
    public void setBindPhoneNO(String bindPhoneNO) {
    this.setValue("BindPhoneNO",bindPhoneNO);
    }
    /**是否删除*/
    public String getIsDelete() {
     return this.getValueNoNull("IsDelete");
    }
    public void setIsDelete(String isDelete) {
    this.setValue("IsDelete",isDelete);
    }
    /**主键*/
    public String getTID() {
     return this.getValueNoNull("TID");
    }
    public void setTID(String tID) {
    this.setValue("TID",tID);
    }
    /**父表ID*/
    public String getTS115ID() {
     return this.getValueNoNull("TS115ID");
    }
    public void setTS115ID(String tS115ID) {
    this.setValue("TS115ID",tS115ID);
    }

    public static class DAO extends BaseEntityDao<TS116_IdentityBankCardEntity> {
        public DAO(Context context) {
            super(context);
        }
        /**
         * Hands isHadBankCard() to the callback.
         */
        public static void isHadBankCard(Context context, Runnable1<Boolean> onResult) {
            // Runs synchronously: the callback receives the boolean before this method returns.
            onResult.run(isHadBankCard());
        }

        /**
         * Hands the TID and card number of the identity's live cards to the callback.
         */
        public static void getListByIdCardTid(Context context, String aIdCardTID, Runnable1<List<KeyValueEntity>> onResult) {
            // Filters only on the card's own IsDelete and TS115ID, with no join. A card stays in
            // this list even after its parent record is soft-deleted, which is not true of the
            // instance method with the same name.
            onResult.run(DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(
                    "select TID, BankCardNO\n" +
                            "from TS116_IdentityBankCard\n" +
                            "where IsDelete = 0\n" +
                            "  and TS115ID = ?1;",
                    new String[]{aIdCardTID})));
        }

        /**
         * Marks the bank card deleted.
         */
        public static void delete(String tid) {
            // Only the card row is marked. Cards under a parent that was deleted keep IsDelete =
            // 0, but the join queries still hide them.
            DBHelper.execSQLByArgs("update TS116_IdentityBankCard set IsDelete = '1' where TID = ?;", tid);
        }

        /**
         * Counts live cards whose parent is live with status '01' or '02'. For example, one live
         * card under a parent with IsDelete = 1 gives a count of 0, so the result is false. As in
         * the TS115 DAO, obj2int falls back to 0 when the count cannot be read.
         */
        public static boolean isHadBankCard() {
            return Utils.obj2int(
                    DBHelper.getStringByArgs(
                            "select COUNT(C.TID)\n" +
                                    "from TS116_IdentityBankCard AS C\n" +
                                    "         inner join TS115_IdentityVerification AS I\n" +
                                    "                    on i.IsDelete = 0\n" +
                                    "                        AND i.TID = c.TS115ID\n" +
                                    "                        AND i.StatusKey in ('01', '02')\n" +
                                    "where c.IsDelete = 0",
                            new String[]{}), 0) > 0;
        }


        /**
         * Looks for the card number among all live cards, across every parent and whatever the
         * parent's state, so a duplicate is found even under a deleted identity.
         */
        public static boolean isHadTheSame(String aBankCardNo) {
            return Utils.obj2int(
                    DBHelper.getStringByArgs(
                            "select COUNT(I.TID)\n" +
                                    "from TS116_IdentityBankCard AS I\n" +
                                    "WHERE i.IsDelete = 0\n" +
                                    "  AND i.BankCardNO = ?1\n"
                                      ,
                            new String[]{aBankCardNo}), 0) > 0;
        }

        public List<TS116_IdentityBankCardEntity> getList() {
            // Each row carries every card column plus the parent's IDCardName. Because of the
            // inner join, cards without a matching live parent in status '01' or '02' are dropped.
            return super.getListByArgs(
                    "\n" +
                            "select C.*, I.IDCardName\n" +
                            "from TS116_IdentityBankCard AS C\n" +
                            "         inner join TS115_IdentityVerification AS I\n" +
                            "                    on i.IsDelete = 0\n" +
                            "                        AND i.TID = c.TS115ID\n" +
                            "                        AND i.StatusKey in ('01', '02')\n" +
                            "where c.IsDelete = 0",
                    new String[]{});
        }

        public List<TS116_IdentityBankCardEntity> getListByIdCardTid(String aIdCardTID) {
            // The parent TID filter sits in the ON clause. With an inner join this has the same
            // effect as filtering in WHERE. For example, with "A" as the argument, only live cards
            // whose TS115ID is "A" come back, and only while record A is live with status '01' or
            // '02'.
            return super.getListByArgs(
            "\n" +
                      "select C.*, I.IDCardName\n" +
                      "from TS116_IdentityBankCard AS C\n" +
                      "         inner join TS115_IdentityVerification AS I\n" +
                      "                    on i.IsDelete = 0\n" +
                      "                        AND i.TID == ?1\n" +
                      "                        AND i.TID = c.TS115ID\n" +
                      "                        AND i.StatusKey in ('01', '02')\n" +
                      "where c.IsDelete = 0",
                    new String[]{aIdCardTID});
        }
        public void save(TS116_IdentityBankCardEntity aTS116_IdentityBankCardEntity) {
            // Passes the table name explicitly to BaseEntityDao.save.
            super.save("TS116_IdentityBankCard", aTS116_IdentityBankCardEntity);
        }
    }
}
