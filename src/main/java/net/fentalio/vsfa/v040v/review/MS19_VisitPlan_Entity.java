package net.fentalio.vsfa.v040v.review;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * A planned visit of MS19_VisitPlan: one customer on one day for the person, taken from a route.
 */
public class MS19_VisitPlan_Entity extends BaseEntity {
    public static final String TABLE_NAME = "MS19_VisitPlan";

    public void setTID(String value) {
        setValue("TID", value);
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getVisitDate() {
        return getValue("VisitDate");
    }

    /** Number of planned customers of the day (in the per-day list only). */
    public String getCount() {
        return getValue("Count");
    }

    public static class Dao extends BaseEntityDao<MS19_VisitPlan_Entity> {
        public Dao(Context context) {
            super(context);
        }

        private static String getPersonID() {
            return VSfaApplication.getInstance().getLoginEntity().getPersonID();
        }

        /** Each planned day of the person with its number of customers. */
        public List<MS19_VisitPlan_Entity> geDateCustomerList() {
            return getListByArgs(R.string.sql_get_visit_plan_date_customer_count_list, getPersonID());
        }

        /** Today's planned customers of the person. */
        public List<MS19_VisitPlan_Entity> getTodayVisitPlantCustomerList() {
            return getListByArgs(R.string.sql_get_today_visit_plan_list, getPersonID(), VSfaInnerClock.getCurrentYMD3());
        }

        /** The customers of the route as plan rows of today for the person (TIDs still to be given). */
        public List<MS19_VisitPlan_Entity> getCustomerListDetailByRouteId(String routeId) {
            return getListByArgs(R.string.sql_get_visit_plan_list_by_route_id, getPersonID(), VSfaInnerClock.getCurrentDateTime4DB(), routeId,
                    VSfaApplication.getInstance().getLoginEntity().getAccountID());
        }

        public void save(List<MS19_VisitPlan_Entity> list) throws Exception {
            save(TABLE_NAME, list);
        }
    }
}
