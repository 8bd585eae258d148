package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import net.fentalio.vsfa.v030v.main.MainManagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 16, the main screen's own jobs (v030v). */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class MainScreenJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    @Test
    public void theHomeFiguresComeFromTodaysPlanVisitsAndOrders() {
        // the phone has been on for a while: the screen refreshes its figures at most every five minutes since boot
        StartPath.idle(java.time.Duration.ofMinutes(6));
        MainManagerActivity main = path.login("xs01");
        TextView unvisited = main.findViewById(R.id.txv_今日未拜访);
        // xs01 plans C001 and C002 today (MS19) and has visited neither yet
        path.waitUntil(() -> "2".equals(unvisited.getText().toString()));
        assertEquals("0", ((TextView) main.findViewById(R.id.txv_今日已拜访)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.txv_今日订单数)).getText().toString());
    }
}
