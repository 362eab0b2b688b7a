/*
 * Drives the driver's home map: onCreateView binds the views and, when the session holds an
 * accepted ride, fills the ride panel; getCurrentLocation then finds a position and asks for the
 * map, whose onMapReady places the driver's marker and the ride's pickup and drop. Other classes
 * reach the live fragment through the static homeFragment to call setCarMovment with each new
 * position. Each tap on the ride button posts the next order status, and the reply either saves
 * the advanced ride back to the session or, at completion, hands the ride with its invoice to the
 * payment screen.
 */
package com.ps.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ps.Constants.Constants;
import com.ps.DTO.InvoiceDTO;
import com.ps.DTO.NotificationDTO;
import com.ps.Services.LocationNotifyService;
import com.ps.Utils.GPSTracker;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.HomeScreen;
import com.ps.lorry_driver.PaidUnPaidActivity;
import com.ps.lorry_driver.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The home map with the driver's marker following the location. While the session holds an accepted
 * single ride, it shows that ride and moves it on, one status a tap, until its payment.
 */
public class HomeFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Set to the newest instance in onCreateView, giving other classes a way to call setCarMovment
     * on it.
     */
    public static HomeFragment homeFragment;
    private GoogleMap mMap;
    private Marker currunt_location_marker;
    private SessionManager sessionManager;
    private GPSTracker gps;
    private LinearLayout ride_view, start_ride_action;
    private TextView customer_name, order_id, source_location, destination_location, status_ride;
    private ProgressDialog pDialog;
    /**
     * Stay 0.0 until a position is found; setCarMovment keeps them current, and they become the
     * start position stored when the ride starts.
     */
    private double current_latitude = 0.0, current_longitude = 0.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        homeFragment = HomeFragment.this;
        initializeViews(rootView);
        return rootView;
    }

    public void initializeViews(View rootView) {
        ride_view = (LinearLayout) rootView.findViewById(R.id.ride_view);
        start_ride_action = (LinearLayout) rootView.findViewById(R.id.start_ride_action);
        customer_name = (TextView) rootView.findViewById(R.id.customer_name);
        order_id = (TextView) rootView.findViewById(R.id.order_id);
        source_location = (TextView) rootView.findViewById(R.id.source_location);
        destination_location = (TextView) rootView.findViewById(R.id.destination_location);
        status_ride = (TextView) rootView.findViewById(R.id.status_ride);
        sessionManager = new SessionManager(getActivity());

        // The ride panel shows only while MapActivity has stored an accepted ride in the session.
        if (sessionManager.isOnRide() && sessionManager.getRideData() != null) {
            NotificationDTO ride = sessionManager.getRideData();
            ride_view.setVisibility(View.VISIBLE);
            customer_name.setText(ride.getSender_name());
            order_id.setText(ride.getOrder_id());
            // Removes the text "null" wherever it appears, so "null Street 4" shows as " Street
            // 4".
            source_location.setText(ride.getSource_address().replace("null", ""));
            destination_location.setText(ride.getDestination_address().replace("null", ""));
            // The label follows the stored status, so a ride reopened midway resumes at the right
            // step.
            setRideStatusButton(ride.getOrder_status());
        } else {
            ride_view.setVisibility(View.GONE);
        }

        // Each tap sends one request; the status advances only when the server answers success.
        start_ride_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rideStatusUpdateVolleyRequestApi();
            }
        });

        // Runs last, after the session and views are ready, because its map callback reads the
        // session ride.
        getCurrentLocation();
    }

    /**
     * The button names the next step: accepted -> on the way (2) -> arrived (3) -> start ride (4) -> complete (5).
     */
    private void setRideStatusButton(String vOrderStatus) {
        // Any status other than 2, 3 or 4, including 1 or 5, shows On the way; a null status
        // throws here.
        if (vOrderStatus.equals("2")) {
            status_ride.setText(R.string.arrived);
        } else if (vOrderStatus.equals("3")) {
            status_ride.setText(R.string.start_ride);
        } else if (vOrderStatus.equals("4")) {
            status_ride.setText(R.string.Completed_Ride);
        } else {
            status_ride.setText(R.string.On_the_way);
        }
    }

    /**
     * Mirrors the button label: 2 gives 3, 3 gives 4, 4 gives 5 and anything else gives 2, so a
     * stored "3" shows Start ride and a tap sends "4".
     */
    private String nextOrderStatus(String vOrderStatus) {
        if (vOrderStatus.equals("2")) {
            return "3";
        } else if (vOrderStatus.equals("3")) {
            return "4";
        } else if (vOrderStatus.equals("4")) {
            return "5";
        }
        return "2";
    }

    public void getCurrentLocation() {
        gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()) {
            current_latitude = gps.getLatitude();
            current_longitude = gps.getLongitude();
            try {
                // A position from LocationNotifyService replaces the tracker's when it can be
                // read; if the call throws, the tracker's values stay.
                current_latitude = LocationNotifyService.getLocationFromService().getLatitude();
                current_longitude = LocationNotifyService.getLocationFromService().getLongitude();
            } catch (Exception e) {
            }
            // The map fragment is found among this fragment's children and onMapReady runs later;
            // without a known position no map is requested, the marker stays null, and
            // setCarMovment only updates the stored coordinates.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } else {
            gps.showSettingsAlert();
        }
    }

    public void setCarMovment(Location myLocation) {
        // Any exception, such as one from a null location, drops the update silently.
        try {
            // Coordinates are stored even before the map is ready, so a ride started then still
            // records the latest position.
            current_latitude = myLocation.getLatitude();
            current_longitude = myLocation.getLongitude();
            if (currunt_location_marker != null) {
                LatLng latLng = new LatLng(current_latitude, current_longitude);
                currunt_location_marker.setPosition(latLng);
                // The camera follows the driver only during a ride.
                if (sessionManager.isOnRide()) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Needs location permission already granted, or the map throws SecurityException.
        mMap.setMyLocationEnabled(true);
        LatLng currentLatLng = new LatLng(current_latitude, current_longitude);

        Bitmap drawableFromView = null;
        try {
            // The custom marker is a layout drawn into a bitmap by HomeTrallaFragment's helper; if
            // that throws or gives null, an orange default pin is used instead.
            drawableFromView = HomeTrallaFragment.createDrawableFromView(getActivity(), getActivity().getLayoutInflater().inflate(R.layout.custom_marker, null));
        } catch (Exception e) {
        }
        if (drawableFromView != null) {
            currunt_location_marker = mMap.addMarker(new MarkerOptions()
                    .position(currentLatLng).title(getResources().getString(R.string.You))
                    .icon(BitmapDescriptorFactory.fromBitmap(drawableFromView)));
        } else {
            currunt_location_marker = mMap.addMarker(new MarkerOptions()
                    .position(currentLatLng).title(getResources().getString(R.string.You))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        }

        // Pickup and drop of the ride in hand.
        try {
            if (sessionManager.isOnRide()) {
                NotificationDTO ride = sessionManager.getRideData();
                // Coordinates come as strings and are parsed here; a bad source value skips both
                // markers, while a bad destination value skips only the drop marker.
                mMap.addMarker(new MarkerOptions().title(ride.getSource_address())
                        .position(new LatLng(Double.parseDouble(ride.getSource_lat()), Double.parseDouble(ride.getSource_long()))));
                mMap.addMarker(new MarkerOptions().title(ride.getDestination_address())
                        .position(new LatLng(Double.parseDouble(ride.getDest_lat()), Double.parseDouble(ride.getDest_long()))));
            }
        } catch (Exception e) {
        }

        // Centres at once, then animates to zoom 17 around the same point.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17.0f));
    }

    /**
     * Moves the session ride on by one status. At the start the start time and position are kept; at
     * the end the ride leaves the session and its payment screen opens with the server's invoice.
     */
    private void rideStatusUpdateVolleyRequestApi() {
        // The session must still hold a ride; a null ride throws here before any request is made.
        final NotificationDTO ride = sessionManager.getRideData();
        // Computed once per tap and shared by getParams and the response handler, so the status
        // stored locally is exactly the one sent.
        final String vOrderStatus = nextOrderStatus(ride.getOrder_status());

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // The back key can close the dialog but a touch outside cannot; closing it does not cancel
        // the request.
        pDialog.setCancelable(true);
        pDialog.show();

        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl(Constants.RIDE_STATUS_UPDATE),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pDialog.dismiss();
                        } catch (Exception e) {
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a message of exactly "success" advances the ride; any other
                            // reply leaves the status unchanged.
                            if (jsonObject.getString("message").equals("success")) {
                                // Changed on the in-memory copy first; that copy goes back to the
                                // session below unless the ride has just ended.
                                ride.setOrder_status(vOrderStatus);
                                if (vOrderStatus.equals("4")) {
                                    // HH is the 24-hour clock in the device's default time zone,
                                    // so a start at 2:05:09 pm is kept with the time 14:05:09.
                                    sessionManager.setStartRideTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                    // The stored coordinates, 0.0 if no position was ever found,
                                    // become the ride's start point as text.
                                    sessionManager.setStartRideLatLong("" + current_latitude, "" + current_longitude);
                                }
                                if (vOrderStatus.equals("5")) {
                                    try {
                                        InvoiceDTO invoiceDTO = new InvoiceDTO();
                                        JSONObject invoice_detail = jsonObject.getJSONObject("invoice_detail");
                                        // Concatenating with "" turns numbers into text and a JSON
                                        // null into "null"; a missing key throws, jumps to the
                                        // catch and leaves the invoice off the ride, yet the
                                        // payment screen still opens.
                                        invoiceDTO.setPayment_status("" + invoice_detail.get("payment_status"));
                                        invoiceDTO.setBase_fare("" + invoice_detail.get("base_fare"));
                                        invoiceDTO.setRide_distance("" + invoice_detail.get("ride_distance"));
                                        invoiceDTO.setRide_distance_amount("" + invoice_detail.get("ride_distance_amount"));
                                        invoiceDTO.setRide_time("" + invoice_detail.get("ride_time"));
                                        invoiceDTO.setRide_fare("" + invoice_detail.get("ride_fare"));
                                        invoiceDTO.setTax("" + invoice_detail.get("tax"));
                                        invoiceDTO.setTotal_amount("" + invoice_detail.get("total_amount"));
                                        invoiceDTO.setStart_time("" + invoice_detail.get("start_time"));
                                        invoiceDTO.setEnd_time("" + invoice_detail.get("end_time"));
                                        ride.setInvoiceDTO(invoiceDTO);
                                    } catch (Exception e) {
                                    }
                                    // The finished ride is parked in HomeScreen's static field
                                    // because its session copy is removed just below.
                                    HomeScreen.notificationDTO = ride;
                                    // Clearing both means a later onCreateView finds no ride and
                                    // hides the panel.
                                    sessionManager.onRide(false);
                                    sessionManager.setRideData(null);
                                    ride_view.setVisibility(View.GONE);
                                    startActivity(new Intent(getActivity(), PaidUnPaidActivity.class));
                                } else {
                                    // Saving the advanced ride lets a reopened screen resume from
                                    // this status.
                                    sessionManager.setRideData(ride);
                                    setRideStatusButton(vOrderStatus);
                                }
                            } else if (sessionManager.isLanguage().equals("0")) {
                                Toast.makeText(getActivity(), jsonObject.getString("arabic_message"), Toast.LENGTH_SHORT).show();
                            } else if (sessionManager.isLanguage().equals("1")) {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Also reached by a reply that is not JSON or has no message key.
                            Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only closes the dialog; the status is unchanged, so
                // the next tap retries the same step.
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("order_id", ride.getOrder_id());
                params.put("order_status", vOrderStatus);
                return params;
            }
        };

        try {
            // If the application instance is unavailable, the exception is swallowed and no
            // request goes out.
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }
}
