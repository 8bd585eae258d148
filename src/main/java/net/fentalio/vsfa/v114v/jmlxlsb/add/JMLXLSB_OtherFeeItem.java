/*
 * Holds one selected fee line: the fee type's key, name and operation, the amount as text, and
 * whether it is paid in cash. Items are built from a chosen fee type, or loaded for one MS214
 * record by getListByMs214Id. They can also be turned back into a minimal fee type entity so the
 * dialog can preselect that type.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.add;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;

public class JMLXLSB_OtherFeeItem{
    /**
     * @see MS284_SalePutFeeTypeEntity#getKey()
     */
    public String Key;
    /**
     * @see MS284_SalePutFeeTypeEntity#getName();
     */
    public String Name;
    /**
     * 小于0为减
     * @see MS284_SalePutFeeTypeEntity#getOperation();
     */
    public String Operation;
    public String Amount;
    public boolean IsCash;
    public JMLXLSB_OtherFeeItem(){}
    public JMLXLSB_OtherFeeItem(MS284_SalePutFeeTypeEntity type, String amount,boolean isCash){
        Key = type.getKey();
        Name = type.getName();
        Operation = type.getOperation();
        Amount = amount;
        IsCash = isCash;
    }

    /**
     * @param ms214Id MS214_SalePut 的 TID
     * @return JMLXLSB_OtherFeeItem 列表，出错时为空列表
     */
    public static List<JMLXLSB_OtherFeeItem> getListByMs214Id(String ms214Id){
        Cursor cursor = null;
        final List<JMLXLSB_OtherFeeItem> list = new ArrayList<>();
        try{
            // Only detail rows whose parent record is not deleted and whose fee type is not
            // deleted, enabled and editable are returned; ?1 is bound to ms214Id.
            cursor = DBHelper.getCursorByArgs("" +
                            "select F.SalePutFeeTypeKey AS Key, F.IsCash, T.Name, T.Operation, F.Coin AS Amount\n" +
                            "from TS121_SalePutFeeDetail AS F\n" +
                            "         inner join MS214_SalePut S\n" +
                            "                    ON S.IsDelete = 0\n" +
                            "                        AND S.TID = F.MS214ID\n" +
                            "         inner join MS284_SalePutFeeType AS T\n" +
                            "                    ON T.IsDelete = 0\n" +
                            "                        AND T.IsEnabled = 1\n" +
                            "                        AND T.IsEdit = 1\n" +
                            "                        AND T.`Key` = F.SalePutFeeTypeKey\n" +
                            "where F.IsDelete = 0\n" +
                            "  AND F.MS214ID = ?1;"
                    , new String[]{ms214Id});
            int colOperation = -1;
            int colKey = -1;
            int colName = -1;
            int colAmount = -1;
            int colIsCash = -1;
            while (cursor.moveToNext()) {
                // -1 marks the column indexes as not yet looked up, so they are resolved once, on
                // the first row.
                if(colOperation == -1){
                    colOperation = cursor.getColumnIndex("Operation");
                    colKey = cursor.getColumnIndex("Key");
                    colName = cursor.getColumnIndex("Name");
                    colAmount = cursor.getColumnIndex("Amount");
                    colIsCash = cursor.getColumnIndex("IsCash");
                }
                final JMLXLSB_OtherFeeItem otherFeeItem = new JMLXLSB_OtherFeeItem();
                otherFeeItem.Operation = cursor.getString(colOperation);
                otherFeeItem.Key = cursor.getString(colKey);
                otherFeeItem.Name = cursor.getString(colName);
                otherFeeItem.Amount = cursor.getString(colAmount);
                // IsCash is true only when the column reads exactly "1"; null or any other value
                // gives false.
                otherFeeItem.IsCash = "1".equals(cursor.getString(colIsCash));

                list.add(otherFeeItem);
            }
        }catch (Throwable e){
            // Any failure is logged with the ID and the list is returned instead of throwing.
            LogEx.e("getListByMs214Id", "ms214Id=", ms214Id, e);
        }finally {
            // Runs on every path, so the cursor is closed after both success and failure.
            DBHelper.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Only key, name and operation are copied, which is enough for the dialog's key-based matching
     * and for building a new item from it.
     */
    public MS284_SalePutFeeTypeEntity newMS284_SalePutFeeTypeEntity(){
        final MS284_SalePutFeeTypeEntity entity = new MS284_SalePutFeeTypeEntity();
        entity.setKey(Key);
        entity.setName(Name);
        entity.setOperation(Operation);
        return entity;
    }
}
