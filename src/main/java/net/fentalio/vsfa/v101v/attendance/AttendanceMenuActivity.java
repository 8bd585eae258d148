package net.fentalio.vsfa.v101v.attendance;

import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v002v.entity.MenuConfig;
import net.fentalio.vsfa.v030v.main.MenuSecondBaseActivity;

/**
 * Second-level attendance menu (the KQ* menus of the role): sign in, sign out, store check-in
 * and arrival, leave and business-trip requests.
 */
public class AttendanceMenuActivity extends MenuSecondBaseActivity {

    @Override
    public int getTitleResId() {
        return R.string.title_attendance;
    }

    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> menuItems = new ArrayList<MenuItem>(6);
        for (MenuConfig menuConfig : MenuPermissionConfig.getAllMenusForCurrentRole()) {
            String menuUrl = menuConfig.getMenuUrl();
            MenuItem item = null;
            if ("KQ01".equals(menuUrl)) {
                item = newItem(menuConfig, R.string.title_attendanceSignIn, R.drawable.ic_attendance, SignInListActivity.class);
            } else if ("KQ02".equals(menuUrl)) {
                item = newItem(menuConfig, R.string.title_attendanceSignOut, R.drawable.ic_sign_out, SignOutActivity.class);
            } else if ("KQ03".equals(menuUrl)) {
                item = newItem(menuConfig, R.string.title_departSignIn, R.drawable.ic_goout, DepartSignInListActivity.class);
            } else if ("KQ04".equals(menuUrl)) {
                item = newItem(menuConfig, R.string.title_arrivedSignIn, R.drawable.ic_goout, ArrivedSignInListActivity.class);
            } else if ("KQ05".equals(menuUrl)) {
                item = newItem(menuConfig, R.string.label_personalabsence, R.drawable.ic_personal_absence, ApplyForLeaveOnPersonalListActivity.class);
            } else if ("KQ06".equals(menuUrl)) {
                item = newItem(menuConfig, R.string.label_OfficialAbsence, R.drawable.ic_meeting, ApplyForLeaveOnBusinessListActivity.class);
            }
            if (null != item) {
                menuItems.add(item);
            }
        }
        return menuItems;
    }

    private static MenuItem newItem(MenuConfig menuConfig, int nameResId, int imageResId, Class<?> classType) {
        MenuItem item = new MenuItem();
        item.NameResId = nameResId;
        item.Name = menuConfig.getMenuName();
        item.ImageResId = imageResId;
        item.ClassType = classType;
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(MenuItem.getMenuNameFromArgs(this, getTitleResId()));
    }
}
