/*
 * A one-button dialog whose icon, title, message and button text come from optional arguments
 * under the four keys below. onCreateView builds and fills the views, onStart sets the fade
 * animation, and onDismiss passes a close on to the registered listener, which is then dropped.
 */
package uk.co.lorsalin.eyewitness.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dk.nodes.controllers.font.NFontContainer;

import org.apache.commons.lang3.StringUtils;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;

/**
 * A one-button dialog set up from the optional argument keys below. The button, back and outside
 * touches all close it, and the dismiss listener hears every close.
 */
public class GenericDialogFragment extends DialogFragment {

    public static final String ICON = "icon";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String BUTTON = "button";

    public interface OnDismissListener {
        void onDismiss();
    }

    private TextView titleTv;
    private TextView messageTv;
    private Button okBtn;
    /**
     * Cleared the first time it fires, so a later close reaches no one until a listener is set
     * again.
     */
    private OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame is drawn around the content, so the look comes from R.style.Dialog and the
        // inflated layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_generic, container, false);

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        titleTv = (TextView) v.findViewById(R.id.dialog_generic_title_tv);
        messageTv = (TextView) v.findViewById(R.id.dialog_generic_text_tv);
        okBtn = (Button) v.findViewById(R.id.dialog_generic_btn);

        NFontContainer.setFont(App.bold, titleTv, okBtn);
        NFontContainer.setFont(App.regular, messageTv);

        // Without arguments, only the translated OK button shows.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // An ICON of 0 sets no drawable; any other value puts that drawable above the title text.
        titleTv.setCompoundDrawablesWithIntrinsicBounds(0, args.getInt(ICON, 0), 0, 0);

        String title = args.getString(TITLE);
        String message = args.getString(MESSAGE);

        // Null and empty strings hide their view instead of showing blank space.
        if (StringUtils.isNotEmpty(title) || args.getInt(ICON, 0) != 0) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(message)) {
            messageTv.setText(message);
        } else {
            messageTv.setVisibility(View.GONE);
        }

        // The translated OK is used only when BUTTON is absent; an empty BUTTON string gives a
        // button with no text.
        okBtn.setText(args.getString(BUTTON, App.data.getTranslation().utilOk));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown as an embedded view rather than as a
        // dialog.
        if (getDialog() != null) getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    /**
     * Called for the button, back and outside touches alike.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            // The field is cleared before the call, so a listener that dismisses again or sets a
            // new listener is not run twice for this close.
            OnDismissListener l = onDismissListener;
            onDismissListener = null;
            l.onDismiss();
        }
    }
}
