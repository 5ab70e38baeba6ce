/*
 * Builds, without posting, the notifications for the three push types. Each one opens
 * DeepLinkingActivity through a launcher MAIN intent, which forwards its extras. The status change
 * passes a report id, the badge type passes a badge flag, and the generic type passes nothing.
 * Titles come from App.data's translation, so that data must be loaded before any builder runs.
 * Callers such as ParseReceiver add the flags and post the result.
 */
package uk.co.lorsalin.eyewitness.util.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.util.model.Constants;
import uk.co.lorsalin.eyewitness.util.model.Report;

public class PushNotificationBuilder {
	public static int maxCount = 0;
	
	/**
	 * The report id is placed under BUNDLE_REPORT_ID for the deep link, and the status string only
	 * chooses the large icon drawable.
	 */
	public static Notification buildStatusChangedNotification(final Context context, final int reportId, final String status, final String alert) {	
		Bundle b = new Bundle();
		b.putInt(Constants.BUNDLE_REPORT_ID, reportId);	
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN)
			.setClass(context, DeepLinkingActivity.class)			
			.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
			.addCategory(Intent.CATEGORY_LAUNCHER)
			.putExtras(b);	
		// Each builder uses its own request code (its notification id). Because of this,
		// FLAG_CANCEL_CURRENT replaces only the previous pending intent of the same type, and the
		// new extras take effect.
		PendingIntent contentIntent = PendingIntent.getActivity(context, Constants.STATUS_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	
		// Any other status gets the scheduled shape, as ReportStatus.fromCode reads it as SCHEDULED.
		int resourceID = R.drawable.shape_notification_scheduled;
		
		// Each comparison ignores case against a status code, and the first match wins; for
		// example "FIXED" and "fixed" both select the fixed shape if the code is either spelling.
		if (status.equalsIgnoreCase(Report.ReportStatus.SCHEDULED.getCode())) {
			resourceID = R.drawable.shape_notification_scheduled;
		} else if (status.equalsIgnoreCase(Report.ReportStatus.IN_PROGRESS.getCode())) {
			resourceID = R.drawable.shape_notification_in_progress;
		} else if (status.equalsIgnoreCase(Report.ReportStatus.FIXED.getCode())) {
			resourceID = R.drawable.shape_notification_fixed;
		} else if (status.equalsIgnoreCase(Report.ReportStatus.GOOD_JOB.getCode())) {
			resourceID = R.drawable.shape_notification_goodjob;
		} else if (status.equalsIgnoreCase(Report.ReportStatus.CUSTOMER_SUPPORT.getCode())) {
			resourceID = R.drawable.shape_notification_customer;
		} else if (status.equalsIgnoreCase(Report.ReportStatus.TERMS_OF_SERVICE.getCode())) {
			resourceID = R.drawable.shape_notification_violation;
		}
		
		// Render the status shape into a bitmap for the large icon
		Drawable d = context.getResources().getDrawable(resourceID);
		// The bitmap takes the drawable's intrinsic size, so each status shape needs a positive
		// intrinsic width and height, or createBitmap throws.
		Bitmap largeIcon = Bitmap.createBitmap( d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888 );

		// This cast requires every status shape resource to be a layer-list drawable; bounds are
		// set to the full bitmap so the layers fill the icon.
		LayerDrawable ld = (LayerDrawable)context.getResources().getDrawable(resourceID);
		ld.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		Canvas canvas = new Canvas(largeIcon);
		ld.draw(canvas);
			
		// setLights uses the primary colour with 100 ms on and 900 ms off, and the same pattern is
		// repeated in each builder.
		NotificationCompat.Builder builder = 
			new NotificationCompat.Builder(context)				
			.setContentIntent(contentIntent)
			.setColor(context.getResources().getColor(R.color.colorPrimary))
			.setSmallIcon(R.drawable.small_train_white)
			.setLargeIcon(largeIcon)
			.setContentTitle(App.data.getTranslation().reportDetailsStatusHasBeenUpdatedMessage)
			.setContentText(alert)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(alert).setBigContentTitle(App.data.getTranslation().reportDetailsStatusHasBeenUpdatedMessage))
			.setVibrate(new long[200])
			.setLights(context.getResources().getColor(R.color.colorPrimary), 100, 900);

		// The flags and defaults are not set here; ParseReceiver applies them after building.
		return builder.build();
	}
	
	/**
	 * The badge flag in the bundle lets DeepLinkingActivity's target open on badges, while the
	 * translated badge title heads both the collapsed and expanded views.
	 */
	public static Notification buildBadgeNotification(final Context context, final String alert) {	
		Bundle b = new Bundle();
		b.putBoolean(Constants.BUNDLE_BADGES_DEEPLINK, true);	
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN)
			.setClass(context, DeepLinkingActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
			.addCategory(Intent.CATEGORY_LAUNCHER)
			.putExtras(b);	
		// BADGE_NOTIFICATION_ID is the request code here, so only a previous badge pending intent
		// is cancelled and replaced.
		PendingIntent contentIntent = PendingIntent.getActivity(context, Constants.BADGE_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
		NotificationCompat.Builder builder = 
			new NotificationCompat.Builder(context)				
			.setContentIntent(contentIntent)
			.setColor(context.getResources().getColor(R.color.colorPrimary))
			.setSmallIcon(R.drawable.small_train_white)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(alert).setBigContentTitle(App.data.getTranslation().pushNotificationAndroidBagdeEarnedTitle))					
			.setContentTitle(App.data.getTranslation().pushNotificationAndroidBagdeEarnedTitle)
			.setContentText(alert)
			.setVibrate(new long[200])
			.setLights(context.getResources().getColor(R.color.colorPrimary), 100, 900);
		
		return builder.build();
	}
	
	/**
	 * No extras are attached, so a tap simply opens the app, and the alert serves as both the
	 * title and the expanded text, with no separate content text.
	 */
	public static Notification buildGenericNotification(final Context context, final String alert) {	
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN)
			.setClass(context, DeepLinkingActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
			.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = PendingIntent.getActivity(context, Constants.GENERIC_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					
		NotificationCompat.Builder builder = 
			new NotificationCompat.Builder(context)				
			.setContentIntent(contentIntent)
			.setColor(context.getResources().getColor(R.color.colorPrimary))
			.setSmallIcon(R.drawable.small_train_white)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(alert))			
			.setContentTitle(alert)
			.setVibrate(new long[200])
			.setLights(context.getResources().getColor(R.color.colorPrimary), 100, 900);
		
		return builder.build();
	}
}
