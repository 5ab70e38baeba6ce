package uk.co.lorsalin.eyewitness.util.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.MainActivity;
import uk.co.lorsalin.eyewitness.MainFragmentActivity;

/**
 * Forwards notification taps to the main screen when the required data is loaded,
 * otherwise to the start screen. The deep link data is only passed on to the main
 * screen for a logged-in user.
 */
public class DeepLinkingActivity extends Activity {
    /**
     * Runs once the activity is created, forwards the tap, then finishes, so this activity never
     * stays on the back stack.
     */
    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(App.hasRequiredData()) {
            Intent i = new Intent(getBaseContext(), MainFragmentActivity.class)
                    .putExtras(getIntent())
                    .setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // Extras are always forwarded, but the data URI reaches the main screen only for a
            // logged-in user.
            if(App.data.getUser().isLoggedIn()) i.setData(getIntent().getData());
            startActivity(i);
        } else {
            // Without the required data, the tap goes to the start screen with both extras and
            // data, clearing any activities above it.
            Intent i = new Intent(getBaseContext(), MainActivity.class)
                    .putExtras(getIntent())
                    .setData(getIntent().getData())
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // Empties this intent's extras once forwarded, so a later read of it finds no deep link to
        // repeat.
        getIntent().replaceExtras(new Bundle());
        finish();
    }
}
