/*
 * Collects the shared names and numbers the app passes between components: intent extra keys, a
 * location-change broadcast name, the offline queue's file name, two integer action codes for
 * adding and cropping an image, four distinct notification ids, an image URL parameter name, and
 * the shared preferences file and user entry names.
 */
package uk.co.lorsalin.eyewitness.util.model;

public class Constants {
    //Intents
    public static final String BUNDLE_FEED_STATE = "BUNDLE_FEED_STATE";
    public static final String BUNDLE_REPORT_ID = "BUNDLE_REPORT_ID";
    public static final String BUNDLE_REPORT = "BUNDLE_REPORT";
    public static final String BUNDLE_BADGES_DEEPLINK = "BUNDLE_BADGES_DEEPLINK";
    public static final String BROADCAST_LOCATION_CHANGED = "BROADCAST_LOCATION_CHANGED";

    //File names
    public static final String OFFLINE_QUEUE_FILE = "lorsalin-offline";

    //ACTIONS
    public static final int ACTION_ADD_IMAGE = 32015;
    public static final int ACTION_CROP_PHOTO = 2545;

    //Notification Id
    public static final int STATUS_NOTIFICATION_ID = 5214;
    public static final int UPLOAD_NOTIFICATION_ID = 6784;
    public static final int BADGE_NOTIFICATION_ID = 9543;
    public static final int GENERIC_NOTIFICATION_ID = 45665;

    //Params
    public static final String IMAGE_URL = "image_url";

    //SharedPrefs
    public static final String SHARED_PREFS = "lorsalin_prefs";
    public static final String PREFS_USER = "lorsalin_user";
}
