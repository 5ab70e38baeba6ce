/*
 * Tests how the app reports failures to the user: a connection error during start-up, the message
 * for each HTTP error code, and an unauthorized response. Each test drives real activities under
 * Robolectric against the service held by the base test case. Each test then reads the text of the
 * resulting dialog or toast through `text`. The first test reassigns App's service URLs between a
 * stopped service and the running one, so the order of those assignments relative to each launch
 * and click is what decides which request fails.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubService;
import uk.co.lorsalin.eyewitness.dialogs.LoginDialogFragment;
import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.model.Translation;

public class ErrorHandlerTest extends AppTestCase {

    @Test
    public void connectionErrorAtStartOffersRetryAndCancel() {
        // Starting a service and stopping it at once leaves URLs that no longer answer, so
        // requests sent to them end in a connection error.
        StubService dead = StubService.start(0);
        dead.stop();
        // Only the translation URL points at the stopped service here, so the first start-up
        // request is the one that fails and raises the dialog.
        App.getInstance().WEBSERVICE_TRANSLATION_URL = dead.translationUrl();
        final MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = waitForDialog();
        Translation t = App.data.getTranslation();
        assertEquals(t.errorConnectionAlertText, text(dialog, android.R.id.message));
        // android.R.id.button2 is the dialog's negative button and button1 its positive one, so
        // cancel is expected on the negative side and button1 is pressed as retry.
        assertEquals(t.utilCancel, text(dialog, android.R.id.button2));

        // Retry with the service back: the start goes on and opens the feed.
        App.getInstance().WEBSERVICE_TRANSLATION_URL = service.translationUrl();
        // The translation URL is restored before the click, so the retried request reaches the
        // running service.
        dialog.findViewById(android.R.id.button1).performClick();
        // The start activity finishing is the sign that it handed over, after which its shadow
        // holds the intent it started.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return start.isFinishing();
            }
        });
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Cancel leaves the start screen.
        App.getInstance().WEBSERVICE_URL = dead.baseUrl();
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDialog().findViewById(android.R.id.button2).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void codesShowTheirTranslatedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Translation t = App.data.getTranslation();
        // Codes and texts are paired by index; 418 has no text of its own and is expected to fall
        // back to the random-error text.
        int[] codes = {404, 412, 445, 500, 418};
        String[] texts = {t.errorAlert404, t.errorAlert412, t.errorAlert445, t.errorAlert500, t.errorRandomErrorAlertText};
        for (int i = 0; i < codes.length; i++) {
            ErrorHandler.onGeneralErrorToast(activity, codes[i]);
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
            // A one-element array lets the anonymous listener record the callback, since captured
            // locals must be effectively final.
            final boolean[] ok = {false};
            ErrorHandler.onError(activity, false, codes[i], new ErrorHandler.OnOkDialogListener() {
                @Override
                public void onOk() {
                    ok[0] = true;
                }
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(texts[i], text(dialog, android.R.id.title));
            dialog.findViewById(android.R.id.button1).performClick();
            assertTrue(ok[0]);
        }
    }

    @Test
    public void unauthorizedOffersLogin() {
        // The login dialog is added to the support fragment manager, so a running
        // MainFragmentActivity is needed.
        MainFragmentActivity main = startApp(null);
        ErrorHandler.onUnauthorized(main, 401, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(App.data.getTranslation().errorAlert401, text(dialog, android.R.id.message));
        dialog.findViewById(android.R.id.button1).performClick();
        // Fragment commits run asynchronously, so the looper is idled before the tag lookup.
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.class.getName()));
    }

    /**
     * The dialog only appears after an asynchronous request fails, so this waits until the latest
     * dialog exists and is showing before returning it.
     */
    private static Dialog waitForDialog() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
