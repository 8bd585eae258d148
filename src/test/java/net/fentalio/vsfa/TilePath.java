package net.fentalio.vsfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v020v.sync.UploadService;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The jobs of the reports, bills, purchase and account menus as a user reaches them: log in and
 * sync (StartPath), click the menu tile, follow the screens started, let the upload service send
 * what was saved.
 */
final class TilePath {
    final StartPath path = new StartPath(Boolean.getBoolean("verbosePath"));
    private final List<UploadService> uploads = new ArrayList<>();

    void setUp() throws Exception {
        path.setUp();
    }

    /**
     * Lets what the screens still have under way (posted work and the requests it starts) finish
     * while the stand-in server still answers, so that none of it fails into the next test.
     */
    void tearDown() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 200; i++) {
            StartPath.idle(Duration.ofMillis(200));
            sleep();
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
        }
        path.tearDown();
    }

    MainManagerActivity login(String user) {
        return path.startAs(user);
    }

    /** Clicks the main screen's tile that opens the screen and opens it. */
    Activity openTile(MainManagerActivity main, Class<? extends Activity> screen) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            View root = f.getView();
            GridView grid = root == null ? null : root.findViewById(R.id.gridView1);
            if (grid == null || grid.getAdapter() == null) continue;
            Adapter a = grid.getAdapter();
            for (int i = 0; i < a.getCount(); i++)
                if (((MenuItem) a.getItem(i)).ClassType == screen) {
                    while (shadowOf(path.app).getNextStartedActivity() != null) ;   // what the main screen started meanwhile
                    StartPath.idle(Duration.ofSeconds(2));   // a tile tapped again soon after is let through (ThrottleHelper)
                    grid.performItemClick(a.getView(i, null, grid), i, a.getItemId(i));
                    return settle(path.open(path.nextActivity()));
                }
        }
        throw new AssertionError("no tile for " + screen.getSimpleName() + ": " + StartPath.tiles(main));
    }

    /** Clicks the view and opens the screen it starts. */
    Started click(Activity on, int id) {
        on.findViewById(id).performClick();
        Intent intent = path.nextActivity();
        return new Started(intent, settle(path.open(intent)));
    }

    static final class Started {
        final Intent intent;
        final Activity activity;

        Started(Intent intent, Activity activity) {
            this.intent = intent;
            this.activity = activity;
        }
    }

    /** Lets the screen's background loads and requests finish. */
    <T extends Activity> T settle(T activity) {
        for (int i = 0; i < 10; i++) {
            StartPath.idle(Duration.ofMillis(200));
            sleep();
        }
        path.report();
        return activity;
    }

    /** Runs the upload service that a save started, until the condition holds on the server. */
    void upload(Supplier<Boolean> done) {
        for (Intent s; (s = shadowOf(path.app).getNextStartedService()) != null; )
            if (s.getComponent() != null && UploadService.class.getName().equals(s.getComponent().getClassName()))
                uploads.add(Robolectric.buildService(UploadService.class, s).create().startCommand(0, 1).get());
        path.waitUntil(done);
    }

    /**
     * The photo panel that the screen started for a result: one photo with the phone's camera, 返回; the
     * panel's photos go back to the screen.
     */
    void photoFromCamera(Activity screen) {
        photoFromCamera(path, screen);
    }

    static void photoFromCamera(StartPath path, Activity screen) {
        Intent panelRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity panel = path.open(panelRequest);
        Intent cameraRequest = shadowOf(panel).getNextStartedActivityForResult().intent;
        Activity camera = path.open(cameraRequest);
        camera.findViewById(R.id.take_photo).performClick();
        StartPath.idle(Duration.ofSeconds(1));
        camera.findViewById(R.id.back).performClick();
        StartPath.idle(Duration.ZERO);
        path.returnResult(panel, cameraRequest, camera);
        path.waitUntil(panel::isFinishing);
        path.returnResult(screen, panelRequest, panel);
    }

    void idle() {
        for (int i = 0; i < 5; i++) {
            StartPath.idle(Duration.ofMillis(200));
            sleep();
        }
        path.report();
    }

    private static void sleep() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
