/*
 * Tests Parse push handling: subscription to the user's channel on login, the notification title
 * chosen for each push type, and where a tap on a notification leads. send broadcasts the receive
 * intent with the push JSON, and push reads back the notification posted under id 5214, failing if
 * there is none. tap fires a notification's content intent, checks that DeepLinkingActivity was
 * started, runs it, and returns the intent it forwards, so each test can assert on the screen that
 * finally opens.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.parse.ParsePush;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.lorsalin.eyewitness.fragments.badges.BadgesFragment;
import uk.co.lorsalin.eyewitness.fragments.feed.FeedFragment;
import uk.co.lorsalin.eyewitness.fragments.reportdetails.FeedDetailFragment;
import uk.co.lorsalin.eyewitness.util.notifications.DeepLinkingActivity;
import uk.co.lorsalin.eyewitness.util.notifications.UploadCompleteNotification;

public class PushTest extends AppTestCase {

    @Test
    public void statusPushTapOpensTheReportForALoggedInUser() {
        // Unsubscribing first means the later check proves that logging in subscribed the channel.
        ParsePush.unsubscribeInBackground("user_1");
        MainFragmentActivity main = startApp(null);
        // Opening the "my" tab while logged out brings up the login dialog used by logIn.
        click(main.findViewById(R.id.main_nav_my_btn));
        logIn(main, "anna@example.com", "secret1");
        assertTrue(ParsePush.getSubscribedChannels().contains("user_1"));

        // A report push with a status gets the translated status-updated title instead of its
        // alert text.
        Notification n = push("{\"alert\":\"Board fixed\",\"extra\":{\"report_id\":3,\"status\":\"fixed\",\"type\":\"report\"}}");
        assertEquals(App.data.getTranslation().reportDetailsStatusHasBeenUpdatedMessage, n.extras.getString(Notification.EXTRA_TITLE));
        Bitmap icon = ((BitmapDrawable) n.getLargeIcon().loadDrawable(main)).getBitmap();
        // The large icon must decode to a non-empty square bitmap.
        assertTrue(icon.getWidth() > 0 && icon.getWidth() == icon.getHeight());

        // Built with the forwarded intent, the activity puts the report detail on top and loads
        // report 3's text.
        final MainFragmentActivity opened = Robolectric.buildActivity(MainFragmentActivity.class, tap(n, MainFragmentActivity.class)).setup().get();
        assertTrue(opened.getFragmentOnTop() instanceof FeedDetailFragment);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView text = (TextView) opened.findViewById(R.id.feed_main_text_tv);
                return text != null && "Departure board is blank".contentEquals(text.getText());
            }
        });
    }

    @Test
    public void otherPushTypesAndTapsWithoutData() {
        // A badge push gets the translated badge title, while an unknown type keeps its alert text
        // as the title.
        Notification badge = push("{\"alert\":\"Gold\",\"extra\":{\"status\":\"\",\"type\":\"badge\"}}");
        assertEquals(App.data.getTranslation().pushNotificationAndroidBagdeEarnedTitle, badge.extras.getString(Notification.EXTRA_TITLE));
        Notification generic = push("{\"alert\":\"Hello\",\"extra\":{\"status\":\"\",\"type\":\"news\"}}");
        assertEquals("Hello", generic.extras.getString(Notification.EXTRA_TITLE));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing all notifications lets a count of 0 show that a push without a type posts
        // nothing.
        nm.cancelAll();
        send("{\"alert\":\"No type\",\"extra\":{\"status\":\"fixed\"}}");
        assertEquals(0, shadowOf(nm).size());
        // A status the app has no shape for still shows a notification.
        push("{\"alert\":\"Seen\",\"extra\":{\"report_id\":3,\"status\":\"new\",\"type\":\"report\"}}");

        // Nothing loaded yet: the tap goes through the start screen, which passes the link on.
        assertTrue(startApp(tap(badge, MainActivity.class)).getFragmentOnTop() instanceof BadgesFragment);

        // The upload notification is read from id 6784; its tap opens the feed with the "my" tab
        // active, so that tab's button is disabled.
        new UploadCompleteNotification(RuntimeEnvironment.getApplication(), null, 1);
        MainFragmentActivity myReports = Robolectric.buildActivity(MainFragmentActivity.class,
                tap(shadowOf(nm).getNotification(6784), MainFragmentActivity.class)).setup().get();
        assertTrue(myReports.getFragmentOnTop() instanceof FeedFragment);
        assertFalse(myReports.findViewById(R.id.main_nav_my_btn).isEnabled());
    }

    private static void send(String data) {
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("com.parse.Data", data);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Idling lets the registered receiver handle the broadcast before the notification is
        // read.
        idle();
    }

    /**
     * Sends the push as the broadcast the manifest registers and returns the notification shown.
     */
    private static Notification push(String data) {
        send(data);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(5214);
        assertNotNull(n);
        return n;
    }

    /**
     * Taps the notification: DeepLinkingActivity runs; returns the intent it forwards to expected.
     */
    private static Intent tap(Notification n, Class<? extends Activity> expected) {
        try {
            n.contentIntent.send();
        } catch (Exception e) {
            // PendingIntent.send throws the checked CanceledException, which is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        // The application's next started activity must be DeepLinkingActivity, and that activity's
        // own next start is the forwarded target.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeepLinkingActivity.class.getName(), intent.getComponent().getClassName());
        Activity link = Robolectric.buildActivity(DeepLinkingActivity.class, intent).setup().get();
        Intent next = shadowOf(link).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
