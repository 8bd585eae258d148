package net.fentalio.vsfa.v104v.work.cpr.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;

/**
 * 客户在某个关怀分组上最近一次采集的值（用来带出上次的采集）；列同 MS52_CPRCollect
 */
public class LastCprCollectEntity extends MS52_CPRCollectEntity {
    public static final String TABLE_NAME = "MS77_CPRCollectLast";

    public int getControlType() {
        return net.fentalio.framework.utils.Utils.obj2int(getValue("ControlType"), -1);
    }

    public String getMS51_TID() {
        return getValue("MS51_TID");
    }

    public String getMS50_TID() {
        return getValue("MS50_TID");
    }


    public static class LastCprCollectEntityDao extends BaseEntityDao<LastCprCollectEntity> {
        public LastCprCollectEntityDao(Context context) {
            super(context);
        }


        /**
         * 客户在该关怀分组上最近一次采集的各项值
         */
        public List<LastCprCollectEntity> getLastCustomerCollect(String customerID, String rs28ID, String rs27ID) {
            return getListByArgs(R.string.sql_get_last_cpr_collect_list, customerID, rs28ID, rs27ID);
        }

        /**
         * 用本次采集替换该客户在这些分组上的上次采集
         */
        public void save(List<LastCprCollectEntity> entities) throws Exception {
            for (LastCprCollectEntity entity : entities) {
                DBHelper.execSQLByArgs(R.string.sql_delete_last_cpr_collect_by_group, entity.getCustomerID(), entity.getRS28ID());
            }
            super.save(TABLE_NAME, entities);
        }
    }
}
