/*
 * Shows a login form with email and password fields and a login button that stays disabled until
 * the email passes NValidation and the password is non-empty. Tapping login disables the button,
 * shows a non-cancelable progress dialog and runs AuthenticateTask with the typed text. On success
 * this dialog closes, a confirmation dialog greets the user by name, and any registered
 * OnLoginCompletedListener is notified; a rejected login shows a failure dialog and leaves the
 * form open. The other two buttons open ResetPwdDialogFragment or swap in CreateAccountFragment
 * through MainFragmentActivity, and all labels come from the app's translation object.
 */
package uk.co.lorsalin.eyewitness.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.font.NFontContainer;
import dk.nodes.tasks.NAsyncAuthV2;
import dk.nodes.utils.NValidation;

import org.apache.commons.lang3.StringUtils;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.MainFragmentActivity;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.fragments.CreateAccountFragment;
import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.api.tasks.AuthenticateTask;
import uk.co.lorsalin.eyewitness.util.controllers.CustomViewUtils;
import uk.co.lorsalin.eyewitness.util.model.User;

public class LoginDialogFragment extends DialogFragment {

    private TextView titleTv;
    private EditText emailEt, passwordEt;
    private Button forgotPwdBtn, createAccountBtn, loginBtn;

    /**
     * Optional callback set through setOnLoginCompletedListener; it is only called after a
     * successful login and may stay null.
     */
    private OnLoginCompletedListener mOnLoginCompletedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views must be looked up before the text watchers and click handlers below are
        // attached, since validateInput and the handlers read the fields directly.
        final View v = inflater.inflate(R.layout.dialog_login, container, false);

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        titleTv = (TextView) v.findViewById(R.id.login_title_tv);

        // Debug builds: tapping the title fills in test credentials
        if(App.getInstance().DEBUG) {
            // The handler reads emailEt and passwordEt only when tapped, by which time they have
            // been assigned a few lines below.
            titleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailEt.setText("tester@mail.example");
                    passwordEt.setText("PLACEHOLDER_PASSWORD");
                }
            });
        }

        emailEt = (EditText) v.findViewById(R.id.login_email_et);
        passwordEt = (EditText) v.findViewById(R.id.login_pwd_et);
        forgotPwdBtn = (Button) v.findViewById(R.id.login_forgot_btn);
        createAccountBtn = (Button) v.findViewById(R.id.login_create_btn);
        loginBtn = (Button) v.findViewById(R.id.login_login_btn);

        NFontContainer.setFont(App.bold, new TextView[] {titleTv, forgotPwdBtn, createAccountBtn, loginBtn});
        NFontContainer.setFont(App.regular, new TextView[] {emailEt, passwordEt});

        // One watcher is shared by both fields, so an edit in either one recomputes the login
        // button's enabled state from both values.
        TextWatcher validator = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateInput();
            }
        };

        emailEt.addTextChangedListener(validator);
        passwordEt.addTextChangedListener(validator);

        forgotPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResetPwdDialogFragment().show(getActivity().getSupportFragmentManager(), ResetPwdDialogFragment.class.getName());
            }
        });

        createAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragmentActivity)getActivity()).replaceFragment(new CreateAccountFragment(), null, CreateAccountFragment.class.getName());
                // The dialog closes after the fragment swap so the create-account screen is not
                // left covered by the login form.
                dismiss();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start a parallel request; onAlways turns
                // it back on and closes the progress dialog.
                loginBtn.setEnabled(false);

                final DialogFragment progress = makeProgressDialog();

                progress.show(getActivity().getSupportFragmentManager(), GenericInProgressDialogFragment.class.getName());

                // Email and password are read at tap time, so edits made while the request runs do
                // not affect it.
                new AuthenticateTask(emailEt.getText().toString(), passwordEt.getText().toString(), new NAsyncAuthV2.NAsyncWithAuthenticationListener<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // This dialog closes before the confirmation is shown, so the confirmation
                        // appears on its own rather than stacked over the form.
                        dismiss();

                        DialogFragment f = new GenericDialogFragment();
                        Bundle b = new Bundle();
                        b.putInt(GenericDialogFragment.ICON, R.drawable.icon_checkmark_primary);
                        // The title is the translated success message, one space, then the name
                        // returned in the User, giving a line of the form "<message> <name>".
                        b.putString(GenericDialogFragment.TITLE, App.getInstance().getTranslation().loginSuccessMessage + " " + user.getName());
                        b.putString(GenericDialogFragment.BUTTON, App.getInstance().getTranslation().loginSuccessButton);
                        f.setArguments(b);
                        f.show(getActivity().getSupportFragmentManager(), GenericDialogFragment.class.getName());

                        // The listener runs after the confirmation dialog has been shown.
                        if(mOnLoginCompletedListener != null)
                            mOnLoginCompletedListener.onLoginCompleted();
                    }

                    @Override
                    public void onConnectionError(int code) {
                        ErrorHandler.onConnectionErrorToast(getActivity());
                    }

                    @Override
                    public void onError(int code) {
                        ErrorHandler.onGeneralErrorToast(getActivity(), code);
                    }

                    @Override
                    public void onUnAuthorized(int code) {
                        // Unlike success, this path does not dismiss the login dialog, so the user
                        // can correct the credentials and retry.
                        DialogFragment f = new GenericDialogFragment();
                        Bundle b = new Bundle();
                        b.putInt(GenericDialogFragment.ICON, R.drawable.icon_x_primary);
                        b.putString(GenericDialogFragment.TITLE, App.getInstance().getTranslation().loginFailTitle);
                        b.putString(GenericDialogFragment.MESSAGE, App.getInstance().getTranslation().loginFailMessage);
                        b.putString(GenericDialogFragment.BUTTON, App.getInstance().getTranslation().loginFailButton);
                        f.setArguments(b);
                        f.show(getActivity().getSupportFragmentManager(), GenericDialogFragment.class.getName());
                    }

                    @Override
                    public void onAlways() {
                        loginBtn.setEnabled(true);
                        progress.dismiss();
                    }
                }).execute();
            }
        });

        titleTv.setText(App.getInstance().getTranslation().utilLoginRequired);
        emailEt.setHint(App.getInstance().getTranslation().loginHintEmail);
        passwordEt.setHint(App.getInstance().getTranslation().loginHintPassword);
        forgotPwdBtn.setText(App.getInstance().getTranslation().loginForgotPasswordButton);
        createAccountBtn.setText(App.getInstance().getTranslation().loginCreateAccountButton);
        loginBtn.setText(App.getInstance().getTranslation().loginLoginButton);

        return v;
    }

    /**
     * The CANCELABLE flag is false so the user cannot close the progress dialog while the request
     * is still running.
     */
    private DialogFragment makeProgressDialog() {
        DialogFragment f = new GenericInProgressDialogFragment();
        Bundle b = new Bundle();
        b.putBoolean(GenericInProgressDialogFragment.CANCELABLE, false);
        b.putString(GenericInProgressDialogFragment.TITLE, App.getInstance().getTranslation().utilLoading);
        f.setArguments(b);

        return f;
    }
    /**
     * The button is enabled only when both checks pass: a valid email with an empty password gives
     * false, and so does an invalid email with any password. StringUtils.isNotEmpty counts a
     * password of only spaces as present.
     */
    private boolean validateInput() {
        boolean result = NValidation.isValidEmailString(emailEt.getText().toString());

        if(result && StringUtils.isNotEmpty(passwordEt.getText()))
            result = true;
        else
            result = false;

        // The previous state is kept so the ripple plays only when the button actually flips
        // between enabled and disabled, not on every keystroke.
        boolean oldState = loginBtn.isEnabled();

        if(result)
            loginBtn.setEnabled(true);
        else
            loginBtn.setEnabled(false);

        if(oldState != loginBtn.isEnabled())
            CustomViewUtils.makeRipple(loginBtn);

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, so tracking, validation
        // and window setup run only in dialog mode.
        if (getDialog() != null) {
            NGoogleAnalytics.trackView(getActivity(), "Login");

            // Sets the button's initial state for whatever text the fields hold when the dialog
            // starts, before the user types anything.
            validateInput();

            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
            // Asks for the soft keyboard to be visible when the window opens, so the user can type
            // immediately.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public void setOnLoginCompletedListener(OnLoginCompletedListener l) {
        mOnLoginCompletedListener = l;
    }

    public interface OnLoginCompletedListener {
        public void onLoginCompleted();
    }
}
