/*
 * Checks back navigation on the main screen and what survives activity recreation and an app
 * restart. Each test drives MainFragmentActivity through the AppTestCase helpers, and back calls
 * onBackPressed and then idles so fragment transactions run. restart first waits for App's queued
 * file writes. It then builds a new App over an empty Data, so saved state must be read back from
 * storage as in a new process.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.parse.ParsePush;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uk.co.lorsalin.eyewitness.dialogs.GenericConfirmDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.CreateReportFragment;
import uk.co.lorsalin.eyewitness.fragments.feed.FeedFragment;
import uk.co.lorsalin.eyewitness.fragments.reportdetails.FeedDetailFragment;
import uk.co.lorsalin.eyewitness.util.model.Constants;
import uk.co.lorsalin.eyewitness.util.model.Data;

public class BackAndPersistenceTest extends AppTestCase {

    @Test
    public void backPopsPushedScreensThenQuitsOnTheSecondPressAtTheFeed() {
        final MainFragmentActivity main = startApp(null);
        final ListView list = (ListView) main.findViewById(R.id.main_lv);
        // The feed loads from the service in the background, so the first row can be clicked only
        // once the adapter has rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        shadowOf(list).performItemClick(0);
        idle();
        assertTrue(main.getFragmentOnTop() instanceof FeedDetailFragment);
        back(main);
        assertTrue(main.getFragmentOnTop() instanceof FeedFragment);

        // At the feed the first back only shows a toast and starts nothing; the second press
        // starts the home screen.
        back(main);
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        back(main);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void recreatingTheMainScreenKeepsItsScreensOnce() {
        // Runs once for a plain launch and once for a launch with BUNDLE_REPORT_ID set.
        for (Intent launch : new Intent[]{null, new Intent().putExtra(Constants.BUNDLE_REPORT_ID, 1)}) {
            ActivityController<MainFragmentActivity> main = startAppController(launch);
            FragmentManager fm = main.get().getSupportFragmentManager();
            // The counts are taken before recreate; the restored manager must hold the same
            // fragments and back-stack entries, so no screen is added a second time on restore.
            int fragments = fm.getFragments().size(), entries = fm.getBackStackEntryCount();
            main.recreate();
            idle();
            // recreate gives a new activity with its own fragment manager, so the manager is
            // fetched again.
            fm = main.get().getSupportFragmentManager();
            assertEquals(fragments, fm.getFragments().size());
            assertEquals(entries, fm.getBackStackEntryCount());
        }
    }

    @Test
    public void createReportAsksBeforeLeaving() {
        MainFragmentActivity main = startApp(null);
        click(main.findViewById(R.id.main_nav_my_btn));
        logIn(main, "anna@example.com", "secret1");
        main.findViewById(R.id.main_nav_report_btn).performClick();
        idle();
        // Back on the report screen opens a confirm dialog instead of leaving: cancel keeps the
        // screen, and ok returns to the feed.
        back(main);
        assertTrue(main.getFragmentOnTop() instanceof CreateReportFragment);
        DialogFragment ask = dialog(main.getSupportFragmentManager(), GenericConfirmDialogFragment.class);
        ask.getDialog().findViewById(R.id.dialog_delete_cancel_btn).performClick();
        back(main);
        assertTrue(main.getFragmentOnTop() instanceof CreateReportFragment);
        ask = dialog(main.getSupportFragmentManager(), GenericConfirmDialogFragment.class);
        ask.getDialog().findViewById(R.id.dialog_delete_ok_btn).performClick();
        idle();
        assertTrue(main.getFragmentOnTop() instanceof FeedFragment);
    }

    @Test
    public void dataAndUserSavedOnPauseSurviveARestartUntilLogout() throws Exception {
        MainFragmentActivity main = startApp(null);
        click(main.findViewById(R.id.main_nav_my_btn));
        logIn(main, "anna@example.com", "secret1");
        // onPause is called directly to save data and user; the unsubscribe then clears the
        // channel, so the check after restart shows the channel is subscribed again at start-up.
        main.onPause();
        ParsePush.unsubscribeInBackground("user_1");

        restart();
        assertEquals("token-anna", App.data.getUser().getAuthToken());
        // The stations come back from the saved data after the restart; after logout and a second
        // restart the list is empty.
        assertEquals(5, App.data.getStations().size());
        assertTrue(ParsePush.getSubscribedChannels().contains("user_1"));

        // Logout must remove the saved user from lorsalin_prefs at once, before any restart.
        main.logout();
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("lorsalin_prefs", Context.MODE_PRIVATE).getString("lorsalin_user", null));
        restart();
        assertFalse(App.data.getUser().isLoggedIn());
        assertEquals(0, App.data.getStations().size());
    }

    private static void back(MainFragmentActivity main) {
        main.onBackPressed();
        idle();
    }

    /**
     * Waits for the saves asked for so far, then starts a new App as a new process would.
     */
    private static void restart() throws Exception {
        // fileWriter is App's private executor, read by reflection; waiting on an empty task
        // submitted after the saves blocks until the executor has reached it.
        ExecutorService writer = ReflectionHelpers.getField(App.getInstance(), "fileWriter");
        writer.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        // App.data is static, so it is reset by hand; otherwise the new App would reuse the old
        // in-memory state instead of what was saved.
        App.data = new Data();
        App fresh = new App();
        // attachBaseContext is protected on ContextWrapper, so it is called by reflection to give
        // the new App the running application's base context, and with it the same files and
        // preferences.
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, fresh, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        fresh.onCreate();
        // Later calls go through App.getInstance(), so onCreate must leave it set.
        assertNotNull(App.getInstance());
    }
}
