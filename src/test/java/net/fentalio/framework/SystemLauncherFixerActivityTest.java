package net.fentalio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestFrameworkApplication.class)
public class SystemLauncherFixerActivityTest {
    private static final String TRUE_LAUNCHER = "net.fentalio.vsfa.v010v.login.LoginActivity";

    @Before
    public void firstRun() throws Exception {
        Field cached = AppPrivacyPolicyHelper.class.getDeclaredField("isPolicyGranted");
        cached.setAccessible(true);
        cached.set(null, null);
        // The activity that the app's manifest marks LAUNCHER_TRUE.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName trueLauncher = new ComponentName(app, TRUE_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(trueLauncher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory("android.intent.category.LAUNCHER_TRUE");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(trueLauncher, filter);
    }

    @Test
    public void firstRunAsksForConsentAndAgreeingOpensTheTrueLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        SystemLauncherFixerActivity launcher = Robolectric.buildActivity(SystemLauncherFixerActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppPrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        AppPrivacyPolicyActivity policy = Robolectric.buildActivity(AppPrivacyPolicyActivity.class, next).setup().get();
        policy.findViewById(android.R.id.button1).performClick();
        assertTrue(AppPrivacyPolicyHelper.isPolicyGranted(app));
        assertEquals(TRUE_LAUNCHER, shadowOf(policy).getNextStartedActivity().getComponent().getClassName());

        // Later starts go straight to the true launcher.
        SystemLauncherFixerActivity again = Robolectric.buildActivity(SystemLauncherFixerActivity.class).setup().get();
        assertEquals(TRUE_LAUNCHER, shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingIsRememberedAndClosesTheScreen() {
        AppPrivacyPolicyActivity policy = Robolectric.buildActivity(AppPrivacyPolicyActivity.class).setup().get();
        policy.findViewById(android.R.id.closeButton).performClick();
        assertFalse(AppPrivacyPolicyHelper.isPolicyGranted(policy));
        assertTrue(policy.isFinishing());
    }
}
