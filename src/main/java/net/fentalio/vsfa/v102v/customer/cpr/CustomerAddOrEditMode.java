package net.fentalio.vsfa.v102v.customer.cpr;

/**
 * 客户资料页面的模式：新增或编辑
 */
public enum CustomerAddOrEditMode {
    AddMode,
    EditMode
}
