package net.fentalio.vsfa.v112v.routemanage.entity;

import java.util.List;

/**
 * 路线列表(Route.Route.GetRouteList / GetRouteAuditList 的 Data)
 */
public class RouteInfoEntity {
    private String CycleID;
    private List<Routes> Routes;
    private List<Routes> RoutesAuditList;

    public String getCycleID() {
        return CycleID;
    }

    public List<Routes> getRoutes() {
        return Routes;
    }

    public List<Routes> getRoutesAuditList() {
        return RoutesAuditList;
    }

    /**
     * 一条路线(或路线变更申请); Status: 01 待审核, 02 审核通过, 03 审核不通过
     */
    public static class Routes {
        private String RouteID;
        private String RouteChangeID;
        private String RouteName;
        private String Status;
        private String StatusName;
        private String PersonName;
        private String CustomerCount;
        private String ApplyDateTime;

        public String getRouteID() {
            return RouteID;
        }

        public String getRouteChangeID() {
            return RouteChangeID;
        }

        public String getRouteName() {
            return RouteName;
        }

        public String getStatus() {
            return Status;
        }

        public String getStatusName() {
            return StatusName;
        }

        public String getPersonName() {
            return PersonName;
        }

        public String getCustomerCount() {
            return CustomerCount;
        }

        public String getApplyDateTime() {
            return ApplyDateTime;
        }
    }
}
