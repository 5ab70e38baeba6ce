// Stand-in for the dk.nodes keyboard controller (the app's base framework, not served anywhere),
// written from its callers in this app.
package dk.nodes.controllers;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, judged from how much of the activity's content
 * view is covered (more than a quarter of its height counts as the keyboard).
 */
public class NKeyboardController {

    public interface NKeyboardShowingListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    public static void setOnKeyboardListener(Activity activity, final NKeyboardShowingListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown = false;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                boolean nowShown = height - visible.bottom > height / 4;
                if (nowShown == shown)
                    return;
                shown = nowShown;
                if (shown)
                    listener.onKeyboardShown();
                else
                    listener.onKeyboardHidden();
            }
        });
    }
}
