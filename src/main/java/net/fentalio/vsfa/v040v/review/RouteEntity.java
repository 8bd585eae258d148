/*
 * Wraps a route row whose fields sit in the base entity's key-value store and are read through
 * named getters. RouteDao runs SQL held in string resources. getCycleID looks up a cycle for the
 * logged-in account at the current time, and getRouteList feeds that ID into the route query.
 * get_route_visit_date_list returns the first matching row or null.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.BaseObjectEntity;

public class RouteEntity extends BaseObjectEntity {
	public String getCustomerCount() {
		return getValue("CustomerCount");
	}

	public void setCustomerCount(String value) {
		setValue("CustomerCount", value);
	}

	public String getDayDiff() {
		return getValueNoNull("DayDiff");
	}

	public void setDayDiff(String value) {
		setValue("DayDiff", value);
	}

	public String getRouteName() {
		return getValue("RouteName");
	}

	public String getRouteType() {
		return getValue("RouteType");
	}

	public static class RouteDao extends BaseEntityDao<RouteEntity>{
		public RouteDao(Context context) {
			super(context);
		}
		
		public String getCycleID()
		{
			// Binds the account ID, then the current time, to the query placeholders. The scalar
			// is cast to String, so a non-text result would throw ClassCastException.
			return (String)DBHelper.getScalar(R.string.sql_get_cycle_ID,VSfaApplication.getInstance().getLoginEntity().getAccountID(),VSfaInnerClock.getCurrentDateTime4DB());
		}

		public List<RouteEntity> getRouteList()
		{
			// Each call runs two queries: the cycle lookup, then the route list for that cycle.
			return getList(R.string.sql_get_route_list,getCycleID());
		}

		public RouteEntity get_route_visit_date_list(String customerID,String Key){
			String accountId = VSfaApplication.getInstance()
					.getLoginEntity().getAccountID();
			// Argument order is account, time, Key, customerID, so the last two are the reverse of
			// the parameter order. Null values are passed through valueOfNoNull.
			List<RouteEntity> list = getListByArgs(R.string.get_route_visitDate_list,
					new String[] { accountId,
							VSfaInnerClock.getCurrentDateTime4DB(),
							TextUtils.valueOfNoNull(Key),
							TextUtils.valueOfNoNull(customerID) });
			// Only the first row is used, and an empty result gives null, so callers must check
			// for it.
			if(list.size()>0){
				return list.get(0);
			}
			return null;
		}

	}
}
