package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;

import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v122v.account.approval.AccountAddApprovalListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerState;

/** Sales account requests (人员账号申请) and their review. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class AccountJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    /** xs01's request for 赵新人 (records/Account.AccountEntry.json) is passed by zg01, its reviewer. */
    @Test
    public void theReviewerPassesAnAccountRequest() {
        MainManagerActivity main = path.login("zg01");
        Activity list = path.openTile(main, AccountAddApprovalListActivity.class);
        RecyclerListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.performItemClick(null, 0, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertTrue(StartPath.texts(detail.getWindow().getDecorView()).toString(), StartPath.texts(detail.getWindow().getDecorView()).contains("[赵新人]"));
        StartPath.tap(detail, R.id.btnPass);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 通过
        path.waitUntil(detail::isFinishing);

        JsonObject stored = ServerState.records("Account.AccountEntry").get(0);
        assertEquals("03", stored.get("StatusKey").getAsString());
        assertEquals("王主管", stored.get("ApprovalPersonName").getAsString());
    }

    /** xs01's own request (赵新人, awaiting review) in 人员账号申请's list, and its read-only detail. */
    @Test
    public void theRequesterSeesHisRequestsDetail() {
        MainManagerActivity main = path.login("xs01");
        Activity list = path.openTile(main, net.fentalio.vsfa.v122v.account.add.AccountAddListActivity.class);
        android.widget.RadioButton first = list.findViewById(R.id.btn1);
        assertTrue(first.isChecked());   // the tab it lists is ticked, with its word
        assertEquals("待审核", first.getText().toString());
        RecyclerListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.performItemClick(null, 0, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertEquals("赵新人", ((android.widget.TextView) detail.findViewById(R.id.edtPersonName)).getText().toString());
        assertTrue(StartPath.texts((android.view.View) detail.findViewById(R.id.edtPersonName).getParent()).contains("姓名"));
        assertEquals("新华经销商", ((android.widget.TextView) detail.findViewById(R.id.txvSelectOrg)).getText().toString());
        assertEquals("新增 - 待审核", ((android.widget.TextView) detail.findViewById(R.id.txvStatus)).getText().toString());
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.layoutApprovalInfo).getVisibility());
    }

    /** 人员账号申请: the 审核通过 tab is the list's status, its search opens on it, and 近3天 → 确定 keeps both. */
    @Test
    public void theStatusTabAndTheSearchsQuickDatesAreKept() {
        MainManagerActivity main = path.login("xs01");
        net.fentalio.vsfa.v122v.account.add.AccountAddListActivity list = (net.fentalio.vsfa.v122v.account.add.AccountAddListActivity) path.openTile(main, net.fentalio.vsfa.v122v.account.add.AccountAddListActivity.class);
        StartPath.tap(list, R.id.btn3);   // 审核通过
        path.settle(list);
        assertEquals("03", list.getDataModel().getCurrentSearchOptions().getStatus());
        assertEquals(0, ((RecyclerListView) list.findViewById(android.R.id.list)).getAdapter().getItemCount());   // the one request waits (01)
        StartPath.tap(list, R.id.btnSearch);
        StartPath.idle(java.time.Duration.ZERO);
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        StartPath.tap(search.findViewById(R.id.btn_quick_select_date1));   // 近3天
        StartPath.tap(search.findViewById(R.id.btnSave));
        path.settle(list);
        String end = list.getDataModel().getCurrentSearchOptions().getEndTime();
        assertEquals(java.time.LocalDate.parse(end).minusDays(3).toString(), list.getDataModel().getCurrentSearchOptions().getBeginTime());
        assertEquals("03", list.getDataModel().getCurrentSearchOptions().getStatus());
    }
}
