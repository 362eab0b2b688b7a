/*
 * Shows the driver a trip with several customer orders on a Google map and moves each order
 * through its status steps with the server. Orders come from HomeScreen.notificationTrallaDTO,
 * with cancelled ones dropped. The Distance Matrix service ranks the rest by driving time from the
 * driver, and they are drawn as numbered colored markers joined by a driving route. The first
 * unfinished order gets a live time and distance readout. Map work starts only in onMapReady,
 * which waits for a location from GPSTracker. statusUpdateRide posts status changes to
 * ShareOrder/tripStatusUpdate, and leaving the screen saves the trip in SessionManager as the
 * active ride.
 */
package com.ps.lorry_driver;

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
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ps.Constants.Constants;
import com.ps.DTO.TrallaNewDTO;
import com.ps.Services.LocationNotifyService;
import com.ps.Utils.GPSTracker;
import com.ps.Utils.SessionManager;
import com.ps.adapter.TrallaActivityMarkerPagerAdapter;
import com.ps.adapter.Triplist_Adapter;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the map callback in getCurrentLocation, so onMapReady runs only after a location
 * was found; most marker, route and request code depends on state set there.
 */
public class TrallaActivity extends AppCompatActivity implements OnMapReadyCallback {
    private ProgressDialog pDialog;
    private LinearLayout back_action;
    private TextView duration_text;
    private TextView distance_text;
    /**
     * Driver marker added in onMapReady; setMarkersOnPositions puts it first in markers so the
     * camera bounds always include the driver.
     */
    private Marker currunt_location_marker;
    private SessionManager sessionManager;
    private GoogleMap mMap;
    /**
     * Set to this instance in onCreate, giving other classes static access to the open screen and
     * its public methods such as statusUpdateRide.
     */
    public static TrallaActivity trallaActivity;
    private double current_latitude = 0, current_longitude = 0;
    private GPSTracker gps;
    /**
     * Static so it can be reached from outside this class; it is shown only when every order has
     * status 4 or 5, or after the last customer's ride starts running.
     */
    public static TextView next_action;
    private TextView status_ride;
    private TextView customer_counter;
    private LinearLayout start_ride_action;
    private LinearLayout btn_trip_detail;
    /**
     * Index into trallaDTOS of the customer an action applies to; set by setMarkersOnPositions,
     * tripDetailsDialogNew and statusUpdateRide, and captured by startRideStatusAsyncTask when a
     * request starts.
     */
    private int selected_marker_position;
    private TextView order_status_dialog;
    private TextView order_status_button_dialog_text;
    /**
     * Static so the next_action handler can dismiss it before opening the destination screen; it
     * holds whichever customer dialog was opened last.
     */
    public static Dialog dialog;
    private String vFrom = "";
    /**
     * The trip's orders with cancelled ones removed; sorted in place by travel time when a
     * Distance Matrix reply arrives, so an index taken before that sort can name a different
     * customer afterwards.
     */
    public static ArrayList<TrallaNewDTO> trallaDTOS;
    /**
     * Route points: the driver first, then each pickup in ranked order; null until the first
     * duration reply, which keeps showSharingMarkers from routing.
     */
    private List<LatLng> latLngs;
    private ArrayList<Marker> markers;
    /**
     * Keyed by marker id; the driver's id maps to null, which the click listeners use to ignore
     * taps on the driver marker.
     */
    private HashMap<String, TrallaNewDTO> markersHashMap;
    /**
     * Driver position for the marker and the first route point; null until onMapReady runs.
     */
    private LatLng currentLatLng;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trallaActivity = this;
        try {
            // Keeps the display on while this screen is in front; if setting the flag throws, the
            // screen just follows the normal timeout.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_tralla);
        sessionManager = new SessionManager(this);
        // Does all remaining setup, ending with the location request that leads to the map
        // callback.
        initializeViews();
    }

    /**
     * Binds views and click handlers, loads the orders, then requests the driver location that
     * starts the map.
     */
    public void initializeViews() {
        back_action = (LinearLayout) findViewById(R.id.back_action);
        duration_text = (TextView) findViewById(R.id.duration_text);
        distance_text = (TextView) findViewById(R.id.distance_text);
        next_action = (TextView) findViewById(R.id.next_action);
        customer_counter = (TextView) findViewById(R.id.customer_counter);
        start_ride_action = (LinearLayout) findViewById(R.id.start_ride_action);
        status_ride = (TextView) findViewById(R.id.status_ride);
        btn_trip_detail = (LinearLayout) findViewById(R.id.btn_trip_detail);

        // Must run after next_action is found, since it sets that view's visibility and listener;
        // it also fills trallaDTOS before any handler reads it.
        initializeAllClientIntoObject();
        btn_trip_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TrallaActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.new_list_triporder, null);
                dialogBuilder.setView(dialogView);
                ListView triplist = (ListView) dialogView.findViewById(R.id.triplist);
                LinearLayout dialog_dismis_action = (LinearLayout) dialogView.findViewById(R.id.dialog_dismis_action);
                // The dialog lists the orders held by HomeScreen.notificationTrallaDTO, read at
                // the time of the tap.
                Triplist_Adapter adapter = new Triplist_Adapter(TrallaActivity.this, HomeScreen.notificationTrallaDTO.getTrallaNewDTOs());
                triplist.setAdapter(adapter);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                dialog_dismis_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

            }
        });

        start_ride_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the order time is far ahead the tap does nothing and the pending label
                // stays.
                if (isOrderTimeFarAhead(HomeScreen.notificationTrallaDTO.getOrder_date() + " " + HomeScreen.notificationTrallaDTO.getOrder_time())) {
                } else {
                    // For sub type 7 the button only closes the screen.
                    if (HomeScreen.notificationTrallaDTO.getSub_type().equals("7")) {
                        finish();
                    } else {
                        // Status 1 means not started: the tap marks the trip running locally, with
                        // no status call to the server here, and fetches travel times to rank
                        // customers and place markers. A tap at status 2 has no effect.
                        if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("1")) {
                            status_ride.setText(R.string.Running);
                            HomeScreen.notificationTrallaDTO.setTrip_status("2");
                            getVolleyRequestApi();
                        } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2")) {
                        }
                    }
                }

            }
        });
        try {
            // FROM tells the back handler whether to reopen another screen; a missing extra
            // becomes the empty string, so the equals check below never meets null.
            vFrom = getIntent().getStringExtra("FROM");
        } catch (Exception e) {
        }
        if (vFrom == null) {
            vFrom = "";
        }
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same saving as onBackPressed: the current order list is written back to the
                // shared trip, then the trip becomes the session's active ride unless it has sub
                // type 7, is completed (status 3) or is still far ahead in time.
                if (!HomeScreen.notificationTrallaDTO.getSub_type().equals("7")) {
                    HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(trallaDTOS);
                    if (!HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")) {
                        // A trip not yet stored is saved as the active ride only once its order
                        // time is near; a far-ahead trip is not saved.
                        if (!sessionManager.isOnTrallaRide()) {
                            if (isOrderTimeFarAhead(HomeScreen.notificationTrallaDTO.getOrder_date() + " " + HomeScreen.notificationTrallaDTO.getOrder_time())) {
                            } else {
                                sessionManager.onTrallaRide(true);
                                sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
                            }

                        } else {
                            try {
                                // With a ride already stored, only a ride with the same trip id is
                                // refreshed, so a different stored ride is kept; a missing stored
                                // detail throws and is ignored.
                                if (sessionManager.getTrallaRideDetail().getTrip_id().equals(HomeScreen.notificationTrallaDTO.getTrip_id())) {
                                    sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // For a BACKGROUND launch, HomeScreen opens for a logged-in driver and
                // SplashActivity otherwise, before this screen finishes.
                if (vFrom.equals("BACKGROUND")) {
                    if (sessionManager.isLogin()) {
                        startActivity(new Intent(TrallaActivity.this, HomeScreen.class));
                    } else {
                        startActivity(new Intent(TrallaActivity.this, SplashActivity.class));
                    }
                }
                finish();
            }
        });

        // Sets the pending label early; onMapReady sets the label again from the trip status.
        if (isOrderTimeFarAhead(HomeScreen.notificationTrallaDTO.getOrder_date() + " " + HomeScreen.notificationTrallaDTO.getOrder_time())) {
            status_ride.setText(R.string.pending_ride);
        }
        // Starts the location lookup; the map and everything placed on it follow from there.
        getCurrentLocation();
    }

    public void getCurrentLocation() {
        // A new tracker on each call. When it has a location, its coordinates are taken, then
        // replaced by the location service's if that has one, and the map is requested.
        gps = new GPSTracker(TrallaActivity.this);
        if (gps.canGetLocation()) {
            current_latitude = gps.getLatitude();
            current_longitude = gps.getLongitude();
            takeServiceLocation();
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(TrallaActivity.this);

        } else {
            // Without a location the map is never requested, so onMapReady and everything it
            // starts (labels, markers, route) does not run.
            gps.showSettingsAlert();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Starts from the GPS coordinates and switches to the location service's position when
        // available; a missing service location throws and the GPS value stays.
        currentLatLng = new LatLng(current_latitude, current_longitude);
        try {
            currentLatLng = new LatLng(LocationNotifyService.getLocationFromService().getLatitude(), LocationNotifyService.getLocationFromService().getLongitude());
        } catch (Exception e) {
        }
        // Renders the custom_marker layout to a bitmap; if inflation or drawing fails, the marker
        // falls back to an orange default pin.
        Bitmap current_location_maker = null;
        try {
            View myContentsView = getLayoutInflater().inflate(R.layout.custom_marker, null);
            current_location_maker = createDrawableFromView(TrallaActivity.this, myContentsView);
        } catch (Exception e) {
        }
        if (current_location_maker != null) {
            currunt_location_marker = mMap.addMarker(new MarkerOptions().position(currentLatLng).title(getResources().getString(R.string.You)).icon(BitmapDescriptorFactory.fromBitmap(current_location_maker)));
        } else {
            currunt_location_marker = mMap.addMarker(new MarkerOptions().position(currentLatLng).title(getResources().getString(R.string.You)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

        }
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        // The camera first jumps to the driver, then animates to zoom 16 there; the floor of 6
        // stops zooming out further. setMarkersOnPositions later reframes to fit all markers.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
        mMap.setMinZoomPreference(6.0f);
        // Trip status picks the label: 1 shows pending or start depending on the order time, 2
        // shows running and fetches travel times to build markers and route, 3 shows completed.
        // Only status 2 leads to markers here.
        if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("1")) {
            if (isOrderTimeFarAhead(HomeScreen.notificationTrallaDTO.getOrder_date() + " " + HomeScreen.notificationTrallaDTO.getOrder_time())) {
                status_ride.setText(R.string.pending_ride);
            } else {
                status_ride.setText(R.string.start_ride);
            }
            customer_counter.setText("");
        } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2")) {
            status_ride.setText(R.string.Running);
            getVolleyRequestApi();
        } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")) {
            status_ride.setText(R.string.Trip_Completed);
        }
    }


    /** The driver's latest position from the location service; without one the coordinates stay. */
    private void takeServiceLocation() {
        try {
            current_latitude = LocationNotifyService.getLocationFromService().getLatitude();
            current_longitude = LocationNotifyService.getLocationFromService().getLongitude();
        } catch (Exception e) {
        }
    }

    /**
     * Ranks customers by driving time from the driver, then places markers. It needs onMapReady to
     * have run, because currentLatLng becomes the first route point and setMarkersOnPositions uses
     * the map and the driver marker.
     */
    private void getVolleyRequestApi() {
        // The origin is the driver's latest position, when the location service has one.
        takeServiceLocation();
        String vOrigin = current_latitude + "," + current_longitude;
        try {
            // If encoding throws, the raw string is kept; encoding turns the comma into %2C.
            vOrigin = URLEncoder.encode(current_latitude + "," + current_longitude, "utf-8");

        } catch (Exception e) {
        }
        StringBuilder stringBuilder = new StringBuilder();
        // One destination per pickup, pipe-separated with none after the last, for example
        // "lat1,lng1|lat2,lng2" for two customers; the order matches trallaDTOS, so the reply
        // elements line up by index.
        for (int i = 0; i < trallaDTOS.size(); i++) {
            if (i == trallaDTOS.size() - 1) {

                stringBuilder.append(trallaDTOS.get(i).getSource_latlng().latitude + ","
                        + trallaDTOS.get(i).getSource_latlng().longitude);

            } else {

                stringBuilder.append(trallaDTOS.get(i).getSource_latlng().latitude + ","
                        + trallaDTOS.get(i).getSource_latlng().longitude + "|");

            }


        }

        // With no customers the string is empty and no request is sent, which leaves latLngs null
        // and places no customer markers.
        if (stringBuilder.toString().length() != 0) {
            String vDestinations = stringBuilder.toString();
            try {
                vDestinations = URLEncoder.encode(vDestinations, "utf-8");

            } catch (Exception e) {
            }

            String vUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=" + vOrigin + "&destinations=" + vDestinations;
            // Origins and destinations travel in the URL; getParams returns an empty map, so no
            // form fields are added.
            StringRequest req = new StringRequest(Request.Method.POST, "" + vUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                System.out.println("response..." + jsonObject.toString());
                                JSONArray rowsArray = jsonObject.getJSONArray("rows");
                                // A single origin gives a single row, whose elements follow the
                                // destination order, so element i belongs to trallaDTOS entry i.
                                JSONArray elementsArray = rowsArray.getJSONObject(0).getJSONArray("elements");
                                for (int i = 0; i < elementsArray.length(); i++) {
                                    JSONObject durationObject = elementsArray.getJSONObject(i).getJSONObject("duration");
                                    // duration.value is the travel time in seconds, kept for the
                                    // sort; an element without a duration throws, so the error
                                    // toast shows and nothing is sorted.
                                    trallaDTOS.get(i).setDuration_value(durationObject.getLong("value"));
                                }

                                // Sorted ascending, so the nearest customer comes first; durations
                                // 900, 300 and 600 become 300, 600, 900. Because the sort happens
                                // in place, every later index refers to this order.
                                Collections.sort(trallaDTOS, new Comparator<TrallaNewDTO>() {
                                    @Override
                                    public int compare(TrallaNewDTO e1, TrallaNewDTO e2) {
                                        return e1.getDuration_value().compareTo(e2.getDuration_value());
                                    }
                                });


                                System.out.println("okay..." + trallaDTOS.size());
                                // Rebuilt on each reply, with the driver first and then the
                                // pickups in ranked order; these become the route waypoints.
                                latLngs = new ArrayList<>();
                                latLngs.add(currentLatLng);
                                for (int i = 0; i < trallaDTOS.size(); i++) {
                                    latLngs.add(trallaDTOS.get(i).getSource_latlng());
                                }
                                setMarkersOnPositions();

                            } catch (Exception e) {
                                // Any parse or index failure ends here; no markers are placed for
                                // this reply.
                                Toast.makeText(TrallaActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // A network failure is only logged; markers and route wait for a later
                        // successful request.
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
    }

    /**
     * Places numbered customer markers, selects the first unfinished customer for the live
     * readout, installs marker click handlers, fits the camera to all markers and requests the
     * route.
     */
    private void setMarkersOnPositions() {
        try {
            markers = new ArrayList<>();
            markersHashMap = new HashMap<>();
            // Index 0 is always the driver marker, mapped to null so marker clicks on it open
            // nothing. Customer marker i is stored at markers index i + 1.
            markers.add(currunt_location_marker);
            markersHashMap.put(markers.get(0).getId(), null);
            // Six hues used in turn by list position; HUE_GREEN appears at positions 1 and 5.
            ArrayList<Float> floats = new ArrayList<>();
            floats.add(BitmapDescriptorFactory.HUE_RED);
            floats.add(BitmapDescriptorFactory.HUE_GREEN);
            floats.add(BitmapDescriptorFactory.HUE_BLUE);
            floats.add(BitmapDescriptorFactory.HUE_AZURE);
            floats.add(BitmapDescriptorFactory.HUE_YELLOW);
            floats.add(BitmapDescriptorFactory.HUE_GREEN);
            for (int i = 0; i < trallaDTOS.size(); i++) {
                // The marker hue is taken by list position from the floats list, starting with HUE_RED
                // for the nearest customer and starting over after the sixth. Titles are
                // 1-based, for example "name 1/4".
                markers.add(mMap.addMarker(new MarkerOptions().position(trallaDTOS.get(i).getSource_latlng()).title(trallaDTOS.get(i).getUser_name() + " " + (i + 1) + "/" + trallaDTOS.size()).icon(BitmapDescriptorFactory.defaultMarker(floats.get(i % floats.size())))));
                markersHashMap.put(markers.get(i + 1).getId(), trallaDTOS.get(i));
            }

            try {

                // Needs at least one customer marker besides the driver's. The first customer with
                // order status below 4 is selected: with statuses 5, 4, 2 that is index 2, shown
                // as name 3/3. If none qualifies, the earlier selection stays. A non-numeric
                // status throws and skips the readout request.
                if (markers.size() > 1) {
                    for (int i = 0; i < trallaDTOS.size(); i++) {
                        if (Integer.parseInt(trallaDTOS.get(i).getOrder_status()) < 4) {
                            selected_marker_position = i;

                            if (selected_marker_position + 1 == trallaDTOS.size()) {
                                customer_counter.setText(trallaDTOS.get(selected_marker_position).getUser_name() + " " + (selected_marker_position + 1) + "/" + trallaDTOS.size());
                            } else {
                                customer_counter.setText(trallaDTOS.get(selected_marker_position).getUser_name() + " " + (selected_marker_position + 1) + "/" + trallaDTOS.size());
                            }
                            break;
                        }
                    }
                    // Fetches driving time and distance from the driver to the selected customer
                    // for duration_text and distance_text.
                    getVolleyRequestApiCurrentToCustomerSource(selected_marker_position);
                }
            } catch (Exception e) {
            }


            // Details open only while the trip is running (2) or completed (3). Returning false
            // keeps the map's default behavior of opening the info window and centering on the
            // marker.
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

            // The same check as for marker taps, applied to taps on the title window.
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
            // Bounds cover the driver and every customer marker; if markers was never filled, the
            // exception is caught and the camera stays where it was.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            // For example, a 1080 pixel wide screen gives 162 pixels of padding.
            int padding = (int) (width * 0.15); // offset from edges of the map 15% of screen

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            mMap.animateCamera(cu);
        } catch (Exception e) {
        }
        // Runs even if marker placement failed; it does nothing without at least two route points.
        showSharingMarkers();
    }


    private void showSharingMarkers() {
        // Routes only with the driver plus at least one customer; a null latLngs counts as too
        // few.
        if (latLngs == null ? false : latLngs.size() >= 2) {
            // Requests one driving route through the points in their list order, so the line
            // visits customers by travel-time rank.
            Routing routing = new Routing.Builder()
                    .travelMode(AbstractRouting.TravelMode.DRIVING)
                    .withListener(new RoutingListener() {
                        @Override
                        public void onRoutingFailure(RouteException e) {

                        }

                        @Override
                        public void onRoutingStart() {

                        }

                        @Override
                        public void onRoutingSuccess(ArrayList<Route> route, int i) {

                            try {
                                // Only the first returned route is drawn, as a 10 pixel line; the
                                // failure and cancel callbacks do nothing, so no line appears in
                                // those cases.
                                mMap.addPolyline(new PolylineOptions()
                                        .addAll(route.get(0).getPoints())
                                        .width(10)
                                        .color(Color.parseColor("#00BCD4"))
                                        .geodesic(true));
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
            // Starts the request; the outcome arrives through the listener above.
            routing.execute();
        }

    }


    /**
     * The marker's customer is looked up in markersHashMap, and its index in trallaDTOS becomes
     * selected_marker_position for any later status update.
     */
    private void tripDetailsDialogNew(String vMarker_key) {
        selected_marker_position = trallaDTOS.indexOf(markersHashMap.get(vMarker_key));
        dialog = new Dialog(TrallaActivity.this);
        View d_view = getLayoutInflater().inflate(R.layout.dialog_tralla_viewpager_new, null);
        dialog.setContentView(d_view);
        ViewPager viewpager = (ViewPager) d_view.findViewById(R.id.viewpager);
        TrallaActivityMarkerPagerAdapter markerAdapter = new TrallaActivityMarkerPagerAdapter(TrallaActivity.this);
        viewpager.setAdapter(markerAdapter);
        // The pager opens on the tapped customer's index in the ranked list.
        viewpager.setCurrentItem(selected_marker_position);
        try {
            ImageView dialog_dismiss_img = (ImageView) d_view.findViewById(R.id.dialog_dismiss_img);
            LinearLayout dialog_dismiss_action = (LinearLayout) d_view.findViewById(R.id.dialog_dismiss_action);
            dialog_dismiss_img.setColorFilter(Color.parseColor("#FFFFFF"));
            dialog_dismiss_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
        }

        // A transparent window background, so only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Stores the caller's status label, button label and customer index, then sends the update;
     * those views are the ones the reply will change.
     */
    public void statusUpdateRide(TextView order_status_dialog, TextView order_status_button_dialog_text, int selected_marker_position) {
        this.order_status_dialog = order_status_dialog;
        this.order_status_button_dialog_text = order_status_button_dialog_text;
        this.selected_marker_position = selected_marker_position;
        startRideStatusAsyncTask();
    }


    /**
     * Sends the next status step for the selected order. getParams reads the order's status before
     * the reply changes it, so what is sent and the local step taken on success come from the same
     * status: 0 sends 1 then becomes 2, 2 sends 3 and becomes 3, 3 sends 4 and becomes 4, 4 sends
     * 5 and becomes 5.
     */
    private void startRideStatusAsyncTask() {
        pDialog = new ProgressDialog(TrallaActivity.this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // Cancelling only closes the dialog; the request goes on and its reply still updates the
        // order.
        pDialog.setCancelable(true);
        pDialog.show();
        // The body and the reply keep to this request's order and dialog views, even if another
        // customer is selected before the reply arrives. The position sent is the driver's latest.
        final int selected_marker_position = this.selected_marker_position;
        final TextView order_status_dialog = this.order_status_dialog, order_status_button_dialog_text = this.order_status_button_dialog_text;
        // An array so that getParams, inside the anonymous request, can set the flag and
        // onResponse can read it.
        final boolean[] vTripCompleted = {false};
        takeServiceLocation();
        StringRequest req = new StringRequest(Request.Method.POST,
                Constants.getMethodUrl("ShareOrder/tripStatusUpdate"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The progress dialog closes on every reply, before parsing.
                            pDialog.dismiss();
                            System.out.println("ride_status_responce..." + response.toString());
                        } catch (Exception e) {
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String vMessage = jsonObject.getString("message");
                            // Only the message "success", ignoring surrounding spaces, advances
                            // the local status. Any other message is shown as a toast and the
                            // order keeps its step, so the same step is sent on the next try.
                            if (vMessage.trim().equals("success")) {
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
                                    // When the last customer's ride starts, next_action appears
                                    // and the readout stays on that customer. Otherwise the
                                    // counter and readout move to the next customer, numbered
                                    // index plus two: starting index 0 of 3 shows name 2/3.
                                    if ((selected_marker_position + 1) == trallaDTOS.size()) {
                                        next_action.setVisibility(View.VISIBLE);
                                        getVolleyRequestApiCurrentToCustomerSource(selected_marker_position);
                                    } else {
                                        customer_counter.setText(trallaDTOS.get((selected_marker_position) + 1).getUser_name() + " " + ((selected_marker_position + 1) + 1) + "/" + trallaDTOS.size());
                                        getVolleyRequestApiCurrentToCustomerSource((selected_marker_position) + 1);
                                    }
                                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")) {
                                    trallaDTOS.get(selected_marker_position).setOrder_status("5");
                                    order_status_dialog.setText(R.string.completed);
                                    order_status_button_dialog_text.setText(R.string.completed);
                                    // The trip is marked completed locally only when getParams
                                    // sent trip_status 3 for this same request.
                                    if (vTripCompleted[0]) {
                                        HomeScreen.notificationTrallaDTO.setTrip_status("3");
                                        status_ride.setText(R.string.completed);
                                    }
                                }
                            } else {
                                Toast.makeText(TrallaActivity.this, "" + vMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A reply that is not JSON or has no message field shows the
                            // communication-failure toast.
                            Toast.makeText(TrallaActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On a network error only the progress dialog closes; no status changes, so
                    // the same step is sent again on the next attempt.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            pDialog.dismiss();
                            System.out.println("ride_status_responce...Error");
                        } catch (Exception e) {
                        }
                    }
                }) {
            // Volley reads this map as the form body of the POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("trip_id", HomeScreen.notificationTrallaDTO.getTrip_id());
                params.put("order_id", trallaDTOS.get(selected_marker_position).getOrder_id());
                // The current local trip status is sent; it is replaced below only when an order
                // completes.
                params.put("trip_status", HomeScreen.notificationTrallaDTO.getTrip_status());
                params.put("next_order_id","");
                params.put("next_order_status","");

                if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")) {

                    params.put("order_status", "1");

                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("2")) {

                    params.put("order_status", "3");

                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("3")) {

                    params.put("order_status", "4");

                    // Starting an order also names the next order in the list with status 2,
                    // unless this is the last order; then both next fields stay empty.
                    if ((selected_marker_position + 1) != trallaDTOS.size()) {
                        params.put("next_order_id",trallaDTOS.get(selected_marker_position + 1).getOrder_id());
                        params.put("next_order_status","2");
                    }


                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")) {

                    params.put("order_status", "5");

                    // Counts orders still at status 4 and checks whether the selected one is among
                    // them. With statuses 5, 4, 4 and index 1 selected, counter is 2 and
                    // trip_status stays 2; with 5, 5, 4 and index 2, counter is 1 and okay is
                    // true, so trip_status becomes 3.
                    boolean okay = false;
                    int counter = 0;
                    try {
                        for (int i = 0; i < trallaDTOS.size(); i++) {
                            if (trallaDTOS.get(i).getOrder_status().equals("4")) {
                                if (selected_marker_position == i) {
                                    okay = true;
                                }
                                counter++;
                            }
                        }
                        if (counter == 1) {
                            if (okay) {
                                params.put("trip_status", "3");
                                // Only a success reply to this request marks the trip completed.
                                vTripCompleted[0] = true;
                            } else {
                                params.put("trip_status", "2");
                            }
                        } else {
                            params.put("trip_status", "2");
                        }
                    } catch (Exception e) {
                    }


                }

                // These coordinates come from takeServiceLocation, called before the request was
                // queued.
                params.put("latitude", "" + current_latitude);
                params.put("longitude", "" + current_longitude);
                params.put("timezone", TimeZone.getDefault().getID());
                System.out.println("ppp.." + params.toString());
                return params;
            }

        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);

        } catch (Exception e) {
        }
    }

    /**
     * Asks for confirmation before sending the status update for the order at
     * selected_marker_position; No closes the dialog without sending anything.
     */
    private void stopRideConfirmationDialog(final TextView order_status, final TextView start_order_text, final String vMarker_key) {
        new AlertDialog.Builder(TrallaActivity.this)
                .setTitle(R.string.stop_ride)
                .setMessage(R.string.stop_ride_confi_msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startRideStatusAsyncTask();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    /**
     * Loads the trip's orders into trallaDTOS, drops cancelled ones and sets up next_action. Any
     * failure, including a missing order list, is swallowed and leaves the views as they are.
     */
    private void initializeAllClientIntoObject() {
        try {
            trallaDTOS = HomeScreen.notificationTrallaDTO.getTrallaNewDTOs();

            try {
                // Removing shifts later items left, so i steps back to check the item now at that
                // index: with A and B cancelled and C not, A goes, then B at index 0, and C stays.
                for (int i = 0; i < trallaDTOS.size(); i++) {
                    if (trallaDTOS.get(i).getIs_cancelled().equals("1")) {
                        trallaDTOS.remove(i);
                        i--;
                    }
                }
            } catch (Exception e) {
            }

            // okay ends true only if every order has status 4 or 5; the first other status stops
            // the loop, and an empty list leaves it false.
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
                // Hidden until all orders are running or finished.
                if (!okay) {
                    next_action.setVisibility(View.GONE);
                } else {
                    next_action.setVisibility(View.VISIBLE);
                    next_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null)
                                dialog.dismiss();
                            startActivity(new Intent(TrallaActivity.this, TrallaDestinationActivity.class));
                        }
                    });
                }
            } catch (Exception e) {
            }

            // This listener replaces any set just above. Each tap re-checks the order statuses.
            // Once the check passes, it installs a listener that opens TrallaDestinationActivity
            // and runs it for this tap.
            next_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean okay = false;
                        for (int i = 0; i < trallaDTOS.size(); i++) {
                            if (trallaDTOS.get(i).getOrder_status().equals("4") || trallaDTOS.get(i).getOrder_status().equals("5")) {
                                okay = true;
                            } else {
                                okay = false;
                                break;
                            }
                        }
                        if (!okay) {
                            Toast.makeText(TrallaActivity.this, R.string.Complete_all_order_status, Toast.LENGTH_SHORT).show();
                        } else {
                            next_action.setVisibility(View.VISIBLE);
                            next_action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    startActivity(new Intent(TrallaActivity.this, TrallaDestinationActivity.class));
                                }
                            });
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
     * The base context passes through LocaleHelper.onAttach before the activity attaches, so
     * resources are looked up through the context it returns.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Lays the view out at display size, draws it into an ARGB_8888 bitmap of its measured width
     * and height, and returns it. Any failure, such as a zero measured size or a context that is
     * not an Activity, yields null.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        Bitmap returnedBitmap = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(returnedBitmap);
            view.draw(canvas);
        } catch (Exception e) {
        }
        return returnedBitmap;
    }

    /**
     * super.onBackPressed finishes the screen first, and the saving below still runs in this call.
     * Unlike the back button in the layout, it never opens HomeScreen or SplashActivity for a
     * BACKGROUND launch.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!HomeScreen.notificationTrallaDTO.getSub_type().equals("7")) {
            HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(trallaDTOS);
            if (!HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")) {
                if (!sessionManager.isOnTrallaRide()) {
                    if (isOrderTimeFarAhead(HomeScreen.notificationTrallaDTO.getOrder_date() + " " + HomeScreen.notificationTrallaDTO.getOrder_time())) {
                    } else {
                        sessionManager.onTrallaRide(true);
                        sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
                    }

                } else {
                    try {
                        if (sessionManager.getTrallaRideDetail().getTrip_id().equals(HomeScreen.notificationTrallaDTO.getTrip_id())) {
                            sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
                        }

                    } catch (Exception e) {
                    }

                }
            }
        }

    }


    /**
     * Fetches driving time and distance from the stored driver coordinates to one customer, given
     * by index in trallaDTOS, and shows them; an index outside the list throws before any request.
     */
    private void getVolleyRequestApiCurrentToCustomerSource(int posi) {
        // Uses the last stored coordinates without refreshing them from the location service.
        String vOrigin = current_latitude + "," + current_longitude;
        try {
            vOrigin = URLEncoder.encode(current_latitude + "," + current_longitude, "utf-8");

        } catch (Exception e) {
        }
        StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append(trallaDTOS.get(posi).getSource_latlng().latitude + ","
                    + trallaDTOS.get(posi).getSource_latlng().longitude);


        if (stringBuilder.toString().length() != 0) {
            String vDestinations = stringBuilder.toString();
            try {
                vDestinations = URLEncoder.encode(vDestinations, "utf-8");

            } catch (Exception e) {
            }

            String vUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=" + vOrigin + "&destinations=" + vDestinations;
            StringRequest req = new StringRequest(Request.Method.POST, "" + vUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                System.out.println("response..." + jsonObject.toString());
                                JSONArray rowsArray = jsonObject.getJSONArray("rows");
                                JSONArray elementsArray = rowsArray.getJSONObject(0).getJSONArray("elements");
                                for (int i = 0; i < elementsArray.length(); i++) {
                                    JSONObject durationObject = elementsArray.getJSONObject(i).getJSONObject("duration");
                                    JSONObject distanceObject = elementsArray.getJSONObject(i).getJSONObject("distance");
                                    try {
                                        duration_text.setText(durationObject.getString("text"));
                                        // distance.value is in meters, so 12345 shows as 12.3 KM,
                                        // in the default locale's number format; the duration
                                        // shows the service's own text.
                                        distance_text.setText(String.format("%.01f", distanceObject.getLong("value") / 1000.0f) + " KM");
                                    } catch (Exception e) {
                                    }
                                }

                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Failures are only logged; the previous readout stays on screen.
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
    }

    // true while the order time is still at least 31 minutes ahead of the device time
    private boolean isOrderTimeFarAhead(String vOrderDataTime) {
        // If either time fails to parse, the method returns false, which lets the ride start.
        boolean isOrderTimeFarAhead = false;
        // Both strings must have the shape yyyy-MM-dd HH:mm:ss, so the order date and time are
        // expected in that form, joined by a space; both are read in the default zone.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = sourceFormat.parse(currentDeviceTime());
            Date d2 = sourceFormat.parse(vOrderDataTime);


            // Moves the order time back 31 minutes and measures from now to that cutoff. For an
            // order at 10:00, a time of 09:20 gives 9 minutes (true) and 09:35 gives -6 (false).
            Calendar orderDateTime = Calendar.getInstance();
            orderDateTime.setTime(d2);
            orderDateTime.add(Calendar.MINUTE, -31);
            long diff = orderDateTime.getTime().getTime() - d1.getTime();
            long minute = TimeUnit.MILLISECONDS.toMinutes(diff);
            System.out.print(minute + " minutes, ");
            if (minute < 0) {
                isOrderTimeFarAhead = false;
            } else {
                isOrderTimeFarAhead = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOrderTimeFarAhead;
    }

    private String currentDeviceTime() {
        String vCurrentDeviceTime = "";
        try {

            SimpleDateFormat destFormat;
            destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The device time is formatted in the default zone so it matches how
            // isOrderTimeFarAhead parses the order time. On failure the empty string fails to
            // parse, and the caller returns false.
            destFormat.setTimeZone(TimeZone.getDefault());
            vCurrentDeviceTime = destFormat.format(new Date());
        } catch (Exception e) {
        }
        return vCurrentDeviceTime;
    }

}
