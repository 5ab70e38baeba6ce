// Stand-in for the dk.nodes toast helper (the app's base framework, not served anywhere),
// written from its callers in this app.
package dk.nodes.utils;

import android.content.Context;
import android.widget.Toast;

public class NToast {

    /**
     * Shows msg as a short toast.
     */
    public static void execute(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
