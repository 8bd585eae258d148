package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v030v.main.MyMoreFragment;
import net.fentalio.vsfa.v109v.jmlb.setting.ChangePayPasswordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.StandInServer;

/**
 * An action that the server doesn't know answers an error that the app shows: the pay password as xs01
 * changes it (更多 → 收款设置 → 修改支付密码, JML.Coin.SetPassword) with that action gone from the server.
 * The change itself: CoinAndPayJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)   // the manifest's Application
public class PayPasswordTest {
    private static final String SEEDED = "888888";
    @Rule
    public final StartPath path = new StartPath(false);

    @Test
    public void anActionTheServerDoesNotKnowShowsItsError() {
        ChangePayPasswordActivity screen = openChangePayPassword();
        StandInServer.data().actions().remove("JML.Coin.SetPassword");

        assertEquals("信息 | 没有这个接口: JML.Coin.SetPassword", submit(screen, SEEDED, "246802"));
        assertEquals(SEEDED, storedPayPassword());
    }

    private ChangePayPasswordActivity openChangePayPassword() {
        MainManagerActivity main = path.startAs("xs01");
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
        return (ChangePayPasswordActivity) path.open(path.nextActivity());
    }

    /** Types the old and the new password (twice), presses 确定 and returns the toast or message box that answers. */
    private String submit(ChangePayPasswordActivity screen, String oldPassword, String password) {
        StartPath.type(screen, R.id.jmlcoin_input_oldPassword, oldPassword);
        StartPath.type(screen, R.id.jmlcoin_input_newPassword, password);
        StartPath.type(screen, R.id.jmlcoin_input_confirmPassword, password);
        screen.findViewById(R.id.btnRight).performClick();
        return path.waitFor(() -> {
            if (screen.isFinishing()) return StartPath.lastToast();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                    ? String.join(" | ", StartPath.texts(dialog.getWindow().getDecorView()).subList(0, 2)) : null;
        });
    }

    private static String storedPayPassword() {
        return StandInServer.data().records("JML.Coin.PayPassword").get(0).get("Password").getAsString();
    }
}
