// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (play-services-base, which the
// pom excludes). The stand-in location services need no Play services, so they are always available.
// ConnectionResult itself is the real one, from play-services-basement.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
