package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.R;

/**
 * A block (sales area) of MS320_Block, with the PinXiang and duty group it belongs to.
 */
public class MS320_BlockEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS320_Block";

    public String getTID() {
        return getValue("TID");
    }

    public String getPinXiangID() {
        return getValue("PinXiangID");
    }

    public String getDutyGroupID() {
        return getValue("DutyGroupID");
    }

    public static class DAO extends BaseEntityDao<MS320_BlockEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The block that the route belongs to, or null. */
        public MS320_BlockEntity getItemByRouteID(String routeID) {
            return getItemByArgs(R.string.sql_get_block_by_route_id, routeID);
        }

        /** The dealer of the block as key (dealer ID) and value (dealer name), or null. */
        public static KeyValueEntity getDealerIdAndNameByBlockId(String blockID) {
            return DBHelper.getKeyValueEntity(DBHelper.getCursorByArgs(R.string.sql_get_dealer_id_and_name_by_block_id, blockID));
        }
    }
}
