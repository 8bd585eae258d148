package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v125v.youjiangpaifa.YouJiangPaiFaListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.time.Duration;

import stubs.server.ServerState;

/**
 * Prize dispatches (有奖派发): xs01 applies for one for a nearby store, with the fridge and poster photos
 * taken by the phone's camera (a real JPEG), and carries out the approved one (records/JML.SendReward.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)
public class PrizeDispatchJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    @Before
    public void setUp() throws Exception {
        PhotoAndCameraJobsTest.backCamera(new Color(40, 120, 200));
    }

    @After
    public void tearDown() throws Exception {
        ShadowCamera.clearCameraInfo();
    }

    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Takes one photo with the camera into the photo grid fragment of this id, under its label: the group's word. */
    private void takePhoto(FragmentActivity screen, int fragmentId, String label) {
        View group = screen.getSupportFragmentManager().findFragmentById(fragmentId).getView();
        assertEquals(label, ((TextView) StartPath.labelOf(group)).getText().toString());
        GridView grid = PhotoAndCameraJobsTest.first(group, GridView.class);
        StartPath.tapRow(grid, grid.getAdapter().getCount() - 1);   // the take-photo cell
        path.photoFromCamera(screen);
    }

    /** Taps the field under its label and types into it. */
    private static void typeAt(Activity screen, int id, String label, String text) {
        assertEquals(label, ((TextView) StartPath.labelOf(screen.findViewById(id))).getText().toString());
        StartPath.tap(screen, id);
        StartPath.type(screen, id, text);
    }

    /** Picks the row of the app's list dialog (MessageUtils). */
    private static void pickFromList(int position) {
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), position);
        StartPath.idle(Duration.ZERO);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aStoreAppliesForAPrizeDispatchWithPhotos() {
        MainManagerActivity main = path.login("xs01");
        Activity list = path.openTile(main, YouJiangPaiFaListActivity.class);
        StartPath.Started add = path.click(list, R.id.btnRight);   // 新申请: opens the nearby-customer choice
        FragmentActivity form = (FragmentActivity) add.activity;
        Intent pickRequest = path.nextActivity();
        Activity pick = path.open(pickRequest);
        android.app.Dialog searching = ShadowDialog.getLatestDialog();
        if (searching != null && searching.isShowing()) searching.onWindowFocusChanged(true);
        ListView customers = pick.findViewById(R.id.listView);
        path.waitUntil(() -> customers.getAdapter() != null && customers.getAdapter().getCount() > 0);
        clickItem(customers, 0);   // 人民广场便利店, the store beside the rep
        path.returnResult(form, pickRequest, pick);
        path.settle(form);
        StartPath.tap(form, R.id.layoutSelectDealer);   // the store has no single dealer: pick one
        pickFromList(0);
        path.settle(form);
        assertEquals(0, form.findViewById(R.id.layoutDetail).getVisibility());   // the online check passed

        assertEquals("投放范围", ((TextView) StartPath.labelOf(form.findViewById(R.id.txvCustomerAddress))).getText().toString());
        StartPath.tap(form, R.id.txvCustomerAddress);
        pickFromList(0);
        typeAt(form, R.id.edtAmount, "派发区域覆盖人数", "300");
        ListView items = form.findViewById(android.R.id.list);
        ((android.widget.EditText) items.getAdapter().getView(1, null, items).findViewById(R.id.edtCount)).setText("2");
        takePhoto(form, R.id.btnTakePhoto1, "投放冰箱照片");
        takePhoto(form, R.id.btnTakePhoto2, "宣传海报照片");
        StartPath.tap(form, R.id.btnRight);
        confirm();
        path.waitUntil(form::isFinishing);

        JsonObject stored = ServerState.records("JML.SendReward").get(1);
        assertEquals("01", stored.get("Status").getAsString());
        assertEquals(300, stored.get("AreaAmount").getAsInt());
        assertEquals("双门冰柜", stored.getAsJsonArray("RewardList").get(0).getAsJsonObject().get("key").getAsString());
        assertEquals(2, stored.getAsJsonArray("RewardList").get(0).getAsJsonObject().get("value").getAsInt());
        assertEquals(1, stored.getAsJsonArray("BingXiangPictureList").size());
        assertEquals(1, stored.getAsJsonArray("HaiBaoPictureList").size());
    }

    @Test
    public void anApprovedDispatchIsCarriedOutAndFinished() {
        MainManagerActivity main = path.login("xs01");
        YouJiangPaiFaListActivity list = (YouJiangPaiFaListActivity) path.openTile(main, YouJiangPaiFaListActivity.class);
        RecyclerListView rows = list.findViewById(android.R.id.list);
        assertTrue(((android.widget.RadioButton) list.findViewById(R.id.btn0)).isChecked());   // the tab it lists is ticked
        assertEquals(0, rows.getAdapter().getItemCount());   // 待审批: none waits
        StartPath.tap(list, R.id.btn1);   // 执行中
        path.settle(list);
        assertEquals("02", list.getDataModel().getCurrentSearchOptions().getStatus());   // the tab's status, set by the group's listener
        assertEquals(1, rows.getAdapter().getItemCount());   // the approved one
        rows.performItemClick(null, 0, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        StartPath.tap(detail, R.id.btnRight);   // 执行
        Activity executions = path.settle(path.open(path.nextActivity()));
        StartPath.Started barcode = path.click(executions, R.id.btnTakePhoto1);   // in-store barcode photos
        takePhoto((FragmentActivity) barcode.activity, R.id.btnTakePhoto1, "条码进店照片");
        assertTrue(!barcode.activity.findViewById(R.id.edtAmount).isShown());   // this step takes photos only
        StartPath.tap(barcode.activity, R.id.btnRight);
        confirm();
        path.waitUntil(barcode.activity::isFinishing);
        path.returnResult(executions, barcode.intent, barcode.activity);
        path.settle(executions);
        RecyclerListView batches = executions.findViewById(android.R.id.list);
        assertEquals(1, batches.getAdapter().getItemCount());   // the batch, listed back from the server
        assertTrue(StartPath.texts(batches.getListAdapter().getView(0, null, batches)).containsAll(java.util.List.of("条码进店照片", "1 张")));   // its row bound
        StartPath.Started finish = path.click(executions, R.id.btnConfirm);
        typeAt(finish.activity, R.id.edtAmount, "实际派发率", "150");
        StartPath.tap(finish.activity, R.id.btnRight);
        confirm();
        path.waitUntil(finish.activity::isFinishing);

        JsonObject stored = ServerState.records("JML.SendReward").get(0);
        assertEquals("03", stored.get("Status").getAsString());
        assertEquals("150", stored.get("SendAmount").getAsString());
        JsonObject batch = stored.getAsJsonArray("Executions").get(0).getAsJsonObject();
        assertEquals("02", batch.get("PhotoType").getAsString());
        assertEquals("1", batch.get("ExecCount").getAsString());
    }

    @Test
    public void scrollingToTheListsEndListsNoDispatchTwice() {
        for (String store : new String[]{"c0000000-0000-4000-8000-000000000001", "c0000000-0000-4000-8000-000000000003"}) {
            JsonObject apply = new JsonObject();   // two stores' applications wait for approval
            apply.add("Entity", new JsonObject());
            apply.getAsJsonObject("Entity").addProperty("CustomerID", store);
            ServerState.call("JML.SendReward.SendRewardApply", "a0000000-0000-4000-8000-000000000001", "p0000000-0000-4000-8000-000000000001", apply);
        }
        MainManagerActivity main = path.login("xs01");
        YouJiangPaiFaListActivity list = (YouJiangPaiFaListActivity) path.openTile(main, YouJiangPaiFaListActivity.class);
        RecyclerListView rows = list.findViewById(android.R.id.list);
        assertEquals(2, rows.getAdapter().getItemCount());   // 待审批
        rows.scrollBy(0, rows.getHeight() * 2);   // the user swipes to the list's end: it loads more
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(rows.getViewTreeObserver(), "dispatchOnScrollChanged");   // as the frame that Robolectric doesn't draw reports it
        path.settle(list);
        assertEquals(2, rows.getAdapter().getItemCount());   // the next page adds none of them again
    }
}
