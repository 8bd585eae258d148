package net.fentalio.vsfa;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the app under Robolectric, its host, against the stand-in server on loopback:
 * {@code mvn test -Dtest=AppLauncher}. It goes the way a user goes on the first start (launcher,
 * privacy consent, server settings pointed at the stand-in, login as xs01, full sync with its
 * progress dialog, main screen) and prints each screen, dialog and toast, then the main screen's
 * tabs and menu tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)   // the manifest's Application
public class AppLauncher {
    @Rule
    public final StartPath path = new StartPath(true);

    @Test
    public void run() {
        path.startAs("xs01");
    }
}
