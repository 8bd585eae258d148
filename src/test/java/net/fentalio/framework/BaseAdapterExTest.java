package net.fentalio.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseAdapterExTest {
    /** Sorts whatever it shows and takes its row layout after the base constructor, as the app's adapters do. */
    private static class SortingAdapter extends BaseAdapterEx<String> {
        final List<Integer> completedCounts = new ArrayList<>();

        SortingAdapter(List<String> items) {
            super(RuntimeEnvironment.getApplication(), 0, items);
            mItemLayoutResId = android.R.layout.simple_list_item_1;
            setIsForceInvokePerformFiltering(true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, String item) {
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item);
            return convertView;
        }

        @Override
        protected List<String> performFiltering(List<String> origData, CharSequence constraint, Object... args) {
            List<String> result = super.performFiltering(origData, constraint, args);
            Collections.sort(result);
            return result;
        }

        @Override
        public void onFilterComplete(int count) {
            completedCounts.add(count);
        }
    }

    private static void waitFor(List<Integer> completed, int expected) throws InterruptedException {
        for (int i = 0; i < 500 && completed.size() < expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void forcedFilteringSortsWithoutTextAndClearFilterShowsAll() throws Exception {
        SortingAdapter adapter = new SortingAdapter(new ArrayList<>(Arrays.asList("c", "a", "cb")));
        final int[] told = new int[1];
        adapter.setFilterListener(count -> told[0] = count);

        adapter.refilter();   // no text yet: runs only because filtering is forced
        waitFor(adapter.completedCounts, 1);
        assertEquals(Arrays.asList("a", "c", "cb"), adapter.getItems());
        assertEquals("a", ((TextView) adapter.getView(0, null, null).findViewById(android.R.id.text1)).getText().toString());

        adapter.filter("c");
        waitFor(adapter.completedCounts, 2);
        assertEquals(Arrays.asList("c", "cb"), adapter.getItems());

        adapter.clearFilter();
        waitFor(adapter.completedCounts, 3);
        assertEquals(Arrays.asList(3, 2, 3), adapter.completedCounts);
        assertEquals(3, adapter.getCount());
        assertEquals(3, told[0]);
    }
}
