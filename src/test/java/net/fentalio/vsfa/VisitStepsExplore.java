package net.fentalio.vsfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v010v.login.LoginActivity;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VisitStepsExplore {
    private final StartPath path = new StartPath(true);

    @Before
    public void setUp() throws Exception { path.setUp(); }

    @After
    public void tearDown() throws Exception { path.tearDown(); }

    Activity startVisit(String tile) {
        LoginActivity login = path.openLoginScreen();
        path.setServer(login, StartPath.COMPANY_CODE);
        path.login(login, "xs01", StartPath.PASSWORD);
        MainManagerActivity main = path.syncAndOpenMain();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            View root = fragment.getView();
            GridView grid = root == null ? null : root.findViewById(R.id.gridView1);
            if (grid == null || grid.getAdapter() == null || !fragment.getClass().getSimpleName().equals("MyWorkFragment")) continue;
            Adapter adapter = grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                MenuItem item = (MenuItem) adapter.getItem(i);
                if (tile.equals(item.Name)) grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
            }
        }
        StartPath.idle(Duration.ofSeconds(1));
        Activity list = path.open(path.nextActivity());
        StartPath.idle(Duration.ofSeconds(2));
        ListView lv = findList(list.getWindow().getDecorView());
        View row = lv.getChildAt(0);
        lv.performItemClick(row, 0, lv.getAdapter().getItemId(0));
        lv.showContextMenuForChild(row);
        StartPath.idle(Duration.ofSeconds(1));
        Activity a = path.open(path.nextActivity());
        StartPath.idle(Duration.ofSeconds(2));
        return a;
    }

    static Fragment fragment(FragmentActivity a, String simpleName) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getClass().getSimpleName().equals(simpleName)) return f;
        throw new AssertionError("no " + simpleName);
    }

    void tab(Activity a, String name) {
        RadioGroup tabs = a.findViewById(R.id.radioGroup1);
        for (int t = 0; t < tabs.getChildCount(); t++) {
            RadioButton b = (RadioButton) tabs.getChildAt(t);
            if (b.getText().toString().equals(name)) { b.performClick(); StartPath.idle(Duration.ofSeconds(1)); return; }
        }
        throw new AssertionError("no tab " + name);
    }

    @Test
    public void run() {
        FragmentActivity a = (FragmentActivity) startVisit("门店拜访");
        tab(a, "订单");
        Fragment order = fragment(a, "VehicleOrderFragment_MPU");
        View v = order.getView();
        ((EditText) v.findViewById(R.id.edSearch)).setText("冰红茶");
        StartPath.idle(Duration.ofSeconds(1));
        ListView results = v.findViewById(R.id.lvSearchResult);
        System.out.println("RESULTS " + results.getAdapter().getCount());
        path.report();
        if (results.getAdapter().getCount() > 0) {
            results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
            StartPath.idle(Duration.ofSeconds(1));
        }
        path.report();
        View count = find(v, R.id.edtCount);
        System.out.println("COUNT " + count);
        ((EditText) count).setText("3");
        StartPath.idle(Duration.ofSeconds(1));
        System.out.println("ORDERVIEW " + String.join(" | ", StartPath.texts(v)));
        tab(a, "收款");
        Fragment pay = fragment(a, "MakeCollectionsFragment");
        path.report();
        dump(pay.getView(), "");
        ((EditText) find(pay.getView(), R.id.edtShouKuan)).setText("100");
        StartPath.idle(Duration.ofSeconds(1));
        System.out.println("PAYVIEW " + String.join(" | ", StartPath.texts(pay.getView())));
        tab(a, "结束拜访");
        Fragment fin = fragment(a, "FinishVisitFragment");
        ((EditText) find(fin.getView(), R.id.edtVisitmark)).setText("陈列良好");
        path.report();
        a.findViewById(R.id.btnRight).performClick();
        StartPath.idle(Duration.ofSeconds(3));
        path.report();
        System.out.println("FINISHING " + a.isFinishing());
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            StartPath.idle(Duration.ofMillis(100));
            try { Thread.sleep(50); } catch (InterruptedException e) { }
            path.report();
        }
        System.out.println("FINISHING " + a.isFinishing());
    }

    static View find(View v, int id) {
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = find(((ViewGroup) v).getChildAt(i), id); if (f != null) return f; }
        return null;
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + id + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { ListView l = findList(g.getChildAt(i)); if (l != null) return l; }
        }
        return null;
    }
}
