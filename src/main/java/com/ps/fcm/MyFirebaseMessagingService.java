/*
 * Turns incoming push messages into order or trip data and then alerts the driver with a screen, a
 * dialog or a system notification, depending on message type, cancellation and whether the app is
 * in front. onMessageReceived parses the JSON data payload into the fields vNotificationType,
 * vMessage, isCanceled and strIsTrall. It fills HomeScreen's static DTOs, single-order data for
 * types 1 and 2 and multi-order trip data for type 5, and then calls sendNotification.
 * sendNotification and noti only read those fields, so parsing must run first. Fields left unset
 * by a message keep their values from earlier messages.
 */
package com.ps.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ps.DTO.ItemDetail;
import com.ps.DTO.NotificationDTO;
import com.ps.DTO.NotificationTrallaDTO;
import com.ps.DTO.TrallaNewDTO;
import com.ps.Utils.NotificationUtils;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.HomeScreen;
import com.ps.lorry_driver.MapActivity;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.TrallaActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields carry one message's parsed state from onMessageReceived into sendNotification
 * and noti, so they mean something only after a data message has been parsed.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Static, so every instance shares it and it survives between messages. It starts at "1", so a
     * first message without notification_type is handled as type 1.
     */
    public static String vNotificationType = "1";
    /**
     * Replaced at the start of each data message. sendNotification uses whichever instance the
     * latest data message created.
     */
    private SessionManager sessionManager;
    /**
     * A message without is_cancelled counts as not cancelled, and a type 1/2 message without
     * is_trella as not tralla. A message without message reuses the text left by an earlier
     * message on this instance.
     */
    String strIsTrall = "";

    /**
     * Is "1" when data_array.is_cancelled is the integer 1. Any other integer keeps its own
     * digits, so 2 gives "2", which matches neither the "0" nor the "1" tests in sendNotification
     * and falls to their later branches.
     */
    private String isCanceled = "0";

    /**
     * Becomes the text of the dialog or notification, and also the message of a type 5 trip.
     */
    private String vMessage = "";

    /** Keeps the push token where the login, sign-up and location upload read it as device_id. */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // commit writes synchronously before the callback returns, so the token is stored even if
        // the process ends right after.
        getApplicationContext().getSharedPreferences("lorry_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        /** Handle data payload of FCM messages */
        if (remoteMessage.getData().size() > 0) {
            try {
                sessionManager = new SessionManager(MyFirebaseMessagingService.this);
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                Log.w("fcm", "received notification");
                Log.e("dataChat", remoteMessage.getData().toString());
                Map<String, String> params = remoteMessage.getData();
                // The data map holds only strings, so data_array arrives as JSON text and is
                // parsed a second time below.
                JSONObject object = new JSONObject(params);
                System.out.println("notification_data1..." + object.toString());

                try {
                    // A missing key leaves the static value from the previous message in place.
                    vNotificationType = object.getString("notification_type");
                } catch (Exception e) {

                }

                try {
                    // A missing key keeps the previous message text on this instance.
                    vMessage = object.getString("message");
                } catch (Exception e) {

                }

                // If data_array is missing or not valid JSON, this throws to the outer catch and
                // skips all remaining parsing. The login check below still runs, with the type,
                // message and cancel state that are left over.
                final JSONObject data_array = new JSONObject(object.getString("data_array"));

                try {
                    // org.json's getInt also accepts a numeric string such as "1". A missing key
                    // or non-numeric text makes it throw, and the catch sets "0".
                    isCanceled = data_array.getInt("is_cancelled") + "";
                } catch (Exception e) {
                    isCanceled = "0";
                }

                if (isCanceled != null && isCanceled.trim().length() == 0) {
                    isCanceled = "0";
                }

                // Types 1 and 2 share one single-order DTO. Type 5 builds a trip. Any other type,
                // such as 4, parses nothing beyond the fields above.
                if (vNotificationType.trim().equals("1") || vNotificationType.trim().equals("2")) {
                    System.out.println("notification_data2..." + data_array.toString());
                    // A fresh DTO replaces the static one before any field is read. A required key
                    // missing in the calls outside try blocks throws to the outer catch, which
                    // leaves this DTO partly filled and skips every later setter.
                    HomeScreen.notificationDTO = new NotificationDTO();
                    HomeScreen.notificationDTO.setNotification_type(vNotificationType);
                    HomeScreen.notificationDTO.setRequest_status(data_array.getInt("request_status") + "");
                    HomeScreen.notificationDTO.setSender_name(data_array.getString("sender_name"));
                    HomeScreen.notificationDTO.setSub_service_name(data_array.getString("sub_service_name"));
                    HomeScreen.notificationDTO.setSender_phone(data_array.getString("sender_phone"));

                    try {
                        // Types 4 and 5 never touch strIsTrall, so for them it keeps the value
                        // from the last type 1 or 2 message.
                        HomeScreen.notificationDTO.setIsTralla(data_array.getString("is_trella"));
                        strIsTrall = data_array.getString("is_trella");

                    } catch (JSONException e) {
                        strIsTrall = "";
                        e.printStackTrace();
                    }

                    try {
                        // Strips every plus sign, so "+91" becomes "91". A missing key leaves the
                        // DTO's country code unset.
                        HomeScreen.notificationDTO.setCountry_code(data_array.getString("country_code").replace("+", ""));
                    } catch (Exception e) {
                    }
                    HomeScreen.notificationDTO.setSource_address(data_array.getString("source_address"));
                    HomeScreen.notificationDTO.setSource_lat(data_array.getString("source_lat"));
                    HomeScreen.notificationDTO.setSource_long(data_array.getString("source_long"));
                    HomeScreen.notificationDTO.setDestination_address(data_array.getString("destination_address"));
                    HomeScreen.notificationDTO.setDest_lat(data_array.getString("dest_lat"));
                    HomeScreen.notificationDTO.setDest_long(data_array.getString("dest_long"));
                    HomeScreen.notificationDTO.setSender_id(data_array.getString("sender_id"));
                    HomeScreen.notificationDTO.setOrder_status(data_array.getInt("order_status") + "");
                    HomeScreen.notificationDTO.setCreated(data_array.getString("created"));
                    HomeScreen.notificationDTO.setOrder_id(data_array.getString("order_id"));

                    // These optional keys fall back to an empty string, unlike sub_service_img and
                    // order_message below, which stay unset when absent.
                    HomeScreen.notificationDTO.setSource_floor(data_array.has("source_floor") ? data_array.getString("source_floor") : "");
                    HomeScreen.notificationDTO.setDest_floor(data_array.has("dest_floor") ? data_array.getString("dest_floor") : "");
                    HomeScreen.notificationDTO.setDest_floor_amount(data_array.has("dest_floor_amount") ? data_array.getString("dest_floor_amount") : "");
                    HomeScreen.notificationDTO.setHelper_total_amount(data_array.has("helper_total_amount") ? data_array.getString("helper_total_amount") : "");
                    HomeScreen.notificationDTO.setSource_floor_amount(data_array.has("source_floor_amount") ? data_array.getString("source_floor_amount") : "");
                    HomeScreen.notificationDTO.setHelper_count(data_array.has("helper_count") ? data_array.getString("helper_count") : "");

                    if (data_array.has("sub_service_img")) {
                        HomeScreen.notificationDTO.setSub_service_img(data_array.getString("sub_service_img"));
                    }

                    if (data_array.has("order_message")) {
                        HomeScreen.notificationDTO.setOther_message(data_array.getString("order_message"));
                    }

                    try {
                        HomeScreen.notificationDTO.setOrder_type(data_array.getString("order_type"));
                    } catch (Exception e) {

                    }

                    try {
                        HomeScreen.notificationDTO.setUser_payment_type(data_array.getString("user_payment_type"));
                    } catch (Exception e) {
                    }


                    // current_time is required, so a message without it stops parsing here.
                    HomeScreen.notificationDTO.setCurrent_time(data_array.getString("current_time"));

                    try {
                        HomeScreen.notificationDTO.setSender_pic(data_array.getString("sender_pic"));
                    } catch (Exception e) {

                    }
                    try {
                        HomeScreen.notificationDTO.setEst_fare(data_array.getString("est_fare"));
                    } catch (Exception e) {

                    }
                    try {
                        // current_time is stored first so it survives when arrived_time is missing
                        // and getString throws. With arrived_time "10:05" the result is "10:05".
                        // With arrived_time "  " it falls back to current_time.
                        HomeScreen.notificationDTO.setArrived_time(data_array.getString("current_time"));

                        if (data_array.getString("arrived_time").trim().length() > 0) {
                            HomeScreen.notificationDTO.setArrived_time(data_array.getString("arrived_time"));
                        } else {
                            HomeScreen.notificationDTO.setArrived_time(data_array.getString("current_time"));

                        }

                    } catch (Exception e) {

                    }
                    try {
                        // Both keys share one try, so a missing order_date sets neither value,
                        // while a missing order_time sets only the date.
                        HomeScreen.notificationDTO.setOrder_date(data_array.getString("order_date"));
                        HomeScreen.notificationDTO.setOrder_time(data_array.getString("order_time"));
                    } catch (Exception e) {

                    }
                } else if (vNotificationType.trim().equals("5")) {

                    System.out.println("notification_data2..." + data_array.toString());
                    HomeScreen.notificationTrallaDTO = new NotificationTrallaDTO();

                    // sub_type is read from the top-level message, not from data_array.
                    HomeScreen.notificationTrallaDTO.setSub_type(object.has("sub_type") ? object.getString("sub_type") : "");
                    HomeScreen.notificationTrallaDTO.setNotification_type(vNotificationType);
                    HomeScreen.notificationTrallaDTO.setMessage(vMessage);
                    HomeScreen.notificationTrallaDTO.setTrip_id(data_array.has("trip_id") ? data_array.getString("trip_id") : "");
                    HomeScreen.notificationTrallaDTO.setTrip_status(data_array.has("trip_status") ? data_array.getString("trip_status") : "");

                    HomeScreen.notificationTrallaDTO.setOrder_date(data_array.has("order_date") ? data_array.getString("order_date") : "");
                    HomeScreen.notificationTrallaDTO.setOrder_time(data_array.has("order_time") ? data_array.getString("order_time") : "");
                    HomeScreen.notificationTrallaDTO.setSub_service_name(data_array.has("sub_service_name") ? data_array.getString("sub_service_name") : "");
                    HomeScreen.notificationTrallaDTO.setSub_service_img(data_array.has("sub_service_img") ? data_array.getString("sub_service_img") : "");

                    // Both the from and to dates take order_date, so a trip spans a single day.
                    HomeScreen.notificationTrallaDTO.setFrom_date(data_array.has("order_date") ? data_array.getString("order_date") : "");
                    HomeScreen.notificationTrallaDTO.setTo_date(data_array.has("order_date") ? data_array.getString("order_date") : "");

                    // Called for every type 5 message before order_data is read, so it holds even
                    // when later parsing fails.
                    sessionManager.tripStatus("1");

                    if (data_array.has("order_data")) {


                        // The list is attached to the trip only after every entry parses. One bad
                        // entry aborts the loop, and the trip keeps no order list from this
                        // message.
                        ArrayList<TrallaNewDTO> trallaNewDTOs = new ArrayList<TrallaNewDTO>();
                        JSONArray order_data = data_array.getJSONArray("order_data");
                        JSONObject order_data_object;
                        TrallaNewDTO trallaNewDTO;
                        for (int i = 0; i < order_data.length(); i++) {

                            trallaNewDTO = new TrallaNewDTO();
                            order_data_object = order_data.getJSONObject(i);
                            trallaNewDTO.setIs_helper(order_data_object.has("is_helper") ? order_data_object.getString("is_helper") : "");
                            // Names are title-cased per space-separated word. For example, "ali
                            // khan" becomes "Ali Khan".
                            trallaNewDTO.setUser_name(order_data_object.has("user_name") ? toTitleCase(order_data_object.getString("user_name")) : "");
                            trallaNewDTO.setBox_amount(order_data_object.has("box_amount") ? order_data_object.getString("box_amount") : "");
                            trallaNewDTO.setIs_completed(order_data_object.has("is_completed") ? order_data_object.getString("is_completed") : "");
                            trallaNewDTO.setSource_long(order_data_object.has("source_long") ? order_data_object.getString("source_long") : "");
                            trallaNewDTO.setOrder_status(order_data_object.has("order_status") ? order_data_object.getString("order_status") : "");
                            trallaNewDTO.setHelper_amount(order_data_object.has("helper_amount") ? order_data_object.getString("helper_amount") : "");
                            trallaNewDTO.setDest_lat(order_data_object.has("dest_lat") ? order_data_object.getString("dest_lat") : "");
                            trallaNewDTO.setSource_address(order_data_object.has("source_address") ? order_data_object.getString("source_address") : "");
                            trallaNewDTO.setUser_phone(order_data_object.has("user_phone") ? order_data_object.getString("user_phone") : "");
                            trallaNewDTO.setCancel_by(order_data_object.has("cancel_by") ? order_data_object.getString("cancel_by") : "");
                            trallaNewDTO.setCurrent_time(order_data_object.has("current_time") ? order_data_object.getString("current_time") : "");
                            trallaNewDTO.setBox_count(order_data_object.has("box_count") ? order_data_object.getString("box_count") : "");
                            trallaNewDTO.setUser_email(order_data_object.has("user_email") ? order_data_object.getString("user_email") : "");
                            trallaNewDTO.setTrip_id(order_data_object.has("trip_id") ? order_data_object.getString("trip_id") : "");
                            trallaNewDTO.setDestination_address(order_data_object.has("destination_address") ? order_data_object.getString("destination_address") : "");
                            trallaNewDTO.setDest_long(order_data_object.has("dest_long") ? order_data_object.getString("dest_long") : "");
                            trallaNewDTO.setUser_pic(order_data_object.has("user_pic") ? order_data_object.getString("user_pic") : "");
                            trallaNewDTO.setUser_id(order_data_object.has("user_id") ? order_data_object.getString("user_id") : "");
                            trallaNewDTO.setTotal_amount(order_data_object.has("total_amount") ? order_data_object.getString("total_amount") : "");
                            trallaNewDTO.setDest_contact_name(order_data_object.has("dest_contact_name") ? toTitleCase(order_data_object.getString("dest_contact_name")) : "");
                            trallaNewDTO.setDest_contact_no(order_data_object.has("dest_contact_no") ? order_data_object.getString("dest_contact_no") : "");
                            trallaNewDTO.setOrder_id(order_data_object.has("order_id") ? order_data_object.getString("order_id") : "");
                            trallaNewDTO.setSource_lat(order_data_object.has("source_lat") ? order_data_object.getString("source_lat") : "");
                            trallaNewDTO.setIs_cancelled(order_data_object.has("is_cancelled") ? order_data_object.getString("is_cancelled") : "");
                            trallaNewDTO.setUser_payment_type(order_data_object.has("user_payment_type") ? order_data_object.getString("user_payment_type") : "");
                            trallaNewDTO.setPayment_status(order_data_object.has("payment_status") ? order_data_object.getString("payment_status") : "");

                            // These reads skip the has checks above, so a missing or non-numeric
                            // coordinate throws to the outer catch. The trip is then not stored
                            // and the list is not attached.
                            trallaNewDTO.setSource_latlng(new LatLng(Double.parseDouble(order_data_object.getString("source_lat")), Double.parseDouble(order_data_object.getString("source_long"))));
                            trallaNewDTO.setDestination_latlng(new LatLng(Double.parseDouble(order_data_object.getString("dest_lat")), Double.parseDouble(order_data_object.getString("dest_long"))));

                            if (order_data_object.has("item_detail")) {

                                // item_detail may be an array or a string holding JSON text, and
                                // toString gives text either way. Every backslash-quote pair is
                                // removed before the text is parsed as an array.
                                JSONArray item_detailJSONArray = new JSONArray(order_data_object.get("item_detail").toString().replace("\\\"", ""));

                                ArrayList<ItemDetail> itemDetails = new ArrayList<ItemDetail>();
                                for (int m = 0; m < item_detailJSONArray.length(); m++) {

                                    ItemDetail itemDetail = new ItemDetail();

                                    JSONObject item_detailJSONOBJECT = item_detailJSONArray.getJSONObject(m);

                                    // All five item keys are required. One missing key aborts the
                                    // whole message at the outer catch.
                                    itemDetail.setItem_id(item_detailJSONOBJECT.getString("item_id"));
                                    itemDetail.setItem_name(item_detailJSONOBJECT.getString("item_name"));
                                    itemDetail.setQuantity(item_detailJSONOBJECT.getString("quantity"));
                                    itemDetail.setTotal_box_space(item_detailJSONOBJECT.getString("total_box_space"));
                                    itemDetail.setUnit_box_space(item_detailJSONOBJECT.getString("unit_box_space"));

                                    itemDetails.add(itemDetail);
                                }

                                trallaNewDTO.setItem_detail(itemDetails);
                            }

                            trallaNewDTOs.add(trallaNewDTO);
                        }

                        HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(trallaNewDTOs);
                    }


                    // Store the ride only if it is not sub type 7, no tralla ride is active
                    // and the order is due within the next 31 minutes
                    if (!HomeScreen.notificationTrallaDTO.getSub_type().equals("7")
                            && !sessionManager.isOnTrallaRide()
                            && !isOrderTimeFarAhead(HomeScreen.notificationTrallaDTO.getOrder_date() + " " + HomeScreen.notificationTrallaDTO.getOrder_time())) {
                        // isOrderTimeFarAhead also returns false for orders already past and for a
                        // date or time that fails to parse, so those rides are stored here too.
                        sessionManager.onTrallaRide(true);
                        sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);
                    }
                }
            } catch (Exception e) {
            }

            if (vNotificationType == null)
                vNotificationType = "";

            // Runs even when parsing failed above. Only a logged-in session gets any dialog,
            // screen or notification from a data message.
            if (sessionManager.isLogin()) {
                sendNotification(vMessage);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The body text is only logged. The alert shows fixed text and is classified by the
            // fields set from this message's data payload, or from earlier messages if it had
            // none.
            sendNotification("FCM Notification");
        }

    }

    /**
     * Picks the alert from vNotificationType, isCanceled, strIsTrall and the app state. The
     * foreground branch opens screens or dialogs directly. When the app is in the background but
     * an activity is visible, types 4 and 1/2 and cancellations act directly and return.
     * Everything else builds a system notification whose tap target depends on the same fields.
     */
    private void sendNotification(String messageBody) {

        Intent intent = new Intent(this, HomeScreen.class);

        // Branch order matters. A cancelled type 1 or 2 message fails the second test and reaches
        // the cancellation branch. Any type with is_cancelled 1, type 5 included, is treated as a
        // cancellation before the type 5 test.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {

            if (vNotificationType.trim().equals("4")) {

                // FirebaseMessagingService delivers messages on a background thread, and dialogs
                // must be built on the main thread, so the work is posted to the main looper.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    public void run() {
                        // A Handler made with no looper binds to the current thread's looper,
                        // which is the main one because this runs inside the posted task. The
                        // dialog then waits 3000 ms.
                        Handler handler = new Handler();
                        try {

                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // The builder gets the application context, which has no
                                    // activity window. The window type is therefore set to a
                                    // system alert, which Android allows only with the
                                    // system-alert-window permission.
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getApplicationContext(), R.style.AppCompatAlertDialogStyle);
                                    builder1.setMessage(messageBody);
                                    builder1.setCancelable(false);
                                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            Intent intent = new Intent(MyFirebaseMessagingService.this, HomeScreen.class);
                                            // Starting an activity from a non-activity context
                                            // requires FLAG_ACTIVITY_NEW_TASK.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    });
                                    AlertDialog alert11 = builder1.create();
                                    alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                    alert11.show();
                                }
                            }, 3000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if ((vNotificationType.trim().equals("1") || vNotificationType.trim().equals("2"))
                    && isCanceled.trim().equals("0")) {
                // Type 1 opens the order screen at once. Type 2 shows a dialog first and opens the
                // same screen on OK.
                if (vNotificationType.trim().equals("1")) {

                    NotificationUtils.startActivityFromBackground(getApplicationContext(), messageBody);
                } else {

                    dialogWhenAppInBackground(messageBody);
                }
            } else if (isCanceled.equals("1")) {
                // A cancelled trip-type order only posts a notification. Any other cancellation
                // clears the stored single ride and, if HomeScreen is open, finishes it and starts
                // it again.
                if (strIsTrall.equalsIgnoreCase("1")) {
                    noti(intent, messageBody);
                } else {
                    sessionManager.onRide(false);
                    sessionManager.setRideData(null);
                    // HomeScreen.homeScreen is checked because no home screen may be open. The
                    // ride data is cleared either way.
                    if (HomeScreen.homeScreen != null) {
                        HomeScreen.homeScreen.finish();
                        NotificationUtils.startHomeScreenFromForeground(getApplicationContext());
                    }
                }
            } else if (vNotificationType.trim().equals("5")) {

                // Sub type 6 ends the stored trip and resets the home screen. Every other sub type
                // opens the trip screen.
                if (HomeScreen.notificationTrallaDTO.getSub_type().equals("6")) {

                    sessionManager.onTrallaRide(false);
                    sessionManager.setTrallaRideDetail(null);
                    if (HomeScreen.homeScreen != null) {
                        HomeScreen.homeScreen.finish();
                        NotificationUtils.startHomeScreenFromForeground(getApplicationContext());
                    }
                } else {
                    NotificationUtils.startActivityFromBackgroundTrallaCase(getApplicationContext());
                }
            } else {

                // Reached by types other than 1, 2, 4 and 5, and by cancel values other than "0"
                // and "1", such as "2".
                noti(intent, messageBody);
            }
        } else {
            // Even with the app in the background, a visible activity gets the same direct
            // handling as above for types 4 and 1/2 and for cancellations. Type 5 and the rest
            // fall through to a system notification.
            if (MyApplication.isActivityVisible()) {
                if (vNotificationType.trim().equals("4")) {

                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            Handler handler = new Handler();
                            try {

                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getApplicationContext(), R.style.AppCompatAlertDialogStyle);
                                        builder1.setMessage(messageBody);
                                        builder1.setCancelable(false);
                                        builder1.setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                        Intent intent = new Intent(MyFirebaseMessagingService.this, HomeScreen.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                    }
                                                });
                                        AlertDialog alert11 = builder1.create();
                                        alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                        alert11.show();
                                    }
                                }, 3000);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Each direct branch returns, so no system notification is posted as well.
                    return;

                } else if ((vNotificationType.trim().equals("1") || vNotificationType.trim().equals("2"))
                        && isCanceled.trim().equals("0")) {
                    if (vNotificationType.trim().equals("1")) {

                        NotificationUtils.startActivityFromBackground(getApplicationContext(), messageBody);
                    } else {
                        dialogWhenAppInBackground(messageBody);
                    }
                    return;
                } else if (isCanceled.equals("1")) {
                    if (strIsTrall.equalsIgnoreCase("1")) {
                        noti(intent, messageBody);
                    } else {
                        sessionManager.onRide(false);
                        sessionManager.setRideData(null);
                        if (HomeScreen.homeScreen != null) {
                            HomeScreen.homeScreen.finish();
                            NotificationUtils.startHomeScreenFromForeground(getApplicationContext());
                        }
                    }
                    return;
                }
            }

            // Chooses what a tap on the notification opens. Unlike the branches above, a
            // cancellation here clears the single ride without checking strIsTrall.
            if ((vNotificationType.trim().equals("1") || vNotificationType.trim().equals("2")) && isCanceled.equals("0")) {

                intent = new Intent(this, MapActivity.class);
                intent.putExtra("NEW_ORDER", "NEW_ORDER");
                intent.putExtra("FROM", "BACKGROUND");
                // The extra is added only when the message text contains that exact phrase, so
                // other wording of the same notice does not add it.
                if (messageBody.contains("scheduled ride after 30 min")) {
                    intent.putExtra("30MIN", "30MIN_NOTI");
                }
            } else if (isCanceled.equals("1")) {

                sessionManager.onRide(false);
                sessionManager.setRideData(null);
                intent = new Intent(this, HomeScreen.class);
            } else if (vNotificationType.trim().equals("5")) {

                if (HomeScreen.notificationTrallaDTO.getSub_type().equals("6")) {

                    sessionManager.onTrallaRide(false);
                    sessionManager.setTrallaRideDetail(null);
                    intent = new Intent(this, HomeScreen.class);
                } else {
                    intent = new Intent(this, TrallaActivity.class);
                    intent.putExtra("FROM", "BACKGROUND");
                }
            } else if (vNotificationType.trim().equals("4")) {

                intent = new Intent(this, HomeScreen.class);
                intent.putExtra("message", messageBody);
                intent.putExtra("show_Dialog", "show_Dialog");
            } else {
                intent = new Intent(this, HomeScreen.class);
            }

            // FLAG_ONE_SHOT lets the PendingIntent fire only once, so a second tap on the same
            // notification does nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.lorry_driver_1)
                    .setContentTitle(getResources().getString(com.hbb20.R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is always 0, so each new notification replaces the one shown
            // before. noti uses the same id.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    /**
     * Posts a system notification that opens the given intent. It is called from the
     * sendNotification branches that notify while the app is in front or an activity is visible,
     * with isCanceled already set.
     */
    public void noti(Intent intent, String message) {
        // Cancelled messages get FLAG_ACTIVITY_NEW_TASK. All others get FLAG_ACTIVITY_CLEAR_TOP,
        // which drops activities above an existing HomeScreen.
        if (isCanceled.trim().equals("1")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.lorry_driver_1)
                .setContentTitle(getResources().getString(com.hbb20.R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Shows the message after 3000 ms in a non-cancelable system-alert dialog built on the main
     * thread. OK opens the same screen that a type 1 message opens directly.
     */
    private void dialogWhenAppInBackground(final String vMessageBody) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            public void run() {
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getApplicationContext(), R.style.AppCompatAlertDialogStyle);
                        builder1.setMessage(vMessageBody);
                        builder1.setCancelable(false);
                        builder1.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        NotificationUtils.startActivityFromBackground(getApplicationContext(), vMessageBody);
                                    }
                                });
                        AlertDialog alert11 = builder1.create();
                        alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        alert11.show();
                    }
                }, 3000);

            }
        });
    }

    /**
     * Upper-cases the first character of each space-separated word and leaves the rest unchanged,
     * so "mcDONALD lee" becomes "McDONALD Lee". Runs of spaces make empty words, whose charAt(0)
     * throws and is caught, so "a  b" gives "A B". givenString must not be null.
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
        // trim removes the trailing space added after the last word.
        return sb.toString().trim();
    }

    // BELOW TWO METHODS ARE USED FOR CHECK TRALLA ORDER DATA TIME
    // Returns true when the order time is still more than 31 minutes after the device time
    private boolean isOrderTimeFarAhead(String vOrderDataTime) {

        // Stays false unless both strings parse. For example, with the device at 10:00:00 and the
        // order at 10:45:00 the same day, 31 minutes are taken off to give 10:14:00. That is a
        // 14-minute difference, so the result is true. An order at 10:20:00 gives 09:49:00, which
        // is -11 minutes, so the result is false.
        boolean isOrderTimeFarAhead = false;
        // Parsing needs the full "date time" form with seconds. The caller joins order_date and
        // order_time with a space, so a missing time or date fails to parse.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date d1 = sourceFormat.parse(currentDeviceTime());
            Date d2 = sourceFormat.parse(vOrderDataTime);

            Calendar cal = Calendar.getInstance();
            cal.setTime(d2);
            cal.add(Calendar.MINUTE, -31);
            d2 = cal.getTime();

            long diff = d2.getTime() - d1.getTime();

            // toMinutes truncates toward zero. With the device at 10:00:00 and the order at
            // 10:30:30, the difference is -30 seconds, which becomes 0 minutes and returns true.
            // The result turns false only once the difference reaches a full minute below zero.
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            System.out.print(diffMinutes + " minutes, ");

            // LESS THAN 31 MINUTES LEFT BEFORE THE ORDER TIME
            if (diffMinutes < 0) {

                isOrderTimeFarAhead = false;
            } else {
                isOrderTimeFarAhead = true;
            }

        } catch (Exception e1) {
            // Any parse failure lands here and returns the initial false.
            e1.printStackTrace();
        }

        return isOrderTimeFarAhead;
    }

    private String currentDeviceTime() {
        String vCurrentDeviceTime = "";

        try {
            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            destFormat.setTimeZone(TimeZone.getDefault());

            // Formatting here and parsing in isOrderTimeFarAhead both use the default time zone, so
            // the comparison is in local time with milliseconds dropped. On failure the empty
            // string makes the caller's parse throw, which gives false.
            vCurrentDeviceTime = destFormat.format(new Date());
        } catch (Exception e1) {
        }

        return vCurrentDeviceTime;
    }
}
