package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void startLoadsDataAndOpensTheStationFeed() {
        final MainFragmentActivity activity = startApp(null);
        assertTrue(App.hasRequiredData());
        final ListView list = (ListView) activity.findViewById(R.id.main_lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(5, App.data.getStations().size());
    }
}
