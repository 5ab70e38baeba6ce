// Stand-in for the dk.nodes spam controller (the app's base framework, not served anywhere),
// written from its callers in this app.
package dk.nodes.controllers;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Per key rate limit: after spamControll(ms, key) the key is not ready for ms milliseconds.
 */
public class NSpamController {

    private static NSpamController instance;
    private final HashMap<String, Long> readyAt = new HashMap<>();

    public static synchronized NSpamController getInstance() {
        if (instance == null)
            instance = new NSpamController();
        return instance;
    }

    public synchronized boolean isReady(String key) {
        Long time = readyAt.get(key);
        return time == null || SystemClock.elapsedRealtime() >= time;
    }

    public synchronized void spamControll(long millis, String key) {
        readyAt.put(key, SystemClock.elapsedRealtime() + millis);
    }
}
