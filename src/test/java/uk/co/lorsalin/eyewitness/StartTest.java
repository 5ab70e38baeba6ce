/*
 * Tests app start and the translation cache. The first test stores a logged-in user whose name is
 * stale, starts the main activity, and waits for the station list to fill. It then checks the
 * loaded stations, a category name, the refreshed user name and two on-screen texts. The second
 * test checks how a Data's translation becomes outdated as App's CACHE_BIG changes.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;

import uk.co.lorsalin.eyewitness.util.model.Categories;
import uk.co.lorsalin.eyewitness.util.model.Data;
import uk.co.lorsalin.eyewitness.util.model.User;

public class StartTest extends AppTestCase {

    @Test
    public void startLoadsDataAndOpensTheStationFeed() {
        // A logged-in user whose stored name is stale: GetMeTask brings the service's one.
        App.data.setUser(new User(1, "Old name", "anna@example.com", "token-anna", false, false));
        final MainFragmentActivity activity = startApp(null);
        final ListView list = (ListView) activity.findViewById(R.id.main_lv);
        // The list showing any item marks the load as finished, and the checks after this depend
        // on that.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(5, App.data.getStations().size());
        assertEquals("Maintenance", Categories.getCategoryName(15));
        assertEquals("Anna Smith", App.data.getUser().getName());
        // Texts from the service's translation show on screen.
        assertEquals("There are no reports here yet.", ((TextView) activity.findViewById(R.id.main_empty_tv)).getText().toString());
        assertEquals("My reports", ((TextView) activity.findViewById(R.id.main_nav_my_btn)).getText().toString());
    }

    @Test
    public void translationExpires() {
        Data data = new Data();
        assertTrue(data.isTranslationOutdated());
        // Setting the translation, even to the value it already holds, marks it as freshly loaded.
        data.setTranslation(data.getTranslation());
        assertFalse(data.isTranslationOutdated());
        // With a cache age of -1, even an age of 0 ms is past it, so the translation that was just
        // set counts as outdated again.
        App.getInstance().CACHE_BIG = -1;
        assertTrue(data.isTranslationOutdated());
    }
}
