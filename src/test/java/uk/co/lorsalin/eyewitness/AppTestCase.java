/*
 * Shared base for the Robolectric tests: before each test it starts StubService on port 0 and
 * points App's two web-service URLs at it, and after each test it stops it. The helpers drive the
 * UI through the main looper. waitFor and idle drain posted work, and startApp walks from the
 * launcher activity to the main screen. The dialog, typing, station and photo helpers script the
 * report screens on top of that. login sets App.data's user directly while logIn goes through the
 * on-screen dialog, and call and get talk to the service over HTTP without the app so tests can
 * check what was stored.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubService;
import uk.co.lorsalin.eyewitness.dialogs.LoginDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.SearchStationsDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.CreateReportFragment;
import uk.co.lorsalin.eyewitness.util.model.User;

/**
 * Starts the web-service stand-in on a free port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** A service address nothing answers at. */
    static final String DEAD = "http://127.0.0.1:1/api/";

    /**
     * Replaced in every test by startService; call and get read its baseUrl, so they only work
     * between startService and stopService.
     */
    protected StubService service;

    @Before
    public void startService() {
        // Port 0 lets the system pick a free port, so the URLs are read back from the service
        // rather than built here.
        service = StubService.start(0);
        // Set after start because the port is known only then; tests that switch WEBSERVICE_URL to
        // DEAD must restore it from service.baseUrl().
        App.getInstance().WEBSERVICE_URL = service.baseUrl();
        App.getInstance().WEBSERVICE_TRANSLATION_URL = service.translationUrl();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * Runs the main looper until the condition holds; background tasks post their results there.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // The condition is checked before the timeout assertion, so a condition that already holds
        // returns at once, after one final idle.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Idling runs the results that background tasks posted to the main looper; the 10
                // ms sleep gives those tasks time on their own threads before the next check.
                idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A last idle runs anything posted by the step that made the condition true, so callers
        // see a settled UI.
        idle();
    }

    static void idle() {
        // Runs every task queued on the main looper up to the current time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the launcher activity as the app does and returns the main screen it opens.
     */
    public static MainFragmentActivity startApp(Intent launch) {
        return startAppController(launch).get();
    }

    /** As startApp, but returns the main screen's controller. */
    static ActivityController<MainFragmentActivity> startAppController(Intent launch) {
        // MainActivity is expected to start the main screen and finish; after it finishes, the
        // Intent it started is replayed into a new MainFragmentActivity, because Robolectric
        // records started activities instead of launching them.
        final MainActivity start = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return start.isFinishing();
            }
        });
        // getNextStartedActivity consumes the recorded Intent, so a second call would not return
        // the same one.
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(MainFragmentActivity.class, next).setup();
    }

    static void click(View v) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a button that is not wired up; idle then runs what the click posted.
        assertTrue(v.performClick());
        idle();
    }

    static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The tag is the dialog's class name; the result is null when no fragment is added under that
     * tag.
     */
    static DialogFragment dialog(FragmentManager fm, Class<?> c) {
        return (DialogFragment) fm.findFragmentByTag(c.getName());
    }

    /** Waits until the dialog tagged with its class name is shown (after any request it waits on). */
    static <T extends DialogFragment> T shown(final FragmentActivity a, final Class<T> c) {
        // A dialog counts as shown only once it has both a view and a Dialog that is showing;
        // until then the fragment may exist without either.
        waitFor(() -> {
            DialogFragment d = dialog(a.getSupportFragmentManager(), c);
            return d != null && d.getView() != null && d.getDialog() != null && d.getDialog().isShowing();
        });
        return c.cast(dialog(a.getSupportFragmentManager(), c));
    }

    /** Logs in through the login dialog on screen and waits until the user is logged in. */
    static void logIn(FragmentActivity a, String email, String password) {
        // The login dialog must already be on screen, otherwise getView is called on null.
        View login = dialog(a.getSupportFragmentManager(), LoginDialogFragment.class).getView();
        type(login, R.id.login_email_et, email);
        type(login, R.id.login_pwd_et, password);
        click(login.findViewById(R.id.login_login_btn));
        // Returns only once the service has accepted the credentials and App.data's user reports
        // logged in.
        waitFor(() -> App.data.getUser().isLoggedIn());
    }

    /** Sets the logged-in user directly. */
    static void login(int id, String token) {
        // Bypasses the login dialog and the service; only the id and token come from the caller,
        // and the other User fields are empty or false.
        App.data.setUser(new User(id, "", "", token, false, false));
    }

    /** Sends a request to the service as the given user; returns the status code. */
    int call(String method, String path, String token, String json) throws Exception {
        // Goes straight to the service without the app, so tests can change or check server state;
        // the token is sent as the whole Authorization header.
        HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", token);
        // A null body sends nothing, as for GET; otherwise doOutput lets the JSON be written as
        // UTF-8.
        if (json != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
        }
        // getResponseCode also returns error statuses such as 401 instead of throwing.
        return c.getResponseCode();
    }

    /** The service's answer, or "" for a failure. */
    String get(String path) {
        try (InputStream in = new URL(service.baseUrl() + path).openStream()) {
            // The \A delimiter makes the scanner's single token the whole stream.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            return "";
        }
    }

    static MainFragmentActivity openCreateReport() {
        // Logging in as user 1 before the app starts lets the report screen open without a login
        // dialog.
        login(1, "token-anna");
        MainFragmentActivity a = startApp(null);
        click(a.findViewById(R.id.main_nav_report_btn));
        // The later report helpers look up views of CreateReportFragment, so it must be on top
        // here.
        assertTrue(a.getFragmentOnTop() instanceof CreateReportFragment);
        return a;
    }

    /** Picks the station by name through the search dialog, then type, first category and text. */
    static void fill(MainFragmentActivity a, String station, int type, String text) {
        // Submit is read before filling so the check below can show that it stays disabled until
        // the message is typed.
        View submit = a.findViewById(R.id.report_submit_btn);
        // The station search dialog belongs to the top fragment; afterwards the station label must
        // show exactly the chosen name.
        chooseStation(a, a.getFragmentOnTop(), R.id.report_station_tv, station);
        assertEquals(station, ((TextView) a.findViewById(R.id.report_station_tv)).getText().toString());
        ((Spinner) a.findViewById(R.id.report_type_sp)).setSelection(type);
        ((Spinner) a.findViewById(R.id.report_category_sp)).setSelection(1);
        // With station, type and category set but no message, submit must still be off; callers
        // check that it turns on once the text is in.
        assertFalse(submit.isEnabled());
        ((EditText) a.findViewById(R.id.report_message_et)).setText(text);
    }

    static void chooseStation(MainFragmentActivity a, Fragment f, int button, String name) {
        // The search dialog is a child of the given fragment, so it is looked up in that
        // fragment's child manager, not the activity's.
        click(a.findViewById(button));
        View d = dialog(f.getChildFragmentManager(), SearchStationsDialogFragment.class).getView();
        type(d, R.id.dialog_search_stations_input_et, name);
        AdapterView<?> list = (AdapterView<?>) d.findViewById(R.id.dialog_search_stations_lv);
        // The typed name must narrow the list to exactly one station before position 0 is picked.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idle();
    }

    /** Takes a photo with the camera and crops it, as the chooser and the cropper answer. */
    static File addPhoto(MainFragmentActivity a) throws Exception {
        // Registers an activity that takes the crop action for images, so the app finds a cropper
        // and sends its crop request.
        ComponentName cropper = new ComponentName("com.example.crop", "Crop");
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(cropper);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(cropper, filter);

        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.report_images_ehgv);
        int before = grid.getAdapter().getCount();
        // The last grid cell starts the picker; for example, with 2 cells position 1 is tapped,
        // and afterwards the count must be 3.
        grid.performItemClick(null, before - 1, before - 1);
        ShadowActivity shadow = shadowOf(a);
        // The app starts a chooser for a result; its first initial intent is the camera request,
        // and that request's output Uri says where the photo goes.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent camera = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        // A real PNG is written at that path before answering RESULT_OK, so the app has a readable
        // image to crop.
        writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        // The OK answer makes the app start the crop request; a second PNG is written at its
        // output Uri, and that Uri is returned as the result intent's action string.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File f = new File(out.getPath());
        writePng(f);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent(out.toString()));
        idle();
        // The grid grows by one and the former last position now holds a non-null item.
        assertEquals(before + 1, grid.getAdapter().getCount());
        assertNotNull(grid.getAdapter().getItem(before - 1));
        return f;
    }

    static void writePng(File f) throws Exception {
        // The parent folders are created first; the image written is a blank 40 by 30 RGB PNG.
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
    }
}
