/*
 * Launches the app against the running service and prints what the station feed shows: the service
 * URL, the titles of visible toolbar menu items, the current station and each row's text. It
 * asserts nothing, so it passes whenever the feed loads rows or shows its empty view, and its
 * value is the printed output.
 */
package uk.co.lorsalin.eyewitness;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The README's start command: the web-service stand-in, then the launcher activity under
 * Robolectric as the host; prints what the station feed shows.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        System.out.println("web service: " + service.baseUrl());
        MainFragmentActivity activity = startApp(null);
        final ListView list = (ListView) activity.findViewById(R.id.main_lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either rows or the empty view mean the first load has finished.
                return list.getAdapter().getCount() > 0 || activity.findViewById(R.id.main_empty_ll).isShown();
            }
        });
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
        TextSwitcher station = (TextSwitcher) activity.findViewById(R.id.main_current_station_tsw);
        StringBuilder menu = new StringBuilder();
        for (int i = 0; i < toolbar.getMenu().size(); i++)
            if (toolbar.getMenu().getItem(i).isVisible()) menu.append(" [").append(toolbar.getMenu().getItem(i).getTitle()).append("]");
        System.out.println("toolbar: logo" + menu);
        System.out.println("current station: " + ((TextView) station.getCurrentView()).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println("row " + (i + 1) + ": " + texts(row));
        }
    }

    /**
     * Flattens a view tree to its texts: a TextView gives its trimmed text, and a ViewGroup joins
     * its children's non-empty texts with " | " in child order. Any other view gives an empty
     * string, which its parent skips.
     */
    private static String texts(android.view.View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = texts(((android.view.ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) b.append(b.length() > 0 ? " | " : "").append(t);
            }
        return b.toString();
    }
}
