package net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * The KPI items of a CPR group (RS24 relation with the MS50 item), read as KpiItemEntity.
 */
public class CprKpiItemEntity extends BaseEntity {

    public static class DAO extends BaseEntityDao<KpiItemEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The KPI items of the CPR group in their configured order. */
        public List<KpiItemEntity> getEntityList(String workTemplateID, String cprGroupID) {
            return getListByArgs(R.string.sql_get_cpr_kpi_item_list_by_group_id, cprGroupID);
        }
    }
}
