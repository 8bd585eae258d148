package net.fentalio.vsfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v010v.login.LoginActivity;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;

/** Test helper of issue 16's job tests: logs in through StartPath and opens a main-screen tile by its name. */
final class I16Jobs {
    final StartPath path = new StartPath(false);
    MainManagerActivity main;

    MainManagerActivity login(String account) {
        LoginActivity login = path.openLoginScreen();
        path.setServer(login, StartPath.COMPANY_CODE);
        path.login(login, account, StartPath.PASSWORD);
        return main = path.syncAndOpenMain();
    }

    /** Clicks the tile with this name on a menu page and returns the screen it started. */
    Activity openTile(String name) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            View root = fragment.getView();
            GridView grid = root == null ? null : root.findViewById(R.id.gridView1);
            if (grid == null || grid.getAdapter() == null) continue;
            Adapter adapter = grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                MenuItem item = (MenuItem) adapter.getItem(i);
                CharSequence text = item.Name != null && item.Name.length() > 0 ? item.Name
                        : item.NameResId != -1 ? main.getString(item.NameResId) : "";
                if (name.contentEquals(text)) {
                    grid.performItemClick(grid.getChildCount() > i ? grid.getChildAt(i) : null, i, adapter.getItemId(i));
                    return path.open(path.nextActivity());
                }
            }
        }
        throw new AssertionError("no tile " + name + " in " + StartPath.tiles(main));
    }

    /** The window manager gives the showing dialog the focus, as a device does (the location picker starts on it). */
    void focusDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onWindowFocusChanged(true);
        StartPath.idle(java.time.Duration.ofMillis(100));
    }

    /** Opens the screen that the activity started last. */
    Activity next() {
        return path.open(path.nextActivity());
    }

    Intent nextIntent(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
