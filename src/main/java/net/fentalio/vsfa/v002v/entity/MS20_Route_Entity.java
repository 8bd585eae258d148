/*
 * Route entity and a DAO whose queries are scoped to the logged-in account and the current clock
 * time. getCurrentVisitRouteName resolves a route name from today's visit plan or a given route
 * id. getRouteList calls getCycleID first and binds its result, so the list follows whichever
 * cycle the account is in at the moment of the call.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * 工作线路表对应的实体类对象
 */
public class MS20_Route_Entity extends BaseEntity {

    //region 5个字段

    /**
     * 客户数量
     */
    
    public String getCustomerCount() {
        return getValue("CustomerCount");
    }

    
    public void setCustomerCount(String val) {
        setValue("CustomerCount", val);
    }

    /**
     * 周期天数
     */
    public String getDayDiff() {
        return getValueNoNull("DayDiff");
    }

    public void setDayDiff(String val) {
        setValue("DayDiff", val);
    }

    /**
     * 线路名称
     */
    public String getRouteName() {
        return getValue("RouteName");
    }

    /**
     * 线路类型
     */
    public String getRouteType() {
        return getValue("RouteType");
    }

    /**
     * 线路编号
     */
    public String getTID() {
        return getValueNoNull("TID");
    }

    //endregion

    /**
     * 自定义DAO对象
     */
    
    public static class Dao extends BaseEntityDao<MS20_Route_Entity> {
        public Dao(Context context){super(context);}

        /**
         * Dates are compared on their first 10 characters only. The inner query unions today's
         * planned RouteID with routeId and keeps one row, so routeId is used when no plan row
         * exists for today. When no route row matches, the null name is handed to
         * TextUtils.valueOfNoNull before returning.
         */
        public static CharSequence getCurrentVisitRouteName(String routeId) {
            return TextUtils.valueOfNoNull(
                    DBHelper.getStringByArgs(
                    "SELECT RouteName FROM MS20_Route WHERE IsDelete=0 \n" +
                        "AND TID = (\n" +
                        "\tSELECT DISTINCT RouteID FROM MS19_VisitPlan WHERE IsDelete=0 AND date(substr(VisitDate, 1, 10)) = date(substr(?1, 1, 10)) \n" +
                        "\tUNION\n" +
                        "\tSELECT ?2 AS RouteID\n" +
                        "\tLIMIT 1\n" +
                        ") LIMIT 1",
                    new String[]{VSfaInnerClock.getCurrentDateTime4DB(), routeId}));
        }

        /**
         *
         * @return 获取周期ID
         */
        public String getCycleID() {
            // Binds the account ID, then the current time, in the order the stored SQL resource
            // expects, and casts the scalar to String.
            String cycleID = (String) DBHelper.getScalar(R.string.sql_get_cycle_ID,
                    new Object[]{VSfaApplication.getInstance().getLoginEntity().getAccountID(), VSfaInnerClock.getCurrentDateTime4DB()});
            return cycleID;
        }

        /**
         *
         * @return 获取路线列表
         */

        public List<MS20_Route_Entity> getRouteList() {
            // Runs the cycle query first, so each call issues two database queries. The cycle ID
            // is passed through TextUtils.valueOfNoNull before binding.
            return getList(R.string.sql_get_route_list, new Object[]{TextUtils.valueOfNoNull(getCycleID())});
        }


        /**
         *
         * @return 获取条件下的路线拜访记录
         */

        public MS20_Route_Entity getRouteVisitDateList(String visitDate,String tid) {
            // Bind order is account ID, current time, tid, visitDate, which differs from the
            // parameter order; the stored SQL depends on this order.
            return getItemByArgs(R.string.get_route_visitDate_list,
                    new String[]{VSfaApplication.getInstance().getLoginEntity().getAccountID(), VSfaInnerClock.getCurrentDateTime4DB(), tid, visitDate});
        }

    }

}
