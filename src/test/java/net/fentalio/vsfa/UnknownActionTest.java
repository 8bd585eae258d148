package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v030v.main.MyMoreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.ServerState;

/**
 * A web-API action that the server doesn't know is answered with an error, which the app shows: xs01
 * changes the pay password (更多 → 收款设置 → 修改支付密码, JML.Coin.SetPassword) on a server that has
 * forgotten that action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)   // the manifest's Application
public class UnknownActionTest {
    private final StartPath path = new StartPath(false);

    @Before
    public void setUp() throws Exception {
        path.setUp();
    }

    @After
    public void tearDown() throws Exception {
        path.tearDown();
    }

    @Test
    public void anActionTheServerDoesNotKnowShowsItsError() {
        Activity screen = openChangePayPassword(path.startAs("xs01"));
        ServerState.forgetAction("JML.Coin.SetPassword");

        StartPath.type(screen, R.id.jmlcoin_input_oldPassword, "888888");   // records/JML.Coin.PayPassword.json
        StartPath.type(screen, R.id.jmlcoin_input_newPassword, "246802");
        StartPath.type(screen, R.id.jmlcoin_input_confirmPassword, "246802");
        screen.findViewById(R.id.btnRight).performClick();
        String shown = path.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                    ? String.join(" | ", StartPath.texts(dialog.getWindow().getDecorView())) : null;
        });

        assertEquals("信息 | 没有这个接口: JML.Coin.SetPassword | 确定", shown);
        assertFalse(screen.isFinishing());
        for (JsonObject kept : ServerState.records("JML.Coin.PayPassword"))
            assertEquals("888888", kept.get("Password").getAsString());
    }

    private Activity openChangePayPassword(MainManagerActivity main) {
        RadioGroup tabs = main.findViewById(R.id.radioGroup1);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (tabs.getChildAt(i) instanceof RadioButton
                    && main.getString(R.string.title_much_more).contentEquals(((RadioButton) tabs.getChildAt(i)).getText()))
                tabs.getChildAt(i).performClick();
        StartPath.idle(Duration.ofSeconds(1));
        ListView list = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof MyMoreFragment)
                list = fragment.getView().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).NameResId == R.string.label_pay_setting)
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Activity settings = path.open(path.nextActivity());
        settings.findViewById(R.id.btnChangePassword).performClick();
        return path.open(path.nextActivity());
    }
}
