package net.fentalio.vsfa.v002v.entity;

/**
 * 订单状态: the display name of a delivery order's status key (C051, as 订单管理 names them: 05 退单待审核).
 */
public class OrderStatus {
    private OrderStatus() {
    }

    /** The name of the status; an unknown key reads 未知 and the key. */
    public static String getOrderStatusName(String orderStatusKey) {
        return C051.getOrderStatusName(orderStatusKey);
    }
}
