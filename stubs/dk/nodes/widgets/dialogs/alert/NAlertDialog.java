// Stand-in for the dk.nodes alert dialog (the app's base framework, not served anywhere),
// written from its callers in this app.
package dk.nodes.widgets.dialogs.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import dk.nodes.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.nodes.widgets.dialogs.alert.util.NAlertListener;

/**
 * A dialog built from the options' layout. Its views are found by platform ids: title, message,
 * button1 (right) and button2 (left). A view whose text is null is hidden. A button click closes
 * the dialog, then tells the listener.
 */
public class NAlertDialog extends Dialog {

    public NAlertDialog(Context context, NAlertDialogOptions options, final NAlertListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(options.customTheme);
        setCancelable(options.cancelable);
        setCanceledOnTouchOutside(options.cancelOnTouchOutside);

        bind(android.R.id.title, options.title, options.headerFont);
        bind(android.R.id.message, options.message, options.bodyFont);
        bind(android.R.id.button1, options.rightButton, options.buttonFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onRightClicked();
            }
        });
        bind(android.R.id.button2, options.leftButton, options.buttonFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onLeftClicked();
            }
        });
    }

    private TextView bind(int id, String text, Typeface font) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(text);
        tv.setTypeface(font);
        tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return tv;
    }
}
