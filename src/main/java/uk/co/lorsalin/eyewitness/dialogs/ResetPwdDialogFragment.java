/*
 * Asks the server to reset the password for a typed email address. The reset button is enabled
 * only while the email passes NValidation. Tapping it shows a non-cancelable progress dialog,
 * sends PostResetPasswordTask and disables the button until onAlways closes the progress dialog
 * and re-enables it. On success this dialog closes and a confirmation dialog follows; errors only
 * show a toast, leaving the form open for another try. The dialog and its progress dialog are both
 * retained, and onDestroyView drops the pending dismiss message, so a request started before an
 * activity recreation can still be answered by the same instances.
 */
package uk.co.lorsalin.eyewitness.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.font.NFontContainer;
import dk.nodes.tasks.NAsyncV2;
import dk.nodes.utils.NValidation;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.api.tasks.PostResetPasswordTask;
import uk.co.lorsalin.eyewitness.util.controllers.CustomViewUtils;

public class ResetPwdDialogFragment extends DialogFragment {

    private TextView titleTv, messageTv;
    private EditText emailEt;
    private Button resetBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.Dialog);
        // Kept through a recreation of the activity, so a running request still finds this
        // dialog attached when it answers.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_reset_pwd, container, false);

        setCancelable(true);
        // Tapping outside or pressing back closes the form; the progress dialog shown during a
        // request is not cancelable.
        getDialog().setCanceledOnTouchOutside(true);

        titleTv = (TextView) v.findViewById(R.id.reset_title_tv);
        messageTv = (TextView) v.findViewById(R.id.reset_text_tv);
        emailEt = (EditText) v.findViewById(R.id.reset_email_et);
        resetBtn = (Button) v.findViewById(R.id.reset_reset_btn);

        NFontContainer.setFont(App.bold, new TextView[] {titleTv, resetBtn});
        NFontContainer.setFont(App.regular, new TextView[] {emailEt, messageTv});

        // Validation runs after each edit, so the button follows the current text.
        emailEt.addTextChangedListener(new TextWatcher() {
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
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        titleTv.setText(App.getInstance().getTranslation().resetPasswordTitle);
        messageTv.setText(App.getInstance().getTranslation().resetPasswordMessage);
        emailEt.setHint(App.getInstance().getTranslation().resetPasswordHintEmail);
        resetBtn.setText(App.getInstance().getTranslation().resetPasswordResetButton);

        return v;
    }

    private void resetPassword() {
        // The progress dialog is created fresh for each request and captured by the listener
        // below, so onAlways dismisses the instance belonging to this request.
        final DialogFragment progress = makeProgressDialog();

        progress.show(getActivity().getSupportFragmentManager(), GenericInProgressDialogFragment.class.getName());

        // The email is taken from the field at tap time.
        new PostResetPasswordTask(emailEt.getText().toString(), new NAsyncV2.NAsyncListener() {
            @Override
            public void onSuccess(Object o) {
                // The reset form closes only on success; connection and general errors below keep
                // it open so the user can retry.
                dismiss();

                DialogFragment f = new GenericDialogFragment();
                Bundle b = new Bundle();
                b.putInt(GenericDialogFragment.ICON, R.drawable.icon_checkmark_primary);
                b.putString(GenericDialogFragment.TITLE, App.getInstance().getTranslation().resetPasswordSuccessMessage);
                b.putString(GenericDialogFragment.BUTTON, App.getInstance().getTranslation().utilOk);
                f.setArguments(b);
                f.show(getActivity().getSupportFragmentManager(), GenericDialogFragment.class.getName());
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
            public void onAlways() {
                progress.dismiss();
                resetBtn.setEnabled(true);
            }
        }).execute();

        // The button stays disabled until onAlways re-enables it, which prevents a second reset
        // request for the same tap sequence.
        resetBtn.setEnabled(false);
    }

    private DialogFragment makeProgressDialog() {
        DialogFragment f = new GenericInProgressDialogFragment();
        Bundle b = new Bundle();
        b.putBoolean(GenericInProgressDialogFragment.CANCELABLE, false);
        b.putString(GenericInProgressDialogFragment.TITLE, App.getInstance().getTranslation().utilLoading);
        f.setArguments(b);
        // Kept like this dialog, so onAlways can still dismiss it after a recreation.
        f.setRetainInstance(true);

        return f;
    }

    /**
     * Unlike the login form, only the email is checked; the return value is not used by either
     * caller.
     */
    private boolean validateInput() {
        boolean result = NValidation.isValidEmailString(emailEt.getText().toString());

        // Comparing against the old state limits the ripple to real changes in the button's
        // enabled state.
        boolean oldState = resetBtn.isEnabled();

        if(result)
            resetBtn.setEnabled(true);
        else
            resetBtn.setEnabled(false);

        if(oldState != resetBtn.isEnabled())
            CustomViewUtils.makeRipple(resetBtn);

        return result;
    }

    @Override
    public void onDestroyView() {
        // The kept dialog is only hidden here. Its dismiss message would arrive after the
        // recreation and remove this fragment, so it is dropped.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            NGoogleAnalytics.trackView(getActivity(), "Forgot password");

            // Gives the button its correct initial state for the text already in the field when
            // the dialog starts.
            validateInput();

            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }
}
