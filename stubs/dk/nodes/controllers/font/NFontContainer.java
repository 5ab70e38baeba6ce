// Stand-in for the dk.nodes font container (the app's base framework, not served anywhere),
// written from its callers in this app.
package dk.nodes.controllers.font;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class NFontContainer {

    /**
     * Sets the typeface on every TextView given (buttons and edit texts included); nulls and other
     * views are skipped. Takes a list of views or an array, such as a TextView[].
     */
    public static void setFont(Typeface typeface, View... views) {
        if (views == null)
            return;
        for (View view : views) {
            if (view instanceof TextView)
                ((TextView) view).setTypeface(typeface);
        }
    }
}
