package net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;

import java.util.Map;

/**
 * A custom object picture of a CPR group or CPR set (MS70_CPRCustomObject).
 */
public class MS70_CPRCustomObjectEntity extends BaseEntity {

    public static final String TABLE_NAME = "MS70_CPRCustomObject";

    public static class DAO extends BaseEntityDao<MS70_CPRCustomObjectEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** Object ID to picture URL, for the CPR group (RS27 TID) or CPR set with that ID. */
        public static Map<String, String> getCprCutomObjIdAndPicMapByRs27IdOrCprSetId(String rs27IdOrCprSetId) {
            return DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_cpr_custom_obj_id_and_pic_map, rs27IdOrCprSetId));
        }
    }
}
