// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (the Play
// services app is on no machine here). Holds the update interval handed to LocationManager.
package com.google.android.gms.location;

public class LocationRequest {

    private long interval = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
