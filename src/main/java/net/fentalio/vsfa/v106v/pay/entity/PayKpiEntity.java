/*
 * Reuses KpiItemEntity for pay KPI items; the nested DAO lists KpiItemEntity rows by passing one
 * cost management id to the query referenced by getCpiItem.
 */
package net.fentalio.vsfa.v106v.pay.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

public class PayKpiEntity extends KpiItemEntity
{
	public static class DAO extends BaseEntityDao<KpiItemEntity>
	{

		public DAO(Context context)
		{
			super(context);
		}

		public List<KpiItemEntity> getEntityList(String costMangementId)
		{
			return super.getList(R.string.getCpiItem, costMangementId);
		}
	}
}
