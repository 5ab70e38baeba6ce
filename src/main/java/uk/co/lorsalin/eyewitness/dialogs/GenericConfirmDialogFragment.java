/*
 * Shows a confirm dialog with an optional icon, title, message and two buttons, all read from the
 * arguments bundle under the keys below. Each button first calls the optional CancelOkListener and
 * then dismisses. Only those two buttons call the listener, so closing by back press or an outside
 * touch reports nothing.
 */
package uk.co.lorsalin.eyewitness.dialogs;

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

public class GenericConfirmDialogFragment extends DialogFragment {

    /**
     * Argument keys; ICON holds a drawable resource id, and the rest hold strings.
     */
    public static final String ICON = "icon";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String BUTTON_OK = "button_ok";
    public static final String BUTTON_CANCEL = "button_cancel";

    public interface CancelOkListener {
        void onCancel();
        void onOk();
    }

    private TextView titleTv;
    private TextView messageTv;
    private Button cancelBtn;
    private Button okBtn;
    private CancelOkListener cancelOkListener;

    public void setCancelOkListener(CancelOkListener cancelOkListener) {
        this.cancelOkListener = cancelOkListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the delete-image layout, so the view ids below come from it.
        View v = inflater.inflate(R.layout.dialog_delete_image, container, false);

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        titleTv = (TextView) v.findViewById(R.id.dialog_delete_title_tv);
        messageTv = (TextView) v.findViewById(R.id.dialog_delete_text_tv);
        cancelBtn = (Button) v.findViewById(R.id.dialog_delete_cancel_btn);
        okBtn = (Button) v.findViewById(R.id.dialog_delete_ok_btn);

        NFontContainer.setFont(App.bold, titleTv, cancelBtn, okBtn);
        NFontContainer.setFont(App.regular, messageTv);

        // Without arguments, the texts and icon keep whatever the layout sets.
        if (getArguments() != null) {
            // A missing ICON reads as 0, which draws no top drawable.
            titleTv.setCompoundDrawablesWithIntrinsicBounds(0, getArguments().getInt(ICON, 0), 0, 0);

            String title = getArguments().getString(TITLE);
            String message = getArguments().getString(MESSAGE);

            // isNotEmpty rejects both null and "", so either hides the title rather than leaving a
            // blank line; the message below follows the same rule.
            if(StringUtils.isNotEmpty(title)) {
                titleTv.setText(title);
            } else {
                titleTv.setVisibility(View.GONE);
            }

            if(StringUtils.isNotEmpty(message)) {
                messageTv.setText(message);
            } else {
                messageTv.setVisibility(View.GONE);
            }

            // Bundle.getString with a default falls back to the translated OK or Cancel text when
            // the key is absent or holds null; an empty string is kept.
            okBtn.setText(getArguments().getString(BUTTON_OK, App.data.getTranslation().utilOk));
            cancelBtn.setText(getArguments().getString(BUTTON_CANCEL, App.data.getTranslation().utilCancel));
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                if (cancelOkListener != null) cancelOkListener.onCancel();
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelOkListener != null) cancelOkListener.onOk();
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getDialog() != null) getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }
}
