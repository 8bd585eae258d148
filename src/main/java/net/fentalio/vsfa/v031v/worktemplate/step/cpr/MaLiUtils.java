package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

/**
 * "MaLi" KPI items (control types 20 and 21, single or multiple choice counted as codes): their
 * values are kept and compared as "item name:value".
 */
public class MaLiUtils {
    private static final int CONTROL_TYPE_20_CIRCLE_SINGLE_CHOICE_LIST_MALI = 20;
    private static final int CONTROL_TYPE_21_CIRCLE_MULTI_CHOICE_LIST_MALI = 21;

    public static char getMaLiSplitChar() {
        return ':';
    }

    public static boolean isMaLiKpiItem(KpiItemEntity item) {
        if (item == null) return false;
        int controlType = item.getControlType();
        return controlType == CONTROL_TYPE_20_CIRCLE_SINGLE_CHOICE_LIST_MALI || controlType == CONTROL_TYPE_21_CIRCLE_MULTI_CHOICE_LIST_MALI;
    }

    public static boolean isNotMaLiKpiItem(KpiItemEntity item) {
        return !isMaLiKpiItem(item);
    }

    public static String getMaLiString(String itemName, String itemValue) {
        return itemName + getMaLiSplitChar() + itemValue;
    }

    public static String getMaLiString4Display(String itemName, String itemValue) {
        return itemName + "：" + itemValue;
    }
}
