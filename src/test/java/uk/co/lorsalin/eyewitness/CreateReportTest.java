/*
 * End-to-end tests of the report screen against the service: station and train reports, photos
 * from camera and cropper, delete and leave confirmations, an unreadable picked image and the
 * offline queue. Each test fills the form with the AppTestCase helpers, submits, waits for the
 * result dialog and reads what the service stored at report/7. sent() waits until that path
 * answers, which is how the queue tests see an upload made at start-up. Setting WEBSERVICE_URL to
 * DEAD makes requests fail so the error and queue paths run.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import uk.co.lorsalin.eyewitness.dialogs.GenericConfirmDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.GenericDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.CreateReportFragment;
import uk.co.lorsalin.eyewitness.fragments.FindJourneyFragment;
import uk.co.lorsalin.eyewitness.fragments.feed.FeedFragment;
import uk.co.lorsalin.eyewitness.util.model.Constants;
import uk.co.lorsalin.eyewitness.util.model.Report;

public class CreateReportTest extends AppTestCase {

    @Test
    public void goodDeedWithPhotoIsPostedAndMyReportsOpen() throws Exception {
        final MainFragmentActivity a = startApp(null);
        click(a.findViewById(R.id.main_nav_report_btn));
        // The report button opens the login dialog when logged out; after login the report
        // fragment must come on top.
        logIn(a, "anna@example.com", "secret1");
        waitFor(() -> a.getFragmentOnTop() instanceof CreateReportFragment);
        // The login's greeting shares the success dialog's tag: close it first.
        click(shown(a, GenericDialogFragment.class).getView().findViewById(R.id.dialog_generic_btn));
        View submit = a.findViewById(R.id.report_submit_btn);
        fill(a, "York", 1, "Staff found my wallet, dziękuję");
        // fill leaves submit disabled until the text is set, so with the text in it must now be
        // enabled.
        assertTrue(submit.isEnabled());
        addPhoto(a);
        click(submit);
        shown(a, GenericDialogFragment.class);
        String stored = get("report/7");
        // Picking York and type position 1 must store type_id YRK and report type good-deed; the
        // next check covers the image and the non-ASCII text surviving the upload.
        assertTrue(stored, stored.contains("\"report_type\":\"good-deed\"") && stored.contains("\"type_id\":\"YRK\""));
        assertTrue(stored, stored.contains("images/1") && stored.contains("dziękuję"));
        click(dialog(a.getSupportFragmentManager(), GenericDialogFragment.class).getView().findViewById(R.id.dialog_generic_btn));
        waitFor(() -> a.getFragmentOnTop() instanceof FeedFragment);
        assertFalse(a.findViewById(R.id.main_nav_my_btn).isEnabled());
    }

    @Test
    public void photoGoesOnlyAfterConfirmAndBackAsksFirst() throws Exception {
        MainFragmentActivity a = openCreateReport();
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.report_images_ehgv);
        File photo = addPhoto(a);
        // Tapping the photo at position 0 asks first: cancel keeps the file, then ok deletes it
        // and leaves only the picker cell, count 1.
        for (int button : new int[]{R.id.dialog_delete_cancel_btn, R.id.dialog_delete_ok_btn}) {
            assertTrue(photo.exists());
            grid.performItemClick(null, 0, 0);
            idle();
            click(dialog(a.getSupportFragmentManager(), GenericConfirmDialogFragment.class).getView().findViewById(button));
        }
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(photo.exists());
        // Leaving works the same way: the cancelled back keeps the report screen, and the
        // confirmed one returns to the feed.
        for (int button : new int[]{R.id.dialog_delete_cancel_btn, R.id.dialog_delete_ok_btn}) {
            assertTrue(a.getFragmentOnTop() instanceof CreateReportFragment);
            a.onBackPressed();
            idle();
            click(dialog(a.getSupportFragmentManager(), GenericConfirmDialogFragment.class).getView().findViewById(button));
        }
        assertTrue(a.getFragmentOnTop() instanceof FeedFragment);
    }

    @Test
    public void aPickedImageThatCannotBeReadIsNotAdded() {
        MainFragmentActivity a = openCreateReport();
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.report_images_ehgv);
        // With no photos, position 0 is the picker cell, which starts a request for a result.
        grid.performItemClick(null, 0, 0);
        Uri gone = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/gone");
        // The supplier throws on read, so opening the picked Uri fails; the error toast must
        // appear and the grid stays at one cell.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(gone, () -> {
            throw new UncheckedIOException(new FileNotFoundException(gone.toString()));
        });
        ShadowActivity shadow = shadowOf(a);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(gone));
        waitFor(() -> App.data.getTranslation().errorImageNotLoaded.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void chosenJourneyFillsTheTrainReport() throws Exception {
        final MainFragmentActivity a = openCreateReport();
        // In train mode the station field opens FindJourneyFragment instead of the station search.
        click(a.findViewById(R.id.report_toggle_train_fl));
        click(a.findViewById(R.id.report_station_tv));
        final FindJourneyFragment find = (FindJourneyFragment) a.getFragmentOnTop();
        chooseStation(a, find, R.id.find_journey_station_from_btn, "London");
        chooseStation(a, find, R.id.find_journey_station_to_btn, "York");
        final AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.find_journey_lv);
        // The service must answer London to York with two journeys.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A search that cannot reach the service clears the journeys and says so.
        App.getInstance().WEBSERVICE_URL = DEAD;
        chooseStation(a, find, R.id.find_journey_station_to_btn, "Edinburgh");
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(App.data.getTranslation().errorConnectionAlertText, ShadowToast.getTextOfLatestToast());
        App.getInstance().WEBSERVICE_URL = service.baseUrl();
        chooseStation(a, find, R.id.find_journey_station_to_btn, "York");
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The first journey must show On time in the primary colour and the second a later
        // expected time in red.
        String[] planned = {"08:01", "09:31"}, expected = {"On time", "Expected 09:37"};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(planned[i], text(row, R.id.journey_item_planned_time_tv));
            assertEquals(expected[i], text(row, R.id.journey_item_expected_time_tv));
            assertEquals(a.getResources().getColor(i == 0 ? R.color.colorTextPrimary : R.color.colorTextRed),
                    ((TextView) row.findViewById(R.id.journey_item_expected_time_tv)).getCurrentTextColor());
        }
        // The name of the picked second row must become the report's station label.
        String name = text(list.getAdapter().getView(1, null, list), R.id.journey_item_name_tv);
        list.performItemClick(null, 1, 1);
        waitFor(() -> a.getFragmentOnTop() instanceof CreateReportFragment);
        assertEquals(name, text(a.getFragmentOnTop().getView(), R.id.report_station_tv));
        ((Spinner) a.findViewById(R.id.report_type_sp)).setSelection(2);
        ((Spinner) a.findViewById(R.id.report_category_sp)).setSelection(1);
        ((EditText) a.findViewById(R.id.report_message_et)).setText("Too hot in coach B");
        click(a.findViewById(R.id.report_submit_btn));
        shown(a, GenericDialogFragment.class);
        String stored = get("report/7");
        // The stored train report must carry the journey's id, both full station names and the
        // second journey's expected time, 09:37.
        for (String s : new String[]{"\"type\":\"train\"", "\"type_id\":\"1N15\"", "\"report_type\":\"problem\"",
                "\"from_station\":\"London King's Cross\"", "\"to_station\":\"York\"", "T09:37:00"})
            assertTrue(stored, stored.contains(s));
    }

    @Test
    public void unsentReportIsQueuedAndSentAtTheNextStart() throws Exception {
        MainFragmentActivity a = openCreateReport();
        fill(a, "York", 2, "Broken bench");
        // Submitting fails against DEAD, so the report must be kept in the offline queue and
        // written to OFFLINE_QUEUE_FILE.
        App.getInstance().WEBSERVICE_URL = DEAD;
        click(a.findViewById(R.id.report_submit_btn));
        shown(a, GenericDialogFragment.class);
        final File file = a.getFileStreamPath(Constants.OFFLINE_QUEUE_FILE);
        // The queue file is written in the background, so the test waits for it to exist.
        waitFor(() -> file.exists());
        assertEquals("Broken bench", App.getInstance().getOfflineQueue().getFirst().getDescription());

        App.getInstance().WEBSERVICE_URL = service.baseUrl();
        // A new start with the service back uploads the queue; sent() waits until report/7 exists.
        startApp(null);
        waitFor(sent());
        assertTrue(get("report/7").contains("Broken bench"));
        assertTrue(App.getInstance().getOfflineQueue().isEmpty());
        // The upload notification must show progress 1 of 1 for the single queued report.
        Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(1, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(1, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void aRefusedQueuedReportStaysQueuedAndTheRestGo() {
        login(1, "token-anna");
        // Two reports are queued directly, XXX first and KGX second, each with id -1 and status
        // SCHEDULED.
        for (String station : new String[]{"XXX", "KGX"})
            App.getInstance().getOfflineQueue().add(new Report(-1, Report.Type.STATION, Report.ReportType.PROBLEM,
                    Report.ReportStatus.SCHEDULED, station, 1, "", 0, 0, false, new Date(), null, station, null, App.data.getUser()));
        startApp(null);
        waitFor(sent());
        // KGX is sent and leaves the queue, while the refused XXX stays in it as the only and
        // first entry.
        assertEquals(1, App.getInstance().getOfflineQueue().size());
        assertEquals("XXX", App.getInstance().getOfflineQueue().getFirst().getTypeId());
    }

    Callable<Boolean> sent() {
        // get returns "" on failure, so any non-empty answer means a report is stored at that
        // path.
        return () -> !get("report/7").isEmpty();
    }
}
