/*
 * Shows one delivery request or order to the driver on a map and lets the driver accept or decline
 * it, or shows where an already answered order stands. All order data is read from the static
 * notificationDTO held in HomeScreen, and its notification, cancel, request and order status
 * fields decide which panels, status text and navigation happen. The map callback puts a marker at
 * the driver's position and asks the Distance Matrix service for source-to-destination time and
 * distance, while the request branch also fetches driver-to-source time for the accept/decline
 * POST. Driver coordinates come from GPSTracker, then LocationNotifyService, and later from
 * setLocationFromService through the static instance. RingtonePlayingService is started while a
 * request waits, and is stopped on either answer or in onDestroy.
 */
package com.ps.lorry_driver;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ps.Constants.Constants;
import com.ps.Services.LocationNotifyService;
import com.ps.Services.RingtonePlayingService;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.GPSTracker;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import static com.ps.lorry_driver.HomeScreen.notificationDTO;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static MapActivity mapActivity;
    private SessionManager sessionManager;
    private LinearLayout back_action;
    private Marker marker;
    private ProgressDialog pDialog;
    private ConnectionDetector connectionDetector;
    ImageView payment_img, sub_service_img, payment_icon;
    /*Location income variable*/
    private double current_latitude = 0.0;
    /**
     * Both coordinates stay 0.0 until GPSTracker, LocationNotifyService or setLocationFromService
     * supplies a fix. The accept/decline POST and the driver ETA URL send whatever values are held
     * at that moment.
     */
    private double current_longitude = 0.0;
    /**
     * vStatus is "1" for accept and "2" for decline, set by the buttons just before the POST, and
     * vOrder_id is copied from notificationDTO at the same time. vFrom and v30MIN_NOTI come from
     * intent extras and are forced to "" when absent. vDriver_ETA_time holds "text_seconds" from
     * the Distance Matrix reply, for example "5 mins_300". The default "1 min_60" is what gets
     * sent if that reply has not arrived or failed to parse.
     */
    private String vStatus = "1", vOrder_id = "", vFrom = "", v30MIN_NOTI = "", vDriver_ETA_time = "1 min_60";
    /*Request-View varaible*/
    private RelativeLayout lorry_accept_view, ride_bottom_view;
    /**
     * The accept and decline buttons live inside lorry_accept_view. Only the unanswered-request
     * branch of initializeViews makes that panel visible.
     */
    private LinearLayout decline_lorry_request, accept_lorry_request, start_ride_action, contact_view;
    /**
     * Null until onMapReady runs. It stays null for the life of the activity when
     * getCurrentLocation could not get a location, because the map is then never requested.
     */
    private GoogleMap mMap;
    private TextView payment_method, status_ride, destination_address, source_address, customer_number, base_fare,
            duration_text, distance_text, title, more_info, customer_name1, payment_type_text;
    TextView customer_name, customer_vehicle_indo, source_addresss, destination_addresss, customer_phone;
    private CircleImageView customer_image;
    CircleImageView profile_img_new;
    private GPSTracker gps;
    private LatLng currentLatLng;
    RelativeLayout ride_view;
    /**
     * Built as "order_date order_time" and parsed with yyyy-MM-dd HH:mm:ss in startLatterRideTime.
     */
    private String vRideTime = "";

    /**
     * Renders a view that is not attached to any window into a bitmap of the view's measured size.
     * It sets wrap_content params, measures and lays the view out using the screen's pixel width
     * and height, then draws it onto an ARGB_8888 canvas. Any exception yields null, and
     * onMapReady then falls back to a drawable marker icon.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        Bitmap returnedBitmap1 = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels,
                    displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels,
                    displayMetrics.heightPixels);
            view.buildDrawingCache();
            // A measured width or height of zero makes createBitmap throw, which also ends in a
            // null return.
            Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            view.draw(canvas);

            returnedBitmap1 = returnedBitmap;
        } catch (Exception e) {
        }
        return returnedBitmap1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Keeps the display awake while this window is visible, so an incoming request stays
            // on screen. A failure to add the flag is ignored.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        // The layout must be set before initializeViews, because every findViewById there depends
        // on it.
        setContentView(R.layout.activity_map);
        // Static reference to the live instance, so other classes can reach it, for example to
        // push locations through setLocationFromService. onDestroy clears it.
        mapActivity = MapActivity.this;
        initializeViews();
    }

    /**
     * Clears the static reference and stops the request ringtone, whichever way the screen closed,
     * unless a newer MapActivity has already taken both over.
     */
    @Override
    protected void onDestroy() {
        if (mapActivity == this) {
            mapActivity = null;
            stopService(new Intent(this, RingtonePlayingService.class));
        }
        super.onDestroy();
    }

    /**
     * Only the stored coordinates change; the marker and camera are not moved. The new values are
     * used by the next accept/decline POST or driver ETA request. A null location throws here, is
     * swallowed, and leaves the previous values in place.
     */
    public void setLocationFromService(Location locationFromService){
        try {
            current_latitude = locationFromService.getLatitude();
            current_longitude = locationFromService.getLongitude();
        }catch (Exception e){
        }
    }

    /**
     * Binds every view, reads the intent extras, wires the buttons and starts the location lookup.
     * It then uses notificationDTO to pick the panel state. An exception anywhere in that state
     * branch is swallowed, leaving views as already set. Admin-assigned orders return early from
     * inside the branch.
     */
    public void initializeViews() {
        /*Header View changes*/
        ride_view = findViewById(R.id.ride_view);
        // The header stays hidden until setDataOnHeader shows it, which happens only for
        // admin-assigned or accepted orders.
        ride_view.setVisibility(View.GONE);
        customer_name = findViewById(R.id.customer_name);
        customer_phone = findViewById(R.id.customer_phone);
        customer_vehicle_indo = findViewById(R.id.customer_vehicle_indo);
        source_address = findViewById(R.id.source_address);
        destination_address = findViewById(R.id.destination_address);

        profile_img_new = findViewById(R.id.profile_img_new);
        back_action = findViewById(R.id.back_action);

        lorry_accept_view = findViewById(R.id.lorry_accept_view);
        decline_lorry_request = findViewById(R.id.decline_lorry_request);
        accept_lorry_request = findViewById(R.id.accept_lorry_request);
        ride_bottom_view = findViewById(R.id.ride_bottom_view);
        status_ride = findViewById(R.id.status_ride);
        start_ride_action = findViewById(R.id.start_ride_action);
        source_addresss = findViewById(R.id.source_addresss);
        destination_addresss = findViewById(R.id.destination_addresss);

        customer_image = findViewById(R.id.customer_image);
        customer_name1 = findViewById(R.id.customer_name1);
        destination_address = findViewById(R.id.destination_address);
        duration_text = findViewById(R.id.duration_text);
        distance_text = findViewById(R.id.distance_text);
        customer_number = findViewById(R.id.customer_number);
        base_fare = findViewById(R.id.base_fare);
        contact_view = findViewById(R.id.contact_view);
        title = findViewById(R.id.title);
        payment_type_text = findViewById(R.id.payment_type_text);
        more_info = findViewById(R.id.more_info);
        payment_icon = findViewById(R.id.payment_icon);
        payment_img = findViewById(R.id.payment_img);
        payment_method = findViewById(R.id.payment_method);
        sub_service_img = findViewById(R.id.sub_service_img);
        sessionManager = new SessionManager(MapActivity.this);
        // Hidden by default. Showing it also makes onMapReady lock map gestures.
        lorry_accept_view.setVisibility(View.GONE);
        try {
            // getStringExtra returns null for a missing extra. Both values are normalised to ""
            // below, so that the later equals and trim calls cannot throw.
            vFrom = getIntent().getStringExtra("FROM");
        } catch (Exception e) {
        }
        try {
            v30MIN_NOTI = getIntent().getStringExtra("30MIN");
        } catch (Exception e) {
        }
        if (v30MIN_NOTI == null) {
            v30MIN_NOTI = "";
        }
        if (vFrom == null) {
            vFrom = "";
        }

        /*More info button click*/
        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogue();
            }
        });
        /*Accept request*/
        accept_lorry_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(MapActivity.this, RingtonePlayingService.class);
                    stopService(i);
                    if (sessionManager.getAdminAmount() > sessionManager.getAdminMaxAmount()) {
                        Intent intent = new Intent(MapActivity.this, GoPayAmountActivity.class);
                        startActivity(intent);
                        Toast.makeText(MapActivity.this, R.string.admin_pending_amount_msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {

                }
                // Offline taps only show a toast. The panel stays visible, so the driver can tap
                // again once connected.
                if (!isInternet()) {
                    Toast.makeText(MapActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                } else {
                    // Both fields must be set before the request is queued, because getParams
                    // reads them when Volley builds the body.
                    vStatus = "1";
                    vOrder_id = notificationDTO.getOrder_id();
                    acceptRejectAction();
                }
            }
        });
        /*Reject request*/
        decline_lorry_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ringtone is stopped even when the decline cannot be sent for lack of a
                // connection.
                Intent i = new Intent(MapActivity.this, RingtonePlayingService.class);
                stopService(i);
                if (!isInternet()) {
                    Toast.makeText(MapActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                } else {
                    vStatus = "2";
                    vOrder_id = notificationDTO.getOrder_id();
                    acceptRejectAction();
                }
            }
        });
        // If the intent carried FROM="BACKGROUND", this opens HomeScreen when logged in, or
        // SplashActivity when not, before finishing. Otherwise it only finishes.
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vFrom.equals("BACKGROUND")) {
                    if (sessionManager.isLogin()) {
                        startActivity(new Intent(MapActivity.this, HomeScreen.class));
                    } else {
                        startActivity(new Intent(MapActivity.this, SplashActivity.class));
                    }
                }
                finish();
            }
        });
        // Runs before the status branch. When location is unavailable, this shows the settings
        // alert and no map is requested.
        getCurrentLocation();
        try {
            // With no notificationDTO, only the views, the listeners and the location lookup are
            // set up.
            if (notificationDTO != null) {
                String vOrderType = "";
                try {
                    vOrderType = notificationDTO.getOrder_type();
                } catch (Exception e) {
                }
                if (vOrderType == null) {
                    vOrderType = "";
                }
                // Order type "0" never offers the extra-info dialog.
                if (vOrderType.trim().equals("0")) {
                    more_info.setVisibility(View.GONE);
                } else {
                    // For any other order type, the info button appears only when other_message is
                    // non-empty and the sub-service is not car, motorcycle or other, compared
                    // case-insensitively. For example, type "1" with message "fragile" and
                    // sub-service "Lorry" gives a visible button.
                    if (notificationDTO.getOther_message().length() > 0) {
                        if (notificationDTO.getSub_service_name().equalsIgnoreCase("car") || notificationDTO.getSub_service_name().equalsIgnoreCase("motorcycle") || notificationDTO.getSub_service_name().equalsIgnoreCase("other")) {
                            more_info.setVisibility(View.GONE);
                        } else {
                            more_info.setVisibility(View.VISIBLE);
                        }
                    } else {
                        more_info.setVisibility(View.GONE);
                    }
                }
                if (notificationDTO.getSub_service_img() != null && !notificationDTO.getSub_service_img().isEmpty()) {
                    Picasso.with(this).load(notificationDTO.getSub_service_img()).error(R.mipmap.lorry_small_icon_new).into(sub_service_img);
                }
                // Any payment type other than CASH or CARD leaves the layout's default icons and
                // texts.
                if (notificationDTO.getUser_payment_type().toUpperCase().equals("CASH")) {
                    payment_type_text.setText(getResources().getString(R.string.payment_type_cash1));
                    payment_icon.setImageResource(R.mipmap.cash_icon2);
                    payment_method.setText(getResources().getString(R.string.payment_type_cash1));
                    payment_img.setImageResource(R.mipmap.cash_icon2);
                    payment_type_text.setVisibility(View.VISIBLE);
                } else if (notificationDTO.getUser_payment_type().toUpperCase().equals("CARD")) {
                    payment_type_text.setText(getResources().getString(R.string.payment_type_card1));
                    payment_icon.setImageResource(R.mipmap.visa_icon);
                    payment_method.setText(getResources().getString(R.string.payment_type_card1));
                    payment_type_text.setVisibility(View.GONE);
                    payment_img.setImageResource(R.mipmap.visa_icon);
                }
                // Admin-assigned case: notification type "1", order status "0" and isTralla "1".
                // It fills both panels and returns, so it skips the accept panel, the ringtone and
                // the 30MIN override at the end.
                if (notificationDTO.getNotification_type().trim().equals("1") && notificationDTO.getOrder_status().trim().equals("0") && notificationDTO.getIsTralla().trim().equals("1")){
                    ride_bottom_view.setVisibility(View.VISIBLE);
                    status_ride.setText(getResources().getString(R.string.assign_by_admin));
                    // Calling setFormData before setDataOnHeader means base_fare ends with the
                    // header's "fare / currency" format.
                    setFormData();
                    setDataOnHeader();
                    return;
                }
                // Only notification types "1" and "2" pick a status. Any other type only gets
                // setFormData below.
                if (notificationDTO.getNotification_type().trim().equals("1") || notificationDTO.getNotification_type().trim().equals("2")) {
                    // A cancelled flag takes priority over every request and order status.
                    if (notificationDTO.getIs_cancelled().trim().equals("1")) {
                        ride_bottom_view.setVisibility(View.VISIBLE);
                        status_ride.setText(R.string.cancelled);
                    } else {
                        // Request status "0" together with order status "0" is the only case that
                        // shows the accept/decline panel. Request status "0" with any other order
                        // status sets nothing in this branch.
                        if (notificationDTO.getRequest_status().trim().equals("0")) {
                            if (notificationDTO.getOrder_status().trim().equals("0")) {
                                lorry_accept_view.setVisibility(View.VISIBLE);
                                if (notificationDTO.getSub_service_img() != null && !notificationDTO.getSub_service_img().isEmpty()) {
                                    Picasso.with(this).load(notificationDTO.getSub_service_img()).error(R.mipmap.lorry_small_icon_new).into(sub_service_img);
                                }
                                // Started here and stopped by either button, or in onDestroy when
                                // this is still the live instance.
                                Intent i = new Intent(this, RingtonePlayingService.class);
                                startService(i);
                                try {
                                    // The language "0" and "1" branches set identical values. Any
                                    // other language value keeps what was set above.
                                    if (sessionManager.isLanguage().equals("0")){
                                        if (notificationDTO.getUser_payment_type().toUpperCase().equals("CASH")) {
                                            payment_type_text.setText(getResources().getString(R.string.payment_type_cash1));
                                            payment_icon.setImageResource(R.mipmap.cash_icon2);
                                            payment_method.setText(getResources().getString(R.string.payment_type_cash1));
                                            payment_img.setImageResource(R.mipmap.cash_icon2);
                                            payment_type_text.setVisibility(View.VISIBLE);
                                        } else if (notificationDTO.getUser_payment_type().toUpperCase().equals("CARD")) {
                                            payment_type_text.setText(getResources().getString(R.string.payment_type_card1));
                                            payment_icon.setImageResource(R.mipmap.visa_icon);
                                            payment_method.setText(getResources().getString(R.string.payment_type_card1));
                                            payment_img.setImageResource(R.mipmap.visa_icon);
                                            payment_type_text.setVisibility(View.GONE);
                                        }
                                    }else if (sessionManager.isLanguage().equals("1")) {
                                        if (notificationDTO.getUser_payment_type().toUpperCase().equals("CASH")) {
                                            payment_type_text.setText(getResources().getString(R.string.payment_type_cash1));
                                            payment_icon.setImageResource(R.mipmap.cash_icon2);
                                            payment_method.setText(getResources().getString(R.string.payment_type_cash1));
                                            payment_img.setImageResource(R.mipmap.cash_icon2);
                                            payment_type_text.setVisibility(View.VISIBLE);
                                        } else if (notificationDTO.getUser_payment_type().toUpperCase().equals("CARD")) {
                                            payment_type_text.setText(getResources().getString(R.string.payment_type_card1));
                                            payment_icon.setImageResource(R.mipmap.visa_icon);
                                            payment_method.setText(getResources().getString(R.string.payment_type_card1));
                                            payment_type_text.setVisibility(View.GONE);
                                            payment_img.setImageResource(R.mipmap.visa_icon);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                status_ride.setText(R.string.requested);
                                start_ride_action.setVisibility(View.GONE);
                                // Fills vDriver_ETA_time asynchronously. If the driver accepts
                                // before the reply arrives, the default value is posted.
                                driverETATime();
                            }
                        } else if (notificationDTO.getRequest_status().trim().equals("1")) {
                            if (notificationDTO.getUser_payment_type().toUpperCase().equals("CASH")) {
                                payment_method.setText(getResources().getString(R.string.payment_type_cash1));
                                payment_img.setImageResource(R.mipmap.cash_icon2);
                            } else if (notificationDTO.getUser_payment_type().toUpperCase().equals("CARD")) {
                                payment_method.setText(getResources().getString(R.string.payment_type_card1));
                                payment_img.setImageResource(R.mipmap.visa_icon);
                            }
                            contact_view.setVisibility(View.VISIBLE);
                            // Order status "5" shows completed. Every other status leads into the
                            // on-ride handling below.
                            if (notificationDTO.getOrder_status().trim().equals("5")) {
                                ride_bottom_view.setVisibility(View.VISIBLE);
                                status_ride.setText(R.string.completed);
                            } else {
                                ride_bottom_view.setVisibility(View.VISIBLE);
                                // If the session is not already on a ride, the next step depends
                                // on the order type. If it is already on a ride, the else at the
                                // end of this block sends the driver straight to HomeScreen.
                                if (!sessionManager.isOnRide()) {
                                    if (notificationDTO.getOrder_type().equals("0")) {
                                        // Order type "0" without a 30MIN extra marks the session
                                        // as on a ride, stores the order, and opens HomeScreen
                                        // with finishAffinity clearing this task. When logged out,
                                        // it opens SplashActivity and this screen stays open.
                                        if (v30MIN_NOTI.trim().length() == 0) {
                                            status_ride.setText(R.string.active_ride);
                                            sessionManager.onRide(true);
                                            sessionManager.setRideData(notificationDTO);
                                            start_ride_action.setBackgroundResource(R.drawable.status_active_box);
                                            if (sessionManager.isLogin()) {
                                                startActivity(new Intent(this, HomeScreen.class));
                                                finishAffinity();
                                            } else {
                                                startActivity(new Intent(this, SplashActivity.class));
                                            }
                                        }
                                    } else if (notificationDTO.getOrder_type().equals("1")) {
                                        // Order type "1" is handled the same way whatever isTralla
                                        // holds. The ride time is built, and startLatterRideTime
                                        // decides between pending and start-ride.
                                        if (notificationDTO.getIsTralla().equalsIgnoreCase("1")) {
                                            status_ride.setText(R.string.pending_ride);
                                            vRideTime = notificationDTO.getOrder_date() + " " + notificationDTO.getOrder_time();
                                            startLatterRideTime();
                                        } else {
                                            status_ride.setText(R.string.pending_ride);
                                            vRideTime = notificationDTO.getOrder_date() + " " + notificationDTO.getOrder_time();
                                            startLatterRideTime();
                                        }
                                    } else {
                                        status_ride.setText(R.string.active_ride);
                                        if (v30MIN_NOTI.trim().length() == 0) {
                                            sessionManager.onRide(true);
                                            sessionManager.setRideData(notificationDTO);
                                            start_ride_action.setBackgroundResource(R.drawable.status_active_box);
                                            if (sessionManager.isLogin()) {
                                                startActivity(new Intent(this, HomeScreen.class));
                                                finishAffinity();
                                            } else {
                                                startActivity(new Intent(this, SplashActivity.class));
                                            }
                                        }
                                    }
                                } else {
                                    status_ride.setText(R.string.active_ride);
                                    start_ride_action.setBackgroundResource(R.drawable.status_active_box);
                                    if (sessionManager.isLogin()) {
                                        startActivity(new Intent(this, HomeScreen.class));
                                        finishAffinity();
                                    } else {
                                        startActivity(new Intent(this, SplashActivity.class));
                                    }
                                }
                            }
                            try {
                                // The request_status test is always true inside this branch. An
                                // empty or null picture leaves the default image.
                                if (notificationDTO.getSender_pic().trim().length() > 0 && notificationDTO.getRequest_status().trim().equals("1")) {
                                    Glide.with(this).load(notificationDTO.getSender_pic().trim()).into(customer_image);
                                }
                            } catch (Exception e) {
                            }
                            // Runs before setFormData at the end, so base_fare ends with
                            // setFormData's "fare currency" format here.
                            setDataOnHeader();
                        } else {
                            ride_bottom_view.setVisibility(View.VISIBLE);
                            status_ride.setText(R.string.declined);
                            if (notificationDTO.getUser_payment_type().toUpperCase().equals("CASH")) {
                                payment_method.setText(getResources().getString(R.string.payment_type_cash1));
                                payment_img.setImageResource(R.mipmap.cash_icon2);
                            } else if (notificationDTO.getUser_payment_type().toUpperCase().equals("CARD")) {
                                payment_method.setText(getResources().getString(R.string.payment_type_card1));
                                payment_img.setImageResource(R.mipmap.visa_icon);
                            }
                        }
                    }
                }
                // Reached for every non-admin case that did not throw earlier, including cancelled
                // and declined orders.
                setFormData();
            }
        } catch (Exception e) {

        }
        // Runs even after a swallowed exception, and overrides any earlier status text with
        // pending when the screen came from a 30MIN reminder.
        if (v30MIN_NOTI.trim().length() > 0) {
            status_ride.setText(R.string.pending_ride);
        }
    }

    /**
     * Fills the top header and makes the customer name dial the sender. It strips every "+" from
     * the phone and prefixes one, so "+20123" and "20123" both show as "+20123".
     */
    public void setDataOnHeader() {
        ride_view.setVisibility(View.VISIBLE);
        String vCountry_Code = "+";
        customer_name.setText(toTitleCase(notificationDTO.getSender_name()) + " " + vCountry_Code + notificationDTO.getSender_phone().trim().replace("+", ""));
        try {
            if (notificationDTO.getSender_pic().trim().length() > 0) {
                Glide.with(this).load(notificationDTO.getSender_pic().trim()).into(profile_img_new);
            }
        } catch (Exception e) {
        }
        try {
            // replace removes every literal "null" substring, not only a whole null value. For
            // example, "12 Main St null" becomes "12 Main St ".
            source_addresss.setText(notificationDTO.getSource_address().replace("null", ""));
            destination_addresss.setText(notificationDTO.getDestination_address().replace("null", ""));
        } catch (Exception e) {
        }

        customer_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String vCountry_Code = "+";
                    // ACTION_CALL throws SecurityException when CALL_PHONE is not granted. The
                    // catch makes the tap do nothing in that case.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vCountry_Code + notificationDTO.getSender_phone().trim().replace("+", "")));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        // Shows the upper-cased sub-service followed by the order id, separated by four spaces.
        customer_vehicle_indo.setText(notificationDTO.getSub_service_name().toUpperCase() + "    " + notificationDTO.getOrder_id());
        try {
            if (notificationDTO.getEst_fare().trim().length() > 0) {
                // Uses " / " between fare and currency, where setFormData uses a single space.
                // Whichever of the two runs last decides the shown text.
                base_fare.setText(notificationDTO.getEst_fare().trim() + " / " + getResources().getString(R.string.egp));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Capitalises the first letter of each space-separated word and leaves the other letters
     * unchanged. Empty pieces made by repeated spaces throw on charAt(0) and are dropped, so
     * "ahmed  ali" becomes "Ahmed Ali" and "mOHAMED" becomes "MOHAMED".
     */
    public static String toTitleCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            try {
                sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1)).append(" ");
            } catch (Exception e) {
            }
        }
        return sb.toString().trim();
    }

    /**
     * Fills the bottom panel: addresses, customer name, fare and phone, plus the contact tap
     * handler. A null sender name or phone throws out of this method to the caller's catch.
     */
    private void setFormData() {
        try {
            source_address.setText(notificationDTO.getSource_address().replace("null", ""));
            destination_address.setText(notificationDTO.getDestination_address().replace("null", ""));
        } catch (Exception e) {
        }
        customer_name1.setText(notificationDTO.getSender_name().replace("null", ""));
        try {
            if (notificationDTO.getEst_fare().trim().length() > 0) {
                base_fare.setText(notificationDTO.getEst_fare().trim() + " " + getResources().getString(R.string.egp));
            }
        } catch (Exception e) {
        }
        // The call handler is attached only for a non-empty phone. Without CALL_PHONE granted it
        // returns silently, and no permission prompt is shown here.
        if (notificationDTO.getSender_phone().trim().length() != 0) {
            contact_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String vCountry_Code = "+";
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vCountry_Code + notificationDTO.getSender_phone().trim().replace("+", "")));
                        if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                }
            });
        }
        String vCountry_Code = "+";
        // An empty phone still shows a lone "+".
        customer_number.setText(vCountry_Code + notificationDTO.getSender_phone().trim().replace("+", ""));
    }

    /**
     * A single entry point for both button handlers. vStatus decides whether the server treats the
     * call as accept or decline.
     */
    public void acceptRejectAction() {
        acceptRejectVolleyRequestApi();
    }

    /**
     * Takes GPSTracker's fix first, then overwrites it with LocationNotifyService's location when
     * that call succeeds. The map is requested only when a location can be obtained; otherwise the
     * settings alert appears and mMap stays null.
     */
    public void getCurrentLocation() {
        gps = new GPSTracker(MapActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            current_latitude = gps.getLatitude();
            current_longitude = gps.getLongitude();
            try {
                current_latitude = LocationNotifyService.getLocationFromService().getLatitude();
                current_longitude = LocationNotifyService.getLocationFromService().getLongitude();
            }catch (Exception e){
            }
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in setting
            gps.showSettingsAlert();
        }
    }

    /**
     * Places the driver marker, using the custom marker bitmap or falling back to car_small, and
     * moves the camera there without zoom. Only if fine or coarse location permission is granted
     * does it go on to enable the my-location layer, zoom to 16 within a 6 to 20 range, set
     * gestures and fetch source-to-destination ETA. Without permission, all of those steps are
     * skipped.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Starts from the stored coordinates and is replaced by the service's location when that
        // call succeeds. With neither available, the marker sits at 0.0, 0.0.
        currentLatLng = new LatLng(current_latitude, current_longitude);
        try {
            currentLatLng = new LatLng(LocationNotifyService.getLocationFromService().getLatitude(),
                    LocationNotifyService.getLocationFromService().getLongitude());
        }catch (Exception e){
        }
        Bitmap customMarkerBitmap = null;
        try {
            View myContentsView = getLayoutInflater().inflate(R.layout.custom_marker, null);
            customMarkerBitmap = createDrawableFromView(this,
                    myContentsView);
        } catch (Exception e) {
        }
        if (customMarkerBitmap != null) {
            marker = mMap.addMarker(new MarkerOptions().position(currentLatLng).icon(BitmapDescriptorFactory.fromBitmap(customMarkerBitmap)));
        } else {
            marker = mMap.addMarker(new MarkerOptions().position(currentLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_small)));
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16f));
        mMap.setMinZoomPreference(6.0f);
        mMap.setMaxZoomPreference(20.0f);
        // Gestures stay locked while the accept panel is shown. The POST callback unlocks them
        // once the panel hides.
        if (lorry_accept_view.getVisibility() == View.VISIBLE) {
            mMap.getUiSettings().setAllGesturesEnabled(false);
        } else {
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
        }
        // Fills duration_text and distance_text for the whole trip, from source to destination.
        driverETAForAllTime();
    }

    /**
     * Shows a progress dialog that back can cancel but an outside touch cannot, then POSTs the
     * driver's answer to Driver/reqResponse. Success or failure updates notificationDTO's
     * request_status, hides the panel and closes the screen. Only the network error path keeps the
     * screen as it was.
     */
    private void acceptRejectVolleyRequestApi() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(this.getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("Driver/reqResponse"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pDialog.dismiss();
                    try {
                        System.out.println("accept_reject_responce..." + response.toString());
                    } catch (Exception e) {
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // On "success", an accept sets request_status "1" and marks the session on a
                    // ride for order types other than "1". Scheduled type "1" orders are only
                    // recorded as accepted. Then it navigates like the back button and finishes.
                    if (jsonObject.getString("message").equals("success")) {
                        if (vStatus.trim().equals("1")) {
                            notificationDTO.setRequest_status("1");
                            title.setText(R.string.request_accepted);
                            lorry_accept_view.setVisibility(View.GONE);
                            if (notificationDTO.getOrder_type().equals("0")) {
                                sessionManager.onRide(true);
                                sessionManager.setRideData(notificationDTO);
                            } else if (notificationDTO.getOrder_type().equals("1")) {
                            } else {
                                sessionManager.onRide(true);
                                sessionManager.setRideData(notificationDTO);
                            }
                            if (vFrom.equals("BACKGROUND")) {
                                if (sessionManager.isLogin()) {
                                    startActivity(new Intent(MapActivity.this, HomeScreen.class));
                                } else {
                                    startActivity(new Intent(MapActivity.this, SplashActivity.class));
                                }
                            }
                            finish();
                        } else if (vStatus.trim().equals("2")) {
                            notificationDTO.setRequest_status("2");
                            title.setText(R.string.request_declined);
                            lorry_accept_view.setVisibility(View.GONE);
                            if (vFrom.equals("BACKGROUND")) {
                                if (sessionManager.isLogin()) {
                                    startActivity(new Intent(MapActivity.this, HomeScreen.class));
                                } else {
                                    startActivity(new Intent(MapActivity.this, SplashActivity.class));
                                }
                            }
                            finish();
                        }
                    } else {
                        if (vStatus.trim().equals("2")) {
                            notificationDTO.setRequest_status("2");
                            Toast.makeText(MapActivity.this, R.string.request_declined, Toast.LENGTH_SHORT).show();
                            title.setText(R.string.request_declined);
                            lorry_accept_view.setVisibility(View.GONE);
                            if (vFrom.equals("BACKGROUND")) {
                                if (sessionManager.isLogin()) {
                                    startActivity(new Intent(MapActivity.this, HomeScreen.class));
                                } else {
                                    startActivity(new Intent(MapActivity.this, SplashActivity.class));
                                }
                            }
                            finish();
                        } else {
                            if (vStatus.trim().equals("1")) {
                                notificationDTO.setRequest_status("2");
                                Toast.makeText(MapActivity.this, R.string.request_declined, Toast.LENGTH_SHORT).show();
                                title.setText(R.string.request_declined);
                                lorry_accept_view.setVisibility(View.GONE);
                                if (vFrom.equals("BACKGROUND")) {
                                    if (sessionManager.isLogin()) {
                                        startActivity(new Intent(MapActivity.this, HomeScreen.class));
                                    } else {
                                        startActivity(new Intent(MapActivity.this, SplashActivity.class));
                                    }
                                }
                                finish();
                            } else {
                                if (sessionManager.isLanguage().equals("0")){
                                    Toast.makeText(MapActivity.this, "" + StringEscapeUtils.unescapeJava(jsonObject.getString("arabic_message")), Toast.LENGTH_SHORT).show();
                                } else if (sessionManager.isLanguage().equals("1")){
                                    Toast.makeText(MapActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reached when the reply is not JSON or lacks the expected keys. The
                    // visibility handling below still runs.
                    Toast.makeText(MapActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
                // Runs after every outcome, including after finish(). Gestures stay locked only
                // while the panel is still visible. There is no map when the location was off.
                if (lorry_accept_view.getVisibility() == View.VISIBLE) {
                    if (notificationDTO.getSub_service_img() != null && !notificationDTO.getSub_service_img().isEmpty()) {
                        Picasso.with(MapActivity.this).load(notificationDTO.getSub_service_img()).error(R.mipmap.lorry_small_icon_new).into(sub_service_img);
                    }
                    if (mMap != null) mMap.getUiSettings().setAllGesturesEnabled(false);
                } else if (mMap != null) {
                    mMap.getUiSettings().setAllGesturesEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path only closes the dialog. request_status and the panel are
                // unchanged, so the driver can answer again, but the ringtone has already been
                // stopped by the button.
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so it sends the field values current
                // at send time. Coordinates go as decimal text, such as "30.0444". The timezone
                // goes as the device's zone ID, such as "Europe/London".
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("status", vStatus);
                params.put("order_id", vOrder_id);
                params.put("driver_est_time", vDriver_ETA_time);
                params.put("latitude", current_latitude + "");
                params.put("longitude", current_longitude + "");
                params.put("timezone", TimeZone.getDefault().getID());
                try {
                    // vehicle_id is optional. If reading it throws, the parameter is left out
                    // rather than failing the request.
                    params.put("vehicle_id", sessionManager.getUserDetail().getVehicle_id());
                } catch (Exception e) {
                }
                return params;
            }
        };
        try {
            // A failure to queue the request is swallowed, which leaves the progress dialog
            // showing until the user cancels it.
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a Distance Matrix URL from the driver's current position to the order's pickup point.
     * Each pair is URL-encoded, so "30.1,31.2" becomes "30.1%2C31.2". Any failure, such as a null
     * notificationDTO, is swallowed and keeps the default ETA.
     */
    private void driverETATime() {
        String vOrigin = "", vDestinations = "";
        try {
            vOrigin = URLEncoder.encode(current_latitude + "," + current_longitude, "utf-8");
            vDestinations = URLEncoder.encode(notificationDTO.getSource_lat() + "," + notificationDTO.getSource_long(), "utf-8");
            String vUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=" + vOrigin + "&destinations=" + vDestinations;
            getTimeBetweenDriverToSourceAsyncTask(vUrl);
        } catch (Exception e) {
        }
    }

    /**
     * Same URL pattern, but from the order's source to its destination. It is called from
     * onMapReady, and a null notificationDTO makes it do nothing.
     */
    private void driverETAForAllTime() {
        String vOrigin = "", vDestinations = "";
        try {
            vOrigin = URLEncoder.encode(notificationDTO.getSource_lat() + "," + notificationDTO.getSource_long(), "utf-8");
            vDestinations = URLEncoder.encode(notificationDTO.getDest_lat() + "," + notificationDTO.getDest_long(), "utf-8");
            String vUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=" + vOrigin + "&destinations=" + vDestinations;
            getTimeBetweenSourceToDestinationAsyncTask(vUrl);
        } catch (Exception e) {
        }
    }

    /**
     * Reads rows[0].elements[0].duration from the reply and stores "text_value". For example, text
     * "12 mins" with value 720 gives "12 mins_720". A missing element or a failed request leaves
     * the previous value.
     */
    private void getTimeBetweenDriverToSourceAsyncTask(String vUrl) {
        StringRequest req = new StringRequest(Request.Method.POST, vUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("login_responce..." + response.toString());
                } catch (Exception e) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject durationObject = jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("duration");
                    vDriver_ETA_time = durationObject.getString("text") + "_" + durationObject.getLong("value");
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    System.out.println("login_responce...Error");
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the duration text unchanged and converts distance.value from metres to kilometres with
     * one decimal. For example, 12345 m becomes "12.3" followed by the km string. Locale.ENGLISH
     * keeps a dot as the decimal mark. Parse failures and network errors leave both fields
     * untouched.
     */
    private void getTimeBetweenSourceToDestinationAsyncTask(String vUrl) {
        StringRequest req = new StringRequest(Request.Method.POST, vUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject durationObject = jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("duration");
                    duration_text.setText(durationObject.getString("text"));
                    float distance = jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("distance").getLong("value");
                    distance_text.setText(String.format(Locale.ENGLISH, "%.01f", distance / 1000f) + " " + getResources().getString(R.string.km));
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    /**
     * Creates a new ConnectionDetector on every call and returns its answer directly.
     */
    public boolean isInternet() {
        connectionDetector = new ConnectionDetector(MapActivity.this);
        if (connectionDetector.isConnectingToInternet()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the scheduled ride time with now, and returns the seconds until it, or 0 when it
     * has passed or parsing failed. Parsing uses the device's default time zone. A ride within 30
     * minutes also shows a toast with whole minutes: 25 min 40 s gives secc 1540, 1540 / 60 = 25,
     * so the toast says "25 min". A ride due now or earlier turns the status into start-ride and
     * arms start_ride_action.
     */
    public long startLatterRideTime() {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        long secc = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat(inputPattern);
        final Date curent_time = new Date();
        Date ride_time = new Date();
        try {
            ride_time = dateFormat.parse(vRideTime);
            if (ride_time.after(curent_time)) {
                secc = (ride_time.getTime() - curent_time.getTime()) / 1000;
                if ((int) (secc / 60) <= 30) {
                    Toast.makeText(this, getResources().getString(R.string.you_have_a_pending_ride_after) + " " + ((int) (secc / 60)) + " " + getResources().getString(R.string.min) + ".", Toast.LENGTH_SHORT).show();
                    status_ride.setText(R.string.pending_ride);
                } else {
                    status_ride.setText(R.string.pending_ride);
                }
            } else {
                status_ride.setText(R.string.start_ride);
                start_ride_action.setBackgroundResource(R.drawable.status_active_box);
                // The click only acts when the screen was not opened by a 30MIN reminder. Then an
                // available driver is moved onto the ride and into HomeScreen, and an unavailable
                // one gets a toast.
                start_ride_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v30MIN_NOTI.trim().length() <= 0) {
                            if (sessionManager.isAvailable()) {
                                status_ride.setText(R.string.active_ride);
                                if (v30MIN_NOTI.trim().length() == 0) {
                                    sessionManager.onRide(true);
                                    sessionManager.setRideData(notificationDTO);
                                    start_ride_action.setBackgroundResource(R.drawable.status_active_box);
                                    if (sessionManager.isLogin()) {
                                        startActivity(new Intent(MapActivity.this, HomeScreen.class));
                                        finishAffinity();
                                    } else {
                                        startActivity(new Intent(MapActivity.this, SplashActivity.class));
                                    }
                                }
                            } else {
                                Toast.makeText(MapActivity.this, R.string.on_your_availability, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        } catch (ParseException e) {
            // An unparsable date leaves the status text as the caller set it and the start button
            // unarmed.
            e.printStackTrace();
        }
        return secc;
    }
    /**
     * Passes the base context through LocaleHelper.onAttach before the activity uses it, so
     * resource lookups in this class go through the returned context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Calls startService once a second for 60 seconds, then stops the service when the timer
     * finishes. Repeated startService calls reach the service that is already running rather than
     * creating new instances.
     */
    public void remaningTime() {
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Intent i = new Intent(MapActivity.this, RingtonePlayingService.class);
                startService(i);
            }

            @Override
            public void onFinish() {
                Intent i = new Intent(MapActivity.this, RingtonePlayingService.class);
                stopService(i);
            }
        }.start();
    }

    /**
     * Opens a read-only dialog with floors, amounts, helper count and the free-text message from
     * notificationDTO. The message is concatenated with "", so a null would show as "null", but
     * the button is only visible when the message is non-empty.
     */
    private void openDialogue() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MapActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.description_dialogue_layout, null);
        dialogBuilder.setView(dialogView);

        TextView decription_edt = (TextView) dialogView.findViewById(R.id.decription_edt);
        TextView source_floor = (TextView) dialogView.findViewById(R.id.source_floor);
        TextView dest_floor = (TextView) dialogView.findViewById(R.id.dest_floor);
        TextView dest_floor_amount = (TextView) dialogView.findViewById(R.id.dest_floor_amount);
        TextView helper_total_amount = (TextView) dialogView.findViewById(R.id.helper_total_amount);
        TextView source_floor_amount = (TextView) dialogView.findViewById(R.id.source_floor_amount);
        TextView helper_count = (TextView) dialogView.findViewById(R.id.helper_count);
        source_floor.setText(notificationDTO.getSource_floor());
        dest_floor.setText(notificationDTO.getDest_floor());
        dest_floor_amount.setText(notificationDTO.getDest_floor_amount());
        helper_total_amount.setText(notificationDTO.getHelper_total_amount());
        source_floor_amount.setText(notificationDTO.getSource_floor_amount());
        helper_count.setText(notificationDTO.getHelper_count());
        decription_edt.setText("" + notificationDTO.getOther_message());
        Button ok_button = (Button) dialogView.findViewById(R.id.ok_button);
        final AlertDialog alertDialog = dialogBuilder.create();
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
