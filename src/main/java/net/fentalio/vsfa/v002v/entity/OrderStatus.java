package net.fentalio.vsfa.v002v.entity;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.OrderStatusKeys;

/**
 * 订单状态: the display name of an order status key (OrderStatusKeys).
 */
public class OrderStatus {
    private OrderStatus() {
    }

    /** The name of the status; an unknown key is returned as it is. */
    public static String getOrderStatusName(String orderStatusKey) {
        switch (TextUtils.valueOfNoNull(orderStatusKey)) {
            case OrderStatusKeys.KEY_未审核:
                return "未审核";
            case OrderStatusKeys.KEY_审核通过:
                return "审核通过";
            case OrderStatusKeys.KEY_审核未通过:
                return "审核未通过";
            case OrderStatusKeys.KEY_已制定装车计划:
                return "已制定装车计划";
            case OrderStatusKeys.KEY_已装车:
                return "已装车";
            case OrderStatusKeys.KEY_已完成:
                return "已完成";
            case OrderStatusKeys.KEY_配送异常:
                return "配送异常";
            case OrderStatusKeys.KEY_拒收:
                return "拒收";
            case OrderStatusKeys.KEY_已取消:
                return "已取消";
            case OrderStatusKeys.KEY_配送中:
                return "配送中";
            default:
                return TextUtils.valueOfNoNull(orderStatusKey);
        }
    }
}
