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
        return openTile(name, null);
    }

    /** Clicks the tile with this name (and this screen, where two tiles share a name) and returns the screen it started. */
    Activity openTile(String name, Class<?> screen) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            View root = fragment.getView();
            GridView grid = root == null ? null : root.findViewById(R.id.gridView1);
            if (grid == null || grid.getAdapter() == null) continue;
            Adapter adapter = grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                MenuItem item = (MenuItem) adapter.getItem(i);
                CharSequence text = item.Name != null && item.Name.length() > 0 ? item.Name
                        : item.NameResId != -1 ? main.getString(item.NameResId) : "";
                if (name.contentEquals(text) && (screen == null || screen == item.ClassType)) {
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

    /** The first view of the type under the root, depth first. */
    static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Every shown view of the type under the root, depth first. */
    static <T extends android.view.View> java.util.List<T> findAll(android.view.View root, Class<T> type) {
        java.util.List<T> out = new java.util.ArrayList<>();
        if (type.isInstance(root) && root.isShown()) out.add(type.cast(root));
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                out.addAll(findAll(((android.view.ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** Runs the upload services that the app started (Android would run them), which send the queued rows to the server. */
    void upload() {
        for (Intent started; (started = shadowOf(path.app).getNextStartedService()) != null; )
            if (started.getComponent() != null && net.fentalio.vsfa.v020v.sync.UploadService.class.getName().equals(started.getComponent().getClassName()))
                org.robolectric.Robolectric.buildService(net.fentalio.vsfa.v020v.sync.UploadService.class, started).create().startCommand(0, 1);
        StartPath.idle(java.time.Duration.ofSeconds(1));
    }

    /** The rows of a table that the stand-in server holds whose column has the value. */
    static java.util.List<java.util.Map<String, String>> serverRows(String table, String column, String value) {
        return stubs.server.CustomerActions.heldRows(table, column, value);
    }

    /** Opens the screen that the activity started last. */
    Activity next() {
        return path.open(path.nextActivity());
    }

    Intent nextIntent(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
