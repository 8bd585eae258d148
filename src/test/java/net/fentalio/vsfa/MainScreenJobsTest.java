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
    /** Taps the main screen's tab of this name. */
    private static void openTab(MainManagerActivity main, String name) {
        android.widget.RadioGroup group = main.findViewById(R.id.radioGroup1);
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof android.widget.RadioButton && name.contentEquals(((android.widget.RadioButton) group.getChildAt(i)).getText()))
                group.getChildAt(i).performClick();
        StartPath.idle(java.time.Duration.ofSeconds(1));
    }

    /** The rows of the 更多 tab's list, by their text. */
    private static android.widget.ListView moreList(MainManagerActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof net.fentalio.vsfa.v030v.main.MyMoreFragment)
                return StartPath.find(f.getView(), android.widget.ListView.class);
        throw new AssertionError("no 更多");
    }

    private static int rowOf(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (StartPath.texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        return -1;
    }

    @Test
    public void aFavouriteProductPickedInDualServerModeIsKeptWithItsSkuAndUploaded() {
        MainManagerActivity main = path.login("cx02");                   // 李车销 in the lessee's dual-server (van-sales) mode
        openTab(main, "更多");
        android.widget.ListView more = moreList(main);
        int row = rowOf(more, "常用产品");
        org.junit.Assert.assertTrue(StartPath.texts(more).toString(), row >= 0);
        more.performItemClick(more.getAdapter().getView(row, null, more), row, 0);
        android.app.Activity favourites = path.next();
        favourites.findViewById(R.id.btnAdd).performClick();
        android.app.Activity picker = path.next();
        android.widget.ListView products = picker.findViewById(R.id.lv_product);
        path.waitUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        Object product = products.getAdapter().getItem(0);
        String productId = ((net.fentalio.vsfa.v002v.entity.OrderProductEntity) product).getProductID();
        android.view.View first = products.getChildCount() > 0 ? products.getChildAt(0) : products.getAdapter().getView(0, null, products);
        first.findViewById(R.id.cb_choice).performClick();                 // tick the first product
        picker.findViewById(R.id.btnSave).performClick();
        org.junit.Assert.assertTrue(picker.isFinishing());
        String sku = net.fentalio.framework.db.DBHelper.getStringByArgs("SELECT SKU FROM MS06_Product WHERE TID = ?1", new String[]{productId});
        assertEquals(sku, net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT SKU FROM MS221_AccountOftenProduct WHERE ProductID = ?1", new String[]{productId}));
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(favourites);
        system.callActivityOnResume(favourites);                          // back on the favourites: the product is listed
        assertEquals("收藏产品数：1", ((TextView) favourites.findViewById(R.id.txvAllData)).getText().toString());
        path.upload();
        path.waitUntil(() -> StartPath.serverRows("MS221_AccountOftenProduct", "ProductID", productId).stream().anyMatch(r -> sku.equals(r.get("SKU"))));
    }

    @Test
    public void theFavouritesAreNotOfferedOutsideTheDualServerMode() {
        MainManagerActivity main = path.login("cx01");
        openTab(main, "更多");
        assertEquals(-1, rowOf(moreList(main), "常用产品"));
    }
}
