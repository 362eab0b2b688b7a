// Stand-in for com.directions.route.RouteException (routing library com.github.jd-alexander:library).
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
