// Stand-in for Google Play services' com.google.android.gms.location.LocationServices and its
// FusedLocationApi (the Play services app is on no machine here). Backed by the platform's
// android.location.LocationManager: the GPS and network providers feed the listeners, and the
// last location is the newer of the two providers' last known fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Object API = "LocationServices.API";

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public static class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * Returns null when neither provider has a fix.
         */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            Location newest = null;
            for (String provider : PROVIDERS) {
                if (!lm.getAllProviders().contains(provider)) continue;
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime()))
                    newest = l;
            }
            return newest;
        }

        /**
         * Registering the same listener again replaces its earlier registration.
         */
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            // This does not check that the client is connected, unlike Play services, which throws
            // IllegalStateException for a client that is not yet connected.
            removeLocationUpdates(client, listener);
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            LocationManager lm = manager(client);
            for (String provider : PROVIDERS) {
                // Updates always arrive on the main looper and only the request's interval is
                // used. Play services instead delivers on the calling thread's looper and honours
                // the request's other settings, such as its priority.
                if (lm.getAllProviders().contains(provider))
                    lm.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
            }
            registered.put(listener, forwarder);
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forwarder = registered.remove(listener);
            if (forwarder != null)
                manager(client).removeUpdates(forwarder);
        }
    }
}
