package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.fentalio.framework.gps.LocationDiagnosisActivity;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v003v.component.WebJavascriptBridge;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v010v.login.LoginActivity;
import net.fentalio.vsfa.v010v.login.ServerSettingActivity;
import net.fentalio.vsfa.v030v.main.DiagnosisActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The jobs of the login screen and the server settings, before any login: 诊断 with the app's version
 * and the location diagnosis, 测试连接, an empty account, and the H5 bridge of the page that 忘记密码 opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class BeforeLoginJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    /** Login screen → 设置 → the server settings screen, with the stand-in's address typed in. */
    private Activity openServerSettings(LoginActivity login) {
        login.findViewById(R.id.txvSetting).performClick();
        Activity settings = path.open(path.nextActivity());
        StartPath.type(settings, R.id.edtHostIP, "127.0.0.1");
        StartPath.type(settings, R.id.edtHostPort, String.valueOf(portOf()));
        StartPath.type(settings, R.id.edtCompanyCode, StartPath.COMPANY_CODE);
        return settings;
    }

    private int portOf() {
        return path.port();
    }

    @Test
    public void diagnosisFromTheServerSettingsShowsTheVersionAndAsksForNoLogin() {
        LoginActivity login = path.openLoginScreen();
        Activity settings = openServerSettings(login);
        settings.findViewById(R.id.btnDiagnosis).performClick();
        Activity diagnosis = path.open(path.nextActivity());
        StartPath.idle(Duration.ofSeconds(1));

        assertTrue(diagnosis instanceof DiagnosisActivity);
        String info = ((TextView) diagnosis.findViewById(R.id.txvDiagnosisInfo)).getText().toString();
        assertTrue(info, info.contains("版本：4.1.14618(JML.AI2)(14618)"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse("诊断 asked for a login", dialog != null && dialog.isShowing()
                && String.join("", StartPath.texts(dialog.getWindow().getDecorView())).contains("登录已过期"));
        assertFalse(diagnosis.isFinishing());
    }

    @Test
    public void theLocationDiagnosisListsTheFixAndReportsTheFixedTestHostsAsUnreachable() {
        // The diagnosis tests baidu.com and qq.com by design; here every outside host goes to a closed
        // loopback port (a proxy that isn't there), so no run reaches them. Loopback stays direct.
        String[] keys = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) saved[i] = System.getProperty(keys[i]);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            LoginActivity login = path.openLoginScreen();
            Activity settings = openServerSettings(login);
            settings.findViewById(R.id.btnDiagnosis).performClick();
            Activity diagnosis = path.open(path.nextActivity());
            diagnosis.findViewById(R.id.layoutLocation).performClick();
            Activity location = path.open(path.nextActivity());
            assertTrue(location instanceof LocationDiagnosisActivity);
            TextView network = location.findViewById(R.id.tv_nowNetwork);
            path.waitUntil(() -> !network.getText().toString().startsWith("测试网络中"));
            path.waitUntil(() -> StartPath.texts(location.getWindow().getDecorView()).toString().contains("纬度:31.2304"));

            assertEquals("当前网络失败", network.getText().toString());
            String rows = StartPath.texts(location.findViewById(R.id.listView)).toString();
            assertTrue(rows, rows.contains("经度:121.4737"));
            location.findViewById(R.id.btnRight).performClick();   // 保存: the rows go to the log
            assertTrue(location.isFinishing());
        } finally {
            for (int i = 0; i < keys.length; i++)
                if (saved[i] == null) System.clearProperty(keys[i]); else System.setProperty(keys[i], saved[i]);
        }
    }

    @Test
    public void testConnectionReachesTheServerOfTheTypedAddress() {
        LoginActivity login = path.openLoginScreen();
        Activity settings = openServerSettings(login);
        settings.findViewById(R.id.btnTest).performClick();
        String succeeded = settings.getString(R.string.info_TestConnectionIsSuccessful);
        String failed = settings.getString(R.string.info_TestErrorCode);
        path.waitUntil(() -> ShadowToast.showedToast(succeeded) || ShadowToast.showedToast(failed));

        assertTrue(ShadowToast.showedToast(succeeded));   // the company is found and its logo downloaded
        assertFalse(settings.isFinishing());   // the test saves nothing
    }

    @Test
    public void aLoginWithAnEmptyAccountIsNotSent() {
        LoginActivity login = path.openLoginScreen();
        path.setServer(login, StartPath.COMPANY_CODE);
        path.login(login, "", StartPath.PASSWORD);

        assertEquals(login.getString(R.string.info_accountOrPasswordIsEmpty), StartPath.lastToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theH5BridgeSharesAPointWithItsLatitudeAndLongitudeInPlace() {
        LoginActivity login = path.openLoginScreen();
        path.setServer(login, StartPath.COMPANY_CODE);
        StartPath.type(login, R.id.edtUserName, "xs01");
        login.findViewById(R.id.txvForgetPassword).performClick();   // 忘记密码: the reset page in the H5 container
        Activity web = path.open(path.nextActivity());
        assertTrue(web instanceof WebActivity);
        WebJavascriptBridge bridge = (WebJavascriptBridge) shadowOf(findWebView(web.getWindow().getDecorView()))
                .getJavascriptInterface(WebLayoutConfig.DEFAULT_WEB_JAVASCRIPT_INTERFACE_NAME);

        bridge.shareOnePoint("浦东门店", "31.2304", "121.4737");   // (title, latitude, longitude), as the page calls it

        Intent chooser = shadowOf(path.app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("location=31.2304,121.4737"));
    }

    @Test
    public void theH5BridgeScansACodeAndHandsItToThePage() {
        LoginActivity login = path.openLoginScreen();
        path.setServer(login, StartPath.COMPANY_CODE);
        StartPath.type(login, R.id.edtUserName, "xs01");
        login.findViewById(R.id.txvForgetPassword).performClick();
        Activity web = path.open(path.nextActivity());
        WebView view = findWebView(web.getWindow().getDecorView());
        WebJavascriptBridge bridge = (WebJavascriptBridge) shadowOf(view).getJavascriptInterface(WebLayoutConfig.DEFAULT_WEB_JAVASCRIPT_INTERFACE_NAME);

        bridge.startScan();   // as the page calls it
        Intent scan = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(com.zbar.lib.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        com.zbar.lib.CaptureActivity.setNextScanResult("6901234567892");   // the code the camera sees
        Activity scanner = path.open(scan);
        path.returnResult(web, scan, scanner);

        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().contains("onScanned"));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("6901234567892"));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
