// Stand-in for com.directions.route.AbstractRouting (routing library com.github.jd-alexander:library).
// Only the travel mode the app names is here; Routing does the work.
package com.directions.route;

public abstract class AbstractRouting {
    public enum TravelMode {
        DRIVING
    }
}
