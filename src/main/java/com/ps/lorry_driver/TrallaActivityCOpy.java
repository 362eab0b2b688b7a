/*
 * Shows a driver's shared trip with several customers on a Google map and steps each customer's
 * order through its statuses on the trip server. Startup runs onCreate, initializeViews,
 * initializeAllClientIntoObject and getCurrentLocation, and then onMapReady once the map is ready.
 * When the trip is running, getVolleyRequestApi asks the Distance Matrix service for travel times
 * and sorts the customers by them. setMarkersOnPositions then draws their markers and fetches the
 * time and distance to the first customer whose order is still below "4". Tapping a marker's info
 * window opens tripDetailsDialog, whose button calls startRideStatusAsyncTask to send the next
 * order status. The customer list is shared with HomeScreen.notificationTrallaDTO: it is read at
 * startup and handed back on leaving.
 */
package com.ps.lorry_driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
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
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OnMapReadyCallback lets getCurrentLocation pass this activity to getMapAsync, so onMapReady runs
 * once the map fragment has a map.
 */
public class TrallaActivityCOpy extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Index 0 holds the driver's marker and index i + 1 the marker for trallaDTOS.get(i);
     * setMarkersOnPositions and showSharingMarkers rebuild it from scratch.
     */
    private ArrayList<Marker> markers;
    /**
     * Maps a marker id to its customer; the driver's marker id maps to null, so tapping its info
     * window opens no dialog.
     */
    private HashMap<String, TrallaNewDTO> markersHashMap;
    private LatLng currentLatLng;
    /**
     * customer_counter shows the current customer as "name k/n", while duration_text and
     * distance_text show travel time and distance to that customer.
     */
    private TextView customer_counter, duration_text, distance_text, next_action, status_ride;
    private Marker currunt_location_marker;
    /**
     * The customer orders for the trip, read from HomeScreen.notificationTrallaDTO and written
     * back on leaving; getVolleyRequestApi sorts it in place, so every index shown to the driver
     * follows that sorted order.
     */
    public ArrayList<TrallaNewDTO> trallaDTOS;
    private GoogleMap mMap;
    /**
     * The driver's position followed by each customer's pickup point in sorted order;
     * showSharingMarkers uses it as the route's waypoints.
     */
    private List<LatLng> latLngs;
    private GPSTracker gps;
    /**
     * Stays 0.0 until GPSTracker or the location service supplies a reading.
     */
    private double current_latitude = 0.0, current_longitude = 0.0;
    private ProgressDialog pDialog;
    private SessionManager sessionManager;
    /**
     * The status label and button text of the dialog opened most recently;
     * startRideStatusAsyncTask copies them so that a reply updates the dialog its request came
     * from.
     */
    private TextView order_status_dialog, order_status_button_dialog_text;
    /**
     * Index into trallaDTOS of the customer being acted on, which is 0 by default;
     * setMarkersOnPositions sets it to the first order below status 4, and tripDetailsDialog sets
     * it to the tapped customer.
     */
    private int selected_marker_position;
    private LinearLayout back_action, start_ride_action;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the trip map is open; a failure here is ignored and the
        // activity still starts.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_tralla);
        // The session supplies the driver id that startRideStatusAsyncTask sends with each status
        // change.
        sessionManager = new SessionManager(TrallaActivityCOpy.this);
        initializeViews();
    }

    public void initializeViews() {
        back_action = (LinearLayout) findViewById(R.id.back_action);
        duration_text = (TextView) findViewById(R.id.duration_text);
        distance_text = (TextView) findViewById(R.id.distance_text);
        next_action = (TextView) findViewById(R.id.next_action);
        customer_counter = (TextView) findViewById(R.id.customer_counter);
        start_ride_action = (LinearLayout) findViewById(R.id.start_ride_action);
        status_ride = (TextView) findViewById(R.id.status_ride);
        // Runs after the views are found because it sets the visibility of next_action.
        initializeAllClientIntoObject();
        start_ride_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trip status "1" means not started: the first tap sets the shared trip to "2" and
                // requests travel times, which leads on to the markers. Here only the shared
                // object changes; nothing is sent to the trip server.
                if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("1")) {
                    status_ride.setText("Running");
                    HomeScreen.notificationTrallaDTO.setTrip_status("2");
                    getVolleyRequestApi();
                } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2")) {

                }

            }
        });
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the sorted and status-updated list back to the shared trip object before
                // closing, as onBackPressed also does.
                HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(trallaDTOS);
                finish();
            }
        });
        getCurrentLocation();
    }

    public void getCurrentLocation() {
        gps = new GPSTracker(TrallaActivityCOpy.this);
        // Without a location, only the settings prompt appears and the map is never requested, so
        // onMapReady and everything that follows it do not run.
        if (gps.canGetLocation()) {
            current_latitude = gps.getLatitude();
            current_longitude = gps.getLongitude();
            // The service's last location, when present, overrides the GPSTracker reading.
            takeServiceLocation();
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // onMapReady runs later, once the map is available.
            mapFragment.getMapAsync(this);
        } else {
            gps.showSettingsAlert();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The field values are the fallback; if reading the service location throws, currentLatLng
        // keeps them.
        currentLatLng = new LatLng(current_latitude, current_longitude);
        try {
            currentLatLng = new LatLng(LocationNotifyService.getLocationFromService().getLatitude(), LocationNotifyService.getLocationFromService().getLongitude());
        } catch (Exception e) {
        }
        Bitmap bitmapnew=null;
        try {
            // The custom_marker layout is drawn into a bitmap and used as the driver's icon; if
            // that throws or yields null, an orange default pin is used instead.
            final View myContentsView = getLayoutInflater().inflate(R.layout.custom_marker, null);
            bitmapnew = createDrawableFromView(TrallaActivityCOpy.this, myContentsView);
        }catch (Exception e){
            bitmapnew=null;
        }

        if (bitmapnew!=null){
            currunt_location_marker = mMap.addMarker(new MarkerOptions().position(currentLatLng).title(getResources().getString(R.string.You)).
                    icon(BitmapDescriptorFactory.fromBitmap(bitmapnew)));
        }else {
            currunt_location_marker = mMap.addMarker(new MarkerOptions().position(currentLatLng).title(getResources().getString(R.string.You)).
                    icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        }

        // Centres the map on the driver before the permission check, so the camera moves even
        // without location permission.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        // The map UI setup and the start of the trip flow both need fine or coarse location
        // permission; without either, no travel times, markers or status text are loaded.
        if ((ActivityCompat.checkSelfPermission(TrallaActivityCOpy.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(TrallaActivityCOpy.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if ((ActivityCompat.checkSelfPermission(TrallaActivityCOpy.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(TrallaActivityCOpy.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                mMap.setMyLocationEnabled(true);
            }

            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(true);
            // Zoom 16 shows the streets around the driver; setMinZoomPreference(6) stops the
            // driver from zooming out beyond that level.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
            mMap.setMinZoomPreference(6);
            // The trip status chooses how the screen starts: "1" waits for the start button, "2"
            // is already running so travel times and markers are requested at once, and "3" only
            // shows the completed text, with no markers.
            if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("1")) {
                status_ride.setText(R.string.start_ride);
                customer_counter.setText("");
            } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2")) {
                status_ride.setText(R.string.Running);
                getVolleyRequestApi();
            } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")) {
                status_ride.setText(R.string.Trip_Completed);
            }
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
     * Builds the origin from the driver's position and the destinations from every customer's
     * pickup point joined by "|". It asks the Distance Matrix service for durations, sorts the
     * customers by them and then draws the markers. For pickups at (1.0, 2.0) and (3.0, 4.0), the
     * destinations are "1.0,2.0|3.0,4.0" before URL encoding.
     */
    private void getVolleyRequestApi() {
        // The origin is the driver's latest position, when the location service has one.
        takeServiceLocation();
        // This unencoded text is used only if encoding throws; UTF-8 URL encoding turns each ","
        // into "%2C".
        String vOrigin = current_latitude + "," + current_longitude;
        try {
            vOrigin = URLEncoder.encode(current_latitude + "," + current_longitude, "utf-8");
        } catch (Exception e) {
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Every pickup except the last is followed by "|", so the destinations string has no
        // trailing separator.
        for (int i = 0; i < trallaDTOS.size(); i++) {
            if (i == trallaDTOS.size() - 1) {
                stringBuilder.append(trallaDTOS.get(i).getSource_latlng().latitude + "," + trallaDTOS.get(i).getSource_latlng().longitude);
            } else {
                stringBuilder.append(trallaDTOS.get(i).getSource_latlng().latitude + "," + trallaDTOS.get(i).getSource_latlng().longitude + "|");
            }
        }

        // An empty customer list leaves the builder empty, so no request is sent and no markers
        // are drawn.
        if (stringBuilder.toString().length() != 0) {
            String vDestinations = stringBuilder.toString();
            try {
                vDestinations = URLEncoder.encode(vDestinations, "utf-8");
            } catch (Exception e) {
            }
            // units=imperial changes only the text fields of the reply; the code reads the numeric
            // duration "value", which the Distance Matrix service gives in seconds.
            String vUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=" + vOrigin + "&destinations=" + vDestinations;

            // The request is sent as a POST with an empty body, so every parameter travels in the
            // URL.
            StringRequest req = new StringRequest(Request.Method.POST, "" + vUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        System.out.println("response..." + jsonObject.toString());
                        // With one origin the reply has a single row, whose elements follow the
                        // order of the destinations; element i therefore belongs to
                        // trallaDTOS.get(i), which is why durations are stored before the list is
                        // sorted.
                        JSONArray elementsArray = jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
                        for (int i = 0; i < elementsArray.length(); i++) {
                            JSONObject durationObject = elementsArray.getJSONObject(i).getJSONObject("duration");
                            trallaDTOS.get(i).setDuration_value(durationObject.getLong("value"));
                        }


                        //sort the value from smallest to largest
                        Collections.sort(trallaDTOS, new Comparator<TrallaNewDTO>() {
                            public int compare(TrallaNewDTO e1, TrallaNewDTO e2) {
                                // Collections.sort is stable, so customers with equal durations
                                // keep their order. With durations 600 and 300, the 300-second
                                // customer moves to index 0.
                                return e1.getDuration_value().compareTo(e2.getDuration_value());
                            }
                        });
                        System.out.println("okay..." + trallaDTOS.size());

                        latLngs = new ArrayList<LatLng>();
                        // The driver comes first, so latLngs starts the route at the current
                        // position.
                        latLngs.add(currentLatLng);
                        for (int i = 0; i < trallaDTOS.size(); i++) {
                            latLngs.add(trallaDTOS.get(i).getSource_latlng());
                        }

                        setMarkersOnPositions();
                    } catch (Exception e) {
                        // Any parse or index failure, such as an element without "duration", shows
                        // this toast and leaves the markers undrawn.
                        Toast.makeText(TrallaActivityCOpy.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Network errors are only logged, so no markers appear and the list stays
                        // unsorted.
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
                // The request joins MyApplication's queue, and its response listener runs later.
                MyApplication.getInstance().addToRequestQueue(req);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Expects trallaDTOS to be sorted already, so each marker's "k/n" title and colour follow the
     * order of travel time. It also sets the customer counter, asks for the travel time to that
     * customer and enables info-window taps.
     */
    private void setMarkersOnPositions() {
        //Add Marker on map
        try {
            markers = new ArrayList<>();
            markersHashMap = new HashMap<>();
            // The driver's marker from onMapReady is reused as entry 0, so the camera bounds below
            // include the driver.
            markers.add(currunt_location_marker);
            markersHashMap.put(markers.get(0).getId(), null);
            ArrayList<Float> floats = new ArrayList<>();
            floats.add(BitmapDescriptorFactory.HUE_RED);
            floats.add(BitmapDescriptorFactory.HUE_GREEN);
            floats.add(BitmapDescriptorFactory.HUE_BLUE);
            floats.add(BitmapDescriptorFactory.HUE_AZURE);
            floats.add(BitmapDescriptorFactory.HUE_YELLOW);
            // Green appears twice, so the second and sixth customers share a colour.
            floats.add(BitmapDescriptorFactory.HUE_GREEN);
            // Hues are picked by position from the six above, starting over from the seventh
            // customer.
            for (int i = 0; i < trallaDTOS.size(); i++) {
                // The title is the customer's user name followed by the position, such as "3/5"
                // for the third of five customers.
                markers.add(mMap.addMarker(new MarkerOptions().position(trallaDTOS.get(i).getSource_latlng())
                        .title(trallaDTOS.get(i).getUser_name() + " " + (i + 1) + "/" + trallaDTOS.size())
                        .icon(BitmapDescriptorFactory.defaultMarker(floats.get(i % floats.size())))));
                markersHashMap.put(markers.get(i + 1).getId(), trallaDTOS.get(i));
            }
            try {
                // More than one marker means at least one customer marker exists.
                if (markers.size() > 1) {
                    for (int i = 0; i < trallaDTOS.size(); i++) {
                        // Orders below 4 are not yet running. If every order is at 4 or above,
                        // none is chosen and selected_marker_position keeps its earlier value, 0
                        // by default. A status that is not a number throws, and the inner catch
                        // skips the travel request.
                        if (Integer.parseInt(trallaDTOS.get(i).getOrder_status()) < 4) {
                            selected_marker_position = i;
                            if ((selected_marker_position + 1) == trallaDTOS.size()) {
                                customer_counter.setText(trallaDTOS.get(selected_marker_position).getUser_name() + " " + (selected_marker_position + 1) + "/" + trallaDTOS.size());
                            } else {
                                customer_counter.setText(trallaDTOS.get(selected_marker_position).getUser_name() + " " + (selected_marker_position + 1) + "/" + trallaDTOS.size());
                            }
                            break;
                        }
                    }

                    // Travel time and distance are fetched for the chosen customer only.
                    getVolleyRequestApiCurrentToCustomerSource(selected_marker_position);
                }
            } catch (Exception e) {
            }
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Dialogs open only while the trip is running ("2") or completed ("3"); during
                    // "1", info-window taps do nothing here.
                    if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2") || HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")) {
                        TrallaNewDTO trallaDTO = markersHashMap.get(marker.getId());
                        if (trallaDTO != null) {
                            tripDetailsDialog(marker.getId());
                        }
                    }
                }
            });

        } catch (Exception e) {
        }
        //animate camera to show all marker in screen
        try {
            // The bounds cover the driver and every pickup point. On a screen 1080 pixels wide,
            // the padding is 162 pixels.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int padding = (int) (width * 0.15); // offset from edges of the map 15% of screen
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.animateCamera(cu);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the routing library for a driving route through latLngs, so it needs
     * getVolleyRequestApi to have filled that list first. On success it redraws the markers, draws
     * the route and fits the camera. It then fetches the time and distance for one leg.
     */
    private void showSharingMarkers() {
        Routing routing = new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.DRIVING)
                .withListener(new RoutingListener() {
                    @Override
                    public void onRoutingFailure(RouteException e) {
                        if (e != null) {
                            // A failure with an exception shows its message; one without an
                            // exception shows the generic error text.
                            Toast.makeText(TrallaActivityCOpy.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(TrallaActivityCOpy.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRoutingStart() {
                    }

                    @Override
                    public void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex) {
                        //Add Marker on map
                        try {
                            markers = new ArrayList<>();
                            markersHashMap = new HashMap<>();
                            markers.add(currunt_location_marker);
                            markersHashMap.put(markers.get(0).getId(), null);
                            ArrayList<Float> floats = new ArrayList<>();
                            floats.add(BitmapDescriptorFactory.HUE_RED);
                            floats.add(BitmapDescriptorFactory.HUE_GREEN);
                            floats.add(BitmapDescriptorFactory.HUE_BLUE);
                            floats.add(BitmapDescriptorFactory.HUE_AZURE);
                            floats.add(BitmapDescriptorFactory.HUE_YELLOW);
                            floats.add(BitmapDescriptorFactory.HUE_GREEN);
                            for (int i = 0; i < trallaDTOS.size(); i++) {
                                markers.add(mMap.addMarker(new MarkerOptions().position(trallaDTOS.get(i).getSource_latlng())
                                        .title(trallaDTOS.get(i).getUser_name() + " " + (i + 1) + "/" + trallaDTOS.size())
                                        .icon(BitmapDescriptorFactory.defaultMarker(floats.get(i % floats.size())))));
                                markersHashMap.put(markers.get(i + 1).getId(), trallaDTOS.get(i));
                            }
                            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick(Marker marker) {
                                    // Unlike the listener in setMarkersOnPositions, this one opens
                                    // dialogs only while the trip status is "2".
                                    if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2")) {
                                        TrallaNewDTO trallaDTO = markersHashMap.get(marker.getId());
                                        if (trallaDTO != null) {
                                            tripDetailsDialog(marker.getId());
                                        }
                                    }
                                }
                            });

                        } catch (Exception e) {
                        }
                        //add route(polyline)
                        try {
                            // Only the first returned route is drawn, as a 10-pixel geodesic line.
                            mMap.addPolyline(new PolylineOptions().addAll(route.get(0).getPoints())
                                    .width(10).color(Color.parseColor("#00BCD4")).geodesic(true));
                        } catch (Exception e) {
                        }
                        //animate camera to show all marker in screen
                        try {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (Marker marker : markers) {
                                builder.include(marker.getPosition());
                            }
                            LatLngBounds bounds = builder.build();
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int padding = (int) (width * 0.15); // offset from edges of the map 15% of screen
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            mMap.animateCamera(cu);
                        } catch (Exception e) {
                        }

                        // With one customer the leg measured ends at index 0; otherwise it ends at
                        // index 1, the second customer in sorted order.
                        if (trallaDTOS.size() == 1) {
                            getRouteFromCurrentToFirstCustomerTimeAndDuation(0);
                        } else {
                            getRouteFromCurrentToFirstCustomerTimeAndDuation(1);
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

    //    get route
    public void getRouteFromCurrentToFirstCustomerTimeAndDuation(int vIndex) {
        Routing routing = new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.DRIVING)
                .withListener(new RoutingListener() {
                    @Override
                    public void onRoutingFailure(RouteException e) {
                        if (e != null) {
                            Toast.makeText(TrallaActivityCOpy.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(TrallaActivityCOpy.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRoutingStart() {
                    }

                    @Override
                    public void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex) {
                        try {
                            duration_text.setText(route.get(0).getDurationText());
                            // The distance value is in metres, so 12345 becomes 12.345 and prints
                            // as "12.3" in the default locale's number format.
                            distance_text.setText(String.format("%.01f", ((float) route.get(0).getDistanceValue() / 1000)) + " " + getString(R.string.km));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onRoutingCancelled() {
                    }
                })
                .alternativeRoutes(true)
                .waypoints(currentLatLng, trallaDTOS.get(vIndex).getSource_latlng())
                .build();
        routing.execute();
    }

    /**
     * Builds the order dialog for the customer behind a tapped marker. Its status text and button
     * label follow the order status, and its button sends the next status. The status label and
     * button text go into fields so that startRideStatusAsyncTask can update this dialog.
     */
    private void tripDetailsDialog(String vMarker_key) {
        // The marker's customer, looked up in markersHashMap, gives the list index.
        selected_marker_position = trallaDTOS.indexOf(markersHashMap.get(vMarker_key));
        final Dialog dialog = new Dialog(TrallaActivityCOpy.this);
        LayoutInflater inflater = getLayoutInflater();
        View d_view = inflater.inflate(R.layout.dialog_tralla_new, null);
        dialog.setContentView(d_view);
        TextView order_id = (TextView) d_view.findViewById(R.id.order_id);
        TextView user_name = (TextView) d_view.findViewById(R.id.user_name);
        TextView user_count_index = (TextView) d_view.findViewById(R.id.user_count_index);
        LinearLayout call_order_action = (LinearLayout) d_view.findViewById(R.id.call_order_action);
        TextView call_order_text = (TextView) d_view.findViewById(R.id.call_order_text);
        TextView from = (TextView) d_view.findViewById(R.id.from);
        TextView to = (TextView) d_view.findViewById(R.id.to);
        order_status_dialog = (TextView) d_view.findViewById(R.id.order_status);
        TextView price = (TextView) d_view.findViewById(R.id.price);
        TextView payment_type = (TextView) d_view.findViewById(R.id.payment_type);
        TextView total_boxes = (TextView) d_view.findViewById(R.id.total_boxes);
        LinearLayout start_order_action = (LinearLayout) d_view.findViewById(R.id.start_order_action);
        order_status_button_dialog_text = (TextView) d_view.findViewById(R.id.start_order_text);
        CircleImageView profile_img_new = (CircleImageView) d_view.findViewById(R.id.profile_img_new);
        // If any read below throws, the remaining fields keep their layout defaults and the status
        // branches are skipped.
        try {
            order_id.setText(getString(R.string.Order_Id) + " " + trallaDTOS.get(selected_marker_position).getOrder_id());
            user_name.setText(trallaDTOS.get(selected_marker_position).getUser_name());
            user_count_index.setText(" " + (selected_marker_position + 1) + "/" + trallaDTOS.size());
            call_order_text.setText(trallaDTOS.get(selected_marker_position).getUser_phone());

            from.setText(trallaDTOS.get(selected_marker_position).getSource_address());
            to.setText(trallaDTOS.get(selected_marker_position).getDestination_address());
            price.setText(trallaDTOS.get(selected_marker_position).getTotal_amount());
            payment_type.setText(trallaDTOS.get(selected_marker_position).getUser_payment_type());
            total_boxes.setText(trallaDTOS.get(selected_marker_position).getBox_count());

            try {
                // The photo loads only for a non-blank picture link; a null link throws and is
                // skipped.
                if (trallaDTOS.get(selected_marker_position).getUser_pic().trim().length() > 0) {
                    Glide.with(TrallaActivityCOpy.this).load(trallaDTOS.get(selected_marker_position).getUser_pic()).into(profile_img_new);
                }
            } catch (Exception e) {
            }

            call_order_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The number is dialled as "+" followed by the phone number with every "+"
                        // removed, so "+123" and "123" both dial "+123".
                        String vCountry_Code = "+";
                        Intent i = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + vCountry_Code + trallaDTOS.get(selected_marker_position).getUser_phone().trim().replace("+", "")));

                        // The call starts only if CALL_PHONE is granted; otherwise the tap does
                        // nothing.
                        if (ActivityCompat.checkSelfPermission(TrallaActivityCOpy.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(i);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Order status codes: "0" confirmed, "2" on the way, "3" arrived, "4" running, "5"
            // completed. The label shows the current state, and the button names the next step;
            // any other code leaves both as the layout set them.
            if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")) {
                order_status_dialog.setText(R.string.Confirmed);
                order_status_button_dialog_text.setText(R.string.start);
            } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("2")) {
                order_status_dialog.setText(R.string.On_the_way);
                order_status_button_dialog_text.setText(R.string.arrived);
            } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("3")) {
                order_status_dialog.setText(R.string.arrived);
                order_status_button_dialog_text.setText(R.string.start_ride);
            } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")) {
                order_status_dialog.setText(R.string.Running);
                order_status_button_dialog_text.setText(R.string.Completed_Ride);
                boolean vIsStatus4_and_5 = false;
                // True only when every order is at "4" or "5"; the first other order ends the loop.
                for (int i = 0; i < trallaDTOS.size(); i++) {
                    if (trallaDTOS.get(i).getOrder_status().equals("4") || trallaDTOS.get(i).getOrder_status().equals("5")) {
                        vIsStatus4_and_5 = true;
                    } else {
                        vIsStatus4_and_5 = false;
                        break;
                    }
                }
                // The visibility of next_action is the gate the button below checks before a
                // running order may be completed.
                if (!vIsStatus4_and_5) {
                    next_action.setVisibility(View.GONE);
                } else {
                    next_action.setVisibility(View.VISIBLE);
                    next_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("5")) {
                order_status_dialog.setText(R.string.completed);
                order_status_button_dialog_text.setText(R.string.completed);
            }
        } catch (Exception e) {
        }
        // The handler reads the field selected_marker_position when the button is tapped, not when
        // the dialog was built.
        start_order_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")) {
                    // Statuses "0", "2" and "3" each advance one step straight away, with no
                    // confirmation.
                    startRideStatusAsyncTask();
                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("2")) {
                    startRideStatusAsyncTask();
                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("3")) {
                    startRideStatusAsyncTask();
                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")) {
                    // A running order can be completed only while next_action is visible, which
                    // the check above ties to every order being at "4" or "5"; otherwise the tap
                    // does nothing.
                    if (next_action.getVisibility() == View.VISIBLE) {
                        stopRideConfirmationDialog(order_status_dialog, order_status_button_dialog_text, vMarker_key);
                    }
                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("5")) {
                    // A completed order has no further step, so the button only closes the dialog.
                    dialog.dismiss();
                }
            }
        });

        // A transparent window background lets the shape drawn by the dialog layout show at its
        // edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows a progress dialog and posts the next status for the selected order to
     * ShareOrder/tripStatusUpdate. Only a "success" message moves the local status forward, so a
     * refused or failed request leaves the order where it was and the step can be tried again.
     */
    private void startRideStatusAsyncTask() {
        pDialog = new ProgressDialog(TrallaActivityCOpy.this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // The driver can dismiss the progress dialog with Back, but not by touching outside it.
        pDialog.setCancelable(true);
        pDialog.show();

        // Sends the next status for the order at selected_marker_position. The body and the reply
        // keep to this request's order and dialog views, even if another customer's dialog is
        // opened while it is in flight. The position sent is the driver's latest.
        final int selected_marker_position = this.selected_marker_position;
        final TextView order_status_dialog = this.order_status_dialog, order_status_button_dialog_text = this.order_status_button_dialog_text;
        // A one-element array gives getParams a final reference it can set and onResponse can
        // read.
        final boolean[] vTripCompleted = {false};
        takeServiceLocation();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("ShareOrder/tripStatusUpdate"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pDialog.dismiss();
                    System.out.println("ride_status_responce..." + response.toString());
                } catch (Exception e) {
                }
                try {
                    String vMessage = new JSONObject(response).getString("message");
                    // On success the local status moves 0→2, 2→3, 3→4 and 4→5. getParams sends
                    // "1", "3", "4" and "5" for these steps, so a confirmed order is reported as
                    // "1" while its local copy goes straight to "2".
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

                            //Goto Next Customer
                            if ((selected_marker_position + 1) == trallaDTOS.size()) {
                                next_action.setVisibility(View.VISIBLE);
                                getVolleyRequestApiCurrentToCustomerSource(selected_marker_position);
                            } else {
                                customer_counter.setText(trallaDTOS.get(selected_marker_position + 1).getUser_name() + " " + (selected_marker_position + 1 + 1) + "/" + trallaDTOS.size());
                                getVolleyRequestApiCurrentToCustomerSource(selected_marker_position + 1);
                            }

                        } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")) {
                            trallaDTOS.get(selected_marker_position).setOrder_status("5");
                            order_status_dialog.setText(R.string.completed);
                            order_status_button_dialog_text.setText(R.string.completed);

                            // The trip becomes completed locally only when getParams found that
                            // this was the last running order.
                            if (vTripCompleted[0]) {
                                HomeScreen.notificationTrallaDTO.setTrip_status("3");
                                status_ride.setText(R.string.Trip_Completed);
                            }
                        }
                    } else {
                        // Any other message from the server is shown to the driver as sent.
                        Toast.makeText(TrallaActivityCOpy.this, "" + vMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or has no "message" shows the communication-failure
                    // text.
                    Toast.makeText(TrallaActivityCOpy.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A Volley error only closes the progress dialog and logs; the order keeps its
                    // status.
                    pDialog.dismiss();
                    System.out.println("ride_status_responce...Error");
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the list statuses
                // read here are those at sending time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("trip_id", HomeScreen.notificationTrallaDTO.getTrip_id());
                params.put("order_id", trallaDTOS.get(selected_marker_position).getOrder_id());
                // The current trip status is sent unless the "4" branch below replaces it.
                params.put("trip_status", HomeScreen.notificationTrallaDTO.getTrip_status());

                // The next-order fields stay empty unless an order starts riding and another
                // customer comes after it in the list.
                params.put("next_order_id", "");
                params.put("next_order_status", "");
                if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")) {
                    params.put("order_status", "1");
                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("2")) {
                    params.put("order_status", "3");
                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("3")) {
                    params.put("order_status", "4");
                    if (!((selected_marker_position + 1) == trallaDTOS.size())) {
                        params.put("next_order_id", trallaDTOS.get(selected_marker_position + 1).getOrder_id());
                        params.put("next_order_status", "2");
                    }
                } else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")) {
                    params.put("order_status", "5");
                    // Counts the orders at "4" and checks that the selected order is one of them.
                    // With statuses [5, 4, 5] and index 1 selected, the count is 1 and trip_status
                    // becomes "3"; with [4, 4, 5], the count is 2 and it stays "2".
                    boolean vHasStatus_4 = false;
                    int vCounter_Status_4 = 0;
                    try {
                        for (int i = 0; i < trallaDTOS.size(); i++) {
                            if (trallaDTOS.get(i).getOrder_status().equals("4")) {
                                if (selected_marker_position == i) {
                                    vHasStatus_4 = true;
                                }
                                vCounter_Status_4++;
                            }
                        }
                        if (vCounter_Status_4 == 1 && vHasStatus_4) {
                            params.put("trip_status", "3");
                            // Only a success reply to this request marks the trip completed.
                            vTripCompleted[0] = true;
                        } else {
                            params.put("trip_status", "2");
                        }
                    } catch (Exception e) {
                    }
                }

                // The driver's position as read when this request was made.
                params.put("latitude", "" + current_latitude);
                params.put("longitude", "" + current_longitude);
                // The device's default time zone id goes with every status change.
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
     * Asks before completing a running order. Yes sends the step for selected_marker_position
     * through startRideStatusAsyncTask; No changes nothing.
     */
    private void stopRideConfirmationDialog(TextView order_status, TextView start_order_text, String vMarker_key) {
        new AlertDialog.Builder(TrallaActivityCOpy.this)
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
                .create()
                .show();
    }

    /**
     * Takes the customer list from the shared trip, then shows next_action only when every order
     * is at "4" or "5".
     */
    private void initializeAllClientIntoObject() {
        try {
            // If the shared trip object is missing, the outer catch skips everything below and
            // next_action keeps its layout visibility and gets no listener.
            trallaDTOS = HomeScreen.notificationTrallaDTO.getTrallaNewDTOs();
            boolean vIsStatus4_and_5 = false;
            try {
                // An empty list leaves the flag false, so next_action is hidden: with no orders,
                // "every order at 4 or 5" counts as not met.
                for (int i = 0; i < trallaDTOS.size(); i++) {
                    if (trallaDTOS.get(i).getOrder_status().equals("4") || trallaDTOS.get(i).getOrder_status().equals("5")) {
                        vIsStatus4_and_5 = true;
                    } else {
                        vIsStatus4_and_5 = false;
                        break;
                    }
                }
                if (!vIsStatus4_and_5) {
                    next_action.setVisibility(View.GONE);
                } else {
                    next_action.setVisibility(View.VISIBLE);
                    next_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            } catch (Exception e) {
            }

            // Replaces the listener set above. Tapping shows a reminder unless every order is at
            // "4" or "5".
            next_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The check runs again at tap time because statuses change as dialogs
                        // advance orders. Once every order is at "4" or "5", the tap swaps in an
                        // empty listener, so later taps do nothing.
                        boolean vIsStatus4_and_5 = false;
                        for (int i = 0; i < trallaDTOS.size(); i++) {
                            if (trallaDTOS.get(i).getOrder_status().equals("4") || trallaDTOS.get(i).getOrder_status().equals("5")) {
                                vIsStatus4_and_5 = true;
                            } else {
                                vIsStatus4_and_5 = false;
                                break;
                            }
                        }
                        if (!vIsStatus4_and_5) {
                            Toast.makeText(TrallaActivityCOpy.this, R.string.Complete_all_order_status, Toast.LENGTH_SHORT).show();
                        } else {
                            next_action.setVisibility(View.VISIBLE);
                            next_action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources are read through the context that LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Draws a view that belongs to no window into a bitmap: it measures and lays out the view
     * against the screen size, then draws it onto an ARGB_8888 canvas. Returns null if any step
     * throws, and onMapReady then falls back to a default pin.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        Bitmap returnedBitmap = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            // The bitmap takes the view's measured size, so its size depends on the measure call
            // above.
            returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            view.draw(canvas);
        } catch (Exception e) {
        }
        return returnedBitmap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The list goes back to the shared trip object after the default back handling, as in the
        // back_action handler.
        HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(trallaDTOS);
    }

    // distance and duration from the current location to a customer's pickup point
    private void getVolleyRequestApiCurrentToCustomerSource(int posi) {
        // Uses the stored coordinates without refreshing them from the location service. posi must
        // be a valid index into trallaDTOS.
        String vOrigin = current_latitude + "," + current_longitude;
        try {
            vOrigin = URLEncoder.encode(current_latitude + "," + current_longitude, "utf-8");
        } catch (Exception e) {
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Exactly one destination is sent, so the reply holds a single element for this customer.
        stringBuilder.append(trallaDTOS.get(posi).getSource_latlng().latitude + "," + trallaDTOS.get(posi).getSource_latlng().longitude);


        if (stringBuilder.toString().length() != 0) {
            String vDestinations = stringBuilder.toString();
            try {
                vDestinations = URLEncoder.encode(vDestinations, "utf-8");
            } catch (Exception e) {
            }
            String vUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=" + vOrigin + "&destinations=" + vDestinations;

            StringRequest req = new StringRequest(Request.Method.POST, "" + vUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        System.out.println("response..." + jsonObject.toString());
                        JSONArray elementsArray = jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
                        // With one destination this loop runs once, and the text views end up
                        // holding that element's values.
                        for (int i = 0; i < elementsArray.length(); i++) {
                            JSONObject durationObject = elementsArray.getJSONObject(i).getJSONObject("duration");
                            JSONObject distanceObject = elementsArray.getJSONObject(i).getJSONObject("distance");
                            try {
                                duration_text.setText(durationObject.getString("text"));
                                // The distance value is in metres, so 2500 shows as "2.5 KM". The
                                // unit here is fixed text, while the routing version uses
                                // R.string.km.
                                distance_text.setText(String.format("%.01f", ((float) distanceObject.getLong("value") / 1000)) + " KM");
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
                        // Errors are only logged, so the travel figures keep their previous
                        // values.
                        System.out.println("error_responce...Error");
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The POST body is empty because the origin and destination travel in the URL.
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
}
