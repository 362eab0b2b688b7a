// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK). Renders nothing; it keeps
// what was added and where the camera is. Camera moves and animations take effect at once.
// setMyLocationEnabled(true) throws SecurityException without a location permission, as the SDK does.
// Stand-in additions for tests: getMarkers(), getPolylines(), performMarkerClick(Marker),
// performInfoWindowClick(Marker); SupportMapFragment.getMap().
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2.0f, 0, 0);
    private float minZoom = 2.0f;
    private float maxZoom = 21.0f;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !granted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing, where the SDK returns a Polyline; only the options are kept.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : Math.max(minZoom, Math.min(maxZoom, update.zoom));
        float tilt = Float.isNaN(update.tilt) ? camera.tilt : update.tilt;
        float bearing = Float.isNaN(update.bearing) ? camera.bearing : update.bearing;
        camera = new CameraPosition(target, zoom, tilt, bearing);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        // onFinish runs at once, inside this call, whereas the SDK calls it when the animation
        // ends, after animateCamera has returned.
        if (callback != null) callback.onFinish();
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        maxZoom = Math.max(maxZoom, zoom);
        moveCamera(new CameraUpdate(null, camera.zoom, Float.NaN, Float.NaN));
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        minZoom = Math.min(minZoom, zoom);
        moveCamera(new CameraUpdate(null, camera.zoom, Float.NaN, Float.NaN));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Stand-in addition: every marker added, in add order (index n has id "mn"). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Stand-in addition: every polyline added, in add order. */
    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** Stand-in addition: a tap on the marker. Unless the listener returns true, the camera centres on it. */
    public void performMarkerClick(Marker marker) {
        // Only the camera moves; the SDK's default behaviour also opens the marker's info window.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /** Stand-in addition: a tap on the marker's info window. */
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }
}
