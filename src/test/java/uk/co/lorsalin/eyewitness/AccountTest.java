/*
 * Tests the account flows as a user drives them from the main screen: logging in, a failed login,
 * resetting a password and creating an account. Each test starts the app, opens a dialog or the
 * create-account screen, types into its fields and checks when the action button becomes enabled.
 * It then clicks and asserts on the GenericDialogFragment that answers, on the user held in
 * App.data and on the fragment back stack. Two tests change App's public fields, DEBUG and
 * WEBSERVICE_URL, at run time.
 */
package uk.co.lorsalin.eyewitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uk.co.lorsalin.eyewitness.dialogs.GenericDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.GenericInProgressDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.LoginDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.ResetPwdDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.CreateAccountFragment;

/** Jobs 6 to 8: log in, reset password, create account. */
public class AccountTest extends AppTestCase {

    @Test
    public void logInFromMyReportsGreetsTheUserAndRunsTheWaitingAction() {
        MainFragmentActivity a = startApp(null);
        View my = a.findViewById(R.id.main_nav_my_btn);
        my.performClick();
        View login = shown(a, LoginDialogFragment.class).getView();
        View btn = login.findViewById(R.id.login_login_btn);
        type(login, R.id.login_email_et, "anna@example");
        type(login, R.id.login_pwd_et, "secret1");
        // An address without a dot after the @ keeps the login button disabled, and adding ".com"
        // enables it.
        assertFalse(btn.isEnabled());
        type(login, R.id.login_email_et, "anna@example.com");
        assertTrue(btn.isEnabled());
        btn.performClick();
        // The greeting is read from the answering dialog's title.
        assertEquals("Logged in as Anna Smith", title(shown(a, GenericDialogFragment.class)));
        assertTrue(App.data.getUser().isLoggedIn());
        assertNull(a.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.class.getName()));
        assertFalse(my.isEnabled());
    }

    @Test
    public void wrongPasswordShowsTheFailureDialogOtherErrorsToastAndDebugFillsOnlyInDebug() {
        MainFragmentActivity a = startApp(null);
        a.showLoginDialog();
        View login = shown(a, LoginDialogFragment.class).getView();
        // With DEBUG off, tapping the title leaves the email field empty; the same tap after DEBUG
        // is set fills in a test address.
        login.findViewById(R.id.login_title_tv).performClick();
        assertEquals("", text(login, R.id.login_email_et));
        type(login, R.id.login_email_et, "anna@example.com");
        type(login, R.id.login_pwd_et, "wrong");
        login.findViewById(R.id.login_login_btn).performClick();
        assertEquals("Login failed", title(shown(a, GenericDialogFragment.class)));
        assertFalse(App.data.getUser().isLoggedIn());

        // With the service stopped, the same click gives a toast and no dialog, so the test waits
        // until a toast exists before reading it.
        service.stop();
        login.findViewById(R.id.login_login_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(App.data.getTranslation().errorConnectionAlertText, ShadowToast.getTextOfLatestToast());

        // DEBUG is a plain public field, so it can be flipped here before the next login dialog is
        // shown.
        App.getInstance().DEBUG = true;
        a.showLoginDialog();
        idle();
        // The last fragment in the manager's list is taken to be the dialog just shown.
        LoginDialogFragment debug = (LoginDialogFragment) a.getSupportFragmentManager().getFragments().get(a.getSupportFragmentManager().getFragments().size() - 1);
        debug.getView().findViewById(R.id.login_title_tv).performClick();
        assertEquals("tester@mail.example", text(debug.getView(), R.id.login_email_et));
    }

    @Test
    public void resetPasswordFromTheLoginDialogAcceptsOnlyAValidEmail() {
        MainFragmentActivity a = startApp(null);
        a.showLoginDialog();
        shown(a, LoginDialogFragment.class).getView().findViewById(R.id.login_forgot_btn).performClick();
        ResetPwdDialogFragment reset = shown(a, ResetPwdDialogFragment.class);
        View v = reset.getView();
        // "anna@" has no domain, so reset stays disabled.
        type(v, R.id.reset_email_et, "anna@");
        assertFalse(v.findViewById(R.id.reset_reset_btn).isEnabled());
        type(v, R.id.reset_email_et, "anna@example.com");
        v.findViewById(R.id.reset_reset_btn).performClick();
        assertEquals(App.data.getTranslation().resetPasswordSuccessMessage, title(shown(a, GenericDialogFragment.class)));
        // After the success dialog appears, the reset dialog is no longer added.
        assertFalse(reset.isAdded());
    }

    @Test
    public void resetPasswordAnsweredAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MainFragmentActivity> main = startAppController(null);
        main.get().showLoginDialog();
        shown(main.get(), LoginDialogFragment.class).getView().findViewById(R.id.login_forgot_btn).performClick();
        View v = shown(main.get(), ResetPwdDialogFragment.class).getView();
        type(v, R.id.reset_email_et, "anna@example.com");
        // A service that answers only when told, so the request is still running at the recreation.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 made the socket take a free port, and pointing WEBSERVICE_URL at it sends the
            // reset request here.
            App.getInstance().WEBSERVICE_URL = "http://127.0.0.1:" + held.getLocalPort() + "/api/";
            v.findViewById(R.id.reset_reset_btn).performClick();
            // The activity is recreated while the request is still waiting for an answer, because
            // accept has not run yet.
            main.recreate();
            try (Socket s = held.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                int length = 0;
                // The request's header lines are read up to the blank line, keeping
                // Content-Length; substring(15) drops the 15 characters of "content-length:", so
                // "Content-Length: 27" gives 27.
                for (String line; !(line = in.readLine()).isEmpty(); )
                    if (line.toLowerCase().startsWith("content-length:"))
                        length = Integer.parseInt(line.substring(15).trim());
                // The body is skipped, so the reply is written only after the whole request has
                // been read.
                in.skip(length);
                // A minimal 200 reply with the two-byte body "{}" and Connection: close.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes("ISO-8859-1"));
            }
        }
        FragmentManager fm = main.get().getSupportFragmentManager();
        // The recreated activity must show the success dialog, with neither the reset nor the
        // progress dialog left under its class-name tag.
        assertEquals(App.data.getTranslation().resetPasswordSuccessMessage, title(shown(main.get(), GenericDialogFragment.class)));
        assertNull(fm.findFragmentByTag(ResetPwdDialogFragment.class.getName()));
        assertNull(fm.findFragmentByTag(GenericInProgressDialogFragment.class.getName()));
    }

    @Test
    public void createAccountFromTheLoginDialogLogsTheNewUserIn() {
        MainFragmentActivity a = startApp(null);
        View v = openCreateAccount(a);
        fill(v, "new@example.com", "abc123");
        View btn = v.findViewById(R.id.signup_signup_btn);
        assertFalse(btn.isEnabled());
        // Every field is filled, but the button stays off until the terms box is ticked.
        v.findViewById(R.id.signup_tc_cb).performClick();
        assertTrue(btn.isEnabled());
        // The country spinner's items are Map.Entry pairs of a shown name and a value, and the
        // default is checked as given.
        Map.Entry<?, ?> country = (Map.Entry<?, ?>) ((Spinner) v.findViewById(R.id.signup_country_sp)).getSelectedItem();
        assertEquals("United Kingdom", country.getKey());
        assertEquals("Z0", country.getValue());
        btn.performClick();
        assertEquals(App.data.getTranslation().createAccountSuccessDialogTitle, title(shown(a, GenericDialogFragment.class)));
        // An empty back stack shows the create-account screen was removed after success.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(App.data.getUser().isLoggedIn());
        assertEquals("Jo Bloggs", App.data.getUser().getName());
    }

    @Test
    public void createAccountRulesAndErrors() {
        MainFragmentActivity a = startApp(null);
        View v = openCreateAccount(a);
        fill(v, "anna@example.com", "abc12");
        View btn = v.findViewById(R.id.signup_signup_btn);
        v.findViewById(R.id.signup_tc_cb).performClick();
        // A five-character password keeps the button off even with the terms ticked.
        assertFalse(btn.isEnabled());

        int toasts = ShadowToast.shownToastCount();
        type(v, R.id.signup_pwd_et, "abc1234567x");
        assertFalse(btn.isEnabled());
        type(v, R.id.signup_pwd_et, "abc1234567xy");
        // Eleven characters disable the button without a toast; twelve add exactly one limit
        // toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(App.data.getTranslation().createAccountPasswordLimitExceeded, ShadowToast.getTextOfLatestToast());
        // Moving the main looper's clock on five seconds runs any main-thread work delayed within
        // that time before the next typing.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        type(v, R.id.signup_pwd_et, "abc1234567x");
        // After the wait, eleven characters give a second toast.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        type(v, R.id.signup_pwd_et, "abc1234567");
        // Ten characters are accepted here, as six were in the test above.
        assertTrue(btn.isEnabled());
        btn.performClick();
        // A taken email answers with the service's message, and the back stack keeps the form
        // open.
        assertEquals("The email anna@example.com has already been taken.", message(shown(a, GenericDialogFragment.class)));
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(GenericDialogFragment.class.getName())).dismiss();
        // The error dialog is dismissed and the looper drained, so the next lookup finds only the
        // new dialog.
        idle();

        type(v, R.id.signup_email_et, "anna@");
        v.findViewById(R.id.signup_email_et).requestFocus();
        // Moving focus from the email field to the password field makes the invalid address show
        // its error dialog.
        v.findViewById(R.id.signup_pwd_et).requestFocus();
        assertEquals(App.data.getTranslation().createAccountErrorEmailInvalid, message(shown(a, GenericDialogFragment.class)));
    }

    /**
     * Opens the create-account screen through the login dialog and returns its view once it is on
     * top.
     */
    private static View openCreateAccount(MainFragmentActivity a) {
        a.showLoginDialog();
        shown(a, LoginDialogFragment.class).getView().findViewById(R.id.login_create_btn).performClick();
        idle();
        assertTrue(a.getFragmentOnTop() instanceof CreateAccountFragment);
        return a.getFragmentOnTop().getView();
    }

    /**
     * Fills every field except the terms box, so the caller decides when the button can enable.
     */
    private static void fill(View v, String email, String password) {
        type(v, R.id.signup_firstname_et, "Jo");
        type(v, R.id.signup_surname_et, "Bloggs");
        type(v, R.id.signup_street_et, "1 High Street");
        type(v, R.id.signup_house_number_et, "York");
        type(v, R.id.signup_postcode_et, "YO1 1AA");
        type(v, R.id.signup_email_et, email);
        type(v, R.id.signup_pwd_et, password);
    }

    /**
     * Reads the title text view of a GenericDialogFragment's view.
     */
    static String title(GenericDialogFragment d) {
        return text(d.getView(), R.id.dialog_generic_title_tv);
    }

    /**
     * Reads the message text view of a GenericDialogFragment's view.
     */
    static String message(GenericDialogFragment d) {
        return text(d.getView(), R.id.dialog_generic_text_tv);
    }
}
