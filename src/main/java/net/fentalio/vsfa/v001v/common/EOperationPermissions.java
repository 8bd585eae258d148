package net.fentalio.vsfa.v001v.common;

/**
 * 菜单的操作权限. toString gives the operation key stored in the role's menu rows (RS03_Role_Menu.OperationKey,
 * e.g. "01|02|03|04").
 */
public enum EOperationPermissions {
    Add("01"),
    Edit("02"),
    Delete("03"),
    Approval("04");

    private final String mKey;

    EOperationPermissions(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public String toString() {
        return mKey;
    }
}
