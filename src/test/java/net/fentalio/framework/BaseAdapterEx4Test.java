package net.fentalio.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseAdapterEx4Test {
    /** Keeps the items that start with the typed prefix. */
    private static BaseAdapterEx4<String, String> newAdapter() {
        return new BaseAdapterEx4<String, String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1) {
            @Override
            public void convertView(ViewHolder viewHolder, String item) {
                viewHolder.getTextView(android.R.id.text1).setText(item);
            }

            @Override
            protected List<String> performFiltering(List<String> origData, String prefix) {
                List<String> result = new ArrayList<>();
                for (String item : origData) if (item.startsWith(prefix)) result.add(item);
                return result;
            }
        };
    }

    private static void waitForFilter(int[] completed, int expected) throws InterruptedException {
        // Filtering runs on the Filter's own thread and is shown on the main looper.
        for (int i = 0; i < 500 && completed[0] < expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void typedFilterShowsMatchesAndIsKeptForNewItems() throws Exception {
        BaseAdapterEx4<String, String> adapter = newAdapter();
        final int[] completed = new int[1];
        adapter.setFilterListener(count -> completed[0]++);
        adapter.setOriginalItems(new ArrayList<>(Arrays.asList("可乐", "可比克", "雪碧")));
        assertEquals(3, adapter.getCount());

        adapter.filter("可");
        waitForFilter(completed, 1);
        assertEquals(Arrays.asList("可乐", "可比克"), adapter.getItems());
        View row = adapter.getView(1, null, null);
        assertEquals("可比克", ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // New items go through the last filter again when the caller refilters.
        adapter.setOriginalItems(new ArrayList<>(Arrays.asList("雪碧", "可口")));
        adapter.refilter();
        waitForFilter(completed, 2);
        assertEquals(Arrays.asList("可口"), adapter.getItems());
        assertEquals(2, completed[0]);

        // A null filter value shows everything.
        adapter.filter((String) null);
        waitForFilter(completed, 3);
        assertEquals(2, adapter.getCount());
        assertEquals(3, completed[0]);
    }
}
