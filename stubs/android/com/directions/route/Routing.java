// Stand-in for com.directions.route.Routing and Routing.Builder (routing library
// com.github.jd-alexander:library), which asks Google's Directions service. This one asks nobody:
// execute() computes one route through the waypoints as straight segments, its distance by
// great circle and its duration at an average driving speed of 40 km/h, and delivers
// onRoutingStart then onRoutingSuccess(routes, 0) on the main looper. A null waypoint gives
// onRoutingFailure instead. alternativeRoutes is accepted; there is only ever one route.
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Routing extends AbstractRouting {
    private static final double EARTH_RADIUS_M = 6371009;
    private static final double SPEED_M_PER_S = 40000.0 / 3600;

    private final RoutingListener listener;
    private final List<LatLng> waypoints;

    private Routing(Builder builder) {
        listener = builder.listener;
        waypoints = builder.waypoints;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onRoutingStart();
                if (waypoints.contains(null)) {
                    listener.onRoutingFailure(new RouteException("a waypoint has no position"));
                    return;
                }
                double metres = 0;
                for (int i = 1; i < waypoints.size(); i++) metres += distance(waypoints.get(i - 1), waypoints.get(i));
                ArrayList<Route> routes = new ArrayList<Route>();
                routes.add(new Route(new ArrayList<LatLng>(waypoints), (int) Math.round(metres),
                        durationText(Math.round(metres / SPEED_M_PER_S))));
                listener.onRoutingSuccess(routes, 0);
            }
        });
    }

    static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** In the Directions service's style: "1 min", "12 mins", "1 hour 5 mins", "2 hours 1 min". */
    static String durationText(long seconds) {
        long minutes = Math.max(1, (seconds + 30) / 60);
        long hours = minutes / 60;
        minutes %= 60;
        String m = minutes + (minutes == 1 ? " min" : " mins");
        if (hours == 0) return m;
        String h = hours + (hours == 1 ? " hour" : " hours");
        return minutes == 0 ? h : h + " " + m;
    }

    public static class Builder {
        private RoutingListener listener;
        private List<LatLng> waypoints = new ArrayList<LatLng>();

        public Builder travelMode(TravelMode mode) {
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder alternativeRoutes(boolean alternativeRoutes) {
            return this;
        }

        public Builder waypoints(List<LatLng> points) {
            waypoints = new ArrayList<LatLng>(points);
            return this;
        }

        public Builder waypoints(LatLng... points) {
            return waypoints(Arrays.asList(points));
        }

        public Routing build() {
            if (waypoints.size() < 2) throw new IllegalArgumentException("a route needs at least two waypoints");
            return new Routing(this);
        }
    }
}
