package net.fentalio.vsfa.v110v.vehicle.order;

/**
 * 拜访流程的宿主界面实现: 在订单采集步骤后再插入一个订单步骤("新增订单")。
 */
public interface IAddNewOrderStep {
    void addNewOrder();

    boolean addNewOrder_isEnabled();
}
