// Stand-in for the Parse push client's com.parse.ParsePush (the push server is not here). It only
// records which channels the app is subscribed to; a push reaches the app as the broadcast that
// ParseReceiver handles.
package com.parse;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ParsePush {

    private static final Set<String> channels = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void subscribeInBackground(String channel) {
        channels.add(channel);
    }

    public static void unsubscribeInBackground(String channel) {
        channels.remove(channel);
    }

    /**
     * A copy of the subscribed channels, in the order they were first subscribed.
     */
    public static Set<String> getSubscribedChannels() {
        synchronized (channels) {
            return new LinkedHashSet<>(channels);
        }
    }
}
