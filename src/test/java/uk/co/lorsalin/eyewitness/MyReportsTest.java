/*
 * Checks the logged-in user's own reports list. Eight reports are posted as user 1 and the trains
 * status is turned off, then the test switches to the "my" tab. It expects report ids newest
 * first, a second page after scrolling, and a working switch back to the feed tab.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Job 9: the logged-in user's own reports, with the feed filter and paging. */
public class MyReportsTest extends AppTestCase {

    @Test
    public void myReportsListsOwnReportsFilteredAndPagedThenBackToTheFeed() throws Exception {
        // These eight posts receive ids 7 to 14, which head the expected first page.
        for (int i = 0; i < 8; i++)
            assertEquals(200, call("POST", "report", "token-anna", "{\"type\":\"station\",\"type_id\":\"KGX\",\"category_id\":1}"));
        login(1, "token-anna");
        App.data.getFeedFilter().trains.enabled = false;
        MainFragmentActivity a = startApp(null);
        final ListView list = (ListView) a.findViewById(R.id.main_lv);
        waitFor(() -> list.getAdapter().getCount() > 0);

        a.findViewById(R.id.main_nav_my_btn).performClick();
        waitFor(() -> ids(list.getAdapter()).contains(14L));
        // The page of ten is the eight new reports plus the user's older reports 6 and 3 that pass
        // the filter; report 1 is left for the next page.
        assertEquals(Arrays.asList(14L, 13L, 12L, 11L, 10L, 9L, 8L, 7L, 6L, 3L), ids(list.getAdapter()));

        list.setSelection(9);
        idle();
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals(1L, list.getAdapter().getItemId(10));

        a.findViewById(R.id.main_nav_feed_btn).performClick();
        waitFor(() -> ids(list.getAdapter()).contains(2L));
        // The button for the active tab is disabled, the other enabled.
        assertFalse(a.findViewById(R.id.main_nav_feed_btn).isEnabled());
        assertTrue(a.findViewById(R.id.main_nav_my_btn).isEnabled());
    }

    private static List<Long> ids(ListAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            ids.add(adapter.getItemId(i));
        return ids;
    }
}
