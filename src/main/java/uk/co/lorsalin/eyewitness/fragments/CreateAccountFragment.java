/*
 * Collects sign-up details in a form, keeps the sign-up button enabled only while validateInput
 * passes, and submits the details through CreateUserTask. initResources binds the views and
 * applies fonts and translated text. It also builds the clickable policy and terms links and
 * attaches listeners that rerun validateInput after each text edit or checkbox change. setFragment
 * then runs validateInput once so the button starts in the right state. A sign-up tap disables the
 * button, shows a non-cancelable progress dialog, and routes the task result to a success dialog,
 * an email-taken dialog or an error toast.
 */
package uk.co.lorsalin.eyewitness.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import dk.nodes.base.NBaseAdapter;
import dk.nodes.controllers.NSpamController;
import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.font.NFontContainer;
import dk.nodes.tasks.NAsyncV2;
import dk.nodes.utils.NToast;
import dk.nodes.utils.NValidation;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.base.BaseFragment;
import uk.co.lorsalin.eyewitness.dialogs.GenericDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.GenericInProgressDialogFragment;
import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.api.tasks.CreateUserTask;
import uk.co.lorsalin.eyewitness.util.controllers.CustomViewUtils;
import uk.co.lorsalin.eyewitness.util.model.CountryCodes;
import uk.co.lorsalin.eyewitness.util.model.User;

public class CreateAccountFragment extends BaseFragment
{
    public static final String TAG = CreateAccountFragment.class.getSimpleName();


    /**
     * These view references are filled by initResources and read by every listener and by
     * validateInput, so validateInput must not run before initResources has set them.
     */
    private EditText         firstNameEt;
    private EditText         surNameEt;
    private EditText         addressEt;
    private EditText         cityEt;
    private EditText         postcodeEt;
    private Spinner          countrySp;
    private TextView         countryHintTv;
    private EditText         emailEt;
    private EditText         passwordEt;
    private CheckBox         termsCb;
    private TextView         termsTv;
    private Button           signupBtn;

    @Override
    public void initResources(View v)
    {
        firstNameEt = (EditText) v.findViewById(R.id.signup_firstname_et);
        surNameEt = (EditText) v.findViewById(R.id.signup_surname_et);
        addressEt = (EditText) v.findViewById(R.id.signup_street_et);
        cityEt = (EditText) v.findViewById(R.id.signup_house_number_et);
        postcodeEt = (EditText) v.findViewById(R.id.signup_postcode_et);
        countrySp = (Spinner) v.findViewById(R.id.signup_country_sp);
        countryHintTv = (TextView) v.findViewById(R.id.signup_country_tv);
        emailEt = (EditText) v.findViewById(R.id.signup_email_et);
        passwordEt = (EditText) v.findViewById(R.id.signup_pwd_et);
        termsCb = (CheckBox) v.findViewById(R.id.signup_tc_cb);
        termsTv = (TextView) v.findViewById(R.id.signup_terms_tv);
        signupBtn = (Button) v.findViewById(R.id.signup_signup_btn);


        NFontContainer.setFont(App.regular, firstNameEt, surNameEt, addressEt, cityEt, postcodeEt, countryHintTv, emailEt, passwordEt, termsTv);
        NFontContainer.setFont(App.bold, signupBtn);

        // Set translations
        firstNameEt.setHint(App.getInstance().getTranslation().createAccountHintName);
        surNameEt.setHint(App.getInstance().getTranslation().createAccountHintSurname);
        addressEt.setHint(App.getInstance().getTranslation().createAccountHintAddress);
        cityEt.setHint(App.getInstance().getTranslation().createAccountHintCity);
        postcodeEt.setHint(App.getInstance().getTranslation().createAccountHintPostcode);
        countryHintTv.setText(App.getInstance().getTranslation().countriesTitle);
        emailEt.setHint(App.getInstance().getTranslation().createAccountHintEmail);
        passwordEt.setHint(App.getInstance().getTranslation().createAccountHintPassword);
        // This plain text is replaced further down by the spannable that holds the links, so it
        // only shows until that point.
        termsTv.setText(App.getInstance().getTranslation().createAccountTermsHeader);
        signupBtn.setText(App.getInstance().getTranslation().createAccountSignupButton);

        // The link text is built as privText + privLink + termText + termLink, and each span's
        // range is computed from the lengths of the parts before it.
        String privText = App.getInstance().getTranslation().createAccountPolicyHeader + " ";
        String privLink = App.getInstance().getTranslation().createAccountPolicyLinkText;

        // Padded with a space on each side so the terms sentence is separated from the policy link
        // before it and the terms link after it.
        String termText = " " + App.getInstance().getTranslation().createAccountTermsHeader + " ";
        String termLink = App.getInstance().getTranslation().createAccountTermsLinkText;

        // For example, if privText has 9 characters, privLink 14, termText 7 and termLink 5, the
        // policy span covers 9 to 23 and the terms span 30 to 35, end exclusive.
        int startPrivlink = privText.length();
        int endPrivlink = startPrivlink + privLink.length();

        int startTermslink = endPrivlink + termText.length();
        int endTermslink = startTermslink + termLink.length();

        SpannableString ss = new SpannableString(privText + privLink + termText + termLink);

        // Each span opens its translated weblink with an ACTION_VIEW intent, leaving the choice of
        // app to the system.
        ClickableSpan clickPriv = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getInstance().getTranslation().createAccountPolicyWeblink)));

            }
        };

        ClickableSpan clickTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getInstance().getTranslation().createAccountTermsWeblink)));
            }
        };

        // The spans cover only the link substrings, so the surrounding header text is not
        // clickable.
        ss.setSpan(clickPriv, startPrivlink, endPrivlink, 0);
        ss.setSpan(clickTerms, startTermslink, endTermslink, 0);

        // LinkMovementMethod is what makes a ClickableSpan's onClick fire on taps; without it the
        // spans would render but do nothing.
        termsTv.setMovementMethod(LinkMovementMethod.getInstance());
        termsTv.setText(ss);
        termsTv.requestLayout();

        // One shared watcher reruns validateInput after any change; the other two callbacks are
        // required by the interface but left empty.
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

        // The spinner is not part of validateInput, so it gets no watcher.
        firstNameEt.addTextChangedListener(validator);
        surNameEt.addTextChangedListener(validator);
        addressEt.addTextChangedListener(validator);
        cityEt.addTextChangedListener(validator);
        postcodeEt.addTextChangedListener(validator);
        emailEt.addTextChangedListener(validator);
        passwordEt.addTextChangedListener(validator);

        // The adapter copies the CountryCodes.countries entries, and defaultSelection picks the
        // starting position in that copied order.
        countrySp.setAdapter(new CountrySpinnerAdapter(getActivity()));
        countrySp.setSelection(CountryCodes.defaultSelection);

        // Tapping the hint label removes it and opens the spinner's dropdown in its place, so the
        // label shows only until the first tap.
        countryHintTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                countrySp.performClick();
            }
        });

        // The email dialog appears only when the field loses focus with an invalid address; the
        // button's state is handled separately by validateInput with the same NValidation check.
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !NValidation.isValidEmailString(emailEt.getText().toString())) {
                    // show invalid email dialog
                    DialogFragment f = new GenericDialogFragment();
                    Bundle b = new Bundle();
                    b.putInt(GenericDialogFragment.ICON, R.drawable.icon_x_primary);
                    b.putString(GenericDialogFragment.TITLE, App.getInstance().getTranslation().createAccountErrorEmailAlreadyTakenDialogTitle);
                    b.putString(GenericDialogFragment.MESSAGE, App.getInstance().getTranslation().createAccountErrorEmailInvalid);
                    b.putString(GenericDialogFragment.BUTTON, App.getInstance().getTranslation().utilOk);
                    f.setArguments(b);
                    f.show(getActivity().getSupportFragmentManager(), GenericDialogFragment.class.getName());
                }
            }
        });

        termsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateInput();
            }
        });

        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap cannot start another CreateUserTask; it is
                // re-enabled only on a connection error or a non-440 error.
                signupBtn.setEnabled(false);
                final DialogFragment progress = makeProgressDialog();
                progress.show(getActivity().getSupportFragmentManager(), GenericInProgressDialogFragment.class.getName());

                // Arguments go in form order; the country argument is the value of the selected
                // Map.Entry, while its key is only what the spinner displays.
                new CreateUserTask(
                        firstNameEt.getText().toString(),
                        surNameEt.getText().toString(),
                        addressEt.getText().toString(),
                        cityEt.getText().toString(),
                        postcodeEt.getText().toString(),
                        ((Map.Entry<String, String>)countrySp.getSelectedItem()).getValue(),
                        emailEt.getText().toString(),
                        passwordEt.getText().toString(),
                        new NAsyncV2.NAsyncListener<User>() {
                            @Override
                            public void onSuccess(User result) {
                                // The back stack is popped before the success dialog is shown, so
                                // the dialog appears over the previous screen.
                                getActivity().getSupportFragmentManager().popBackStack();

                                // show confirmed dialog
                                DialogFragment f = new GenericDialogFragment();
                                Bundle b = new Bundle();
                                b.putInt(GenericDialogFragment.ICON, R.drawable.icon_checkmark_primary);
                                b.putString(GenericDialogFragment.TITLE, App.getInstance().getTranslation().createAccountSuccessDialogTitle);
                                b.putString(GenericDialogFragment.MESSAGE, App.getInstance().getTranslation().createAccountSuccessDialogMessage);
                                b.putString(GenericDialogFragment.BUTTON, App.getInstance().getTranslation().createAccountSuccessDialogDismissButton);
                                f.setArguments(b);
                                f.show(getActivity().getSupportFragmentManager(), GenericDialogFragment.class.getName());
                            }

                            @Override
                            public void onConnectionError(int code) {
                                ErrorHandler.onConnectionErrorToast(getActivity());
                                signupBtn.setEnabled(true);
                            }

                            @Override
                            public void onError(int code) {
                                // Error code 440 gets the email-already-taken dialog, with the
                                // [email] placeholder in its message replaced by the typed
                                // address; any other code gets a general error toast carrying the
                                // code.
                                if (code == 440) {
                                    // show email already taken dialog
                                    DialogFragment f = new GenericDialogFragment();
                                    Bundle b = new Bundle();
                                    b.putInt(GenericDialogFragment.ICON, R.drawable.icon_x_primary);
                                    b.putString(GenericDialogFragment.TITLE, App.getInstance().getTranslation().createAccountErrorEmailAlreadyTakenDialogTitle);
                                    b.putString(GenericDialogFragment.MESSAGE, App.getInstance().getTranslation().createAccountErrorDialogEmailAlreadyTakenMessage.replace("[email]", emailEt.getText().toString()));
                                    b.putString(GenericDialogFragment.BUTTON, App.getInstance().getTranslation().createAccountErrorEmailAlreadyTakenDismissButton);
                                    f.setArguments(b);
                                    f.show(getActivity().getSupportFragmentManager(), GenericDialogFragment.class.getName());
                                } else {
                                    ErrorHandler.onGeneralErrorToast(getActivity(), code);
                                    signupBtn.setEnabled(true);
                                }
                            }

                            @Override
                            public void onAlways() {
                                // Dismisses the progress dialog shown for this tap; that dialog
                                // was made non-cancelable, so the user cannot close it.
                                progress.dismiss();
                            }
                        }
                ).execute();
            }
        });
    }

    @Override
    public void setFragment()
    {
        NGoogleAnalytics.trackView(getActivity(), "Create account");

        //Init and fill toolbar
        Toolbar toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        toolbar.setTitle(App.getInstance().getTranslation().createAccountTitle);

        // getChildAt(0) returns null when the toolbar has no children, which the null check covers
        // before the font is applied.
        TextView toolbarTitleTv = (TextView) toolbar.getChildAt(0);
        if (toolbarTitleTv != null)
        {
            NFontContainer.setFont(App.regular, toolbarTitleTv);
        }

        // Runs once so the button matches the empty or restored fields before any edit happens.
        validateInput();
    }

    /**
     * Each check is ANDed onto result, so once one fails, result stays false through the rest; an
     * empty surname, for example, makes every later check short-circuit on result &&. It returns
     * true only when both names, the address, city and postcode are non-empty, the email passes
     * NValidation, the password has 6 to 10 characters and the terms box is checked.
     */
    private boolean validateInput() {
        boolean result = StringUtils.isNotEmpty(firstNameEt.getText());
        if (result && StringUtils.isNotEmpty(surNameEt.getText())) {
            result = true;
        } else
            result = false;

        if (result && StringUtils.isNotEmpty(addressEt.getText())) {
            result = true;
        } else
            result = false;

        if (result && StringUtils.isNotEmpty(cityEt.getText())) {
            result = true;
        } else
            result = false;

        if (result && StringUtils.isNotEmpty(postcodeEt.getText())) {
            result = true;
        } else
            result = false;

        if (result && NValidation.isValidEmailString(emailEt.getText().toString())) {
            result = true;
        } else
            result = false;

        if (result && StringUtils.isNotEmpty(passwordEt.getText())) {
            result = true;
        } else
            result = false;

        // The length bounds are inclusive: 6 and 10 pass, while 5 and 11 fail.
        if (result && passwordEt.getText().length() >= 6 && passwordEt.getText().length() <= 10) {
            result = true;
        } else
            result = false;

        if (result && termsCb.isChecked()) {
            result = true;
        } else
            result = false;

        // Runs whatever result is: a password over 10 characters shows a toast, but only when
        // NSpamController reports the "password_limit_toast" key ready. spamControll is then
        // called with 5000L for that key to throttle repeats while the user keeps typing.
        if (passwordEt.getText().length() > 10 && NSpamController.getInstance().isReady("password_limit_toast")) {
            NToast.execute(getActivity(), App.data.getTranslation().createAccountPasswordLimitExceeded);
            NSpamController.getInstance().spamControll(5000L, "password_limit_toast");
        }

        // The ripple plays only when the enabled state actually flips, such as disabled to enabled
        // when the last required field becomes valid, not on every keystroke.
        boolean oldState = signupBtn.isEnabled();

        if (result) {
            signupBtn.setEnabled(true);
        } else
            signupBtn.setEnabled(false);

        if (oldState != signupBtn.isEnabled()) {
            CustomViewUtils.makeRipple(signupBtn);
        }

        return result;
    }

    /**
     * Built non-cancelable so it cannot be dismissed while the task runs; the caller shows it, and
     * the task's onAlways dismisses it.
     */
    private DialogFragment makeProgressDialog() {
        DialogFragment f = new GenericInProgressDialogFragment();
        Bundle b = new Bundle();
        b.putBoolean(GenericInProgressDialogFragment.CANCELABLE, false);
        b.putString(GenericInProgressDialogFragment.TITLE, App.getInstance().getTranslation().utilLoading);
        f.setArguments(b);
        return f;
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.fragment_create_account;
    }

    /**
     * Backs the country spinner with the entries of CountryCodes.countries, copied once in the
     * map's iteration order. Each entry's key is shown as text, and the whole entry is returned as
     * the item.
     */
    class CountrySpinnerAdapter extends NBaseAdapter {

        ArrayList<Map.Entry<String, String>> countries = new ArrayList<>();

        public CountrySpinnerAdapter(Context context) {
            super(context);
            countries.addAll(CountryCodes.countries.entrySet());
        }

        /**
         * Left empty, because the constructor fills the list.
         */
        @Override
        protected void setList() {

        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Map.Entry<String, String> getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the entry's hashCode, which mixes key and value, so ids are not
            // guaranteed to be unique.
            return countries.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Styling is applied only when a new TextView is created; a reused view keeps its
            // styling, and only the text is set on every call.
            if (convertView == null) {
                convertView = new TextView(getContext());
                ((TextView)convertView).setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
                ((TextView)convertView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_medium_down_primary, 0);
                NFontContainer.setFont(App.regular, (TextView) convertView);
            }

            ((TextView)convertView).setText(getItem(position).getKey());
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Dropdown rows use the platform simple_spinner_dropdown_item layout, whose
                // TextView has the id text1.
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                TextView spinnerTv = ((TextView)convertView.findViewById(android.R.id.text1));
                spinnerTv.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
                NFontContainer.setFont(App.regular, spinnerTv);
            }
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(getItem(position).getKey());
            return convertView;
        }
    }
}
