package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import net.fentalio.vsfa.R;

/**
 * The row kinds of the CPR collect list. Constant N is the KPI control type N (MS KPI item
 * ControlType is stored as this ordinal), and Object is a row of a CPR object. Each kind names
 * the row layout it is inflated from.
 */
public enum CprWidgetType {
    CONTROL_TYPE_0_UNKNOWN(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_1_TEXT(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_2_SINGLE_CHOICE_LIST(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_3_MULTI_CHOICE_LIST(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_4_NONE(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_5_SINGLE_CHOICE_DROP_DOWN_LIST(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_6_INT(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_7_DOUBLE(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_8_DATE(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_9_TIME(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_10_DATETIME(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_11_MULTI_CHOICE_DROP_DOWN_LIST(R.layout.work_cpr_set_list_item_kpi_multi_auto),
    CONTROL_TYPE_12_MULTILINE_TEXT(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_13_WEB_POPUP(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_14_WEB_EMBED(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_15_CIRCLE_INT(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_16_CIRCLE_SINGLE_CHOICE_LIST(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_17_CIRCLE_MULTI_CHOICE_LIST(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_18_CIRCLE_DOUBLE(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_19_DOOR_PHOTO(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_20_CIRCLE_SINGLE_CHOICE_LIST_MALI(R.layout.work_cpr_set_list_item_kpi),
    CONTROL_TYPE_21_CIRCLE_MULTI_CHOICE_LIST_MALI(R.layout.work_cpr_set_list_item_kpi),
    Object(R.layout.work_cpr_set_list_item_object);

    public final int LayoutResourceId;

    CprWidgetType(int layoutResourceId) {
        LayoutResourceId = layoutResourceId;
    }

    /** Rows of one kind share their views, so the view type is the kind's position. */
    public static int getItemViewType(CprWidgetType type) {
        return type.ordinal();
    }

    public static int getItemViewTypeCount() {
        return values().length;
    }
}
