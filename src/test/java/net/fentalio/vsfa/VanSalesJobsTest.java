package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonObject;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v010v.login.LoginActivity;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v110v.vehicle.back.VehicleInActivity;
import net.fentalio.vsfa.v110v.vehicle.depart.VehicleOutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/** Van-sales jobs of the 车销员 cx01, from the app's start on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VanSalesJobsTest {
    private static final String CX01_PERSON = "p0000000-0000-4000-8000-000000000002";   // company.json
    private final StartPath path = new StartPath(false);

    @Before
    public void setUp() throws Exception {
        path.setUp();
    }

    @After
    public void tearDown() throws Exception {
        path.tearDown();
    }

    private MainManagerActivity startAsCx01() {
        LoginActivity login = path.openLoginScreen();
        path.setServer(login, StartPath.COMPANY_CODE);
        path.login(login, "cx01", StartPath.PASSWORD);
        return path.syncAndOpenMain();
    }

    private static String serverVehicleStatus() {
        List<JsonObject> rows = ServerState.rows("MS09_Vehicle", Map.of("PersonID", CX01_PERSON));
        return rows.get(0).get("StatusKey").getAsString();
    }

    /** Opens the screen that the main screen's vehicle bar button starts and waits for its delivery download. */
    private Activity pressVehicleButton(MainManagerActivity main, Class<?> expected) {
        Button button = main.findViewById(R.id.btnVehicleOutOrIn);
        button.performClick();
        Intent intent = path.nextActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity screen = path.open(intent);
        path.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** The user comes back to the main screen: it pauses and resumes (its tabs redraw the vehicle bar). */
    private static void backTo(Activity main) throws Exception {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        java.lang.reflect.Method postResume = androidx.fragment.app.FragmentActivity.class.getDeclaredMethod("onPostResume");
        postResume.setAccessible(true);
        postResume.invoke(main);   // the tabs resume with the screen
        StartPath.idle(java.time.Duration.ZERO);
    }

    /** 出车 then 还车: the server keeps the vehicle's status and the delivery task it issued, across downloads. */
    @Test
    public void theVehicleDepartsAndReturns() throws Exception {
        MainManagerActivity main = startAsCx01();
        assertEquals("01", serverVehicleStatus());

        Activity out = pressVehicleButton(main, VehicleOutActivity.class);
        StartPath.type(out, R.id.ed_oil_mass, "35");
        StartPath.type(out, R.id.ed_mileage, "12000");
        out.findViewById(R.id.btnRight).performClick();
        path.waitUntil(out::isFinishing);   // OutConfirm, then the delivery download again

        assertEquals("02", serverVehicleStatus());
        List<JsonObject> tasks = ServerState.records("VehicleCall.DeliveryTask");
        assertEquals(1, tasks.size());
        String taskID = tasks.get(0).get("TID").getAsString();
        assertEquals("35.00", tasks.get(0).getAsJsonObject("OutConfirm").get("OilQuantity").getAsString());
        assertEquals("12000.00", tasks.get(0).getAsJsonObject("OutConfirm").get("Mileage").getAsString());
        // the download after the confirm brings the status back as the server holds it
        assertEquals("02", DBHelper.getString("SELECT StatusKey FROM MS09_Vehicle"));
        assertEquals(taskID, VSfaConfig.getDeliveryTaskID());

        backTo(main);
        Activity in = pressVehicleButton(main, VehicleInActivity.class);
        StartPath.type(in, R.id.ed_oil_mass, "20");
        StartPath.type(in, R.id.ed_mileage, "12150");
        in.findViewById(R.id.btnRight).performClick();
        path.waitUntil(() -> "01".equals(serverVehicleStatus()));
        StartPath.idle(java.time.Duration.ofSeconds(1));

        JsonObject task = ServerState.records("VehicleCall.DeliveryTask").get(0);
        assertEquals(taskID + " closed", "03", task.get("StatusKey").getAsString());
        assertEquals(taskID, task.getAsJsonObject("InConfirm").get("DeliveryTaskID").getAsString());
        assertEquals("01", DBHelper.getString("SELECT StatusKey FROM MS09_Vehicle"));
    }
}
