package net.fentalio.vsfa.v104v.work.cpr.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

/**
 * 关怀分组（CPR 组）下的指标项
 */
public class CprKpiItemEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS24_CPRGroup_CPRItem";

    public static class DAO extends BaseEntityDao<CprKpiItemEntity> {
        public DAO(Context context) {
            super(context);
        }


        /**
         * CPR 组下的全部指标项
         */
        public List<KpiItemEntity> getEntityList(String cprGroupID) {
            return new KpiItemDao(getContext()).getListByGroup(cprGroupID);
        }
    }

    private static class KpiItemDao extends BaseEntityDao<KpiItemEntity> {
        KpiItemDao(android.content.Context context) {
            super(context);
        }

        List<KpiItemEntity> getListByGroup(String cprGroupID) {
            return getListByArgs(R.string.sql_get_cpr_kpi_item_list_by_group, cprGroupID);
        }
    }
}
