package net.fentalio.vsfa.v112v.routemanage;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.vsfa.v112v.routemanage.entity.RouteCustomerEntity;

/**
 * 路线申请过程中在两个界面(申请、添加客户)之间共享的客户列表: 全部可选客户和已选客户。
 * 各实例读写同一份数据。
 */
public class RouteCustomerState {
    private static final List<RouteCustomerEntity.RouteCustomers> sCustomerListTotal = new ArrayList<>();
    private static final List<RouteCustomerEntity.RouteCustomers> sCustomerListUsed = new ArrayList<>();

    public List<RouteCustomerEntity.RouteCustomers> getCustomerListTotal() {
        return new ArrayList<>(sCustomerListTotal);
    }

    public void setCustomerListTotal(List<RouteCustomerEntity.RouteCustomers> list) {
        sCustomerListTotal.clear();
        if (list != null) sCustomerListTotal.addAll(list);
    }

    public List<RouteCustomerEntity.RouteCustomers> getCustomerListUsed() {
        return new ArrayList<>(sCustomerListUsed);
    }

    public void setCustomerListUsed(List<RouteCustomerEntity.RouteCustomers> list) {
        sCustomerListUsed.clear();
        if (list != null) sCustomerListUsed.addAll(list);
    }

    public void clear() {
        sCustomerListTotal.clear();
        sCustomerListUsed.clear();
    }
}
