package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListInvalidActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyActivity_JML;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 16, customers (v102v): each job from the main screen's tile, as xs01 or zg01. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class CustomerJobsTest {
    private final I16Jobs jobs = new I16Jobs();

    @Before
    public void setUp() throws Exception {
        jobs.path.setUp();
    }

    @After
    public void tearDown() throws Exception {
        jobs.path.tearDown();
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CustomerEntity) out.add(((CustomerEntity) item).getCustomerName());
        }
        return out;
    }

    /** Renders every row, as the list does on screen (the row binder must find its views). */
    private static void render(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            list.getAdapter().getView(i, null, list);
    }

    @Test
    public void theCustomerListShowsTheEnabledStores() {
        jobs.login("xs01");
        Activity screen = jobs.openTile("客户管理");
        assertTrue(screen instanceof CustomerListActivity);
        ListView list = screen.findViewById(android.R.id.list);
        render(list);
        List<String> names = names(list.getAdapter());
        assertTrue(names.toString(), names.containsAll(List.of("好又多超市", "联华便利店", "家家乐副食店", "人民广场便利店")));
        assertFalse(names.contains("新华经销商"));     // a dealer (category 01)
        assertFalse(names.contains("福州路烟酒店"));   // disabled
    }

    @Test
    public void theInvalidCustomerListShowsTheDisabledStore() {
        jobs.login("xs01");
        Activity screen = jobs.openTile("失效客户");
        assertTrue(screen instanceof CustomerListInvalidActivity);
        ListView list = screen.findViewById(android.R.id.list);
        jobs.path.waitUntil(() -> list.getAdapter().getCount() > 0);
        render(list);
        assertEquals(List.of("福州路烟酒店"), names(list.getAdapter()));
    }

    @Test
    public void theNearbySearchDownloadsTheEnabledStoresInRange() {
        jobs.login("xs01");
        Activity customers = jobs.openTile("客户管理");
        customers.findViewById(R.id.btnRight).performClick();        // 新增 → the stores around the rep
        Activity nearby = jobs.next();
        assertTrue(nearby instanceof CustomerListNearbyActivity_JML);
        jobs.focusDialog();
        ListView list = nearby.findViewById(R.id.listView);
        jobs.path.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        render(list);
        // within the 200 m default radius of the rep's fix: only the enabled store beside him
        assertEquals(List.of("人民广场便利店"), names(list.getAdapter()));
    }
}
