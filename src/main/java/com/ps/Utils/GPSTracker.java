/*
 * Reads the device's last known position once, at construction, asking the GPS provider first and
 * the network provider only when GPS has none. It never listens for updates, so a fresh position
 * needs a new instance. The getters fall back to 0.0 when nothing was found, and showSettingsAlert
 * offers to open the system location settings.
 */
package com.ps.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.ps.lorry_driver.R;

/** The device's last known position, from the GPS or the network provider. */
public class GPSTracker {

    private final Context mContext;
    /**
     * Stays null when neither provider had a fix or when asking a provider threw.
     */
    private Location location;

    public GPSTracker(Context context) {
        this.mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Once GPS yields a position, the network provider is not asked.
                if (location == null && locationManager != null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            } catch (RuntimeException e) {
                // no permission or no such provider: the position stays unknown
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // A missing position reads as 0.0, 0.0, which is a real point; call canGetLocation first
        // to tell the two apart.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    public void showSettingsAlert() {
        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.gps_settings)
                .setMessage(R.string.gps_not_enabled)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
