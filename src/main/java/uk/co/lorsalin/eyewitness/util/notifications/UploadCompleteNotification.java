/*
 * Constructing this object builds and posts an upload notification with a progress bar; the
 * constructor itself does all the work. A tap opens DeepLinkingActivity with the feed state
 * MY_FEED, so the app can land on the user's own feed. The progress maximum comes from the static
 * maxCount, which callers set before constructing.
 */
package uk.co.lorsalin.eyewitness.util.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.fragments.feed.FeedFragment;
import uk.co.lorsalin.eyewitness.util.model.Constants;
import uk.co.lorsalin.eyewitness.util.model.Report;

public class UploadCompleteNotification {
	/**
	 * This value is shared by every instance as the progress maximum and stays 0 unless assigned
	 * elsewhere.
	 */
	public static int maxCount = 0;
	
	@SuppressWarnings("deprecation") 
	public UploadCompleteNotification(final Context context, final Report report, int count) {	
		Bundle b = new Bundle();
		b.putSerializable(Constants.BUNDLE_FEED_STATE, FeedFragment.FeedState.MY_FEED);	
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN)
			.setClass(context, DeepLinkingActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
			.addCategory(Intent.CATEGORY_LAUNCHER)
			.putExtras(b);	
		// Because of the fixed request code and FLAG_CANCEL_CURRENT, each new notification
		// replaces the previous pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, Constants.UPLOAD_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				
		NotificationCompat.Builder builder = 
			new NotificationCompat.Builder(context)				
			.setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.icon_medium_train_primary_disabled)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
			.setContentTitle("Report sent")
			.setVibrate(new long[200])
			.setLights(context.getResources().getColor(R.color.colorPrimary), 100, 900)
			.setProgress(maxCount, count, false);
					
		
		// With a null report, only the title and the progress bar are shown.
		if (report != null) {
			String text = report.getDescription();
			// The text keeps at most the first 16 characters and always ends with "..."; a
			// 30-character description becomes 19 characters, and a 10-character one becomes 13.
			text = text.substring(0, Math.min(16, text.length()));
			text += "...";
			builder.setContentText(text);	
			// The ticker gets the full, untruncated description.
			builder.setTicker(report.getDescription());
		}
		
		NotificationManager notMan = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_ALL;
        // The fixed id makes each call update the same notification in place, rather than stacking
        // new ones.
        notMan.notify(Constants.UPLOAD_NOTIFICATION_ID, notification);
	}
}
