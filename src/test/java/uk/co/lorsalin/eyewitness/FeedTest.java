/*
 * Exercises the station feed screen end to end: paging and pull-to-refresh, station search, the
 * status filter dialog, station choice driven by location, and the statuses and page that the feed
 * tasks request. Every UI test calls open() first, which stores the activity and its ListView in
 * fields that the helpers read. Reports are posted through the service's HTTP endpoint before the
 * screen opens, so that the first load includes them. layout() gives the list a fixed size, so
 * that setSelection and scroll callbacks act on rows that have been laid out.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import dk.nodes.tasks.NAsyncV2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uk.co.lorsalin.eyewitness.dialogs.FeedFilterDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.feed.FeedFragment;
import uk.co.lorsalin.eyewitness.util.api.tasks.GetFeedByStationIdTask;
import uk.co.lorsalin.eyewitness.util.api.tasks.GetMyFeedTask;
import uk.co.lorsalin.eyewitness.util.model.FeedFilter;
import uk.co.lorsalin.eyewitness.util.model.Report;
import uk.co.lorsalin.eyewitness.util.model.Station;
import uk.co.lorsalin.eyewitness.util.model.User;

public class FeedTest extends AppTestCase {

    /**
     * Tag under which the filter dialog is looked up in the feed fragment's child fragment
     * manager.
     */
    private static final String FILTER = FeedFilterDialogFragment.class.getName();
    private MainFragmentActivity activity;
    private ListView list;
    private View filterView;

    @After
    public void forgetLocation() {
        // The last location lives in a static field on App, so clearing it after each test keeps
        // one test's fix from choosing the station in the next.
        App.lastLocation = null;
    }

    @Test
    public void stationFeedPagesAndRefreshes() throws Exception {
        // Eleven posts against a page of ten put the newest, "Bench 11", first and leave one post
        // for the second page.
        for (int i = 1; i <= 11; i++)
            postReport("KGX", "Bench " + i);
        open();
        waitForRows(10);
        assertEquals("Bench 11", rowText(0));

        // Scrolling to the end asks for the next page, after the last row's id.
        list.setSelection(9);
        layout();
        // The scroll listener is called directly with state 0, SCROLL_STATE_IDLE, at the last row;
        // this is what triggers loading the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
        // 15 is the 11 posted reports plus the 4 reports the service already holds: the second
        // page brings the last bench post and those 4.
        waitForRows(15);
        assertEquals("Litter on platform 4", rowText(14));

        // Pulling at the top replaces the rows with the first page again.
        postReport("KGX", "Fresh");
        list.setSelection(0);
        layout();
        // onRefresh is invoked directly instead of a swipe gesture.
        feed().onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowText(0).equals("Fresh");
            }
        });
        // A count of 10 after the refresh shows the rows were replaced by the first page rather
        // than appended to.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void searchSuggestsByPrefixAndLoadsTheChosenStation() {
        open();
        // With nothing posted the feed shows the service's 4 existing reports.
        waitForRows(4);
        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.menu_feed_search).getActionView();
        search.setIconified(false);
        // Passing false only updates the query and its suggestions; "e" is expected to match
        // exactly one station by prefix.
        search.setQuery("e", false);
        assertEquals(1, search.getSuggestionsAdapter().getCount());
        SearchView.SearchAutoComplete text = (SearchView.SearchAutoComplete) search.findViewById(R.id.search_src_text);
        // The item click listener is called with position 0 to pick the only suggestion; that
        // station has no reports, so the empty view must appear.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.main_empty_ll).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Edinburgh Waverley", currentStation());
    }

    @Test
    public void filterDialogListsStatusesByUserAndApplyReloads() {
        open();
        waitForRows(4);
        List<CheckedTextView> items = openFilter();
        assertEquals(5, items.size());
        // Toggling the first and fifth statuses and pressing apply reloads the feed, which drops
        // to two rows.
        items.get(0).performClick();
        items.get(4).performClick();
        filterView.findViewById(R.id.dialog_feed_filter_btn).performClick();
        waitForRows(2);
        assertEquals("Ticket machine 3 is out of order", rowText(1));

        // After App.data's user is switched to a staff account, the same dialog offers 7 statuses
        // instead of 5.
        App.data.setUser(new User(2, "Sam Staff", "staff@lorsalin.co.uk", "token-staff", true, false));
        assertEquals(7, openFilter().size());
    }

    @Test
    public void firstLocationFixSwitchesToTheNearestStation() {
        // Location permissions are granted so the screen can receive the simulated fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open();
        waitForRows(4);
        // These coordinates match York's station, so the first fix makes York current, marks it as
        // nearest and reloads to its 3 reports.
        fix(53.96, -1.09);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return currentStation().equals("York (Nearest station)") && list.getAdapter().getCount() == 3;
            }
        });
        // The stored station list is re-sorted with the nearest station first.
        assertEquals("YRK", App.data.getStations().get(0).getCode());

        // A later fix, past the 5 s update interval, sorts again but keeps the feed's station.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // This fix is near Edinburgh: the list is re-sorted with Edinburgh marked as nearest,
        // while the label drops the suffix and the feed stays on York's 3 rows.
        fix(55.95, -3.19);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return currentStation().equals("York");
            }
        });
        assertEquals("Edinburgh Waverley (Nearest station)", App.data.getStations().get(0).getName());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void feedTasksAskForTheFilteredStatusesAndPage() throws Exception {
        postReport("YRK", "Dirty seats");
        // The user's token is what GetMyFeedTask asks the service with, so the "my" feed holds
        // only this user's reports.
        App.data.setUser(new User(1, "Anna Smith", "anna@example.com", "token-anna", false, false));
        FeedFilter filter = App.data.getFeedFilter();
        filter.scheduled.enabled = false;
        filter.fixed.enabled = false;
        filter.trains.enabled = false;
        // Left: assigned, good_job, customer_support, terms_of_service. Anna's YRK report 6.
        assertEquals("[6]", ids(new Run() {
            public void start(NAsyncV2.NAsyncListener<ArrayList<Report>> l) {
                new GetFeedByStationIdTask(new Station(3, "YRK", "York", "York", "53.958", "-1.093"), -1, l).execute();
            }
        }));
        assertEquals("[6]", ids(new Run() {
            public void start(NAsyncV2.NAsyncListener<ArrayList<Report>> l) {
                new GetMyFeedTask(-1, l).execute();
            }
        }));
        filter.scheduled.enabled = true;
        filter.trains.enabled = true;
        // Asking for the page after id 6, with scheduled and trains back on, returns older reports
        // newest first: 5, then 1.
        assertEquals("[5, 1]", ids(new Run() {
            public void start(NAsyncV2.NAsyncListener<ArrayList<Report>> l) {
                new GetMyFeedTask(6, l).execute();
            }
        }));
    }

    /**
     * Lets each call site start a different task while ids supplies the same listener.
     */
    interface Run {
        void start(NAsyncV2.NAsyncListener<ArrayList<Report>> listener);
    }

    /**
     * Ids are gathered in onSuccess, and the wait ends in onAlways; on an error the list stays
     * empty and "[]" is returned. The result uses List.toString, as in "[5, 1]".
     */
    private String ids(Run run) {
        final List<Integer> ids = new ArrayList<>();
        final boolean[] done = {false};
        run.start(new NAsyncV2.NAsyncListener<ArrayList<Report>>() {
            public void onSuccess(ArrayList<Report> result) {
                for (Report r : result)
                    ids.add(r.getId());
            }

            public void onError(int code) {
            }

            public void onConnectionError(int code) {
            }

            public void onAlways() {
                done[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return ids.toString();
    }

    private void open() {
        activity = startApp(null);
        list = (ListView) activity.findViewById(R.id.main_lv);
    }

    private FeedFragment feed() {
        return (FeedFragment) activity.getSupportFragmentManager().findFragmentByTag(FeedFragment.class.getName());
    }

    private Toolbar toolbar() {
        return (Toolbar) activity.findViewById(R.id.main_toolbar);
    }

    /**
     * First waits for any previous filter dialog to be removed so a new one can be shown, then
     * opens it from the toolbar menu. It waits for the dialog to attach and keeps its view in
     * filterView for the apply button. It collects the CheckedTextView from each child row that
     * has one, skipping rows without it.
     */
    private List<CheckedTextView> openFilter() {
        final FragmentManager fm = feed().getChildFragmentManager();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fm.findFragmentByTag(FILTER) == null;
            }
        });
        toolbar().getMenu().performIdentifierAction(R.id.menu_feed_filter, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fm.findFragmentByTag(FILTER) != null;
            }
        });
        filterView = fm.findFragmentByTag(FILTER).getView();
        ViewGroup ll = (ViewGroup) filterView.findViewById(R.id.dialog_feed_filter_list_ll);
        List<CheckedTextView> items = new ArrayList<>();
        for (int i = 0; i < ll.getChildCount(); i++)
            if (ll.getChildAt(i).findViewById(R.id.checked_textview) != null)
                items.add((CheckedTextView) ll.getChildAt(i).findViewById(R.id.checked_textview));
        return items;
    }

    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The location is stamped with the current wall clock and elapsed-realtime clock before
        // the LocationManager shadow delivers it to listeners.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** The station label. Robolectric's ViewAnimator shadow makes TextSwitcher write every text to child 1. */
    private String currentStation() {
        TextSwitcher label = (TextSwitcher) activity.findViewById(R.id.main_current_station_tsw);
        return ((TextView) label.getChildAt(1)).getText().toString();
    }

    private String rowText(int position) {
        // A fresh row view is built for the position, so this also works for rows that are not
        // attached on screen.
        return text(list.getAdapter().getView(position, null, list), R.id.feed_main_text_tv);
    }

    private void waitForRows(final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    private void layout() {
        // Exact 480 by 800 specs give the list a real size, so selection and visible positions can
        // be computed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** A station report by Anna, through the service as the app sends one. */
    private void postReport(String station, String description) throws Exception {
        // The description is inserted into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        assertEquals(200, call("POST", "report", "token-anna",
                "{\"type\":\"station\",\"type_id\":\"" + station + "\",\"category_id\":1,\"description\":\"" + description + "\"}"));
    }
}
