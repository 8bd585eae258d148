package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 线路与客户的关联（RS14_Route_Customer）
 */
public class RS14_Route_Customer_Entity extends BaseEntity {
    public static final String TABLE_NAME = "RS14_Route_Customer";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getRouteID() {
        return getValue("RouteID");
    }

    public void setRouteID(String value) {
        setValue("RouteID", value);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getOrder() {
        return getValue("Order");
    }

    public void setOrder(String value) {
        setValue("Order", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public static class Dao extends BaseEntityDao<RS14_Route_Customer_Entity> {
        public Dao(Context context) {
            super(context);
        }

        public String save(RS14_Route_Customer_Entity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<RS14_Route_Customer_Entity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }

        /**
         * 某线路下某客户的关联（未删除）
         */
        public List<RS14_Route_Customer_Entity> getRS14ByRouteIDAndCustomerID(String routeID, String customerID) {
            return getListByArgs(R.string.sql_get_rs14_by_route_and_customer, routeID, customerID);
        }

        /**
         * 某线路下的全部客户关联（未删除），按拜访顺序
         */
        public List<RS14_Route_Customer_Entity> getRS14List(String routeID) {
            return getListByArgs(R.string.sql_get_rs14_list_by_route, routeID);
        }
    }
}
