/*
 * Builds a new NAlertDialogOptions on each call, preset with the light custom theme layout,
 * dismissal by back press or outside touch, and the app's bold and regular fonts.
 */
package uk.co.lorsalin.eyewitness.dialogs;

import dk.nodes.widgets.dialogs.alert.util.NAlertDialogOptions;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;

public class AlertOptionBuilder {

    public static NAlertDialogOptions getInstance(){
        NAlertDialogOptions  mAlertOptions = new NAlertDialogOptions();
        mAlertOptions.setCustomTheme(R.layout.dialog_nalert_light);
        mAlertOptions.setCancelable(true);
        mAlertOptions.setCancelOnTouchOutside(true);
        mAlertOptions.setFonts(App.bold, App.regular, App.bold);
        return mAlertOptions;
    }
}
