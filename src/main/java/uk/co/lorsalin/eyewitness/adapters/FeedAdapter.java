/*
 * Binds a list of Report objects to feed rows. Each row's views are looked up once into a
 * ReportItemViewHolder, kept in the view's tag, and filled by
 * ReportItemViewController.populateViews. The support toggle posts a like or unlike through
 * PostLikeReportTask and maps errors to toasts, the login dialog or unauthorized handling. When
 * the task ends, the whole list is redrawn. Row taps are passed on to the parent AdapterView's
 * item-click listener.
 */
package uk.co.lorsalin.eyewitness.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import dk.nodes.tasks.NAsyncAuthV2;

import java.util.ArrayList;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.MainFragmentActivity;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.api.tasks.PostLikeReportTask;
import uk.co.lorsalin.eyewitness.util.controllers.ReportItemViewController;
import uk.co.lorsalin.eyewitness.util.model.Report;
import uk.co.lorsalin.eyewitness.util.views.ScrollViewPager;

/**
 * Adapter for feed fragment, adding feed item form Report data
 */

public class FeedAdapter extends BaseAdapter {

    public static final String TAG = FeedAdapter.class.getSimpleName();

    private Context context;
    /**
     * The caller's list reference is kept. Its changes show after notifyDataSetChanged.
     */
    private ArrayList<Report> list;

    public FeedAdapter(Context context, ArrayList<Report> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Report getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are report ids, so the item-click listener receives the report id, not the
        // position.
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ReportItemViewHolder viewHolder;
        if (view == null) {
            // Inflated without a parent, so the row's layout params come from the list when it is
            // added.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_feed, null);
            viewHolder = new ReportItemViewHolder();

            //header item views
            viewHolder.scrollViewPager = (ScrollViewPager) view.findViewById(R.id.feed_header_svp);
            viewHolder.scrollViewPager.setScrollBlockEnabled(false);
            viewHolder.feedHeaderFl = (FrameLayout) view.findViewById(R.id.feed_header_fl);
            // The header background is fixed once per inflated row and not changed on rebinding.
            viewHolder.feedHeaderFl.setBackgroundResource(R.color.colorPrimary96);
            viewHolder.shadow = view.findViewById(R.id.feed_header_shadow);
            viewHolder.headerIv = (ImageView) view.findViewById(R.id.feed_header_image_iv);
            viewHolder.headerGalleryIndicatorIv = (ImageView) view.findViewById(R.id.feed_header_image_gallery_indicator_iv);

            viewHolder.headerSupportBtn = (ToggleButton) view.findViewById(R.id.feed_header_support_btn);
            viewHolder.headerNameTv = (TextView) view.findViewById(R.id.feed_header_name_tv);
            viewHolder.headerBadgesTv = (TextView) view.findViewById(R.id.feed_header_badge_tv);
            viewHolder.headerDateTv = (TextView) view.findViewById(R.id.feed_header_date_tv);
            viewHolder.headerPlaceTv = (TextView) view.findViewById(R.id.feed_header_place_tv);
            viewHolder.headerSupportersTv = (TextView) view.findViewById(R.id.feed_header_supporters_tv);

            //main item views
            viewHolder.contentTitleTv = (TextView) view.findViewById(R.id.feed_main_heading_tv);
            viewHolder.contentJourneyTv = (TextView) view.findViewById(R.id.feed_main_journey_tv);
            viewHolder.contentCoachTv = (TextView) view.findViewById(R.id.feed_main_coach_tv);
            viewHolder.contentMainTv = (TextView) view.findViewById(R.id.feed_main_text_tv);

            //footer item views
            viewHolder.footerStatusTv = (TextView) view.findViewById(R.id.feed_footer_status_tv);
            viewHolder.footerTypeTv = (TextView) view.findViewById(R.id.feed_footer_type_tv);
            viewHolder.footerSupportersTv = (TextView) view.findViewById(R.id.feed_footer_supporters_tv);
            viewHolder.footerTypeIv = (ImageView) view.findViewById(R.id.feed_footer_type_iv);

            view.setTag(viewHolder);
        } else {
            // Recycled rows reuse the saved holder. Everything below is rebound every time, so the
            // row reflects the current report.
            viewHolder = (ReportItemViewHolder) view.getTag();
        }

        final Report report = getItem(position);
        ReportItemViewController.populateViews(context, report, viewHolder);

        // The header shadow shows only when the report has no images. A report with 2 image URLs
        // hides it.
        if (report.getImageurls().size() > 0) {
            viewHolder.shadow.setVisibility(View.GONE);
        } else {
            viewHolder.shadow.setVisibility(View.VISIBLE);
        }

        final TextView supportTv = viewHolder.headerSupportersTv;
        // A new listener is attached on each bind, capturing this position's report. A recycled
        // row never acts on the report it showed before.
        viewHolder.headerSupportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View btn = v;
                // Disabled until onAlways so repeat taps can't start overlapping requests.
                btn.setEnabled(false);

                //Change support text if its supported or not
                if(report.hasLiked())
                    supportTv.setText(App.getInstance().getTranslation().feedItemSupportButtonUnchecked);
                else
                    supportTv.setText(App.getInstance().getTranslation().feedItemSupportButtonChecked);

                // The toggle has already flipped when onClick runs, so isChecked() is the new
                // state sent to the server.
                new PostLikeReportTask(report, ((ToggleButton) v).isChecked(), new NAsyncAuthV2.NAsyncWithAuthenticationListener<Report>() {
                    @Override
                    public void onSuccess(Report result) {
                    }

                    @Override
                    public void onConnectionError(int httpCode) {
                        // These casts require the adapter's context to be an Activity, and for
                        // login and unauthorized handling a MainFragmentActivity.
                        ErrorHandler.onConnectionErrorToast((Activity) context);
                    }

                    @Override
                    public void onError(int httpCode) {
                        // A 420 response is treated as needing login and opens the login dialog.
                        // Any other code shows the general error toast.
                        if (httpCode == 420) {
                            ((MainFragmentActivity) context).requiresLogin();
                        } else {
                            ErrorHandler.onGeneralErrorToast((Activity) context, httpCode);
                        }
                    }

                    @Override
                    public void onUnAuthorized(int httpCode) {
                        ErrorHandler.onUnauthorized((MainFragmentActivity) context, httpCode, null);
                    }

                    @Override
                    public void onAlways() {
                        btn.setEnabled(true);
                        // Re-enables the button and rebinds every row. populateViews then redraws
                        // support state from the report, overwriting the label set on tap.
                        FeedAdapter.this.notifyDataSetChanged();
                    }
                }).execute();
            }
        });

        // Because the row has its own click listener, the list's item click is raised by hand here
        // with the position and report id. The parent must be an AdapterView.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdapterView.OnItemClickListener onItemClickListener = ((AdapterView) parent).getOnItemClickListener();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((AdapterView) parent, v, position, getItemId(position));
                }
            }
        });

        return view;
    }


    /**
     * Plain field holder for one row's views, shared with ReportItemViewController so it can fill
     * them without new lookups.
     */
    public static class ReportItemViewHolder {
        public ScrollViewPager scrollViewPager;
        public FrameLayout feedHeaderFl;
        public ImageView headerIv;
        public ImageView headerGalleryIndicatorIv;
        public ToggleButton headerSupportBtn;
        public TextView headerNameTv;
        public TextView headerBadgesTv;
        public TextView headerDateTv;
        public TextView headerPlaceTv;
        public TextView headerSupportersTv;
        public TextView contentTitleTv;
        public TextView contentJourneyTv;
        public TextView contentCoachTv;
        public TextView contentMainTv;
        public TextView footerStatusTv;
        public TextView footerTypeTv;
        public TextView footerSupportersTv;
        public ImageView footerTypeIv;
        public View shadow;
    }
}
