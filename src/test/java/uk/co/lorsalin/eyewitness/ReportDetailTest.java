/*
 * Covers the report detail screen: photos in the header pager, support, status changes, deletion,
 * permissions by role, and a report that cannot be fetched. Reports are opened by id through an
 * intent extra on MainFragmentActivity. Results are checked against the service's stored JSON,
 * which `stored` and `get` poll, so the checks do not rest on the UI alone. Logging in as
 * different users decides whether the delete action and the status spinner are visible.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.co.lorsalin.eyewitness.dialogs.GenericConfirmDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.GenericDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.LoginDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.feed.FeedFragment;
import uk.co.lorsalin.eyewitness.fragments.reportdetails.FeedDetailFragment;
import uk.co.lorsalin.eyewitness.util.model.Constants;
import uk.co.lorsalin.eyewitness.util.model.Report;

public class ReportDetailTest extends AppTestCase {

    @Test
    public void staffOpensAReportByIdSupportsSetsStatusAndDeletes() throws Exception {
        // The report created here with two photos is the one later fetched as id 7.
        MainFragmentActivity a = openCreateReport();
        fill(a, "York", 2, "Two photos");
        addPhoto(a);
        addPhoto(a);
        click(a.findViewById(R.id.report_submit_btn));
        shown(a, GenericDialogFragment.class);

        login(2, "token-staff");
        final MainFragmentActivity d = open(7);
        // Two photos give two pager pages and two indicator dots.
        assertEquals(2, ((ViewPager) d.findViewById(R.id.feed_header_svp)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.feed_indicator_ll)).getChildCount());
        click(d.findViewById(R.id.feed_header_support_btn));
        waitFor(stored(7, "\"likes\":1"));
        ((Spinner) d.findViewById(R.id.fragment_feed_detail_status_sp)).setSelection(2);
        waitFor(stored(7, "\"status\":\"fixed\""));
        assertTrue(((Toolbar) d.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0));
        idle();
        // Deleting asks for confirmation, and the dialog's OK button sends the request.
        click(dialog(d.getSupportFragmentManager(), GenericConfirmDialogFragment.class).getView().findViewById(R.id.dialog_delete_ok_btn));
        // An empty body for the report shows it was removed, and the screen returns to the feed.
        waitFor(() -> get("report/7").isEmpty() && d.getFragmentOnTop() instanceof FeedFragment);
    }

    @Test
    public void onlyOwnerOrStaffMayDeleteAndAFailedStatusReverts() throws Exception {
        login(1, "token-anna");
        // User 1 sees the delete action only on its own report 1, and never sees the status
        // spinner.
        for (int id : new int[]{2, 1}) {
            MainFragmentActivity a = open(id);
            assertEquals(id == 1, ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete).isVisible());
            assertEquals(View.GONE, a.findViewById(R.id.fragment_feed_detail_status_parent_fl).getVisibility());
        }
        // User 3 may delete another user's report and sees the status spinner.
        login(3, "token-vic");
        MainFragmentActivity a = open(1);
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete).isVisible());
        final Spinner status = (Spinner) a.findViewById(R.id.fragment_feed_detail_status_sp);
        assertEquals(0, status.getSelectedItemPosition());
        // With the service unreachable the status update fails, so the spinner must be re-enabled
        // at its old position while the service still holds "scheduled".
        App.getInstance().WEBSERVICE_URL = DEAD;
        status.setSelection(2);
        idle();
        waitFor(() -> status.isEnabled() && status.getSelectedItemPosition() == 0);
        App.getInstance().WEBSERVICE_URL = service.baseUrl();
        assertTrue(get("report/1").contains("\"status\":\"scheduled\""));
    }

    @Test
    public void supportFromAFeedRowNeedsLoginAndFollowsTheService() throws Exception {
        final MainFragmentActivity a = startApp(null);
        final ListView list = (ListView) a.findViewById(R.id.main_lv);
        waitFor(() -> list.getChildCount() > 0);
        int id = ((Report) list.getAdapter().getItem(0)).getId();
        // Supporting while logged out brings up the login dialog first.
        click(list.getChildAt(0).findViewById(R.id.feed_header_support_btn));
        shown(a, LoginDialogFragment.class);
        logIn(a, "vic@example.com", "helper1");
        // Each pair is the header label and the footer count expected after one click; two clicks
        // support and then withdraw.
        String[][] states = {{"Supported", " · 1 supporter"}, {"Support", " · 0 supporters"}};
        for (final String[] s : states) {
            click(list.getChildAt(0).findViewById(R.id.feed_header_support_btn));
            waitFor(() -> list.getChildAt(0).findViewById(R.id.feed_header_support_btn).isEnabled()
                    && s[1].equals(text(list.getChildAt(0), R.id.feed_footer_supporters_tv)));
            assertEquals(s[0], text(list.getChildAt(0), R.id.feed_header_supporters_tv));
        }
        assertTrue(get("report/" + id).contains("\"likes\":0"));
        // Opening the row shows the detail with support unchecked, matching the service's count of
        // 0.
        click(list.getChildAt(0));
        idle();
        assertTrue(a.getFragmentOnTop() instanceof FeedDetailFragment);
        assertFalse(((ToggleButton) a.findViewById(R.id.feed_header_support_btn)).isChecked());
    }

    @Test
    public void aReportThatCannotBeFetchedSaysSo() {
        // No report with id 99 exists, so fetching it must show the 404 text as the dialog title.
        startApp(new Intent().putExtra(Constants.BUNDLE_REPORT_ID, 99));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(App.data.getTranslation().errorAlert404,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.title)).getText().toString());
    }

    private MainFragmentActivity open(int id) {
        final MainFragmentActivity a = startApp(new Intent().putExtra(Constants.BUNDLE_REPORT_ID, id));
        // Waits until the detail fragment is on top and its view is visible.
        waitFor(() -> a.getFragmentOnTop() instanceof FeedDetailFragment && a.getFragmentOnTop().getView().getVisibility() == View.VISIBLE);
        return a;
    }

    private Callable<Boolean> stored(final int id, final String part) {
        return () -> get("report/" + id).contains(part);
    }
}
