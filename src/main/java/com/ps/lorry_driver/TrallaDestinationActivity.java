/*
 * Shows a driver's multi-stop delivery trip on a Google map and moves each stop's order status
 * forward through a server endpoint. Stops come from the static trip held in
 * HomeScreen.notificationTrallaDTO, and cancelled stops are dropped. A Distance Matrix request
 * then orders the remaining stops by travel time from the driver's position. Markers, a route
 * polyline and the time and distance to the running stop follow from that reply. Trip status "1"
 * waits for the start button, "2" is running and "3" is completed; stop dialogs call the public
 * status methods, and leaving the screen saves the trip to the session.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ps.adapter.TrallaDestinationActivityMarkerPagerAdapter;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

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
 * Implements OnMapReadyCallback so that getCurrentLocation can request the map and the work
 * continues in onMapReady once the map has loaded.
 */
public class TrallaDestinationActivity extends AppCompatActivity implements OnMapReadyCallback {

    private LinearLayout btn_trip_detail, back_action;
    /**
     * Static handle to the live instance, set in onCreate, so that other classes can reach this
     * activity.
     */
    public static TrallaDestinationActivity trallaDestinationActivity;

    //current location
    private double current_latitude = 0.0;
    /**
     * Both start at 0.0 and are filled by getCurrentLocation before the map loads. They are the
     * origin of both distance requests and the position sent with each status update.
     */
    private double current_longitude = 0.0;
    private LatLng currentLatLng;
    private GPSTracker gps;

    //map
    private GoogleMap mMap;
    /**
     * Index 0 holds the current-location marker and index i+1 holds the marker for stop i of
     * trallaDTOS; the id lookups depend on this layout.
     */
    private ArrayList<Marker> markers;
    /**
     * Maps a marker id to its stop. The current-location marker maps to null, so the click
     * handlers ignore it.
     */
    private HashMap<String, TrallaNewDTO> markersHashMap;
    private Marker currunt_location_marker;

    //list have all info about delivery client client
    public static ArrayList<TrallaNewDTO> trallaDTOS;

    private LinearLayout start_ride_action;
    private TextView status_ride, distance_text, duration_text;
    public static TextView next_action;
    private TextView customer_counter;

    //marker dialog textiview
    private TextView order_status_dialog, order_status_button_dialog_text;

    //dialog show on map marker current
    public static Dialog dialog;

    private ProgressDialog pDialog;
    private SessionManager sessionManager;

    /**
     * Route waypoints: the current position first, then each stop in sorted order. Built in the
     * Distance Matrix reply.
     */
    private List<LatLng> latLngs;

    /**
     * Index into trallaDTOS of the stop being worked on. It is set from the first running stop,
     * from a tapped marker or by the public status methods, and read by the status request's
     * params and its reply.
     */
    private int selected_marker_position;
    // set by the request for the trip's last running stop; the trip ends on its success reply
    private boolean trip_completed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            trallaDestinationActivity = TrallaDestinationActivity.this;
            // Keeps the display on while the map is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_tralla);
        sessionManager = new SessionManager(TrallaDestinationActivity.this);
        initializeViews();
    }

    @Override
    protected void onResume() {

        super.onResume();
        try {
            // A trip already marked completed ("3") is not shown again. The driver goes to
            // HomeScreen when logged in, otherwise to the splash screen, and finishAffinity closes
            // this task's activities.
            if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")) {
                if (sessionManager.isLogin()) {
                    startActivity(new Intent(TrallaDestinationActivity.this, HomeScreen.class));
                } else {
                    startActivity(new Intent(TrallaDestinationActivity.this, SplashActivity.class));
                }
                finishAffinity();
            }
        } catch (Exception e) {
        }
    }

    public void initializeViews() {

        btn_trip_detail = (LinearLayout) findViewById(R.id.btn_trip_detail);
        btn_trip_detail.setVisibility(View.GONE);
        back_action = (LinearLayout) findViewById(R.id.back_action);
        duration_text = (TextView) findViewById(R.id.duration_text);
        distance_text = (TextView) findViewById(R.id.distance_text);
        next_action = (TextView) findViewById(R.id.next_action);
        customer_counter = (TextView) findViewById(R.id.customer_counter);

        start_ride_action = (LinearLayout) findViewById(R.id.start_ride_action);
        status_ride = (TextView) findViewById(R.id.status_ride);
        // Must run after next_action is bound, because it sets that view's visibility and click
        // listener.
        initializeAllClientIntoObject();

        start_ride_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting moves the trip from "1" to "2" locally and fetches travel times, and
                // that reply places the markers and the route. Pressing the button while the trip
                // is running does nothing.
                if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("1")) {
                    status_ride.setText(R.string.Running);
                    HomeScreen.notificationTrallaDTO.setTrip_status("2");
                    // Runs after the status change, so the marker click filters already see a
                    // running trip when the markers appear.
                    getVolleyRequestApi();
                } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2")) {
                }

            }
        });

        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (TrallaActivity.trallaActivity != null) {
                    TrallaActivity.trallaActivity.finish();
                }

                // Writes the stop list, possibly reordered by the travel-time sort, back into the
                // shared trip before it is saved.
                HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(trallaDTOS);
                if (!HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")){
                    // For a trip that is not completed, the first save marks the driver as on a
                    // ride. Later saves overwrite the stored trip only when its trip id matches,
                    // and errors such as having no stored trip are ignored.
                    if (!sessionManager.isOnTrallaRide()) {
                        sessionManager.onTrallaRide(true);
                        sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
                    }
                else {
                    try {
                        if (sessionManager.getTrallaRideDetail().getTrip_id().equals(HomeScreen.notificationTrallaDTO.getTrip_id())) {
                            sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
                        }
                    } catch (Exception e) {
                    }

                }}
                if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")){
                    if (sessionManager.isLogin()) {
                        startActivity(new Intent(TrallaDestinationActivity.this, HomeScreen.class));
                    } else {
                        startActivity(new Intent(TrallaDestinationActivity.this, SplashActivity.class));
                    }
                    finishAffinity();
                }
                // finish runs in every case, including after finishAffinity for a completed trip.
                finish();
            }
        });

        getCurrentLocation();
    }

    public void getCurrentLocation() {

        // Takes the GPS fix first; the LocationNotifyService location replaces it when that call
        // succeeds, and any exception keeps the GPS values. The map is requested only when a
        // location can be had; otherwise the settings prompt appears and onMapReady never runs.
        gps = new GPSTracker(TrallaDestinationActivity.this);
        if (gps.canGetLocation()) {
            current_latitude = gps.getLatitude();
            current_longitude = gps.getLongitude();

            try {
                current_latitude = LocationNotifyService.getLocationFromService().getLatitude();
                current_longitude = LocationNotifyService.getLocationFromService().getLongitude();
            } catch (Exception e) {
            }
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Built from the stored coordinates, then replaced by the service location when that call
        // succeeds.
        currentLatLng = new LatLng(current_latitude, current_longitude);

        try {
            currentLatLng = new LatLng(LocationNotifyService.getLocationFromService().getLatitude(), LocationNotifyService.getLocationFromService().getLongitude());
        } catch (Exception e) {
        }
        Bitmap customMarkerBitmap = null;
        try {
            View myContentsView = getLayoutInflater().inflate(R.layout.custom_marker, null);
            // createDrawableFromView returns null on failure, which selects the orange default
            // marker below.
            customMarkerBitmap = createDrawableFromView(TrallaDestinationActivity.this, myContentsView);
        } catch (Exception e) {
        }

        if (customMarkerBitmap != null) {
            currunt_location_marker = mMap.addMarker(new MarkerOptions().position(currentLatLng).title(getResources().getString(R.string.You)).icon(BitmapDescriptorFactory.fromBitmap(customMarkerBitmap)));
        } else {
            currunt_location_marker = mMap.addMarker(new MarkerOptions().position(currentLatLng).title(getResources().getString(R.string.You)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);

        // Zooms to level 16 around the driver; setMinZoomPreference then stops the user from
        // zooming out past level 6.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
        mMap.setMinZoomPreference(6.0f);

        // Only a running trip fetches travel times here. For "1" and "3" this method draws no stop
        // markers and no route.
        if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("1")) {
            status_ride.setText(R.string.start_ride);
            customer_counter.setText("");
        }else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("2")) {
            status_ride.setText(R.string.Running);
            // This is the same request the start button sends; its reply places the markers and
            // the route.
            getVolleyRequestApi();
        } else if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")) {
            status_ride.setText(R.string.Trip_Completed);
        }
    }

    private void getVolleyRequestApi() {

        // Falls back to the raw "lat,lng" text if encoding fails.
        String vOrigin = current_latitude+","+current_longitude;
        try {
            vOrigin = URLEncoder.encode(current_latitude+","+current_longitude,"utf-8");
        } catch (Exception e) {
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Destinations are joined with "|" and none follows the last, so two stops give
        // "lat1,lng1|lat2,lng2". An empty list leaves the builder empty, and then no request is
        // sent.
        for (int i = 0; i < trallaDTOS.size(); i++) {

            if (i == trallaDTOS.size()-1){
                stringBuilder.append(trallaDTOS.get(i).getDestination_latlng().latitude+","+trallaDTOS.get(i).getDestination_latlng().longitude);
            }
            else {
                stringBuilder.append(trallaDTOS.get(i).getDestination_latlng().latitude+","+trallaDTOS.get(i).getDestination_latlng().longitude+"|");
            }
        }
        if (stringBuilder.toString().length() != 0) {
            String vDestinations = stringBuilder.toString();
            try {
                vDestinations = URLEncoder.encode(vDestinations, "utf-8");
            } catch (Exception e) {
            }
            String vUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=" + vOrigin + "&destinations=" + vDestinations;
            // A POST with an empty param map; every input travels in the query string.
            StringRequest req = new StringRequest(Request.Method.POST, "" + vUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        System.out.println("response..." + jsonObject.toString());

                        // With one origin, rows[0] holds one element per destination, in the order
                        // trallaDTOS had when the request was built.
                        JSONArray elementsArray = jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");

                        for (int i = 0; i < elementsArray.length(); i++) {

                            JSONObject durationObject = elementsArray.getJSONObject(i).getJSONObject("duration");

                            // duration.value is the travel time in seconds. Element i is stored on
                            // stop i before sorting, so the pairing holds only if the list has not
                            // changed while the request was pending.
                            trallaDTOS.get(i).setDuration_value(durationObject.getLong("value"));
                        }

                        // Sorts ascending by travel time: durations 900, 300 and 600 reorder the
                        // stops as second, third, first. Every stop index used later by markers,
                        // the dialog and the status calls refers to this sorted order.
                        Collections.sort(trallaDTOS, new Comparator<TrallaNewDTO>() {
                            @Override
                            public int compare(TrallaNewDTO e1, TrallaNewDTO e2) {
                                return e1.getDuration_value().compareTo(e2.getDuration_value());
                            }
                        });

                        System.out.println("okay..." + trallaDTOS.size());
                        latLngs = new ArrayList<LatLng>();
                        // The driver's position goes first so that routing starts from it.
                        latLngs.add(currentLatLng);
                        for (int i = 0; i < trallaDTOS.size(); i++) {
                            latLngs.add(trallaDTOS.get(i).getDestination_latlng());
                        }


                        setMarkersOnPositions();
                    } catch (Exception e) {
                        // Any parse failure, including one element without a duration, shows this
                        // toast and skips both the markers and the route.
                        Toast.makeText(TrallaDestinationActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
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

    }

    private void setMarkersOnPositions() {
        try {
            markers = new ArrayList<Marker>();
            markersHashMap = new HashMap<String, TrallaNewDTO>();
            markers.add(currunt_location_marker);
            // The current-location marker is keyed to null so that taps on it open no dialog.
            markersHashMap.put(markers.get(0).getId(), null);

            ArrayList<Float> floats = new ArrayList<>();
            floats.add(BitmapDescriptorFactory.HUE_RED);
            floats.add(BitmapDescriptorFactory.HUE_GREEN);
            floats.add(BitmapDescriptorFactory.HUE_BLUE);
            floats.add(BitmapDescriptorFactory.HUE_AZURE);
            floats.add(BitmapDescriptorFactory.HUE_YELLOW);
            floats.add(BitmapDescriptorFactory.HUE_GREEN);

            for (int i = 0; i < trallaDTOS.size(); i++) {
                // The hue is chosen by stop index from six entries, and green appears twice. From
                // the seventh stop on the hues repeat.
                markers.add(mMap.addMarker(new MarkerOptions().position(trallaDTOS.get(i).getDestination_latlng()).title(trallaDTOS.get(i).getDest_contact_name()+" "+(i+1)+"/"+trallaDTOS.size()).icon(BitmapDescriptorFactory.defaultMarker(floats.get(i % floats.size())))));

                // Marker i+1 belongs to stop i because index 0 is the current-location marker.
                markersHashMap.put(markers.get(i + 1).getId(), trallaDTOS.get(i));
            }

            try {
                // Picks the first stop with order status 4 (running), shows its name and place
                // such as "Name 2/3", and requests the distance to it. If no stop is running, the
                // position keeps its earlier value (0 at first); a non-numeric status throws and
                // skips the distance request.
                if (markers.size() > 1) {
                    for (int i = 0; i < trallaDTOS.size(); i++) {
                        if (Integer.parseInt(trallaDTOS.get(i).getOrder_status()) == 4) {
                            selected_marker_position = i;
                            if (selected_marker_position+1 == trallaDTOS.size()){
                                customer_counter.setText(trallaDTOS.get(selected_marker_position).getDest_contact_name()+" "+(selected_marker_position+1)+"/"+trallaDTOS.size());
                            }
                            else {
                                customer_counter.setText(trallaDTOS.get(selected_marker_position).getDest_contact_name()+" "+(selected_marker_position+1)+"/"+trallaDTOS.size());
                            }
                            break;
                        }

                    }
                    getVolleyRequestApiCurrentToCustomerSource(selected_marker_position);
                }
            } catch (Exception n) {
            }
            // Taps open the stop dialog only while the trip is running or completed. Returning
            // false keeps the map's default handling, which shows the info window.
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

            // Uses the same filter as the marker tap, so a tap on the info window also opens the
            // dialog.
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
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The bounds cover the driver and every stop. If markers was never built, the
            // exception is swallowed, so there is no camera move and no route.
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            // For example, a screen 1080 px wide gives 162 px of padding.
            int padding = (int) (width * 0.15); // offset from edges of the map 15% of screen

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.animateCamera(cu);
            // Route drawing comes after the camera update and uses the latLngs built in the
            // Distance Matrix reply.
            showSharingMarkers();
        } catch (Exception e) {
        }
    }

    private void showSharingMarkers() {

        // Routing runs only when latLngs exists and holds at least the driver plus one stop.
        if (latLngs != null ? latLngs.size() >= 2 : latLngs != null) {
            Routing routing = new Routing.Builder().travelMode(AbstractRouting.TravelMode.DRIVING).withListener(
                    new RoutingListener() {
                        @Override
                        public void onRoutingFailure(RouteException e) {

                        }

                        @Override
                        public void onRoutingStart() {
                        }

                        @Override
                        public void onRoutingSuccess(ArrayList<Route> route, int i) {

                            try {

                                // Only the first returned route is drawn, as a 10 px polyline
                                // through its points. A failure leaves the map without a line.
                                mMap.addPolyline(new PolylineOptions().addAll(route.get(0).getPoints()).width(10.0f).color(Color.parseColor("#00BCD4")).geodesic(true));
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onRoutingCancelled() {
                        }
                    }
            ).alternativeRoutes(true).waypoints(latLngs).build();
            // Starts the routing request, and the listener above is called back with the result.
            routing.execute();

        }
    }

    // bottom dialog show tralla all client
    private void tripDetailsDialogNew(String vMarker_key) {
        // marker ids look like "m1"; marker 0 is the current location
        selected_marker_position = Integer.parseInt(vMarker_key.trim().replace("m", ""))-1;
        // Stored in the static dialog field, which replaces any earlier dialog reference.
        dialog = new Dialog(TrallaDestinationActivity.this);
        View d_view = getLayoutInflater().inflate(R.layout.dialog_tralla_viewpager_new, null);
        dialog.setContentView(d_view);

        ViewPager viewpager = (ViewPager) d_view.findViewById(R.id.viewpager);
        viewpager.setAdapter(new TrallaDestinationActivityMarkerPagerAdapter(TrallaDestinationActivity.this));
        // Opens the pager on the tapped stop, because a stop's index equals its marker number
        // minus one.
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

        // Clears the window's default background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Entry point for the stop dialog. It stores the dialog's two text views and the stop index so
     * the reply can update them, then sends the status update at once.
     */
    public void statusUpdateRide(TextView order_status_dialog, TextView order_status_button_dialog_text,int selected_marker_position) {

        this.order_status_dialog = order_status_dialog;
        this.order_status_button_dialog_text = order_status_button_dialog_text;
        this.selected_marker_position = selected_marker_position;
        startRideStatusAsyncTask();
    }

    /**
     * Works like statusUpdateRide, but a yes/no dialog comes first and only "yes" sends the
     * request.
     */
    public void statusUpdatestopRideConfirmation(TextView order_status_dialog, TextView order_status_button_dialog_text,int selected_marker_position) {
        this.order_status_dialog = order_status_dialog;
        this.order_status_button_dialog_text = order_status_button_dialog_text;
        this.selected_marker_position = selected_marker_position;

        stopRideConfirmationDialog();
    }

        /**
         * Sends the next order status for the selected stop. getParams picks the value from the
         * stop's current status, and the reply then advances the local status to match.
         */
        private void startRideStatusAsyncTask() {
        pDialog = new ProgressDialog(TrallaDestinationActivity.this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the spinner but a touch outside cannot; cancelling it does not stop the
        // request.
        pDialog.setCancelable(true);
        pDialog.show();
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
                    // Any message other than "success" is shown to the driver as the server sent
                    // it. A reply that is not JSON gives the communication-failure toast.
                    if (vMessage.trim().equals("success")) {

                        // The local status moves 0→2, 2→3, 3→4 and 4→5, and both dialog texts
                        // change with it. From 0 the request sent "1", but the stop is stored as
                        // "2".
                        if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")){
                            trallaDTOS.get(selected_marker_position).setOrder_status("2");
                            order_status_dialog.setText(R.string.On_the_way);
                            order_status_button_dialog_text.setText(R.string.arrived);
                        }
                        else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("2")){

                            trallaDTOS.get(selected_marker_position).setOrder_status("3");
                            order_status_dialog.setText(R.string.arrived);
                            order_status_button_dialog_text.setText(R.string.start_ride);
                        }
                        else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("3")){

                            trallaDTOS.get(selected_marker_position).setOrder_status("4");
                            order_status_dialog.setText(R.string.Running);
                            order_status_button_dialog_text.setText(R.string.Completed_Ride);

                            // After the last stop starts there is no next stop, so next_action is
                            // hidden and the distance stays on that stop. Otherwise the counter
                            // moves on; for example, index 0 of 3 stops shows "Name 2/3" and the
                            // distance is fetched for index 1.
                            if (selected_marker_position+1 == trallaDTOS.size()){
                                next_action.setVisibility(View.GONE);
                                getVolleyRequestApiCurrentToCustomerSource(selected_marker_position);
                            }
                            else {
                                customer_counter.setText(trallaDTOS.get(selected_marker_position+1).getDest_contact_name()+" "+((selected_marker_position+1)+1)+"/"+trallaDTOS.size());
                                getVolleyRequestApiCurrentToCustomerSource(selected_marker_position+1);
                            }

                        }
                        else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")){

                            trallaDTOS.get(selected_marker_position).setOrder_status("5");
                            order_status_dialog.setText(R.string.completed);
                            order_status_button_dialog_text.setText(R.string.completed);

                            // For the last running stop (getParams sent trip status "3") the trip
                            // is completed and the saved ride is cleared from the session.
                            if (trip_completed) {
                                HomeScreen.notificationTrallaDTO.setTrip_status("3");
                                sessionManager.onTrallaRide(false);
                                sessionManager.setTrallaRideDetail(null);
                                status_ride.setText(R.string.completed);
                            }
                            // The payment screen opens for each completed stop with its order id,
                            // whether or not the trip ended.
                            startActivity(new Intent(TrallaDestinationActivity.this, PaidUnPaidTrallaActivity.class).putExtra("order_id",trallaDTOS.get(selected_marker_position).getOrder_id()));
                        }

                    } else {
                        Toast.makeText(TrallaDestinationActivity.this, "" + vMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(TrallaDestinationActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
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
                // The network error toast appears even when dismissing the spinner fails.
                Toast.makeText(TrallaDestinationActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams while building the request body, before any reply
                // arrives. So the trip_completed value set here is ready for onResponse, and the
                // order status read here is still the value from before the update.
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("trip_id", HomeScreen.notificationTrallaDTO.getTrip_id());
                params.put("order_id", trallaDTOS.get(selected_marker_position).getOrder_id());
                params.put("trip_status", HomeScreen.notificationTrallaDTO.getTrip_status());
                // The next-order fields stay empty unless a stop is being started and another stop
                // follows it; that next stop is then flagged "2".
                params.put("next_order_id", "");
                params.put("next_order_status", "");

                if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")){
                    params.put("order_status", "1");
                }
                else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("2")){

                    params.put("order_status", "3");
                }
                else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("3")){

                    params.put("order_status", "4");

                    if (selected_marker_position+1 != trallaDTOS.size()){
                        params.put("next_order_id", trallaDTOS.get(selected_marker_position+1).getOrder_id());
                        params.put("next_order_status", "2");
                    }
                }
                else if (trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")){
                    params.put("order_status", "5");

                    // Counts stops at status 4. The trip ends only when exactly one stop is
                    // running and it is the selected one: statuses 5,5,4 with index 2 give a count
                    // of 1 and trip status "3", while 4,4,0 give a count of 2 and "2".
                    boolean okay = false;
                    int counter = 0;
                    try {
                        for (int i = 0; i < trallaDTOS.size(); i++) {
                            if (trallaDTOS.get(i).getOrder_status().equals("4")) {
                                if (selected_marker_position == i){
                                    okay = true;
                                }
                              counter++;
                            }
                        }
                        trip_completed = counter == 1 && okay;
                        if (trip_completed){
                            params.put("trip_status", "3");
                        }
                        else {
                            params.put("trip_status", "2");
                        }
                    } catch (Exception n) {
                    }
                }

                // The coordinates are sent as their double text, for example "0.0" when no fix was
                // taken.
                params.put("latitude", current_latitude+"");
                params.put("longitude", current_longitude+"");
                // Sends the device's time zone id along with the position.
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

    private void stopRideConfirmationDialog() {

        // "No" only closes the dialog and sends no request.
        AlertDialog dialog = new AlertDialog.Builder(TrallaDestinationActivity.this).setTitle(R.string.stop_ride).setMessage(R.string.stop_ride_confi_msg).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startRideStatusAsyncTask();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dialog.show();

    }

    private void initializeAllClientIntoObject() {

        try {
            trallaDTOS = HomeScreen.notificationTrallaDTO.getTrallaNewDTOs();
            try {
                for (int i = 0; i <trallaDTOS.size(); i++) {
                    // Cancelled stops ("1") are removed in place, and i-- makes the loop check
                    // again the element that shifted into slot i.
                    if (trallaDTOS.get(i).getIs_cancelled().equals("1")) {
                        trallaDTOS.remove(i);
                        i--;
                    }
                }
            }
            catch (Exception u){
            }

            boolean okay = false;
            try {
                // okay ends true only when every stop is at status 4 or 5; an empty list leaves it
                // false. Both branches hide next_action.
                for (int i = 0; i < trallaDTOS.size(); i++) {
                    if (trallaDTOS.get(i).getOrder_status().equals("4") || trallaDTOS.get(i).getOrder_status().equals("5")) {
                        okay = true;
                    } else {
                        okay = false;
                        break;
                    }
                }
                if (!okay){
                        next_action.setVisibility(View.GONE);
                } else {
                    next_action.setVisibility(View.GONE);
                    next_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            } catch (Exception n) {
            }

            // Until every stop is at status 4 or 5 the button shows a toast. After that, a tap
            // hides the button and swaps in a listener that does nothing.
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
                        if (!okay){
                            Toast.makeText(TrallaDestinationActivity.this, R.string.Complete_all_order_status, Toast.LENGTH_SHORT).show();
                        } else {
                            next_action.setVisibility(View.GONE);
                            next_action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        }
                    } catch (Exception n) {
                    }
                }
            });

        } catch (Exception e) {
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // The context returned by LocaleHelper.onAttach becomes the base context, so resources
        // load through it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Renders an inflated view into an ARGB_8888 bitmap of its measured size, for use as a marker
     * icon. It returns null on any failure.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        Bitmap bitmap = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Pixel counts passed straight in as measure specs have zero mode bits, which Android
            // reads as UNSPECIFIED, so the view measures to its natural size.
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the code below still runs to save the
        // trip.
        super.onBackPressed();

        if (TrallaActivity.trallaActivity != null) {
            TrallaActivity.trallaActivity.finish();
        }

        HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(trallaDTOS);
        if (!HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")){
            if (!sessionManager.isOnTrallaRide()) {
                sessionManager.onTrallaRide(true);
                sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
            }
            else {
                try {
                    if (sessionManager.getTrallaRideDetail().getTrip_id().equals(HomeScreen.notificationTrallaDTO.getTrip_id())) {
                        sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
                    }
                } catch (Exception e) {
                }

            }
        }


        // A completed trip replaces the task with HomeScreen or the splash screen, as the back
        // button does.
        if (HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")){
            if (sessionManager.isLogin()) {
                startActivity(new Intent(TrallaDestinationActivity.this, HomeScreen.class));
            } else {
                startActivity(new Intent(TrallaDestinationActivity.this, SplashActivity.class));
            }
            finishAffinity();
        }
    }

    /**
     * Fetches the driving time and distance from the driver to one stop and shows them in the
     * header. Errors leave the previous texts in place.
     */
    private void getVolleyRequestApiCurrentToCustomerSource(int posi) {

        String vOrigin = current_latitude+","+current_longitude;
        try {
            vOrigin = URLEncoder.encode(current_latitude+","+current_longitude,"utf-8");
        } catch (Exception e) {
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Only the stop at posi is a destination, so the reply holds one element. A posi outside
        // the list throws before any request is sent.
        stringBuilder.append(trallaDTOS.get(posi).getDestination_latlng().latitude+","+trallaDTOS.get(posi).getDestination_latlng().longitude);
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

                        for (int i = 0; i < elementsArray.length(); i++) {
                            JSONObject durationObject = elementsArray.getJSONObject(i).getJSONObject("duration");
                            JSONObject distanceObject = elementsArray.getJSONObject(i).getJSONObject("distance");

                            try {

                                duration_text.setText(durationObject.getString("text"));
                                // distance.value is in metres and is shown in kilometres to one
                                // decimal place, so 12345 gives "12.3 KM". duration.text is shown
                                // as returned.
                                distance_text.setText(String.format("%.01f", (distanceObject.getLong("value") / 1000f))+" KM");

                            }
                            catch (Exception n){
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

    }

}
