/*
 * Builds the stock submenu from the menus allowed for the current role, keeping their order. A
 * menu whose URL is CK04, CK06 or CK07 becomes a fixed item with its title from the menu config
 * and a fixed icon. CK04 opens an inventory screen, CK06 opens LoadingApplyBillListActivity and
 * CK07 opens UnloadingApplyBillListActivity. URLs starting with H5; become web items built by
 * MenuConfig4H5 and are dropped when it returns null. Any other URL is skipped.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.MenuConfig;
import net.fentalio.vsfa.v002v.entity.MenuConfig4H5;
import net.fentalio.vsfa.v030v.main.MenuSecondBaseActivity;
import net.fentalio.vsfa.v110v.vehicle.loading.applybill.LoadingApplyBillListActivity;
import net.fentalio.vsfa.v110v.vehicle.unloading.applybill.UnloadingApplyBillListActivity;

public class StockMenuActivity extends MenuSecondBaseActivity {

    @Override
    public int getTitleResId() {
        return R.string.label_Stock;
    }

    @Override
    public List<MenuItem> getMenuItems() {
        // 7 is only the starting capacity; the list grows if more menus match.
        List<MenuItem> menuItems = new ArrayList<MenuItem>(7);
        for (MenuConfig menuConfig : MenuPermissionConfig.getAllMenusForCurrentRole()) {
            String menuUrl = menuConfig.getMenuUrl();
            MenuItem item = null;
            if ("CK04".equals(menuUrl)) {
                item = new MenuItem();
                item.NameResId = R.string.label_VehicleInventory;
                item.Name =menuConfig.getMenuName();
                item.ImageResId = R.drawable.ic_vehicleinventory;
                // The inventory class is fixed when the menu is built, from the multi-unit mode
                // setting at that moment.
                item.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleInventoryActivity_MPU.class : VehicleInventoryActivity.class;
                menuItems.add(item);
            } else if ("CK06".equals(menuUrl)) {
                item = new MenuItem();
                item.NameResId = R.string.label_add_bill;
                item.Name =menuConfig.getMenuName();
                item.ImageResId = R.drawable.ic_unloading_now;
                item.ClassType = LoadingApplyBillListActivity.class;
                menuItems.add(item);
            } else if ("CK07".equals(menuUrl)) {
                item = new MenuItem();
                item.NameResId = R.string.label_return_bill;
                item.Name =menuConfig.getMenuName();
                item.ImageResId = R.drawable.ic_unloading_discharged;
                item.ClassType = UnloadingApplyBillListActivity.class;
                menuItems.add(item);
            } else if (menuUrl.startsWith("H5;")) {
                // The second segment after splitting on semicolons is passed on, with 2545 and the
                // menu config, as given. For example, "H5;abc" passes "abc".
                item = MenuConfig4H5.getHtml5MenuItem(2545, this, menuConfig,
                        TextUtils.fastSplit(';', menuUrl)[1]
                );
                if (null != item) {
                    menuItems.add(item);
                }
            }
        }
        return menuItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        // The title is set from MenuItem.getMenuNameFromArgs, given this activity and
        // getTitleResId.
        txvTitle.setText(MenuItem.getMenuNameFromArgs(this,getTitleResId()));
    }
}
