package net.fentalio.vsfa.v001v.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单状态的key
 */
public final class OrderStatusKeys {

    private static final Map<String, String> keyValue = new HashMap<>();

    /**
     * 未审核(初始化默认)
     */
    public final static String KEY_未审核="01";

    /**
     * 审核通过
     */
    public final static String KEY_审核通过="02";

    /**
     * 审核不通过
     */
    public final static String KEY_审核未通过="03";

    /**
     * 已下载装车计划（已下载）
     */
    public final static String KEY_已制定装车计划="04";

    /**
     * 已装车
     */
    public final static String KEY_已装车="05";

    /**
     * 已完成
     */
    public final static String KEY_已完成="06";

    /**
     * 配送异常
     */
    public final static String KEY_配送异常="07";

    /**
     * 拒收
     */
    public final static String KEY_拒收="08";

    /**
     * 已取消
     */
    public final static String KEY_已取消="09";

    /**
     * 配送中
     */
    public final static String KEY_配送中="10";

    /**
     * Constants only, so instantiation is blocked. Codes are two-digit strings and must be
     * compared with equals, not as numbers.
     */
    private OrderStatusKeys(){

    }


}
