// Stand-in for the dk.nodes quit toaster (the app's base framework, not served anywhere),
// written from its callers in this app.
package dk.nodes.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Press back twice to quit: the first press shows a toast, a second press within QUIT_WINDOW_MS
 * leaves the app for the home screen. The caller only gives a Context (not an activity), so
 * leaving is done by starting the home screen, as the Home key does.
 */
public class NQuitToaster {

    public static final long QUIT_WINDOW_MS = 2000;

    public static final String TEXT = "Press back again to quit";

    private static NQuitToaster instance;
    /**
     * Until this time (SystemClock.elapsedRealtime) a back press quits.
     */
    private long quitUntil = 0;
    /**
     * The application the first press came from; a press from another one (a new process or
     * test) starts over.
     */
    private Context app;

    public static synchronized NQuitToaster getInstance() {
        if (instance == null)
            instance = new NQuitToaster();
        return instance;
    }

    public void onBackClicked(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (now < quitUntil && context.getApplicationContext() == app) {
            quitUntil = 0;
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(home);
        } else {
            quitUntil = now + QUIT_WINDOW_MS;
            app = context.getApplicationContext();
            Toast.makeText(context, TEXT, Toast.LENGTH_SHORT).show();
        }
    }
}
