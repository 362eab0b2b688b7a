/*
 * Runs as a started, unbound service that asks the fused location provider for high-accuracy fixes
 * every 3 seconds and handles each fix while the driver is logged in. onCreate builds the
 * LocationRequest and GoogleApiClient and connects. The connection callback then calls
 * startLocationUpdates, which registers this service as the listener if either location permission
 * is granted. Each onLocationChanged stores the fix in the static currentLocation, hands it to the
 * static HomeFragment, HomeTrallaFragment and MapActivity instances, and posts it to the
 * Driver/updateLatLong endpoint through Volley. A "logout" message in the server reply stops the
 * service and clears the session through SessionManager, and onDestroy removes the updates and
 * disconnects.
 */
package com.ps.Services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ps.Constants.Constants;
import com.ps.Utils.NotificationUtils;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.fragment.HomeFragment;
import com.ps.fragment.HomeTrallaFragment;
import com.ps.lorry_driver.MapActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationNotifyService extends Service implements LocationListener,
                            GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    /**
     * Milliseconds: 3 * 1000 = 3000, the same value onCreate assigns again before building the
     * request.
     */
    private long UPDATE_INTERVAL = 3 * 1000;  /* 3 secs */
    private long FASTEST_INTERVAL = 3000; /* 3 secs */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Static so other classes can read the last fix through getLocationFromService without
     * binding. It is null until the first fix arrives while the driver is logged in.
     */
    public static Location currentLocation;
    private SessionManager sessionManager;

    @Override
    public void onCreate() {
        sessionManager = new SessionManager(this);
        if(isGooglePlayServicesAvailable()){
            mLocationRequest = new LocationRequest();
            // Both branches assign 3000 ms, so the ride flag leaves the request interval
            // unchanged.
            if (sessionManager.isOnRide()){
                UPDATE_INTERVAL = 3000;  /* 3 secs */
                FASTEST_INTERVAL = 3000; /* 3 secs */
            } else {
                UPDATE_INTERVAL = 3000;  /* 3 secs */
                FASTEST_INTERVAL = 3000; /* 3 secs */
            }
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The service passes itself for both callbacks, so only a successful connect leads to
            // onConnected and then startLocationUpdates. No updates are requested before that
            // point.
            mGoogleApiClient = new GoogleApiClient.Builder(LocationNotifyService.this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();


            mGoogleApiClient.connect();
        }
        else {
            // With Play services unavailable, mLocationRequest and mGoogleApiClient stay null and
            // no location updates are requested for this service instance.
            System.out.println("NOOOOOOOO");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and reconnects the client.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where Play services were unavailable in onCreate. Updates
        // are only removed from a client that is still connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so other code reads the location
        // through the static field instead.
        return null;
    }

    private boolean isGooglePlayServicesAvailable() {
        // Any status other than SUCCESS counts as unavailable.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            return false;

        } else {
            return true;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Either fine or coarse permission is enough. If neither is granted, the request is skipped
     * without notice and no fix ever arrives. The IllegalStateException catch covers a client that
     * is not connected when updates are requested.
     */
    protected void startLocationUpdates() {

        try {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);
            }
        } catch (IllegalStateException e){}

    }

    /**
     * Returns the last stored fix, or null if none has been received yet.
     */
    public static Location getLocationFromService(){
        return currentLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while logged out are dropped completely: the static cache is not
        // updated and nothing is sent.
        if (sessionManager.isLogin()) {
            try {
                currentLocation = location;
                // Each receiver has its own try block. A static instance that is null, or that
                // throws, therefore does not stop the other receivers or the server update.
                HomeFragment.homeFragment.setCarMovment(location);
            } catch (Exception e) {
            }
            try {
                HomeTrallaFragment.homeTrallaFragment.setCarMovment(location);
            } catch (Exception e) {
            }
            try {
                MapActivity.mapActivity.setLocationFromService(location);
            } catch (Exception e) {
            }
            // Both branches send the same request, so the position is posted whether the app is in
            // the foreground or in the background.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())){
                // App is in foreground
                locationUpdateByVolly(location.getLatitude(), location.getLongitude());
            }
            else{
                // App is in background
                locationUpdateByVolly(location.getLatitude(), location.getLongitude());
            }
        }
    }

    /**
     * Builds a form POST and queues it on the application's Volley queue. The reply is parsed as
     * JSON and its "message" field is checked. Parse errors, network errors and queueing errors
     * are caught and ignored.
     */
    private void locationUpdateByVolly(final double vLat, final double vLong) {
        StringRequest req = new StringRequest(Request.Method.POST,
                Constants.getMethodUrl("Driver/updateLatLong"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    try {
                        System.out.println("mylocation..."+ jsonObject.toString() + "lat..."
                                + vLat +" lan..."+ vLong);
                    } catch (Exception e){}

                    // On "logout", the foreground path acts only if the session is still logged
                    // in, while the background path acts unconditionally. logoutUser clears the
                    // session file and opens LoginActivity.
                    if (jsonObject.getString("message").equals("logout")){
                        try {
                            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())){
                                if (sessionManager.isLogin()){
                                    stopSelf();
                                    stopForeground(true);
                                    sessionManager.logoutUser();
                                }
                            } else {
                                stopSelf();
                                stopForeground(true);
                                sessionManager.logoutUser();
                            }
                        }catch (Exception e){}
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley builds the request body, so the driver id is read
                // from the session at send time, not when the fix arrived.
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("device_id", takeDeviceToken());
                // String concatenation converts the doubles, for example 12.5 becomes "12.5".
                params.put("latitude", "" + vLat);
                params.put("longitude", "" + vLong);
                return params;
            }
        };
        /* Adding request to volley request queue*/
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e){}
    }

    private String takeDeviceToken() {
        /* Fetching the push registration id from shared preferences */
        SharedPreferences pref = getApplicationContext().getSharedPreferences("lorry_firebase", Context.MODE_PRIVATE);
        // The token comes from the "lorry_firebase" preferences. It is an empty string when none
        // is stored, so the device_id param is never null.
        String regId = pref.getString("regId", "");
        if (regId == null){
            regId = "";
        }
        return regId;
    }
}
