/*
 * Fills a report card's views from a Report, either through a feed adapter's view holder or
 * through a plain item view. Both populateViews overloads first store the card's views in static
 * fields, copying them from the holder or looking them up by id, and then call setViews, which
 * reads only those fields. setViews therefore needs one of the initResources calls first. The
 * fields are shared by every caller, so each fill replaces the references left by the previous
 * card.
 */
package uk.co.lorsalin.eyewitness.util.controllers;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import dk.nodes.controllers.NScreenParameters;
import dk.nodes.controllers.font.NFontContainer;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.adapters.FeedAdapter;
import uk.co.lorsalin.eyewitness.util.model.Categories;
import uk.co.lorsalin.eyewitness.util.model.Report;
import uk.co.lorsalin.eyewitness.util.views.ScrollViewPager;

//this controller shares setting the report view data between a feed view holder and a plain item view.
public class ReportItemViewController
{
	/**
	 * Set by initResources on every populateViews call; setViews works on whichever card was
	 * loaded last.
	 */
	static ScrollViewPager scrollViewPager;
	static FrameLayout feedHeaderFl;
	static ImageView headerIv;
	static ImageView headerGalleryIndicatorIv;
	static ToggleButton headerSupportBtn;
	static TextView headerNameTv;
	static TextView headerBadgesTv;
	static TextView headerPlaceTv;
	static TextView headerDateTv;
	static TextView headerSupportersTv;
	static TextView contentTitleTv;
	static TextView contentJourneyTv;
	static TextView contentCoachTv;
	static TextView contentMainTv;
	static TextView footerStatusTv;
	static TextView footerTypeTv;
	static TextView footerSupportersTv;
	static ImageView footerTypeIv;

	public static void populateViews(final Context context, final Report report, FeedAdapter.ReportItemViewHolder viewholder)
	{
		initResources(viewholder);
		setViews(context, report);
	}

	public static void populateViews(final Context context, final Report report, final View itemView)
	{
		initResources(itemView);

		setViews(context, report);
	}

	/**
	 * Sets fonts, texts, icons and visibility on the stored views; if it is called directly, the
	 * views must already be loaded by a populateViews call.
	 */
	public static void setViews(final Context context, final Report report)
	{
		NFontContainer.setFont(App.bold, headerNameTv, headerBadgesTv, headerSupportersTv, contentTitleTv, contentJourneyTv, contentCoachTv);
		NFontContainer.setFont(App.regular, headerPlaceTv, headerDateTv, contentMainTv);
		NFontContainer.setFont(App.italic, footerStatusTv, footerTypeTv, footerSupportersTv);

		scrollViewPager.setScrollBlockEnabled(false);

		//colors
		feedHeaderFl.setBackgroundResource(R.color.colorPrimary96);

		//header
		headerNameTv.setText(report.getUser().getName());
		headerBadgesTv.setText(report.getBadgeCountAsText());
		headerPlaceTv.setText(" · " + report.getName());
		headerDateTv.setText(" · " + report.getDateString());
		// Both branches set the checked state and the label, so a view reused from another report
		// never keeps that report's support state.
		if(report.hasLiked())
		{
			headerSupportBtn.setChecked(true);
			headerSupportersTv.setText(App.getInstance().getTranslation().feedItemSupportButtonChecked);
		}
		else
		{
			headerSupportBtn.setChecked(false);
			headerSupportersTv.setText(App.getInstance().getTranslation().feedItemSupportButtonUnchecked);
		}

		//content
		contentTitleTv.setText(Categories.getCategoryName(report.getCategoryId()));
		contentMainTv.setText(report.getDescription());

		//footer
		footerTypeTv.setText(" · " + report.getReportType().getText());
		// Only TRAIN and STATION set the type icon and the journey and coach views; any other type
		// leaves those views exactly as an earlier fill left them.
		switch(report.getType())
		{
			case TRAIN:
				footerTypeIv.setImageResource(R.drawable.icon_train_primary);
				// The journey line is hidden first and shown again only when the departure time is
				// set and both station names are non-blank.
				contentJourneyTv.setVisibility(View.GONE);
				if(report.getDepartureTime() != null && (StringUtils.isNotBlank(report.getOriginStationName())) && (StringUtils.isNotBlank(report.getDestinationStationName())))
				{
					// The pattern gives an abbreviated month, a period, a two-digit day and
					// 24-hour time, so a 2:05 pm departure ends in "14:05"; the text becomes
					// origin, " > ", destination and the date on a second line.
					String dateString = new SimpleDateFormat("MMM. dd, HH:mm", Locale.UK).format(report.getDepartureTime());
					contentJourneyTv.setText(report.getOriginStationName() + " > " + report.getDestinationStationName() + "\n" + dateString);
					contentJourneyTv.setVisibility(View.VISIBLE);

				}
				contentCoachTv.setVisibility(View.GONE);
				// The coach line is shown only for a non-blank coach number, prefixed with the
				// translated carriage hint and ": ".
				if(StringUtils.isNotBlank(report.getCoachNumber()))
				{
					contentCoachTv.setText(App.getInstance().getTranslation().createReportCarriageHint + ": " + report.getCoachNumber());
					contentCoachTv.setVisibility(View.VISIBLE);
				}
				break;
			case STATION:
				footerTypeIv.setImageResource(R.drawable.icon_station_primary);
				contentJourneyTv.setVisibility(View.GONE);
				contentCoachTv.setVisibility(View.GONE);
				break;
			default:
				break;
		}

		footerSupportersTv.setText(" · " + report.getSupportersCountAsText());
		footerStatusTv.setText(report.getReportStatus().getText());
		footerStatusTv.setTextColor(report.getReportStatus().getColorStateList(context));
		footerStatusTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, report.getReportStatus().getDrawableResource(), 0);

		//image, square
		int imageWidth = (int)(NScreenParameters.screenWidth - context.getResources().getDimension(R.dimen.default_card_margin) * 2);
		// Setting the height to the width makes the image square, and only the first URL is
		// loaded, resized to that square and centre-cropped; an empty list hides the image.
		if(report.getImageurls().size() > 0)
		{

			headerIv.getLayoutParams().height = imageWidth;
			headerIv.setVisibility(View.VISIBLE);

			App.picasso.load(report.getImageurls()
					.get(0))
					.resize(imageWidth, imageWidth)
					.centerCrop()
					.into(headerIv);
		}
		else
		{
			headerIv.setVisibility(View.GONE);
		}

		// The gallery indicator appears only when there is more than one image, such as 2 URLs,
		// not 1.
		if(report.getImageurls().size() > 1)
		{
			headerGalleryIndicatorIv.setVisibility(View.VISIBLE);
		}
		else
		{
			headerGalleryIndicatorIv.setVisibility(View.GONE);
		}
	}

	/**
	 * findViewById returns null for an id missing from the layout, and setViews would then throw
	 * when it uses that field.
	 */
	private static void initResources(View itemView)
	{
		scrollViewPager = (ScrollViewPager) itemView.findViewById(R.id.feed_header_svp);
		feedHeaderFl = (FrameLayout) itemView.findViewById(R.id.feed_header_fl);
		headerIv = (ImageView) itemView.findViewById(R.id.feed_header_image_iv);
		headerGalleryIndicatorIv = (ImageView) itemView.findViewById(R.id.feed_header_image_gallery_indicator_iv);
		headerSupportBtn = (ToggleButton) itemView.findViewById(R.id.feed_header_support_btn);
		headerNameTv = (TextView) itemView.findViewById(R.id.feed_header_name_tv);
		headerBadgesTv = (TextView) itemView.findViewById(R.id.feed_header_badge_tv);
		headerDateTv = (TextView) itemView.findViewById(R.id.feed_header_date_tv);
		headerPlaceTv = (TextView) itemView.findViewById(R.id.feed_header_place_tv);
		headerSupportersTv = (TextView) itemView.findViewById(R.id.feed_header_supporters_tv);
		contentTitleTv = (TextView) itemView.findViewById(R.id.feed_main_heading_tv);
		contentJourneyTv = (TextView) itemView.findViewById(R.id.feed_main_journey_tv);
		contentCoachTv = (TextView) itemView.findViewById(R.id.feed_main_coach_tv);
		contentMainTv = (TextView) itemView.findViewById(R.id.feed_main_text_tv);
		footerStatusTv = (TextView) itemView.findViewById(R.id.feed_footer_status_tv);
		footerTypeTv = (TextView) itemView.findViewById(R.id.feed_footer_type_tv);
		footerSupportersTv = (TextView) itemView.findViewById(R.id.feed_footer_supporters_tv);
		footerTypeIv = (ImageView) itemView.findViewById(R.id.feed_footer_type_iv);
	}

	/**
	 * Copies the holder's existing references, so no id lookups happen for recycled feed rows.
	 */
	private static void initResources(FeedAdapter.ReportItemViewHolder viewholder)
	{
		scrollViewPager = viewholder.scrollViewPager;
		feedHeaderFl = viewholder.feedHeaderFl;
		headerIv = viewholder.headerIv;
		headerGalleryIndicatorIv = viewholder.headerGalleryIndicatorIv;
		headerSupportBtn = viewholder.headerSupportBtn;
		headerNameTv = viewholder.headerNameTv;
		headerBadgesTv = viewholder.headerBadgesTv;
		headerDateTv = viewholder.headerDateTv;
		headerPlaceTv = viewholder.headerPlaceTv;
		headerSupportersTv = viewholder.headerSupportersTv;
		contentTitleTv = viewholder.contentTitleTv;
		contentJourneyTv = viewholder.contentJourneyTv;
		contentCoachTv = viewholder.contentCoachTv;
		contentMainTv = viewholder.contentMainTv;
		footerStatusTv = viewholder.footerStatusTv;
		footerTypeTv = viewholder.footerTypeTv;
		footerSupportersTv = viewholder.footerSupportersTv;
		footerTypeIv = viewholder.footerTypeIv;
	}
}
