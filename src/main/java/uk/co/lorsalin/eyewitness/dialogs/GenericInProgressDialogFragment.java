/*
 * Shows a progress dialog whose title, message and cancel option come from the arguments bundle.
 * The views are looked up in onCreateView, but the arguments are applied in onStart, so they are
 * set again on every start. The cancel button only dismisses and reports to no listener.
 * onDestroyView drops the dialog's dismiss message on the way out.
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

public class GenericInProgressDialogFragment extends DialogFragment {

    static final String TAG = GenericInProgressDialogFragment.class.getSimpleName();

    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    /**
     * Boolean key; when absent it counts as false, which makes the dialog blocking.
     */
    public static final String CANCELABLE = "cancelable";

    private TextView titleTv;
    private TextView messageTv;
    private Button cancelBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cancelability is not set here; without arguments the dialog keeps DialogFragment's
        // default and the button keeps its layout text.
        View v = inflater.inflate(R.layout.dialog_generic_progress, container, false);

        titleTv = (TextView) v.findViewById(R.id.dialog_generic_progress_title_tv);
        messageTv = (TextView) v.findViewById(R.id.dialog_generic_progress_text_tv);
        cancelBtn = (Button) v.findViewById(R.id.dialog_generic_progress_btn);

        NFontContainer.setFont(App.bold, titleTv, cancelBtn);
        NFontContainer.setFont(App.regular, messageTv);

        // Pressing the button is a plain dismiss, so callers learn nothing unless they watch the
        // fragment themselves.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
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

        if (getArguments() != null) {

            String title = getArguments().getString(TITLE);
            String message = getArguments().getString(MESSAGE);

            // null and "" both hide the view instead of showing it blank.
            if (StringUtils.isNotEmpty(title)) {
                titleTv.setText(title);
            } else {
                titleTv.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(message)) {
                messageTv.setText(message);
            } else {
                messageTv.setVisibility(View.GONE);
            }

            // For example, a bundle with only TITLE gives a titled dialog with no button that
            // ignores back press and outside touches.
            boolean isCancelable = getArguments().getBoolean(CANCELABLE, false);
            if(isCancelable) {
                cancelBtn.setText(App.data.translation.utilCancel);
                cancelBtn.setVisibility(View.VISIBLE);
                // This branch enables back-press cancel and leaves outside-touch behavior
                // untouched.
                setCancelable(true);
            } else {
                setCancelable(false);
                getDialog().setCanceledOnTouchOutside(false);
                cancelBtn.setVisibility(View.GONE);
            }
        }

        // The null check keeps a fragment without a dialog from failing here.
        if (getDialog() != null) getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public void onDestroyView() {
        // A dialog kept through a recreation is only hidden here. Its dismiss message would
        // arrive after the recreation and remove this fragment, so it is dropped.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }


}
