/*
 * Shows the feed filter as one checkable row per report status, then a trains row. A user for whom
 * isLorsalin() is true sees every status; anyone else sees the first four. Each tap writes
 * straight into the shared feed filter held in App.data, so the filter is already changed before
 * the apply button is pressed. The dialog cannot be cancelled by back press or an outside touch.
 * Apply notifies an optional listener and then dismisses.
 */
package uk.co.lorsalin.eyewitness.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.nodes.controllers.NScreenParameters;
import dk.nodes.controllers.font.NFontContainer;
import dk.nodes.utils.NLog;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.util.model.FeedFilter;
import uk.co.lorsalin.eyewitness.util.model.Report;

public class FeedFilterDialogFragment extends DialogFragment {

    public final static String TAG = FeedFilterDialogFragment.class.getSimpleName();

    private LinearLayout filterListLl;
    private Button applyBtn;
    private TextView titleTv;

    /**
     * Optional; it must be set before apply is pressed or the submit goes unreported.
     */
    private OnFilterSubmitListener mOnFilterSubmitListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_feed_filter, container, false);

        // With back press and outside touch blocked, the apply button is the dialog's own way out,
        // so the listener is told about every change made here.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        titleTv = (TextView) v.findViewById(R.id.dialog_feed_filter_title_tv);
        filterListLl = (LinearLayout) v.findViewById(R.id.dialog_feed_filter_list_ll);
        applyBtn = (Button)v.findViewById(R.id.dialog_feed_filter_btn);

        NFontContainer.setFont(App.bold , titleTv, applyBtn);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets no arguments; it reads the changes back from the shared
                // filter.
                if(mOnFilterSubmitListener != null) mOnFilterSubmitListener.onFilterSubmit();
                dismiss();
            }
        });

        titleTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_user_primary, 0, 0);

        titleTv.setText(App.data.getTranslation().feedFilterPopupTitle);
        applyBtn.setText(App.data.getTranslation().feedFilterPopupApplyButton);

        initFilterList();
        return v;
    }

    /**
     * Builds the rows in a fixed order: top divider, status rows, bottom divider, trains row.
     */
    private void initFilterList() {
        FrameLayout dividerTop = new FrameLayout(getActivity());
        dividerTop.setMinimumHeight(NScreenParameters.getDP(2));
        dividerTop.setBackgroundResource(R.color.colorBackground);
        filterListLl.addView(dividerTop);

        if (App.data.getUser().isLorsalin()) {

            NLog.d(TAG, "initFilterList - admin");

            // Row i stands for the status at index i of ReportStatus.values(), so rows follow the
            // enum's declared order.
            for(int i=0; i<Report.ReportStatus.values().length; i++) {
                NLog.i(TAG, "initFilterList - "+i);
                filterListLl.addView(makeFilterFromStatusItem(i));
            }
        } else {

            NLog.d(TAG, "initFilterList - regular");

            for(int i=0; i<4; i++) { // regular users only get the first four statuses
                NLog.i(TAG, "initFilterList - "+i);
                filterListLl.addView(makeFilterFromStatusItem(i));
            }
        }

        FrameLayout dividerBottom = new FrameLayout(getActivity());
        dividerBottom.setMinimumHeight(NScreenParameters.getDP(2));
        dividerBottom.setBackgroundResource(R.color.colorBackground);
        filterListLl.addView(dividerBottom);

        filterListLl.addView(makeTrainFilterItem());

        filterListLl.invalidate();
    }

    /**
     * The row's tag holds the shared Filter found by this status's code, so toggling the row
     * changes that object in place.
     */
    private View makeFilterFromStatusItem(int index) {

        LinearLayout checkedParentLl = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_filter, null);
        CheckedTextView filterItemCtv = (CheckedTextView) checkedParentLl.findViewById(R.id.checked_textview);

        // CheckedTextView does not toggle itself on click, so the listener flips the check and
        // copies the new state into the tagged filter.
        filterItemCtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckedTextView)v).toggle();

                FeedFilter.Filter filter = (FeedFilter.Filter) v.getTag();
                filter.enabled = ((CheckedTextView)v).isChecked();
            }
        });

        Drawable indicator = getActivity().getResources().getDrawable(Report.ReportStatus.values()[index].getDrawableSelector());
        filterItemCtv.setCompoundDrawablesWithIntrinsicBounds(indicator, null, null, null);
        filterItemCtv.setTextColor(Report.ReportStatus.values()[index].getColorStateList(getActivity()));
        filterItemCtv.setText(Report.ReportStatus.values()[index].getText());
        // The starting check mark mirrors the filter's current enabled flag, so reopening the
        // dialog shows earlier choices.
        filterItemCtv.setChecked(App.data.getFeedFilter().getFromCode(Report.ReportStatus.values()[index].getCode()).enabled);
        filterItemCtv.setTag(App.data.getFeedFilter().getFromCode(Report.ReportStatus.values()[index].getCode()));

        NFontContainer.setFont(App.regular, filterItemCtv);

        return checkedParentLl;
    }

    /**
     * The trains row has no tag; its listener writes the trains flag of the shared filter
     * directly.
     */
    private View makeTrainFilterItem() {

        LinearLayout checkedParentLl = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_filter, null);
        CheckedTextView filterItemCtv = (CheckedTextView) checkedParentLl.findViewById(R.id.checked_textview);

        filterItemCtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckedTextView)v).toggle();
                App.data.getFeedFilter().trains.enabled = ((CheckedTextView)v).isChecked();
            }
        });

        Drawable indicator = getActivity().getResources().getDrawable(R.drawable.selector_filter_trains);
        filterItemCtv.setCompoundDrawablesWithIntrinsicBounds(indicator, null, null, null);
        filterItemCtv.setTextColor(getResources().getColorStateList(R.color.selector_colorprimary_grey));
        filterItemCtv.setText(App.data.getTranslation().feedFilterPopupTrains);
        filterItemCtv.setChecked(App.data.getFeedFilter().trains.enabled);

        NFontContainer.setFont(App.regular, filterItemCtv);

        return checkedParentLl;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, once the dialog and its window exist.
        if (getDialog() != null) getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Replaces any earlier listener; passing null stops apply from notifying anyone.
     */
    public void setOnFilterSubmitListener(OnFilterSubmitListener onFilterSubmitListener) {
        this.mOnFilterSubmitListener = onFilterSubmitListener;
    }

    public interface OnFilterSubmitListener {
        public void onFilterSubmit();
    }
}
