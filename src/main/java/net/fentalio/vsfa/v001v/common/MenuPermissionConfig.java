/*
 * Answers whether the current role or account may use a menu, or an operation on a menu, and
 * blocks screens for the CheXiao role until its vehicle and data are ready. Menus for the current
 * role are read once from the MenuConfig DAO into a static map keyed by menu URL.
 * getAllMenusForCurrentRole, getMenuUrlAndMenuConfigMap and isCurrentRoleHaveMenu all serve from
 * that map until clearCache4MenuUrlAndMenuConfigMap empties it, so it must be cleared when the
 * role changes or the previous role's menus keep being returned. Operation checks query the
 * database on each call, and the IS_DEV_FOR_Server_SFA_FangXiao build flag picks which of two
 * queries runs.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.MenuConfig;
import net.fentalio.vsfa.v002v.entity.VehicleEntity;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;

public class MenuPermissionConfig {
    private MenuPermissionConfig() {
    }

    /**
     * The next lookup after this reloads from the database for whatever role is current at that
     * time.
     */
    public static void clearCache4MenuUrlAndMenuConfigMap() {
        sMenuUrlAndMenuConfigMap.clear();
    }

    public static List<MenuConfig> getAllMenusForCurrentRole() {
        // A non-empty cache is returned as a new list, so callers cannot alter the cache through
        // it; a role with no menus leaves the map empty, and every call then queries the database
        // again.
        int menuSizeBefore = sMenuUrlAndMenuConfigMap.size();
        if (menuSizeBefore > 0) {
            return new ArrayList<>(sMenuUrlAndMenuConfigMap.values());
        }
        MenuConfig.Dao menuDao = new MenuConfig.Dao(VSfaApplication.getInstance());
        List<MenuConfig> getAllMenuList;
        // The build flag picks which DAO query loads the role's menus; both take the current role
        // ID.
        if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao) {
            getAllMenuList = menuDao.getAllMenusForRoleJML(VSfaConfig.getCurrentRoleID());
        } else {
            getAllMenuList = menuDao.getAllMenusForRole(VSfaConfig.getCurrentRoleID());
        }
        // Keys are menu URLs, so a URL that appears twice keeps the map position of its first row,
        // but the later MenuConfig replaces the earlier one.
        for (MenuConfig menuConfig : getAllMenuList) {
            sMenuUrlAndMenuConfigMap.put(menuConfig.getMenuUrl(), menuConfig);
        }
        // Sizes differ only when duplicate URLs collapsed: for example, 5 rows with one URL
        // repeated give 4 entries, and the deduplicated values are returned. Otherwise the freshly
        // loaded list itself is returned, and changing it does not touch the cache.
        if (sMenuUrlAndMenuConfigMap.size() != getAllMenuList.size()) {
            return new ArrayList<>(sMenuUrlAndMenuConfigMap.values());
        }
        return getAllMenuList;
    }

    /**
     * Insertion order keeps values() in the DAO's row order; static, so it is shared by all
     * callers for the life of the process.
     */
    private static final Map<String, MenuConfig> sMenuUrlAndMenuConfigMap = new LinkedHashMap<>();

    /**
     * Returns the live cache map, not a copy; an empty map triggers a load first and stays empty
     * if the role has no menus.
     */
    public static Map<String, MenuConfig> getMenuUrlAndMenuConfigMap() {
        if (sMenuUrlAndMenuConfigMap.size() > 0) {
            return sMenuUrlAndMenuConfigMap;
        }
        getAllMenusForCurrentRole();
        return sMenuUrlAndMenuConfigMap;
    }

    /**
     * Tests only the menu URL keys of the current role's cache, loading it on first use.
     */
    public static boolean isCurrentRoleHaveMenu(String menuUrl) {
        return getMenuUrlAndMenuConfigMap().containsKey(menuUrl);
    }

    /**
     * The customer and fee checks share one shape: FangXiao builds look up a two-character
     * operation code, and other builds use the role-menu-operation query with the enum paired with
     * that code in the same method.
     */
    public static boolean isCurrentRoleHadCustomerAddPermission() {
        if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao) {
            return getSystemMenuIsHaveOperationKey("MD01", "01");
        } else {
            return isCurrentRoleHaveMenuPermissions("MD01", EOperationPermissions.Add);
        }
    }

    public static boolean isCurrentRoleHadCustomerEditPermission() {
        if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao) {
            return getSystemMenuIsHaveOperationKey("MD01", "02");
        } else {
            return isCurrentRoleHaveMenuPermissions("MD01", EOperationPermissions.Edit);
        }
    }

    public static boolean isCurrentRoleHadCustomerDeletePermission() {
        if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao) {
            return getSystemMenuIsHaveOperationKey("MD01", "03");
        } else {
            return isCurrentRoleHaveMenuPermissions("MD01", EOperationPermissions.Delete);
        }
    }

    public static boolean isCurrentRoleHadFeeAddPermission() {
        if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao) {
            return getSystemMenuIsHaveOperationKey("FEE01", "01");
        } else {
            return isCurrentRoleHaveMenuPermissions("FEE01", EOperationPermissions.Add);
        }
    }

    /**
     * 获取操作权限
     */
    public static boolean getSystemMenuIsHaveOperationKey(String menuUrl, String operation) {
        // Outside FangXiao builds this always gives false, so those builds must use
        // isCurrentRoleHaveMenuPermissions instead.
        if (!BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Query arguments are account ID, role ID, menu URL and operation code, in that order;
            // any matching row counts as permission. The finally block also closes the cursor on
            // the early true return.
            cursor = DBHelper.getCursorByArgs(R.string.sql_getOperationKey, VSfaConfig.getLastLoginEntity().getAccountID(), VSfaConfig.getCurrentRoleID(), menuUrl, operation);
            if(cursor.getCount() > 0){
                return true;
            }
        } finally {
            DBHelper.closeSilently(cursor);
        }
        return false;
    }

    public static boolean isAccountHaveMenu(String menuURL) {
        // Checks every menu URL of the account, not just the current role's, so it can be true for
        // a menu the current role lacks; it queries again on every call.
        Cursor cursor = DBHelper.getCursor(R.string.sql_getAllMenuUrlsForAccount);
        List<String> menuList = DBHelper.getStringList(cursor);
        return menuList.contains(menuURL);
    }

    public static boolean isCheXiaoNotChuCheOrDataNotDownloaded(final Activity activity) {
        // Same checks, with a cancelable error dialog.
        return isCheXiaoNotChuCheOrDataNotDownloaded(activity, true);
    }

    public static boolean isCheXiaoNotChuCheOrDataNotDownloaded(final Context mContext, final boolean mIsCancelable) {
        // Returns true when the caller should stop because a dialog has been shown, and false when
        // every check passed. For the CheXiao role the vehicle status must be "02" and a vehicle
        // warehouse ID must exist; after that, for any role whose account has menu DJHC, the
        // download flag must not be 0.
        if (isCurrentRoleWasCheXiaoYuan()) {
            VehicleEntity.VehicleDao vehicleDao = new VehicleEntity.VehicleDao(mContext);
            // Any status other than "02", null included, fails here, because equals is called on
            // the literal.
            if (!"02".equals(vehicleDao.getVehicleStatusKey())) {
                MessageUtils.showErrorMessageBox(mContext, null, mContext.getString(R.string.info_CarsNoDrive), mIsCancelable);
                return true;
            } else if (TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getVehicleWarehouseID(mContext))) {
                // The method returns true right after showing this dialog; the full sync starts
                // only when the user confirms and finishes later, so this call's result never
                // reflects the sync.
                MessageUtils.showOkMessageBox(mContext, "车仓数据不完整", "需重新同步车仓数据数据", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        SyncFullService.startFullSyncWithDialog(mContext, new SyncFullService.OnTaskFinishedListener() {
                            @Override
                            public void onTaskFinished(final boolean isSuccess) {
                                // A failed sync shows nothing here; a successful one shows a toast
                                // only if the warehouse ID is now set.
                                if (!isSuccess) {
                                    return;
                                }
                                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(VSfaConfig.getVehicleWarehouseID(mContext))) {
                                    ToastEx.show("数据同步成功");
                                }
                            }
                        });
                    }
                });
                return true;
            }
        }
        // Reached by roles that are not CheXiao, and by CheXiao roles that passed both vehicle
        // checks.
        if (isAccountHaveMenu("DJHC") &&
                VSfaConfig.getIsDownloadSuccess() == 0) {
            MessageUtils.showErrorMessageBox(mContext, mContext.getString(R.string.label_Please_update_data), mContext.getString(R.string.info_asdadsd), mIsCancelable);
            return true;
        }
        return false;
    }

    /**
     * <p> 该角色是车销</p>
     */
    @SuppressWarnings("RedundantIfStatement")
    public static boolean isCurrentRoleWasCheXiaoYuan() {
        // True if any of the role's work templates is in CheXiao mode; failing that, true if the
        // role has menu JRPS or LXPS, which is checked against the cached menu map.
        Collection<MS137_WorkTemplateEntity> workTemplateEntities = new MS137_WorkTemplateEntity.DAO(BaseApplication.getInstance()).getCurrentRoleWorkTemplateList();
        for (MS137_WorkTemplateEntity workTemplate : workTemplateEntities) {
            if(workTemplate.IsCheXiaoMode()){
                return true;
            }
        }
        if(isCurrentRoleHaveMenu("JRPS") || isCurrentRoleHaveMenu("LXPS")){
            return true;
        }
        return false;
    }

    /**
     * 根据角色id+菜单id+操作 判断是否有该菜单的操作权限
     */
    public static boolean isCurrentRoleHaveMenuPermissions(String menuUrl, EOperationPermissions EOperationPermissions) {
        // Arguments go in as menu URL, role ID, then the enum value as passed; any returned row
        // means the role has the operation.
        Cursor cursor = DBHelper.getCursor(R.string.sql_isRoleHaveMenuOperation,
                menuUrl,
                VSfaConfig.getCurrentRoleID(),
                EOperationPermissions);
        return !DBHelper.getKeyValueEntityList(cursor).isEmpty();
    }
}
