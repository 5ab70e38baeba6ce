/*
 * Builds the settings screen: a toolbar, the user's name, buttons that open a password reset
 * dialog or log out, a sentence with an embedded link that starts account deletion, and links that
 * open the terms and privacy pages in a browser. initResources receives the fragment's view and
 * wires every widget, calling initToolbar first. All visible text comes from
 * App.getInstance().getTranslation(). Deletion goes through disableAccount, which asks for
 * confirmation and runs DeleteUserTask only when the user presses OK, logging out after the task
 * succeeds.
 */
package uk.co.lorsalin.eyewitness.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.font.NFontContainer;
import dk.nodes.tasks.NAsyncAuthV2;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.base.BaseFragment;
import uk.co.lorsalin.eyewitness.dialogs.GenericConfirmDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.ResetPwdDialogFragment;
import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.api.tasks.DeleteUserTask;

public class SettingsFragment extends BaseFragment {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    private Toolbar toolbar;
    private TextView nameTv;
    private Button resetBtn;
    private Button logoutBtn;
    private TextView disableTv;
    private TextView termsTv;
    private TextView privacyTv;

    @Override
    public void initResources(View v) {
        initToolbar();
        nameTv = (TextView) v.findViewById(R.id.settings_name_tv);
        resetBtn = (Button) v.findViewById(R.id.settings_reset_btn);
        logoutBtn = (Button) v.findViewById(R.id.settings_logout_btn);
        disableTv = (TextView) v.findViewById(R.id.settings_disable_tv);
        termsTv = (TextView) v.findViewById(R.id.settings_terms_tv);
        privacyTv = (TextView) v.findViewById(R.id.settings_privacy_tv);
        // The bold font is used only for the user's name; every other label and button gets the
        // regular font.
        NFontContainer.setFont(App.regular, new TextView[]{resetBtn, logoutBtn, disableTv, termsTv, privacyTv});
        NFontContainer.setFont(App.bold, new TextView[]{nameTv});
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown on the hosting activity's support fragment manager, tagged
                // with its class name.
                new ResetPwdDialogFragment().show(getActivity().getSupportFragmentManager(), ResetPwdDialogFragment.class.getName());
            }
        });
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainFragmentActivity().logout();
            }
        });
        resetBtn.setText(App.getInstance().getTranslation().settingsResetPassword);
        logoutBtn.setText(App.getInstance().getTranslation().settingsLogout);
        // The translated sentence holds a "<linktext>" placeholder. It is replaced with the link
        // text so that the clickable words sit inside the sentence.
        String disableString = App.getInstance().getTranslation().settingsDisableAccount.replace("<linktext>", App.getInstance().getTranslation().settingsDisableAccountLinkText);
        // indexOf finds the first occurrence of the link text in the substituted sentence, so the
        // span covers that first occurrence.
        int start = disableString.indexOf(App.getInstance().getTranslation().settingsDisableAccountLinkText);
        // The span runs from start to start + linkLength.
        // Example: "Disable your <linktext>" with link "account" gives "Disable your account",
        // start 13, length 7, span 13..20.
        int linkLength = App.getInstance().getTranslation().settingsDisableAccountLinkText.length();
        SpannableString ss = new SpannableString(disableString);
        ss.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                disableAccount();
            }
        }, start, start + linkLength, 0);
        // LinkMovementMethod makes the TextView pass taps to its ClickableSpan. Without it the
        // text is drawn but the link does nothing.
        disableTv.setMovementMethod(LinkMovementMethod.getInstance());
        disableTv.setText(ss);
        // Here the whole text is the link, so the span runs from 0 to the text's length. The URL
        // is read from the translation only when the link is tapped.
        SpannableString tss = new SpannableString(App.getInstance().getTranslation().createAccountTermsLinkText);
        tss.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getInstance().getTranslation().createAccountTermsWeblink)));
            }
        }, 0, App.getInstance().getTranslation().createAccountTermsLinkText.length(), 0);
        termsTv.setMovementMethod(LinkMovementMethod.getInstance());
        termsTv.setText(tss);
        SpannableString pss = new SpannableString(App.getInstance().getTranslation().createAccountPolicyLinkText);
        pss.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getInstance().getTranslation().createAccountPolicyWeblink)));
            }
        }, 0, App.getInstance().getTranslation().createAccountPolicyLinkText.length(), 0);
        privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTv.setText(pss);
        // With no user, the name view is set to GONE so it takes no space in the layout.
        if (App.data.getUser() != null) {
            nameTv.setText(App.data.getUser().getName());
        } else {
            nameTv.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the toolbar through parentView rather than through the view passed to initResources.
     * After setting the title, it walks the toolbar's direct children and gives every TextView the
     * regular font, so the title view is styled whatever its child index.
     */
    private void initToolbar() {
        toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        toolbar.setTitle(App.getInstance().getTranslation().settingsTitle);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof TextView) {
                NFontContainer.setFont(App.regular, new TextView[]{(TextView) v});
            }
        }
    }

    private void disableAccount() {
        // Declared final so the task listener inside onOk can dismiss this same dialog after a
        // successful delete.
        final GenericConfirmDialogFragment disableDialog = new GenericConfirmDialogFragment();
        Bundle b = new Bundle();
        b.putInt(GenericConfirmDialogFragment.ICON, R.drawable.icon_x_primary);
        b.putString(GenericConfirmDialogFragment.TITLE, App.getInstance().getTranslation().settingsDisableAcountDialogTitle);
        b.putString(GenericConfirmDialogFragment.MESSAGE, App.getInstance().getTranslation().settingsDisableAcountDialogMessage);
        b.putString(GenericConfirmDialogFragment.BUTTON_CANCEL, App.getInstance().getTranslation().utilCancel);
        b.putString(GenericConfirmDialogFragment.BUTTON_OK, App.getInstance().getTranslation().utilOk);
        disableDialog.setArguments(b);
        disableDialog.setCancelOkListener(new GenericConfirmDialogFragment.CancelOkListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOk() {
                new DeleteUserTask(new NAsyncAuthV2.NAsyncWithAuthenticationListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // The dialog is dismissed before logout, and only on success. On a
                        // connection or general error, the code below shows a toast and does not
                        // dismiss the dialog.
                        disableDialog.dismiss();
                        getMainFragmentActivity().logout();
                    }

                    @Override
                    public void onConnectionError(int statusCode) {
                        ErrorHandler.onConnectionErrorToast(getActivity());
                    }

                    @Override
                    public void onError(int statusCode) {
                        ErrorHandler.onGeneralErrorToast(getActivity(), statusCode);
                    }

                    @Override
                    public void onUnAuthorized(int statusCode) {
                        // A rejected authentication opens the login dialog instead of showing an
                        // error toast.
                        getMainFragmentActivity().showLoginDialog();
                    }

                    @Override
                    public void onAlways() {
                    }
                }).execute();
            }
        });
        disableDialog.show(getActivity().getSupportFragmentManager(), GenericConfirmDialogFragment.class.getName());
    }

    @Override
    public void setFragment() {
        // Reports this screen to analytics under the name "Settings".
        NGoogleAnalytics.trackView(getActivity(), "Settings");
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_settings;
    }
}
