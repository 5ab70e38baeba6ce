/*
 * Turns failed API calls into feedback for the user: short toasts for general or connection
 * errors, and alert dialogs built from AlertOptionBuilder options with the two-button layout and
 * translated strings from App. Each entry point does nothing when it is given a null activity.
 * Button presses are forwarded to the OnOkDialogListener or OnRetryDialogListener interfaces
 * declared at the bottom. The unauthorized path instead sends the user to MainFragmentActivity's
 * login dialog.
 */
package uk.co.lorsalin.eyewitness.util.api;

import android.app.Activity;

import dk.nodes.utils.NToast;
import dk.nodes.widgets.dialogs.alert.NAlertDialog;
import dk.nodes.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.nodes.widgets.dialogs.alert.util.NAlertListener;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.MainFragmentActivity;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.dialogs.AlertOptionBuilder;

public class ErrorHandler
{
    /**
     * Maps 404, 412, 445 and 500 to their own translated texts; any other code, e.g. 401 or 0,
     * falls through to the generic random-error text.
     */
    public static void onGeneralErrorToast(Activity activity, int responseCode)
    {
        String errorMsg;

        switch (responseCode)
        {
            case 404:
                errorMsg = App.data.getTranslation().errorAlert404;
                break;
            case 412:
                errorMsg = App.data.getTranslation().errorAlert412;
                break;
            case 445:
                errorMsg = App.data.getTranslation().errorAlert445;
                break;
            case 500:
                errorMsg = App.data.getTranslation().errorAlert500;
                break;
            default:
                errorMsg = App.data.getTranslation().errorRandomErrorAlertText;
                break;
        }

        // The message is looked up first but shown only when an activity exists to host the toast.
        if (activity != null)
            NToast.execute(activity, errorMsg);
    }

    public static void onConnectionErrorToast(Activity activity)
    {
        if (activity != null)
            NToast.execute(activity, App.getInstance().getTranslation().errorConnectionAlertText);
    }

    /**
     * Shortest overload: with no title or button texts, the title comes from the response code and
     * the right button reads the translated OK.
     */
    public static void onError(Activity mActivity, boolean isCancelable, int responseCode, final OnOkDialogListener mOnOkDialogListener)
    {
        onError(mActivity, isCancelable, null, null, null, null, responseCode, mOnOkDialogListener);
    }

    public static void onError(Activity mActivity, boolean isCancelable, String title, String message, int responseCode, final OnOkDialogListener mOnOkDialogListener)
    {
        onError(mActivity, isCancelable, title, message, null, null, responseCode, mOnOkDialogListener);
    }

    /**
     * Both shorter overloads delegate here. A null title or rightBtn gets a default, while message
     * and leftBtn are passed to the dialog exactly as given, null included.
     */
    public static void onError(Activity mActivity, boolean isCancelable, String title, String message, String leftBtn, String rightBtn, int responseCode, final OnOkDialogListener mOnOkDialogListener)
    {
        if (mActivity != null)
        {
            NAlertDialogOptions mAlertOptions = AlertOptionBuilder.getInstance();
            // One flag drives both back-button cancelling and tap-outside cancelling, so the two
            // are never set differently.
            mAlertOptions.setCancelable(isCancelable);
            mAlertOptions.setCancelOnTouchOutside(isCancelable);
            mAlertOptions.setCustomTheme(R.layout.dialog_two_buttons);

            if (rightBtn == null)
                rightBtn = App.data.getTranslation().utilOk;

            // A title from the caller wins. Otherwise the same code table as onGeneralErrorToast
            // is used, e.g. 500 gives errorAlert500.
            if (title == null)
            {
                switch (responseCode)
                {
                    case 404:
                        title = App.data.getTranslation().errorAlert404;
                        break;
                    case 412:
                        title = App.data.getTranslation().errorAlert412;
                        break;
                    case 445:
                        title = App.data.getTranslation().errorAlert445;
                        break;
                    case 500:
                        title = App.data.getTranslation().errorAlert500;
                        break;
                    default:
                        title = App.data.getTranslation().errorRandomErrorAlertText;
                        break;
                }
            }

            mAlertOptions.setStrings(title, message, leftBtn, rightBtn);
            NAlertDialog dialog = new NAlertDialog(mActivity, mAlertOptions, new NAlertListener()
            {
                // Only the right (OK) button reaches the caller, and only when a listener was
                // passed.
                @Override
                public void onRightClicked()
                {
                    if (mOnOkDialogListener != null)
                        mOnOkDialogListener.onOk();
                }

                @Override
                public void onLeftClicked()
                {
                    // Do nothing
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows the translated connection-error message with no title, Cancel on the left and Retry on
     * the right. Both buttons report back through the listener, so the caller decides whether to
     * repeat the request.
     */
    public static void onAPIConnectionError(Activity mActivity, boolean cancelable, final OnRetryDialogListener mOnRetryDialogListener)
    {
        if (mActivity != null)
        {
            NAlertDialogOptions mAlertOptions = AlertOptionBuilder.getInstance();
            mAlertOptions.setCustomTheme(R.layout.dialog_two_buttons);
            mAlertOptions.setCancelable(cancelable);
            mAlertOptions.setCancelOnTouchOutside(cancelable);
            mAlertOptions.setStrings(null, App.data.getTranslation().errorConnectionAlertText, App.data.getTranslation().utilCancel, App.data.getTranslation().utilRetry);
            new NAlertDialog(mActivity, mAlertOptions, new NAlertListener()
            {
                @Override
                public void onRightClicked()
                {
                    if (mOnRetryDialogListener != null)
                        mOnRetryDialogListener.onRetry();
                }

                @Override
                public void onLeftClicked()
                {
                    if (mOnRetryDialogListener != null)
                        mOnRetryDialogListener.onCancel();
                }
            }).show();
        }
    }

    /**
     * Shows the translated 401 message with an OK button; pressing it opens the login dialog on
     * the given activity.
     */
    public static void onUnauthorized(final MainFragmentActivity mfa, int responseCode, final OnOkDialogListener mOnOkDialogListener)
    {
        if (mfa != null)
        {
            NAlertDialogOptions mAlertOptions = AlertOptionBuilder.getInstance();
            mAlertOptions.setCustomTheme(R.layout.dialog_two_buttons);
            mAlertOptions.setStrings(null, App.data.getTranslation().errorAlert401, null, App.data.getTranslation().utilOk);
            new NAlertDialog(mfa, mAlertOptions, new NAlertListener()
            {
                @Override
                public void onRightClicked()
                {
                    mfa.showLoginDialog();
                }

                @Override
                public void onLeftClicked()
                {
                    // Do nothing
                }
            }).show();
        }
    }

    /**
     * Callbacks for onAPIConnectionError: onRetry for the right button and onCancel for the left.
     */
    public interface OnRetryDialogListener
    {
        void onRetry();

        void onCancel();
    }

    /**
     * Callback for the right button of the onError dialogs.
     */
    public interface OnOkDialogListener
    {
        void onOk();
    }
}
