package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v010v.login.LoginActivity;
import net.fentalio.vsfa.v010v.login.ServerSettingActivity;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)   // the manifest's Application
public class StartPathTest {
    @Rule
    public final StartPath path = new StartPath(false);

    @Test
    public void loginAndSyncOpenTheMainScreenWithTheRolesTiles() {
        MainManagerActivity main = path.startAs("xs01");

        assertEquals("xs01", VSfaConfig.getLastUserName());
        assertFalse(StartPath.tabs(main).isEmpty());
        Map<String, List<String>> tiles = StartPath.tiles(main);
        // xs01's role holds KQGL and MD01 (stubs/server/data/tables/RS03_Role_Menu.json)
        assertTrue(tiles.toString(), tiles.get("MyWorkFragment").containsAll(List.of("考勤管理", "客户管理")));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        LoginActivity login = path.openLoginScreen();
        path.setServer(login, StartPath.COMPANY_CODE);
        path.login(login, "xs01", "654321");

        assertEquals("账号或密码错误", StartPath.lastToast());   // stubs.server.AccountApi, status 2
        for (Intent service; (service = shadowOf(path.app).getNextStartedService()) != null; )
            assertNotEquals(SyncFullService.class.getName(), service.getComponent().getClassName());
        assertNull(shadowOf(path.app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLoginWithoutCompanyCodeGoesToTheServerSettings() {
        LoginActivity login = path.openLoginScreen();
        VSfaConfig.getServerConfig().setCompanyCode("");
        path.login(login, "xs01", StartPath.PASSWORD);

        // the settings open for a result (plain starts have request code -1), once the login's throttle has run
        Intent next = path.waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
            return started != null && started.requestCode != -1 ? started.intent : null;
        });
        assertEquals(ServerSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(login.getString(R.string.info_ServicesCode), StartPath.lastToast());
        assertFalse(login.isFinishing());
    }
}
