/*
 * Shows a driver's shared trip on a Google map: the driver's own marker, one coloured marker per
 * client pickup point, a driving route through them, and the travel time and distance to the next
 * client. At view creation the client list is loaded from the session into the static trallaDTOS,
 * and cancelled orders are dropped. When the map is ready with trip status "2", or when the driver
 * taps start on status "1", getVolleyRequestApi asks the Distance Matrix service for travel times
 * and sorts the clients by them. setMarkersOnPositions then draws the markers, fits the camera,
 * picks the next client and calls showSharingMarkers for the route. A marker tap opens a pager
 * dialog, and statusUpdateRide, the public entry point, advances the selected order on the server
 * through startRideStatusAsyncTask. getCurrentLocation must run before onMapReady so the
 * coordinates are set, and trallaDTOS must be loaded before any distance request is built.
 */
package com.ps.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.ps.Constants.Constants;
import com.ps.DTO.TrallaNewDTO;
import com.ps.Services.LocationNotifyService;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.GPSTracker;
import com.ps.Utils.SessionManager;
import com.ps.adapter.HomeTrallaFragmentMarkerPagerAdapter;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.HomeScreen;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.SplashActivity;
import com.ps.lorry_driver.TrallaDestinationActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that is also its own map callback: getCurrentLocation passes this to getMapAsync, so
 * map readiness arrives in onMapReady.
 */
public class HomeTrallaFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Set in onMapReady; the marker, route and camera code uses it, and each of those steps runs
     * inside try blocks.
     */
    private GoogleMap mMap;
    /**
     * Route waypoints built in the distance reply: the driver's position first, then each client's
     * source point in duration-sorted order.
     */
    private List<LatLng> latLngs;
    /**
     * Driver marker created in onMapReady, moved by animateMarker, and stored as entry 0 of
     * markers.
     */
    private Marker currunt_location_marker;
    /**
     * Index 0 is the driver marker and index i + 1 is the marker for client i of the sorted
     * trallaDTOS.
     */
    private ArrayList<Marker> markers;
    /**
     * Maps a marker id to its client; the driver marker maps to null, so the click handlers ignore
     * it.
     */
    private HashMap<String, TrallaNewDTO> markersHashMap;
    private ConnectionDetector connectionDetector;
    private GPSTracker gps;
    private SessionManager sessionManager;
    /**
     * Gate for setCarMovment animation: reset to false whenever views or the map are set up, and
     * set to true 2000 ms after onMapReady.
     */
    private boolean is_okay = false;
    /**
     * Static handle to the most recently created instance, assigned in onCreateView.
     */
    public static HomeTrallaFragment homeTrallaFragment;
    private LatLng currentLatLng;
    private TextView duration_text, distance_text, trip_id_globle, trip_from_date, status_ride;
    /**
     * Static; shown when every order is at status 4 or 5, or after the last client's ride is
     * started.
     */
    public static TextView next_action;
    private TextView customer_counter;
    private LinearLayout back_action, start_ride_action;
    private ProgressDialog pDialog;
    /**
     * Static; the marker pager dialog, replaced with a new Dialog on each marker or info window
     * tap.
     */
    public static Dialog dialog;
    /**
     * Static client list: null until initializeAllClientIntoObject loads it, and sorted in place
     * by travel time, so marker, pager and selected_marker_position indexes all refer to this
     * order.
     */
    public static ArrayList<TrallaNewDTO> trallaDTOS = null;
    /**
     * Index into trallaDTOS of the client being acted on; written by setMarkersOnPositions,
     * tripDetailsDialogNew and statusUpdateRide, and read by the status request and its reply.
     */
    private int selected_marker_position;
    // set by the request for the trip's last running order; the trip ends on its success reply
    private boolean trip_completed;
    /**
     * Dialog views handed in through statusUpdateRide; the status reply writes the new labels into
     * them.
     */
    private TextView order_status_dialog, order_status_button_dialog_text;
    View mapView;
    /**
     * Degrees added to the computed bearing when the camera follows the moving marker.
     */
    private static final int BEARING_OFFSET = 20;
    /**
     * Duration in milliseconds of each camera animation during marker movement.
     */
    private static final int ANIMATE_SPEEED_TURN = 200;
    /**
     * Camera tilt in degrees used while following the marker.
     */
    float tilt = 90.0f;
    /**
     * 0.0 until a fix arrives; updated by getCurrentLocation and setCarMovment, used as the origin
     * of distance requests and sent with each status update.
     */
    private double current_latitude = 0.0, current_longitude = 0.0;
    /**
     * The hosting activity's "FROM" intent extra, kept as "" when absent so the back handler can
     * call equals safely.
     */
    private String vFrom = "";

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public HomeTrallaFragment() {
    }

    /**
     * When Fragment is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When Fragment view is created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_tralla_home_fragment, container, false);
        homeTrallaFragment = HomeTrallaFragment.this;
        // Clears any list left by an earlier instance; initializeViews reloads it from the
        // session.
        trallaDTOS = null;
        // To handle all Controls of Current Fragment
        initializeViews(rootView);

        return rootView;
    }

    /**
     * To handle all Controls of Current Fragment
     */
    public void initializeViews(View rootView) {
        // The map is not ready yet, so location updates must not animate the driver marker.
        is_okay = false;
        // Find Controls IDs
        back_action = (LinearLayout) rootView.findViewById(R.id.back_action);
        duration_text = (TextView) rootView.findViewById(R.id.duration_text);
        distance_text = (TextView) rootView.findViewById(R.id.distance_text);
        next_action = (TextView) rootView.findViewById(R.id.next_action);
        customer_counter = (TextView) rootView.findViewById(R.id.customer_counter);
        trip_id_globle = (TextView) rootView.findViewById(R.id.trip_id_globle);
        trip_from_date = (TextView) rootView.findViewById(R.id.trip_from_date);
        start_ride_action = (LinearLayout) rootView.findViewById(R.id.start_ride_action);
        status_ride = (TextView) rootView.findViewById(R.id.status_ride);
        // Session class instance
        sessionManager = new SessionManager(getActivity());
        /**
         * Check Internet
         */
        try {
            // Connectivity is only checked to warn the user; loading continues either way, and any
            // failure in the check is swallowed.
            if (!isInternet()) {
                Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
        /**
         * Load all clients stored in the session
         */
        initializeAllClientIntoObject();

        /**
         * To change trip status from event
         */
        start_ride_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "1" becomes "2" in the shared DTO only, with no server call here, and a
                // distance request starts that leads to markers and the route; status "2" does
                // nothing on tap.
                if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("1")) {
                    status_ride.setText(R.string.Running);
                    HomeScreen.notificationTrallaDTO.setTrip_status("2");
                    getVolleyRequestApi();
                } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2")) {

                }
            }
        });
        /**
         * Get Button Back Click Event
         */
        try {
            // Any failure reading the extra is caught, leaving vFrom at its initial "".
            vFrom = getActivity().getIntent().getStringExtra("FROM");
        } catch (Exception e) {
        }
        if (vFrom == null) {
            vFrom = "";
        }
        // Back always writes the current client list into HomeScreen.notificationTrallaDTO; only
        // when opened with "BACKGROUND" does it start HomeScreen or SplashActivity, depending on
        // login state.
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // To Backup on Global clients
                HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(trallaDTOS);
                // BACKGROUND
                if (vFrom.equals("BACKGROUND")) {
                    // To check login status
                    if (sessionManager.isLogin()) {
                        startActivity(new Intent(getActivity(), HomeScreen.class));
                    } else {
                        startActivity(new Intent(getActivity(), SplashActivity.class));
                    }
                }
            }
        });
        /**
         * get current location
         */
        getCurrentLocation();
    }

    /**
     * To get Current location
     */
    public void getCurrentLocation() {
        // The GPS fix is taken first and then replaced by the service's location when that call
        // succeeds; if the service has no location yet, the exception keeps the GPS values.
        gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()) {
            current_latitude = gps.getLatitude();
            current_longitude = gps.getLongitude();
            try {
                current_latitude = LocationNotifyService.getLocationFromService().getLatitude();
                current_longitude = LocationNotifyService.getLocationFromService().getLongitude();
            } catch (Exception e) {
            }
            // The map fragment is found through the child fragment manager; getMapAsync leads to
            // onMapReady. When location is unavailable, only the settings alert is shown and no
            // map callback is requested.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapView = mapFragment.getView();
            mapFragment.getMapAsync(this);
        } else {
            gps.showSettingsAlert();
        }
    }

    /**
     * Records the new coordinates, then animates the driver marker from its current position to
     * the fix, but only once the marker exists and is_okay is true; each step's exceptions are
     * caught, so a null location changes nothing.
     */
    public void setCarMovment(Location myLocation) {
        try {
            current_latitude = myLocation.getLatitude();
            current_longitude = myLocation.getLongitude();
        } catch (Exception e) {
        }
        try {
            if (currunt_location_marker != null) {
                if (is_okay != false) {
                    animateMarker(0, currunt_location_marker.getPosition(), new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), false);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets up gestures and the location button, places the driver marker, positions the camera
        // and then acts on the shared trip status.
        mMap = googleMap;

        // Animation stays off until the delayed runnable below sets it.
        is_okay = false;
        // Setting Gestures
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setMapToolbarEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        // Enable/Disable my Location
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        try {
            // Get the button - using try/catch block as the button is generated
            // dynamically and may not always be available
            if (mapView != null &&
                    mapView.findViewById(Integer.parseInt("2")) != null) {
                // Moves the built-in location button to the bottom right by editing its
                // RelativeLayout rules; the views are looked up by numeric ids parsed from
                // strings, and any failure is caught, leaving the button where the map puts it.
                View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // position on right bottom
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // Passing 0 as the subject switches a RelativeLayout rule off, which clears the
                // top and left alignment.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
        } catch (Exception e) {
        }

        // Starts from the stored coordinates, which may still be 0,0, and prefers the service
        // location when it is available.
        currentLatLng = new LatLng(current_latitude, current_longitude);
        try {
            currentLatLng = new LatLng(LocationNotifyService.getLocationFromService().getLatitude(), LocationNotifyService.getLocationFromService().getLongitude());
        } catch (Exception e) {
        }

        // The driver icon is the custom_marker layout drawn into a bitmap; it stays null if
        // inflation or drawing fails.
        Bitmap drawableFromView = null;
        try {
            final View myContentsView = getActivity().getLayoutInflater().inflate(R.layout.custom_marker, null);
            drawableFromView = createDrawableFromView(getActivity(), myContentsView);
        } catch (Exception e) {
        }

        if (drawableFromView != null) {
            // The driver marker is added on every onMapReady call, titled with the "You" string.
            currunt_location_marker = mMap.addMarker(new MarkerOptions()
                    .position(currentLatLng).title(getResources().getString(R.string.You))
                    .icon(BitmapDescriptorFactory.fromBitmap(drawableFromView)));
        } else {
            // Used when the custom marker view could not be turned into a bitmap.
            currunt_location_marker = mMap.addMarker(new MarkerOptions()
                    .position(currentLatLng).title(getResources().getString(R.string.You))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        }

        // Centres first, then animates to zoom 17; the preferences below limit later zooming to
        // the range 6 to 19.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17.0f));
        mMap.setMinZoomPreference(6.0f);
        mMap.setMaxZoomPreference(19.0f);

        // Until this runnable runs, setCarMovment records coordinates but does not animate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                is_okay = true;
            }
        }, 2000);

        /**
         * Show trip status and load client routes while running
         */
        if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("1")) {
            // "1" shows the start label and clears the counter, "2" requests distances that lead
            // to markers and the route, and "3" only shows the completed label without drawing
            // clients.
            status_ride.setText(R.string.start_ride);
            customer_counter.setText("");
        } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2")) {
            status_ride.setText(R.string.Running);
            getVolleyRequestApi();
        } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")) {
            status_ride.setText(R.string.Trip_Completed);
        }
    }

    /**
     * Moves the driver marker linearly over one second, reposting itself every 16 ms; while
     * moving, the camera follows only when the session reports an active ride, and at the end the
     * marker's visibility follows hideMarker.
     */
    public void animateMarker(final int index, final LatLng startPosition, final LatLng toPosition, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the elapsed fraction of one second: for a move from (0, 0) to (0.001,
                // 0.002), 250 ms in gives t = 0.25 and a position of (0.00025, 0.0005).
                float t = interpolator.getInterpolation((float) elapsed / 1000);
                double lng = t * toPosition.longitude + (1 - t) * startPosition.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startPosition.latitude;
                double distance = distanceBetween(startPosition, toPosition).doubleValue();
                currunt_location_marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    float bearingL = 0.0f;
                    try {
                        // Location.bearingTo returns degrees east of true north; if it throws, the
                        // bearing stays 0, so the camera faces north plus the offset.
                        bearingL = bearingBetweenLatLngs(startPosition, toPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CameraPosition cameraPosition =
                            new CameraPosition.Builder()
                                    .target(startPosition)
                                    .bearing(bearingL + BEARING_OFFSET)
                                    .tilt(tilt)
                                    .zoom(mMap.getCameraPosition().zoom)
                                    .build();

                    if (sessionManager.isOnRide()) {
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATE_SPEEED_TURN, null);
                    }
                    // Reposting every 16 ms gives about 60 frames a second until t reaches 1.
                    handler.postDelayed(this, 16);
                } else {
                    // Reached on the first frame where t is at least 1, which ends the reposting.
                    if (hideMarker) {
                        currunt_location_marker.setVisible(false);
                    } else {
                        currunt_location_marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Asks the Distance Matrix service for travel times from the driver to every client's pickup,
     * stores each duration on its client, sorts the list by it and then draws markers and the
     * route. trallaDTOS must be loaded before this runs.
     */
    private void getVolleyRequestApi() {
        String vOrigin = current_latitude + "," + current_longitude;

        try {
            // Encoding turns the comma into %2C, and the pipe in the destinations into %7C; if
            // encoding fails, the raw string is used.
            vOrigin = URLEncoder.encode(current_latitude + "," + current_longitude, "utf-8");
        } catch (Exception e) {
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int ii = 0; ii < trallaDTOS.size(); ii++) {
            if (ii == trallaDTOS.size() - 1) {
                // Destinations are joined with "|" in list order, for example
                // "12.9,77.5|13.0,77.6" for two clients, with no separator after the last one.
                stringBuilder.append(trallaDTOS.get(ii).getSource_latlng().latitude + "," + trallaDTOS.get(ii).getSource_latlng().longitude);
            } else {
                stringBuilder.append(trallaDTOS.get(ii).getSource_latlng().latitude + "," + trallaDTOS.get(ii).getSource_latlng().longitude + "|");
            }
        }

        // With no clients no request is sent, so no markers or route are drawn.
        if (!(stringBuilder.toString().length() != 0))
            return;

        String vDestinations = stringBuilder.toString();

        try {
            vDestinations = URLEncoder.encode(vDestinations, "utf-8");
        } catch (Exception e) {
        }

        // units=imperial only affects the text fields of the reply; the numeric values used here
        // are seconds and metres.
        String vUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=" + vOrigin + "&destinations=" + vDestinations;

        // Sent as POST with an empty parameter map; all inputs travel in the query string.
        StringRequest req = new StringRequest(Request.Method.POST, "" + vUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    System.out.println("response..." + jsonObject.toString());

                    // There is one origin, so only the first row is read; its elements come in
                    // destination order.
                    JSONArray elementsArray = jsonObject.getJSONArray("rows")
                            .getJSONObject(0).getJSONArray("elements");

                    // Element i is matched to client i, which holds because the destinations were
                    // appended in list order.
                    for (int i = 0; i < elementsArray.length(); i++) {
                        JSONObject durationObject = elementsArray.getJSONObject(i).getJSONObject("duration");
                        trallaDTOS.get(i).setDuration_value(durationObject.getLong("value"));
                    }

                    // Sort Array by time wise Ascending order
                    Collections.sort(trallaDTOS, new Comparator<TrallaNewDTO>() {
                        @Override
                        public int compare(TrallaNewDTO e1, TrallaNewDTO e2) {
                            // Sorted ascending by duration in seconds; Collections.sort is stable,
                            // so clients with equal durations keep their previous relative order.
                            return e1.getDuration_value().compareTo(e2.getDuration_value());
                        }
                    });
                    System.out.println("okay..." + trallaDTOS.size());

                    // Set Markers lat lng to Array
                    latLngs = new ArrayList<>();
                    // The route starts at the driver's position and then visits the clients
                    // nearest in time first.
                    latLngs.add(currentLatLng);
                    for (int i = 0; i < trallaDTOS.size(); i++) {
                        latLngs.add(trallaDTOS.get(i).getSource_latlng());
                    }

                    // Set Markers on map
                    setMarkersOnPositions();
                } catch (Exception e) {
                    // Any parse failure, such as a reply without rows, shows a generic error, and
                    // no markers are drawn.
                    Toast.makeText(getActivity(), R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the map stays without client markers.
                try {
                    System.out.println("error_responce...Error");
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    /**
     * Adds one marker per client, selects the next client still to be served and requests the
     * distance to them, installs the click handlers, fits the camera around all markers and starts
     * the route drawing.
     */
    private void setMarkersOnPositions() {

        try {
            /**
             * Set multiple Markers on map
             */
            markers = new ArrayList<>();
            // The id map is rebuilt with the driver marker mapped to null.
            markersHashMap = new HashMap<>();
            markers.add(currunt_location_marker);
            markersHashMap.put(markers.get(0).getId(), null);
            ArrayList<Float> floats = new ArrayList<>();
            // Marker hues in degrees, picked by the client's position in the sorted list; from the
            // seventh client on they repeat.
            floats.add(BitmapDescriptorFactory.HUE_RED);
            floats.add(BitmapDescriptorFactory.HUE_GREEN);
            floats.add(BitmapDescriptorFactory.HUE_BLUE);
            floats.add(BitmapDescriptorFactory.HUE_AZURE);
            floats.add(BitmapDescriptorFactory.HUE_YELLOW);
            floats.add(BitmapDescriptorFactory.HUE_GREEN);
            for (int i = 0; i < trallaDTOS.size(); i++) {
                // Each title is the name plus a sorted position such as "Name 2/5"; the colour
                // index wraps, so client index 7 gives 7 % 6 = 1, green.
                markers.add(mMap.addMarker(new MarkerOptions().position(trallaDTOS.get(i).getSource_latlng()).title(trallaDTOS.get(i).getUser_name() + " " + (i + 1) + "/" + trallaDTOS.size()).icon(BitmapDescriptorFactory.defaultMarker(floats.get(i % floats.size())))));
                // markers.get(i + 1) is the marker just added, since index 0 holds the driver
                // marker.
                markersHashMap.put(markers.get(i + 1).getId(), trallaDTOS.get(i));
            }
            /**
             * Select the first client not yet picked up and show distance to them
             */
            try {
                // Picks the first sorted client whose order status is below 4: statuses 5, 4, 2
                // select index 2 and show "Name 3/3". If none qualifies, selected_marker_position
                // keeps its earlier value, which the distance request then uses. A non-numeric
                // status throws, and the catch skips the distance request.
                if (markers.size() > 1) {
                    for (int s = 0; s < trallaDTOS.size(); s++) {
                        if (!(Integer.parseInt(trallaDTOS.get(s).getOrder_status()) < 4)) {
                            continue;
                        }
                        selected_marker_position = s;
                        if ((selected_marker_position + 1 == trallaDTOS.size())) {
                            customer_counter.setText(trallaDTOS.get(selected_marker_position).getUser_name() + " " + (selected_marker_position + 1) + "/" + trallaDTOS.size());
                        } else {
                            customer_counter.setText(trallaDTOS.get(selected_marker_position).getUser_name() + " " + (selected_marker_position + 1) + "/" + trallaDTOS.size());
                        }
                        break;
                    }
                    getVolleyRequestApiCurrentToCustomerSource(selected_marker_position);
                }
            } catch (Exception e) {
            }

            // Opens the pager dialog only for client markers while the trip status is "2" or "3";
            // returning false keeps the map's default behaviour of centring the camera and showing
            // the info window.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2") || HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")) {
                        TrallaNewDTO trallaDTO = markersHashMap.get(marker.getId());
                        if (trallaDTO != null) {
                            tripDetailsDialogNew(marker.getId());
                        }
                    }
                    return false;
                }
            });

            // Info window taps follow the same rule as marker taps.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2") || HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")) {
                        TrallaNewDTO trallaDTO = markersHashMap.get(marker.getId());
                        if (trallaDTO != null) {
                            tripDetailsDialogNew(marker.getId());
                        }
                    }
                }
            });
        } catch (Exception e) {
        }

        try {
            /**
             * Zoom Map to fit all markers
             */
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Bounds cover the driver and every client; building them throws if no markers exist,
            // and newLatLngBounds throws before the map has its size, and both cases are caught,
            // leaving the camera unchanged.
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            // The padding is 15 percent of the screen width: a 1080 px wide screen gives 162 px.
            int width = getResources().getDisplayMetrics().widthPixels;
            int padding = (int) (width * 0.15); // offset from edges of the map 15% of screen width

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.animateCamera(cu);
        } catch (Exception e) {
        }

        /**
         * Add Multiple Destinations using Google Directions
         */
        showSharingMarkers();
    }

    /**
     * Draw Multiple Destinations using Google Directions
     */
    private void showSharingMarkers() {
        // True only when latLngs is non-null and holds at least two points: null yields false, and
        // a single point yields false.
        if (latLngs != null ? latLngs.size() >= 2 : latLngs != null) {
            Routing routing = new Routing.Builder()
                    .travelMode(AbstractRouting.TravelMode.DRIVING)
                    .withListener(new RoutingListener() {
                        @Override
                        public void onRoutingFailure(RouteException e) {
                            // A toast appears only when the failure arrives with a null exception;
                            // other failures leave the map without a line.
                            if (e == null) {
                                Toast.makeText(getActivity(), R.string.something_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onRoutingStart() {
                        }

                        @Override
                        public void onRoutingSuccess(ArrayList<Route> route, int i) {

                            try {
                                mMap.addPolyline(new PolylineOptions().addAll(route.get(0).getPoints()).width(10).color(Color.parseColor("#00BCD4")).geodesic(true));
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onRoutingCancelled() {
                        }
                    })
                    .alternativeRoutes(true)
                    .waypoints(latLngs)
                    .build();

            routing.execute();
        }
    }

    /**
     * Dialog to show Marker all clients
     */
    private void tripDetailsDialogNew(String vMarker_key) {
        // Turns the marker id into a pager index by removing every "m" and subtracting one, so
        // "m3" becomes 2.
        selected_marker_position = Integer.parseInt(vMarker_key.trim().replace("m", "")) - 1;
        dialog = new Dialog(getActivity());
        View d_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tralla_viewpager_new, null);
        dialog.setContentView(d_view);
        ViewPager viewpager = (ViewPager) d_view.findViewById(R.id.viewpager);
        viewpager.setAdapter(new HomeTrallaFragmentMarkerPagerAdapter(getActivity()));
        // The pager opens on the tapped client's page.
        viewpager.setCurrentItem(selected_marker_position);

        try {
            ImageView dialog_dismiss_img = (ImageView) d_view.findViewById(R.id.dialog_dismiss_img);
            LinearLayout dialog_dismiss_action = (LinearLayout) d_view.findViewById(R.id.dialog_dismiss_action);

            // The close icon is tinted white; if either view is missing, the catch leaves the
            // dialog without a close handler.
            dialog_dismiss_img.setColorFilter(Color.parseColor("#FFFFFF"));
            dialog_dismiss_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
        }

        // A transparent window background means only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Handler Start Ride API call from Marker Dialog
     */
    public void statusUpdateRide(TextView order_status_dialog, TextView order_status_button_dialog_text, int selected_marker_position) {
        // Stores the dialog's views and the client index so the reply handler can update them,
        // then sends the status request; trallaDTOS must be loaded and the index valid.
        this.order_status_dialog = order_status_dialog;
        this.order_status_button_dialog_text = order_status_button_dialog_text;
        this.selected_marker_position = selected_marker_position;
        startRideStatusAsyncTask();
    }

    /**
     * Advance the selected order's status on the server.
     * Completes the trip (status 3) when the last running order is completed.
     */
    private void startRideStatusAsyncTask() {
        // The progress dialog can be cancelled with back but not by touching outside it;
        // cancelling does not stop the request.
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();

        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("ShareOrder/tripStatusUpdate"),
                new Response.Listener<String>() {
                    // Runs after the request completes; the local order status is read again here,
                    // after getParams has already sent the matching code.
                    @Override
                    public void onResponse(String response) {
                        try {
                            pDialog.dismiss();
                            System.out.println("ride_status_responce..." + response.toString());
                        } catch (Exception e) {
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String vMessage = jsonObject.getString("message");
                            if (vMessage.trim().equals("success")) {

                                // On success the local order status steps 0 to 2 to 3 to 4 to 5,
                                // mirroring the codes sent in getParams; any other status leaves
                                // the order unchanged.
                                if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")) {
                                    trallaDTOS.get(selected_marker_position).setOrder_status("2");
                                    order_status_dialog.setText(R.string.On_the_way);
                                    order_status_button_dialog_text.setText(R.string.arrived);
                                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("2")) {
                                    trallaDTOS.get(selected_marker_position).setOrder_status("3");
                                    order_status_dialog.setText(R.string.arrived);
                                    order_status_button_dialog_text.setText(R.string.start_ride);
                                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("3")) {
                                    trallaDTOS.get(selected_marker_position).setOrder_status("4");
                                    order_status_dialog.setText(R.string.Running);
                                    order_status_button_dialog_text.setText(R.string.Completed_Ride);

                                    // If the started ride belongs to the last sorted client,
                                    // next_action is shown and the distance stays on that client;
                                    // otherwise the counter moves on, for example index 1 of 3
                                    // shows "Name 3/3" and measures to index 2.
                                    if ((selected_marker_position + 1 == trallaDTOS.size())) {
                                        next_action.setVisibility(View.VISIBLE);
                                        getVolleyRequestApiCurrentToCustomerSource(selected_marker_position);
                                    } else {
                                        customer_counter.setText(trallaDTOS.get(selected_marker_position + 1).getUser_name() + " " + (selected_marker_position + 1 + 1) + "/" + trallaDTOS.size());
                                        getVolleyRequestApiCurrentToCustomerSource(selected_marker_position + 1);
                                    }
                                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")) {
                                    trallaDTOS.get(selected_marker_position).setOrder_status("5");
                                    order_status_dialog.setText(R.string.Completed_Ride);
                                    order_status_button_dialog_text.setText(R.string.completed);
                                    // trip_completed was set in getParams when the request was
                                    // built, so it reflects the statuses before this reply.
                                    if (trip_completed) {
                                        HomeScreen.notificationTrallaDTO.setTrip_status("3");
                                        status_ride.setText(R.string.completed);
                                    }
                                }
                            } else {
                                // A reply other than "success" shows the server's message text.
                                Toast.makeText(getActivity(), "" + vMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismiss();
                    System.out.println("ride_status_responce...Error");
                } catch (Exception e) {
                }
                Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when the request body is built, so these values reflect
                // the state at send time, not at queueing time.
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("trip_id", HomeScreen.notificationTrallaDTO.getTrip_id());
                params.put("order_id", trallaDTOS.get(selected_marker_position).getOrder_id());
                params.put("trip_status", HomeScreen.notificationTrallaDTO.getTrip_status());
                params.put("next_order_id", "");
                params.put("next_order_status", "");

                // Codes sent per local status are 0 to 1, 2 to 3, 3 to 4 and 4 to 5; for any other
                // status no order_status is sent.
                if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")) {
                    params.put("order_status", "1");
                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("2")) {
                    params.put("order_status", "3");
                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("3")) {
                    params.put("order_status", "4");
                    // Starting a ride that is not the last also tells the server the next order id
                    // with status "2"; the next client's local status is not changed here.
                    if (!(selected_marker_position + 1 == trallaDTOS.size())) {
                        params.put("next_order_id", trallaDTOS.get(selected_marker_position + 1).getOrder_id());
                        params.put("next_order_status", "2");
                    }
                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")) {
                    params.put("order_status", "5");
                    // trip_completed is true only when exactly one order is at status 4 and it is
                    // the selected one: statuses 5, 4, 5 with index 1 send trip_status "3", while
                    // 4, 4 with index 0 count two and send "2".
                    boolean okay = false;
                    int counter = 0;
                    try {
                        for (int i = 0; i < trallaDTOS.size(); i++) {
                            if (trallaDTOS.get(i).getOrder_status().equals("4")) {
                                if (selected_marker_position == i) {
                                    okay = true;
                                }
                                ++counter;
                            }
                        }
                        trip_completed = counter == 1 && okay;
                        if (trip_completed) {
                            params.put("trip_status", "3");
                        } else {
                            params.put("trip_status", "2");
                        }
                    } catch (Exception e) {
                    }
                }
                // Sends the last known coordinates, 0.0 if no fix was ever obtained, and the
                // device's time zone id.
                params.put("latitude",current_latitude+"");
                params.put("longitude",current_longitude+"");
                params.put("timezone",TimeZone.getDefault().getID());
                System.out.println("ppp.." + params.toString());
                return params;
            }
        };

        // A failure to queue is swallowed, leaving the progress dialog open until the user cancels
        // it.
        try {
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    /**
     * Confirmation dialog to cancel ride
     */
    private void stopRideConfirmationDialog(final TextView order_status, final TextView start_order_text, final String vMarker_key) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.stop_ride)
                .setMessage(R.string.stop_ride_confi_msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startRideStatusAsyncTask();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .create()
                .show();
    }

    /**
     * Initialise All client Details into Objects
     */
    private void initializeAllClientIntoObject() {

        try {
            // Fills the trip id and the formatted date range; a failure leaves those views as the
            // layout had them.
            trip_id_globle.setText(HomeScreen.notificationTrallaDTO.getTrip_id());
            trip_from_date.setText(formatFromToDates(HomeScreen.notificationTrallaDTO.getFrom_date() + " " + HomeScreen.notificationTrallaDTO.getTo_date()));
        } catch (Exception e) {
        }
        try {
            // Loads the stored client list; any failure here skips all of the setup below,
            // including the next_action listeners.
            trallaDTOS = sessionManager.getTrallaRideDetail().getTrallaNewDTOs();
            try {
                for (int x = 0; x < trallaDTOS.size(); x++) {
                    // Stepping x back after a removal rechecks the item that shifted into slot x:
                    // with A and B cancelled and C kept, A is removed at 0, x returns to 0, B is
                    // removed, and C stays.
                    if (trallaDTOS.get(x).getIs_cancelled().equals("1")) {
                        trallaDTOS.remove(x);
                        x--;
                    }
                }
            } catch (Exception e) {
            }
            // okay ends true only when the list is non-empty and every order is at 4 or 5; an
            // empty list leaves it false, which hides next_action.
            boolean okay = false;
            try {
                for (int i = 0; i < trallaDTOS.size(); i++) {
                    if (trallaDTOS.get(i).getOrder_status().equals("4") || trallaDTOS.get(i).getOrder_status().equals("5")) {
                        okay = true;
                    } else {
                        okay = false;
                        break;
                    }
                }
                if ((!okay)) {
                    next_action.setVisibility(View.GONE);
                } else {
                    next_action.setVisibility(View.VISIBLE);
                    next_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // The list is saved back to the session only while the session is
                                // on this trip's ride and the trip is not yet at status "3"; the
                                // destination screen opens in every case.
                                if (sessionManager.isOnTrallaRide() && !HomeScreen.notificationTrallaDTO.getTrip_status().equals("3") && sessionManager.getTrallaRideDetail().getTrip_id().equals(HomeScreen.notificationTrallaDTO.getTrip_id())) {
                                    HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(trallaDTOS);
                                    sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
                                }
                            } catch (Exception e) {
                            }
                            startActivity(new Intent(getActivity(), TrallaDestinationActivity.class));
                        }
                    });
                }
            } catch (Exception e) {
            }
            // Replaces whatever listener the block above set. Once every order is 4 or 5 a click
            // sets the nested listener and runs it, and it takes over for later clicks.
            next_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Same all-at-4-or-5 check as during setup, but evaluated on each click,
                        // so orders finished since then count.
                        boolean okay = false;
                        for (int i = 0; i < trallaDTOS.size(); i++) {
                            if (trallaDTOS.get(i).getOrder_status().equals("4") || trallaDTOS.get(i).getOrder_status().equals("5")) {
                                okay = true;
                            } else {
                                okay = false;
                                break;
                            }
                        }
                        if ((!okay)) {
                            // Shown when any order is still below 4, or when the list is empty.
                            Toast.makeText(getActivity(), R.string.Complete_all_order_status, Toast.LENGTH_SHORT).show();
                        } else {
                            next_action.setVisibility(View.VISIBLE);
                            next_action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        if (sessionManager.isOnTrallaRide() && !HomeScreen.notificationTrallaDTO.getTrip_status().equals("3") && sessionManager.getTrallaRideDetail().getTrip_id().equals(HomeScreen.notificationTrallaDTO.getTrip_id())) {
                                            HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(trallaDTOS);
                                            sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
                                        }
                                    } catch (Exception e) {
                                    }
                                    startActivity(new Intent(getActivity(), TrallaDestinationActivity.class));
                                }
                            });
                            // performClick runs the listener just installed, so the qualifying
                            // click itself moves on to the destination screen.
                            next_action.performClick();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Get distance and duration from current location to a client
     */
    private void getVolleyRequestApiCurrentToCustomerSource(int posi) {
        // Requests travel time and distance from the driver to one client and shows them; a posi
        // outside the list throws before any request, and the callers' try blocks catch it.
        String vOrigin = current_latitude + "," + current_longitude;

        try {
            vOrigin = URLEncoder.encode(current_latitude + "," + current_longitude, "utf-8");
        } catch (Exception e) {
        }

        StringBuilder stringBuilder = new StringBuilder();
        // A single destination, with the pickup point written as "latitude,longitude".
        stringBuilder.append(trallaDTOS.get(posi).getSource_latlng().latitude + "," + trallaDTOS.get(posi).getSource_latlng().longitude);

        if (!(stringBuilder.toString().length() != 0))
            return;

        String vDestinations = stringBuilder.toString();

        try {
            vDestinations = URLEncoder.encode(vDestinations, "utf-8");
        } catch (Exception e) {
        }

        // Same endpoint as the all-clients request, with one origin and one destination.
        String vUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=" + vOrigin + "&destinations=" + vDestinations;

        StringRequest req = new StringRequest(Request.Method.POST, "" + vUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    System.out.println("response..." + jsonObject.toString());

                    JSONArray elementsArray = jsonObject.getJSONArray("rows")
                            .getJSONObject(0).getJSONArray("elements");

                    // One element is expected; the duration text is shown as the service words it,
                    // and the distance is shown in kilometres.
                    for (int i = 0; i < elementsArray.length(); i++) {
                        JSONObject durationObject = elementsArray.getJSONObject(i).getJSONObject("duration");
                        JSONObject distanceObject = elementsArray.getJSONObject(i).getJSONObject("distance");
                        try {
                            duration_text.setText(durationObject.getString("text"));
                            // Metres become kilometres with one decimal: 4560 gives "4.6 km", with
                            // the decimal mark set by the default locale.
                            distance_text.setText(String.format("%.01f", distanceObject.getLong("value") / 1000.0f) + " " + getString(R.string.km));
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    System.out.println("error_responce...Error");
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    /**
     * Check if internet is connected or not
     */
    public boolean isInternet() {
        // A new detector is created on each call, using the hosting activity.
        connectionDetector = new ConnectionDetector(getActivity());
        return connectionDetector.isConnectingToInternet();
    }

    /**
     * Renders a view into a bitmap at its measured size; any failure returns null, which
     * onMapReady treats as a cue to use the default orange marker.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        Bitmap bitmap = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Wrap-content parameters let the measurement below size the view to its content.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            // The bitmap takes the measured size; a zero width or height makes createBitmap throw,
            // and the catch then returns null.
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Format a "from to" date pair as a display date range
     */
    private String formatFromToDates(String vDateTime) {
        // Expects two yyyy-MM-dd values separated by a space and returns "dd - dd MMMM" when both
        // month names match, or "dd MMMM - dd MMMM" otherwise; only the month names are compared,
        // so years play no part.
        String vFrom = "";
        try {
            Date from;
            Date to;
            // Parsing uses the default locale, and a value that does not parse leaves vFrom as "".
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
            from = sourceFormat.parse(vDateTime.split(" ")[0]);
            to = sourceFormat.parse(vDateTime.split(" ")[1]);
            SimpleDateFormat destFormat = new SimpleDateFormat("dd MMMM");
            vFrom = destFormat.format(from);
            String vTo = destFormat.format(to);
            // The month name is the second word of the "dd MMMM" text, written in the default
            // locale.
            if (vFrom.split(" ")[1].equals(vTo.split(" ")[1])) {
                vFrom = vFrom.split(" ")[0] + " - " + vTo;
            } else {
                vFrom = vFrom + " - " + vTo;
            }
        } catch (Exception e) {
        }
        // Guarantees callers always get a string, never null.
        if (vFrom == null) {
            vFrom = "";
        }
        return vFrom;
    }

    /**
     * Get Distance Between two Mark in meter
     */
    public static Double distanceBetween(LatLng point1, LatLng point2) {
        // Returns null when either point is null; otherwise the great-circle distance in metres
        // from SphericalUtil.
        if (point1 == null || point2 == null) {
            return null;
        }
        return SphericalUtil.computeDistanceBetween(point1, point2);
    }

    /**
     * Get bearing
     */
    private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
        // Converts both points to Location objects so Android can compute the initial bearing in
        // degrees from begin toward end.
        Location beginL = convertLatLngToLocation(begin);
        Location endL = convertLatLngToLocation(end);
        return beginL.bearingTo(endL);
    }

    private Location convertLatLngToLocation(LatLng latLng) {
        // Only latitude and longitude are set; the provider name is just a label the Location
        // constructor requires.
        Location loc = new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }
}
