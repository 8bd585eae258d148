package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * A CPR relation row: an object-group/object relation (RS26, TID to CPRObjectID) or a
 * group/KPI-item relation (RS24, TID to CPRItemID).
 */
public class CprObjectRS extends BaseEntity {

    public String getTID() {
        return getValue("TID");
    }

    public String getCPRObjectID() {
        return getValue("CPRObjectID");
    }

    public String getCPRItemID() {
        return getValue("CPRItemID");
    }

    public static class CprObjectRSDao extends BaseEntityDao<CprObjectRS> {
        public CprObjectRSDao(Context context) {
            super(context);
        }

        public List<CprObjectRS> getCPRObjectRS() {
            return getListByArgs(R.string.sql_get_cpr_object_rs26_list);
        }

        public List<CprObjectRS> getCPRRS24() {
            return getListByArgs(R.string.sql_get_cpr_item_rs24_list);
        }
    }
}
