/*
 * Shows one report in detail: a header image gallery with dot indicators, a support toggle, a
 * delete menu and, for admins, a status spinner. The report comes from the arguments in
 * initResources. If only a report id was passed, setFragment fetches the report and then calls
 * initResources again. The report field and the userCreatedThisReport and userIsAdmin flags are
 * shared by the menu, spinner and task callbacks. A status change disables the spinner until its
 * request ends, and on failure puts back the previous selection without posting again.
 */
package uk.co.lorsalin.eyewitness.fragments.reportdetails;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import dk.nodes.controllers.NScreenParameters;
import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.font.NFontContainer;
import dk.nodes.tasks.NAsyncAuthV2;
import dk.nodes.tasks.NAsyncV2;
import dk.nodes.utils.NLog;
import dk.nodes.utils.NToast;

import java.util.ArrayList;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.MainFragmentActivity;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.base.BaseFragment;
import uk.co.lorsalin.eyewitness.dialogs.GenericConfirmDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.ImageItemFragment;
import uk.co.lorsalin.eyewitness.fragments.feed.ReportStatusCursorAdapter;
import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.api.tasks.DeleteReportTask;
import uk.co.lorsalin.eyewitness.util.api.tasks.GetSingleReportTask;
import uk.co.lorsalin.eyewitness.util.api.tasks.PostLikeReportTask;
import uk.co.lorsalin.eyewitness.util.api.tasks.PostReportStatusTask;
import uk.co.lorsalin.eyewitness.util.controllers.ReportItemViewController;
import uk.co.lorsalin.eyewitness.util.model.Categories;
import uk.co.lorsalin.eyewitness.util.model.Constants;
import uk.co.lorsalin.eyewitness.util.model.Report;
import uk.co.lorsalin.eyewitness.util.views.ScrollViewPager;

public class FeedDetailFragment extends BaseFragment {

    /**
     * Tag used for the log line when the single-report fetch succeeds.
     */
    static final String TAG = FeedDetailFragment.class.getSimpleName();

    //Views
    private Toolbar toolbar;

    //Templates
    private Spinner statusSpinner;
    /**
     * Container of the status spinner; it is shown only to admins and hidden for everyone else.
     */
    private FrameLayout statusSpinnerParentFl;

    //Header
    private View shadow;

    /**
     * Pager for the report's images; its height is set in code to the card's inner width.
     */
    private ScrollViewPager headerSVP;
    private ImageGalleryPagerAdapter imageAdapter;
    /**
     * Holds one indicator dot per image page, each tagged with its page index.
     */
    private LinearLayout dotsLayout;
    private ToggleButton headerSupportBtn;

    //Objects
    private Report report;

    //Other
    private boolean userCreatedThisReport = false;
    /**
     * Both flags are computed in initResources before inflateDeleteMenu runs, because that method
     * reads them to decide whether the delete item is visible.
     */
    private boolean userIsAdmin = false;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public FeedDetailFragment() {
    }

    @Override
    public void initResources(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        statusSpinnerParentFl = (FrameLayout) v.findViewById(R.id.fragment_feed_detail_status_parent_fl);
        statusSpinner = (Spinner) v.findViewById(R.id.fragment_feed_detail_status_sp);
        // A report in the arguments takes priority. Without one, a null report means it has not
        // been fetched yet, so the view is hidden and setup stops here. A non-null report means
        // setFragment's fetch has just set it, so the view is shown and setup continues.
        if (getArguments().containsKey(Constants.BUNDLE_REPORT)) {
            report = (Report) getArguments().getSerializable(Constants.BUNDLE_REPORT);
        } else if (report == null) {
            v.setVisibility(View.GONE);
            return;
        } else {
            v.setVisibility(View.VISIBLE);
        }

        // True only when the report has a user and that user's id equals the signed-in user's id.
        userCreatedThisReport = report.getUser() != null && report.getUser().getUserId() == App.data.getUser().getUserId();
        // Volunteers and Lorsalin users count as admins. They get the status spinner and the
        // delete action.
        userIsAdmin = App.data.getUser().isVolunteer() || App.data.getUser().isLorsalin();
        // Must come after both flags are set, since it reads them to show or hide the delete item.
        inflateDeleteMenu();

        //Set status spinner
        if (userIsAdmin) {
            initStatusSpinner();
        } else {
            statusSpinnerParentFl.setVisibility(View.GONE);
        }

        // Looks the toolbar up again from parentView rather than v; the title and menu are applied
        // to this instance.
        toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        toolbar.setTitle(Categories.getCategoryName(report.getCategoryId()));
        // Takes the toolbar's second child as the title view; if there is none, the font step is
        // skipped.
        TextView toolbarTitleTv = (TextView) toolbar.getChildAt(1);
        if (toolbarTitleTv != null) {
            NFontContainer.setFont(App.regular, new TextView[]{toolbarTitleTv});
        }

        //Header image
        ImageView headerIv = (ImageView) v.findViewById(R.id.feed_header_image_iv);
        shadow = v.findViewById(R.id.feed_header_shadow);
        headerSVP = (ScrollViewPager) v.findViewById(R.id.feed_header_svp);
        dotsLayout = (LinearLayout) v.findViewById(R.id.feed_indicator_ll);
        headerSupportBtn = (ToggleButton) v.findViewById(R.id.feed_header_support_btn);
        headerSupportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the toggle has already changed state, so isChecked is
                // the support state being requested.
                new PostLikeReportTask(report, ((ToggleButton) v).isChecked(), new NAsyncAuthV2.NAsyncWithAuthenticationListener<Report>() {

                    @Override
                    public void onSuccess(Report response) {
                    }

                    @Override
                    public void onConnectionError(int statusCode) {
                        ErrorHandler.onConnectionErrorToast(getActivity());
                    }

                    @Override
                    public void onError(int statusCode) {
                        // A 420 status sends the user to login through the activity; any other
                        // status shows a general error toast.
                        if (statusCode == 420) {
                            ((MainFragmentActivity) getActivity()).requiresLogin();
                        } else {
                            ErrorHandler.onGeneralErrorToast(getActivity(), statusCode);
                        }
                    }

                    @Override
                    public void onUnAuthorized(int statusCode) {
                        ErrorHandler.onUnauthorized((MainFragmentActivity) getActivity(), statusCode, null);
                    }

                    @Override
                    public void onAlways() {
                        // Runs after success and after failure alike, so the shown support state
                        // and counts are redrawn from report whatever the outcome.
                        ReportItemViewController.populateViews(getActivity(), report, parentView);
                    }
                }).execute();
            }
        });

        // The single header image view is never used; images are shown only through the pager.
        headerIv.setVisibility(View.GONE);

        imageAdapter = new ImageGalleryPagerAdapter(getChildFragmentManager(), report.getImageurls());
        // Screen width minus a card margin on each side; for example a 1080-pixel screen with a
        // 40-pixel margin gives 1000. The pager height is set to this value, so pages are roughly
        // square within the card.
        int imageWidth = (int) (NScreenParameters.screenWidth - getResources().getDimension(R.dimen.default_card_margin) * 2);
        headerSVP.getLayoutParams().height = imageWidth;
        headerSVP.setAdapter(imageAdapter);
        // With no image URLs the pager is hidden and the plain shadow is shown in its place.
        if (imageAdapter.getCount() > 0) {
            headerSVP.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.GONE);
        } else {
            headerSVP.setVisibility(View.GONE);
            shadow.setVisibility(View.VISIBLE);
        }

        initGalleryViewPager();

        ReportItemViewController.populateViews(getActivity(), report, parentView);
    }

    private void initGalleryViewPager() {
        // Builds one 7dp dot per page with 2dp side margins. Each dot's tag is its page index, so
        // the page listener can find it with findViewWithTag.
        for (int i = 0; i < imageAdapter.getCount(); i++) {
            View dot = new View(getActivity());
            dot.setTag(i);
            dot.setBackgroundResource(R.drawable.selector_indicator_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(NScreenParameters.getDP(7), NScreenParameters.getDP(7));
            dot.setLayoutParams(params);
            dotsLayout.addView(dot);
            ViewGroup.MarginLayoutParams mParams = ((ViewGroup.MarginLayoutParams) dot.getLayoutParams());
            mParams.leftMargin = NScreenParameters.getDP(2);
            mParams.rightMargin = NScreenParameters.getDP(2);
            dot.setLayoutParams(mParams);
        }
        // Marks the first dot as selected, but only when at least one image exists.
        if (dotsLayout.findViewWithTag(0) != null) {
            dotsLayout.findViewWithTag(0).setSelected(true);
            dotsLayout.requestLayout();
        }
        headerSVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Deselects every other dot, then selects the dot for the new page, so exactly one
                // dot is selected whenever there are pages.
                for (int i = 0; i < imageAdapter.getCount(); i++) {
                    if (i != pos) {
                        dotsLayout.findViewWithTag(i).setSelected(false);
                    }
                }
                dotsLayout.findViewWithTag(pos).setSelected(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds every page fragment up front, one ImageItemFragment per URL, each carrying its URL
     * under IMAGE_URL. An empty URL list gives zero pages.
     */
    private class ImageGalleryPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments = new ArrayList<>();

        public ImageGalleryPagerAdapter(FragmentManager fm, ArrayList<String> urls) {
            super(fm);

            for (String url : urls) {
                Bundle b = new Bundle();
                b.putSerializable(Constants.IMAGE_URL, url);
                Fragment f = new ImageItemFragment();
                f.setArguments(b);
                fragments.add(f);
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the position rather than creating a new fragment.
            return fragments.get(position);
        }
    }

    /**
     * Adds the toolbar menu and handles its clicks. Delete opens a confirm dialog whose OK calls
     * deleteReport. Every click returns true, whatever the item.
     */
    private void inflateDeleteMenu() {
        toolbar.inflateMenu(R.menu.menu_feed_details);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        GenericConfirmDialogFragment delDialog = new GenericConfirmDialogFragment();
                        Bundle b = new Bundle();
                        b.putInt(GenericConfirmDialogFragment.ICON, R.drawable.icon_trashcan_red);
                        b.putString(GenericConfirmDialogFragment.TITLE, App.getInstance().getTranslation().reportDetailsDeleteDialogTitle);
                        // The dialog is given no message, only an icon, title and two buttons.
                        b.putString(GenericConfirmDialogFragment.MESSAGE, null);
                        b.putString(GenericConfirmDialogFragment.BUTTON_CANCEL, App.getInstance().getTranslation().utilCancel);
                        b.putString(GenericConfirmDialogFragment.BUTTON_OK, App.getInstance().getTranslation().reportDetailsDeleteDialogConfirmButton);
                        delDialog.setArguments(b);
                        delDialog.setCancelOkListener(new GenericConfirmDialogFragment.CancelOkListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onOk() {
                                deleteReport();
                            }
                        });
                        delDialog.show(getActivity().getSupportFragmentManager(), GenericConfirmDialogFragment.class.getName());
                        break;
                }
                return true;
            }
        });
        // Treats the first menu item as the delete action; it is visible only to the report's
        // creator or an admin.
        if (!userCreatedThisReport && !userIsAdmin) {
            toolbar.getMenu().getItem(0).setVisible(false);
        } else {
            toolbar.getMenu().getItem(0).setVisible(true);
        }
    }

    /**
     * Fills the status spinner from a MatrixCursor with one row per ReportStatus value, in
     * values() order. The row number is the _id, and CursorAdapter requires that column. Columns
     * are later read by position (code at index 1), not by name.
     */
    private void initStatusSpinner() {
        statusSpinnerParentFl.setVisibility(View.VISIBLE);
        String[] columns = new String[]{"_id", "text", "text", "int", "int"};
        Object[] temp = new Object[]{0, "code", "default", "color", "drawable"};
        MatrixCursor cursor = new MatrixCursor(columns);
        // The same temp array is refilled for each status before addRow.
        for (int i = 0; i < Report.ReportStatus.values().length; i++) {
            temp[0] = (long) i;
            temp[1] = Report.ReportStatus.values()[i].getCode();
            temp[2] = Report.ReportStatus.values()[i].getText();
            temp[3] = Report.ReportStatus.values()[i].getColor(getActivity());
            temp[4] = Report.ReportStatus.values()[i].getDrawableResource();
            cursor.addRow(temp);
        }

        ReportStatusCursorAdapter mAdapter = new ReportStatusCursorAdapter(getActivity(), cursor);
        statusSpinner.setAdapter(mAdapter);

        // Sets the initial selection from the report's status index before the listener is
        // attached, so this selection does not call changeReportStatus.
        statusSpinner.setSelection(report.getReportStatus().getIndex(), false);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the status code from column 1 of the selected row and maps it back to a
                // ReportStatus before posting it.
                Report.ReportStatus reportStatus = Report.ReportStatus.fromCode(((Cursor) parent.getAdapter().getItem(position)).getString(1));
                changeReportStatus(reportStatus);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Deletes the report on the server. On success it shows a toast and pops back from this
     * screen. Each callback first checks that the activity still exists, since the fragment may
     * have been detached while the request ran.
     */
    private void deleteReport() {
        new DeleteReportTask(report, new NAsyncAuthV2.NAsyncWithAuthenticationListener<Report>() {

            @Override
            public void onSuccess(Report response) {
                if (getMainFragmentActivity() != null) {
                    NToast.execute(getMainFragmentActivity(), App.data.getTranslation().reportDetailsDeleteCompleted);
                    getMainFragmentActivity().popBackStack();
                }
            }

            @Override
            public void onConnectionError(int statusCode) {
                if (getMainFragmentActivity() != null) {
                    ErrorHandler.onConnectionErrorToast(getMainFragmentActivity());
                }
            }

            @Override
            public void onError(int statusCode) {
                if (getMainFragmentActivity() != null) {
                    ErrorHandler.onError(getActivity(), true, statusCode, null);
                }
            }

            @Override
            public void onUnAuthorized(int statusCode) {
                if (getMainFragmentActivity() != null) {
                    ErrorHandler.onUnauthorized(getMainFragmentActivity(), statusCode, null);
                }
            }

            @Override
            public void onAlways() {

            }
        }).execute();
    }

    /**
     * Fetches the report only when initResources found none. Without a usable id it shows an error
     * dialog whose OK pops back, and returns early, so the view is not tracked. The tracking call
     * also runs before the fetch completes.
     */
    @Override
    public void setFragment() {
        if (report == null) {
            // -1 marks a missing id. It is also the default when the key exists but holds no int.
            int reportId = -1;
            if (getArguments().containsKey(Constants.BUNDLE_REPORT_ID)) {
                reportId = getArguments().getInt(Constants.BUNDLE_REPORT_ID, -1);
            }
            if (reportId == -1) {
                ErrorHandler.onError(getMainFragmentActivity(), false, App.data.getTranslation().errorRandomErrorAlertText, null, 404, new ErrorHandler.OnOkDialogListener() {
                    @Override
                    public void onOk() {
                        getMainFragmentActivity().popBackStack();
                    }
                });
                return;
            }
            // On a failed fetch the view stays hidden, and a toast or error dialog says why.
            new GetSingleReportTask(reportId, new NAsyncV2.NAsyncListener<Report>() {
                @Override
                public void onSuccess(Report response) {
                    NLog.i(TAG, "GetSingleReportTask - success");
                    setReport(response);
                    initResources(getParentView());
                }

                @Override
                public void onConnectionError(int statusCode) {
                    ErrorHandler.onConnectionErrorToast(getMainFragmentActivity());
                }

                @Override
                public void onError(int statusCode) {
                    ErrorHandler.onError(getActivity(), true, statusCode, null);
                }

                @Override
                public void onAlways() {

                }
            }).execute();
        }
        NGoogleAnalytics.trackView(getActivity(), "Report detail");
    }

    private void setReport(Report report) {
        this.report = report;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_feed_detail;
    }

    /**
     * Redraws the footer's status text, colour and trailing icon from the report field; the task's
     * response object is not read. It does nothing if the view is gone.
     */
    private void updateFooterStatusView() {
        if (parentView != null) {
            TextView footerStatusTv = (TextView) parentView.findViewById(R.id.feed_footer_status_tv);
            footerStatusTv.setText(report.getReportStatus().getText());
            footerStatusTv.setTextColor(report.getReportStatus().getColorStateList(getActivity()));
            footerStatusTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, report.getReportStatus().getDrawableResource(), 0);
        }
    }

    /**
     * Posts a new status for the report. The spinner is disabled for the length of the request so
     * selections cannot overlap, and onAlways enables it again.
     */
    private void changeReportStatus(Report.ReportStatus newReportStatus) {
        if (statusSpinner != null) {
            statusSpinner.setEnabled(false);
        }
        new PostReportStatusTask(report, newReportStatus, new NAsyncAuthV2.NAsyncWithAuthenticationListener<Report>() {

            @Override
            public void onSuccess(Report response) {
                updateFooterStatusView();
            }

            @Override
            public void onConnectionError(int statusCode) {
                if (getMainFragmentActivity() != null) {
                    try {
                        // Puts the spinner back on the report's current status without firing the
                        // listener; otherwise the reset itself would post another status change.
                        // Any exception during the reset is printed, and the error toast is still
                        // shown.
                        setSpinnerSelectionWithoutFiring(report.getReportStatus().getIndex());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ErrorHandler.onConnectionErrorToast(getMainFragmentActivity());
                }
            }

            @Override
            public void onError(int statusCode) {
                if (getMainFragmentActivity() != null) {
                    try {
                        // Same reset as for a connection error, followed by the general error
                        // handler.
                        setSpinnerSelectionWithoutFiring(report.getReportStatus().getIndex());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ErrorHandler.onError(getActivity(), true, statusCode, null);
                }
            }

            @Override
            public void onUnAuthorized(int statusCode) {
                if (getMainFragmentActivity() != null) {
                    try {
                        // Same reset, then the unauthorized handler runs.
                        setSpinnerSelectionWithoutFiring(report.getReportStatus().getIndex());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ErrorHandler.onUnauthorized(getMainFragmentActivity(), statusCode, null);
                }
            }

            @Override
            public void onAlways() {
                if (statusSpinner != null) {
                    statusSpinner.setEnabled(true);
                }
            }
        }).execute();
    }

    /**
     * Sets spinner selection without firing its OnItemSelectedListener.
     *
     * @param index new selection
     */
    private void setSpinnerSelectionWithoutFiring(int index) {
        // Detaches the listener, selects without animation, then reattaches the same listener, so
        // only this programmatic selection goes unreported.
        AdapterView.OnItemSelectedListener tempListener = statusSpinner.getOnItemSelectedListener();
        statusSpinner.setOnItemSelectedListener(null);
        statusSpinner.setSelection(index, false);
        statusSpinner.setOnItemSelectedListener(tempListener);
    }
}
