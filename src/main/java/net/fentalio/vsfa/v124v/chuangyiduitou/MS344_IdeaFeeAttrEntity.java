/*
 * Wraps a row of MS344_IdeaFeeAttr, the table of scored options for the idea fee form. Each
 * accessor reads or writes the column of the same name through BaseEntity. The DAO adds a static
 * lookup that returns the text and score of the non-deleted rows for one attribute code, as used
 * by ChuangYiDuiTouModel.initModelAsync.
 */
package net.fentalio.vsfa.v124v.chuangyiduitou;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;

public class MS344_IdeaFeeAttrEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS344_IdeaFeeAttr";

    public String getAttrCode() {
        return getValueNoNull("AttrCode");
    }

    public void setAttrCode(String attrCode) {
        setValue("AttrCode", attrCode);
    }

    public String getAttrScore() {
        return getValueNoNull("AttrScore");
    }

    public void setAttrScore(String attrScore) {
        setValue("AttrScore", attrScore);
    }

    public String getAttrText() {
        return getValueNoNull("AttrText");
    }

    public void setAttrText(String attrText) {
        setValue("AttrText", attrText);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String tID) {
        setValue("TID", tID);
    }


    public static class DAO extends BaseEntityDao<MS344_IdeaFeeAttrEntity> {
        public DAO(Context context) {
            super(context);
        }
        /**
         * Static, so callers need neither a DAO instance nor a Context; it queries through
         * DBHelper directly. The code is bound to ?1, and no ORDER BY is given, so the options
         * come back in whatever order the database returns them.
         */
        public static List<KeyValueEntity> getListByCode(String feeAttrCode){
            return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs("" +
                    "select AttrText, AttrScore\n" +
                    "from MS344_IdeaFeeAttr\n" +
                    "where IsDelete = 0\n" +
                    "  and AttrCode = ?1;", new String[]{feeAttrCode}));
        }
    }
}
