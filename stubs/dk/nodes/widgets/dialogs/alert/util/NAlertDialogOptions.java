// Stand-in for the dk.nodes alert dialog options (the app's base framework, not served anywhere),
// written from its callers in this app.
package dk.nodes.widgets.dialogs.alert.util;

import android.graphics.Typeface;

/**
 * What NAlertDialog shows: its layout (the custom theme), texts, fonts and cancel behaviour.
 */
public class NAlertDialogOptions {

    public int customTheme;
    public boolean cancelable = true;
    public boolean cancelOnTouchOutside = true;
    public String title, message, leftButton, rightButton;
    public Typeface headerFont, bodyFont, buttonFont;

    /**
     * The dialog's layout, holding @android:id/title, message, button1 (right) and button2 (left).
     */
    public void setCustomTheme(int layoutId) {
        customTheme = layoutId;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    /**
     * A null text hides its view.
     */
    public void setStrings(String title, String message, String leftButton, String rightButton) {
        this.title = title;
        this.message = message;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    public void setFonts(Typeface headerFont, Typeface bodyFont, Typeface buttonFont) {
        this.headerFont = headerFont;
        this.bodyFont = bodyFont;
        this.buttonFont = buttonFont;
    }
}
