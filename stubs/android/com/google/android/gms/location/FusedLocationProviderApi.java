// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (play-services-location).
// Instead of Play services' fused provider it asks android.location.LocationManager for GPS_PROVIDER
// updates (minimum time = the request's interval) and hands each location to the gms listener on
// the main looper, until removeLocationUpdates. Like the real one, it needs a connected client
// (IllegalStateException otherwise).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> requests =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) throw new IllegalStateException("the GoogleApiClient has not connected");
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener forward = new android.location.LocationListener() {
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
        requests.put(listener, forward);
        // Only GPS_PROVIDER is asked, with the request's interval as minimum time and no minimum
        // distance; the real fused provider combines sources and honours the fastest interval and
        // priority.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, forward, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (!client.isConnected()) throw new IllegalStateException("the GoogleApiClient has not connected");
        android.location.LocationListener forward = requests.remove(listener);
        if (forward != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
        }
    }
}
