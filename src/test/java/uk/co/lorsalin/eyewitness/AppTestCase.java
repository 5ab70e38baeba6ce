package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubService;

/**
 * Starts the web-service stand-in on a free port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubService service;

    @Before
    public void startService() {
        service = StubService.start(0);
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
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the launcher activity as the app does and returns the main screen it opens.
     */
    public static MainFragmentActivity startApp(Intent launch) {
        final MainActivity start = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return start.isFinishing();
            }
        });
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
    }
}
