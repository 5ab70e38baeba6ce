/*
 * Covers the badges screen, reached from the image button on the main toolbar, and the settings
 * screen opened from the badges menu. The user is set directly as user 1. earned reads the badge
 * list as a string of 1s and 0s, one per row, from whether each row's name view is enabled. Links
 * are tapped through their ClickableSpan. Logging out or disabling the account must finish the
 * screen, start MainActivity and clear the saved user.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import uk.co.lorsalin.eyewitness.dialogs.GenericConfirmDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.ResetPwdDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.SettingsFragment;
import uk.co.lorsalin.eyewitness.fragments.badges.BadgesFragment;

/** Jobs 15 and 16: badges and settings of the logged-in user. */
public class BadgesSettingsTest extends AppTestCase {

    @Test
    public void badgesShowEarnedAndUnearnedRefreshAndOpenSettings() throws Exception {
        MainFragmentActivity a = openBadges();
        final ListView list = (ListView) a.findViewById(R.id.fragment_badges_lv);
        // Four badges are expected, and "1100" means the first two rows are enabled.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("1100", earned(list));

        // a fifth report earns "Reporter"
        assertEquals(200, call("POST", "report", "token-anna", "{\"type\":\"station\",\"type_id\":\"YRK\",\"category_id\":1}"));
        ((BadgesFragment) a.getFragmentOnTop()).onRefresh();
        waitFor(() -> earned(list).equals("1110"));

        // On the badges toolbar the action_delete item leads to SettingsFragment.
        toolbar(a).getMenu().performIdentifierAction(R.id.action_delete, 0);
        idle();
        assertTrue(a.getFragmentOnTop() instanceof SettingsFragment);
    }

    @Test
    public void settingsShowNameResetLinksAndLogOut() {
        MainFragmentActivity a = openSettings();
        View v = a.getFragmentOnTop().getView();
        assertEquals("Anna Smith", text(v, R.id.settings_name_tv));
        v.findViewById(R.id.settings_reset_btn).performClick();
        assertNotNull(shown(a, ResetPwdDialogFragment.class));

        tapLink(v, R.id.settings_terms_tv);
        assertEquals(App.data.getTranslation().createAccountTermsWeblink, browsed(a));
        tapLink(v, R.id.settings_privacy_tv);
        assertEquals(App.data.getTranslation().createAccountPolicyWeblink, browsed(a));

        // Saving first ensures a saved user exists, so the null check after logout shows that
        // logout removed it.
        App.getInstance().saveDataAsync();
        assertNotNull(prefs().getString("lorsalin_user", null));
        v.findViewById(R.id.settings_logout_btn).performClick();
        assertLoggedOutToStart(a);
    }

    @Test
    public void disableAccountConfirmsDeletesAndLogsOut() throws Exception {
        MainFragmentActivity a = openSettings();
        tapLink(a.getFragmentOnTop().getView(), R.id.settings_disable_tv);
        shown(a, GenericConfirmDialogFragment.class).getView().findViewById(R.id.dialog_delete_ok_btn).performClick();
        // Disabling calls the service before the screen finishes, so the test waits for finishing;
        // afterwards the old token must get 401.
        waitFor(a::isFinishing);
        assertLoggedOutToStart(a);
        assertEquals(401, call("GET", "user/me", "token-anna", null));
    }

    private MainFragmentActivity openBadges() {
        login(1, "token-anna");
        MainFragmentActivity a = startApp(null);
        // Every ImageButton child of the toolbar is clicked, and the result must be BadgesFragment
        // on top.
        for (int i = 0; i < toolbar(a).getChildCount(); i++)
            if (toolbar(a).getChildAt(i) instanceof ImageButton)
                toolbar(a).getChildAt(i).performClick();
        idle();
        assertTrue(a.getFragmentOnTop() instanceof BadgesFragment);
        return a;
    }

    private MainFragmentActivity openSettings() {
        MainFragmentActivity a = openBadges();
        toolbar(a).getMenu().performIdentifierAction(R.id.action_delete, 0);
        idle();
        return a;
    }

    private static Toolbar toolbar(MainFragmentActivity a) {
        // The badges screen has its own toolbar id, while other screens use main_toolbar; both are
        // looked up in the top fragment's view.
        return (Toolbar) a.getFragmentOnTop().getView().findViewById(a.getFragmentOnTop() instanceof BadgesFragment ? R.id.toolbar : R.id.main_toolbar);
    }

    private static String earned(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_badge_name_tv).isEnabled() ? 1 : 0);
        return s.toString();
    }

    private static void tapLink(View root, int id) {
        TextView tv = (TextView) root.findViewById(id);
        ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[0].onClick(tv);
        idle();
    }

    private static String browsed(MainFragmentActivity a) {
        // A link tap must start an ACTION_VIEW intent, whose data string is compared with the web
        // link from the translation.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("lorsalin_prefs", 0);
    }

    private static void assertLoggedOutToStart(MainFragmentActivity a) {
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs().getString("lorsalin_user", null));
        assertFalse(App.data.getUser().isLoggedIn());
        // Besides the cleared user, App must report that the required data is gone.
        assertFalse(App.hasRequiredData());
    }
}
