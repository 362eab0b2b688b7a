// Stand-in for com.directions.route.Route (routing library com.github.jd-alexander:library).
// A route as Routing computes it: the waypoints themselves, a distance in metres, a duration text.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
    private final List<LatLng> points;
    private final int distanceValue;
    private final String durationText;

    Route(List<LatLng> points, int distanceValue, String durationText) {
        this.points = points;
        this.distanceValue = distanceValue;
        this.durationText = durationText;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getDistanceValue() {
        return distanceValue;
    }

    public String getDurationText() {
        return durationText;
    }
}
