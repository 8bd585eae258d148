package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v108v.proof.WorkProofInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** 工作举证: the proof menu of the role's clock-out rules and the capture screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class WorkProofTest {
    private final StartPath path = new StartPath(false);

    @Before
    public void setUp() throws Exception {
        path.setUp();
    }

    @After
    public void tearDown() throws Exception {
        path.tearDown();
    }

    /** The tile 工作举证 lists the rules of cx01's role (CM14/RS177); a rule opens its capture, which wants a photo. */
    @Test
    public void theProofMenuOffersTheRulesAndTheCaptureWantsAPhoto() {
        MainManagerActivity main = path.startAs("cx01");

        Intent menuIntent = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.getClass().getSimpleName().equals("MyWorkFragment")) continue;
            GridView grid = f.getView().findViewById(R.id.gridView1);
            for (int i = 0; i < grid.getAdapter().getCount() && menuIntent == null; i++)
                if ("工作举证".equals(((MenuItem) grid.getAdapter().getItem(i)).Name)) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    menuIntent = path.nextActivity();
                }
        }
        Activity menu = path.open(menuIntent);
        GridView cells = menu.findViewById(R.id.gridView);
        List<String> names = new ArrayList<>();
        int rule = -1;
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) cells.getAdapter().getItem(i);
            names.add(String.valueOf(item.Name));
            if ("外出工作举证".equals(item.Name)) rule = i;
        }
        // the default role's rule; the vehicle proof (rule type 02) opens only from 车辆举证, never as a cell
        assertTrue(names.toString(), names.contains("外出工作举证") && !names.contains("车辆举证"));

        cells.performItemClick(cells.getAdapter().getView(rule, null, cells), rule, rule);
        Intent captureIntent = path.nextActivity();   // the company's independent mode opens the capture at once
        assertEquals(WorkProofInActivity.class.getName(), captureIntent.getComponent().getClassName());
        Activity capture = path.open(captureIntent);
        assertEquals("外出工作举证", ((TextView) capture.findViewById(R.id.txvTitle)).getText().toString());

        StartPath.type(capture, R.id.edtMark, "拜访新客户");
        capture.findViewById(R.id.btnRight).performClick();
        StartPath.idle(java.time.Duration.ZERO);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请拍照"));
        assertFalse(capture.isFinishing());
        assertEquals(0, Integer.parseInt(DBHelper.getString("SELECT COUNT(0) FROM MS135_ClockOutRecord")));
    }
}
