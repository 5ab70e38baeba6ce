/*
 * Turns a push broadcast's JSON payload into a system notification. It reads the "com.parse.Data"
 * extra and takes the alert text and the "extra" object from it. The "type" field then picks a
 * PushNotificationBuilder method, and the result is posted after adding auto-cancel, lights and
 * default sound and vibration.
 */
package uk.co.lorsalin.eyewitness.util.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dk.nodes.utils.NLog;
import dk.nodes.webservice.parser.NJSONObject;

import org.json.JSONException;

import uk.co.lorsalin.eyewitness.util.model.Constants;

public class ParseReceiver extends BroadcastReceiver {

	public static final String TAG = ParseReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {		
		Bundle extras = intent.getExtras();
		NLog.i(TAG, "Parse onReceive: " + extras);
		
		try {
			String stringJson = extras.getString("com.parse.Data");
			NLog.i(TAG, "Extras: " + stringJson);						
			NJSONObject json = new NJSONObject(stringJson);
			// The alert falls back to null when absent, and that null is passed on to whichever
			// builder runs.
			String alert = json.optString("alert", null);
			// A missing "extra", "status" or "type" key throws JSONException, so no notification
			// is posted, even for badge and generic types that never use status; a missing
			// report_id becomes 0 through optInt.
			NJSONObject extraObject = json.getJSONObject("extra");
			int reportId = extraObject.optInt("report_id");
			String status = extraObject.getString("status");
			String typeText = extraObject.getString("type");
			Notification notification;
			if (typeText.equals("report")) {
				notification = PushNotificationBuilder.buildStatusChangedNotification(context, reportId, status, alert);	
			} else if (typeText.equals("badge")) {
				notification = PushNotificationBuilder.buildBadgeNotification(context, alert);
			} else {
				notification = PushNotificationBuilder.buildGenericNotification(context, alert);
			}	
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	        notification.defaults = Notification.DEFAULT_ALL;
			NotificationManager notMan = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);	
	        // Every type is posted under the same id, so a new push replaces whatever this
	        // receiver showed before.
	        notMan.notify(Constants.STATUS_NOTIFICATION_ID, notification);
		} catch (JSONException e) {
			e.printStackTrace();
			NLog.e(e);
		}
	}
}
