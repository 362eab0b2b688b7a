// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK).
// GoogleMap.addMarker gives ids "m0", "m1", ... in the order markers are added to that map,
// as the app's callers expect. getTitle, getIcon and isVisible are for tests.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean visible = true;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
