// Stand-in for the dk.nodes screen parameters (the app's base framework, not served anywhere),
// written from its callers in this app.
package dk.nodes.controllers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and density, read once from the display metrics.
 */
public class NScreenParameters {

    public static int screenWidth;
    public static float density;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
    }

    /**
     * Converts dp to whole pixels, rounded.
     */
    public static int getDP(int dp) {
        return Math.round(dp * density);
    }
}
