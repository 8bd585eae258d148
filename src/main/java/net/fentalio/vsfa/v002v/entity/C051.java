/*
 * Defines the order status keys "01" to "07" and turns a key into its display name. The names come
 * from the key-value map that SCM03_SystemKey.getKeyValues returns for the group "C051". That map
 * is requested again on every lookup. The two lookup methods differ only in what they return when
 * no usable name is found.
 */
package net.fentalio.vsfa.v002v.entity;

import java.util.Map;

import net.fentalio.framework.utils.TextUtils;

public class C051 {
    public final static String ORDER_TYPE_KEY_01_DaiZhiPai          = "01";//单据状态（01、待执行（此状态只出现在指派单）,02、待执行派送单,03、待派送,04、已派送,05、退单待审核,06、已作废,07、待确定）
    public final static String ORDER_TYPE_KEY_02_DaiZhiPaiPeiSong   = "02";//单据状态（01、待执行（此状态只出现在指派单）,02、待执行派送单,03、待派送,04、已派送,05、退单待审核,06、已作废,07、待确定）
    public final static String ORDER_TYPE_KEY_03_DaiPeiSong         = "03";//单据状态（01、待执行（此状态只出现在指派单）,02、待执行派送单,03、待派送,04、已派送,05、退单待审核,06、已作废,07、待确定）
    public final static String ORDER_TYPE_KEY_04_YiPeiSong          = "04";//单据状态（01、待执行（此状态只出现在指派单）,02、待执行派送单,03、待派送,04、已派送,05、退单待审核,06、已作废,07、待确定）
    public final static String ORDER_TYPE_KEY_05_TuiDanDaiShenHe    = "05";//单据状态（01、待执行（此状态只出现在指派单）,02、待执行派送单,03、待派送,04、已派送,05、退单待审核,06、已作废,07、待确定）
    public final static String ORDER_TYPE_KEY_06_YiZuoFei           = "06";//单据状态（01、待执行（此状态只出现在指派单）,02、待执行派送单,03、待派送,04、已派送,05、退单待审核,06、已作废,07、待确定）
    public final static String ORDER_TYPE_KEY_07_DaiQueRen          = "07";
    private static Map<String, String> getOrderStatusKeyAndNameMap() {
        return SCM03_SystemKey.getKeyValues("C051");
    }
    /**
     * A name that is empty or only whitespace counts as missing, and then the key is prefixed with
     * 未知; an unmapped "08" gives 未知08.
     */
    public static String getOrderStatusName(String orderStatus) {
        String orderStatusName = getOrderStatusKeyAndNameMap().get(orderStatus);
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(orderStatusName)){
            return orderStatusName;
        }
        return "未知" + TextUtils.valueOfNoNull(orderStatus);
    }
    /**
     * Same lookup, but it falls back to an empty string, so callers can test the result for
     * emptiness instead of parsing a prefixed key.
     */
    public static String getOrderStatusValue(String orderStatus) {
        String orderStatusName = getOrderStatusKeyAndNameMap().get(orderStatus);
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(orderStatusName)){
            return orderStatusName;
        }
        return "";
    }
}
