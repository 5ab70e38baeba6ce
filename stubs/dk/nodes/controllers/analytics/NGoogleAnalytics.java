// Stand-in for the dk.nodes Google Analytics controller (the app's base framework, not served
// anywhere). The analytics service is not here, so every call does nothing.
package dk.nodes.controllers.analytics;

import android.app.Activity;

public class NGoogleAnalytics {

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void trackView(Activity activity, String screenName) {
    }
}
