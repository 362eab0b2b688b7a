/*
 * Drives shared-truck trips end to end against the test backend. A push built from the server's
 * own trip list starts the trip screen, the driver picks up each order on the map and then
 * delivers each one, and the payment and notification screens follow. Every test starts from the
 * @Before state: a granted location permission, a fix at 30.10, 31.34, cleared static trip fields,
 * a logged-in session and a foreground process. The helpers share one walk: push feeds the trip to
 * the messaging service, map finds a screen's map, and openMarker taps a marker and returns the
 * dialog page for its order. Assertions check both the screens and the orders held in the server's
 * store.
 */
package com.ps.lorry_driver;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.ps.BackendTestCase;
import com.ps.BackendTestCase.ShadowSystemFix;
import com.ps.DTO.NotificationDTO;
import com.ps.Services.LocationNotifyService;
import com.ps.Utils.SessionManager;
import com.ps.fcm.MyFirebaseMessagingService;
import com.ps.fragment.HomeTrallaFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19-24: shared-truck trips, from the push to the payment of each order. */
@Config(shadows = ShadowSystemFix.class)
public class TrallaJobsTest extends BackendTestCase {

    /**
     * Taken once per test instance; every helper posts and reads the shadowed system services
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SessionManager session;

    @Before
    public void driverNearHeliopolis() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.10);
        here.setLongitude(31.34);
        // The same fix goes to the shadow and to the service's static field, so any code asking
        // either one sees the driver at 30.10, 31.34.
        ShadowSystemFix.fix = here;
        LocationNotifyService.currentLocation = here;
        // Static trip state would otherwise carry a trip pushed in an earlier test into this one.
        HomeScreen.notificationTrallaDTO = null;
        TrallaActivity.trallaDTOS = null;
        session = logIn("1012345678");
        // Pushes arriving in the foreground start a screen; tripPushOpensTheTripScreen switches
        // this off to get a notification instead.
        inForeground(true);
    }

    @After
    public void driverGone() {
        // The static location is cleared again so it does not reach later test classes.
        LocationNotifyService.currentLocation = null;
    }

    @Test
    public void tripPushOpensTheTripScreen() throws Exception {
        // The pushed trip holds three orders, and the push both fills HomeScreen's static DTO and
        // sets the ride flag on the session.
        Intent started = push("501");
        assertEquals(TrallaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("501", HomeScreen.notificationTrallaDTO.getTrip_id());
        assertEquals(3, HomeScreen.notificationTrallaDTO.getTrallaNewDTOs().size());
        assertTrue(session.isOnTrallaRide());
        TrallaActivity trip = Robolectric.buildActivity(TrallaActivity.class, started).setup().get();
        assertEquals(string(R.string.start_ride), text(trip, R.id.status_ride));

        // With the process marked as background, the same push starts no screen, so push returns
        // null.
        inForeground(false);
        assertNull(push("501"));
        // The notification's PendingIntent is unwrapped to the intent it would fire, which must
        // open the trip screen marked as coming from the background.
        Intent tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(TrallaActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("BACKGROUND", tap.getStringExtra("FROM"));
    }

    @Test
    public void pickupStageStartsTheTripAndPicksUpEveryOrder() throws Exception {
        // Only order 303 is set to status 4 before the push, so the next action stays hidden until
        // 302 and 301 reach it as well.
        server.store().anyOrder("303").addProperty("order_status", "4");
        TrallaActivity trip = Robolectric.buildActivity(TrallaActivity.class, push("501")).setup().get();
        // one order on board is not all of them: no way on to the delivery stage yet
        assertEquals(View.GONE, trip.findViewById(R.id.next_action).getVisibility());
        trip.findViewById(R.id.btn_trip_detail).performClick();
        shadowOf(getMainLooper()).idle();
        ListView details = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.triplist);
        assertEquals(3, details.getAdapter().getCount());
        // The first row joins each item with its count in brackets, separated by a comma and a
        // space.
        assertEquals("Rice bags(4), Cooking oil carton(2)", text(details.getAdapter().getView(0, null, details), R.id.trip_items));

        trip.findViewById(R.id.start_ride_action).performClick();
        final GoogleMap map = map(trip.getSupportFragmentManager());
        // Four markers for three orders, plus one route line; the map fills in asynchronously,
        // hence the wait.
        waitFor(() -> map.getMarkers().size() == 4 && map.getPolylines().size() == 1);
        // nearest first: Heliopolis (303), Nasr City (302), Downtown (301)
        assertEquals(new LatLng(30.0890, 31.3210), map.getMarkers().get(1).getPosition());
        assertEquals(new LatLng(30.0444, 31.2357), map.getMarkers().get(3).getPosition());
        // The nearest stop, at marker 1, is titled as the first of three.
        assertTrue(map.getMarkers().get(1).getTitle().endsWith(" 1/3"));

        // Marker 2 holds order 302; after it is picked up the counter already reads 3/3, yet the
        // next action stays hidden until 301 is done too.
        pickUp(map, 2, "302");
        assertTrue(text(trip, R.id.customer_counter).endsWith(" 3/3"));
        assertEquals(View.GONE, trip.findViewById(R.id.next_action).getVisibility());
        pickUp(map, 3, "301");
        assertEquals(View.VISIBLE, trip.findViewById(R.id.next_action).getVisibility());
        for (String order : new String[]{"301", "302", "303"}) {
            // Each pickup ends with the server holding status 4 for that order.
            assertEquals("4", server.order(order).get("order_status").getAsString());
        }
        // With every order at status 4, one tap opens the delivery screen.
        tapNext(trip);
        assertEquals(TrallaDestinationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeScreenShowsTheRunningTrip() throws Exception {
        push("501");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The running trip shows inside the home screen's container fragment, so its map lives in
        // that fragment's child manager.
        HomeTrallaFragment fragment = (HomeTrallaFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertEquals("501", text(fragment.getView(), R.id.trip_id_globle));

        fragment.getView().findViewById(R.id.start_ride_action).performClick();
        final GoogleMap map = map(fragment.getChildFragmentManager());
        waitFor(() -> map.getMarkers().size() == 4);
        View page = openMarker(map, 2, "302");
        page.findViewById(R.id.start_order_action).performClick();
        waitFor(() -> text(page, R.id.order_status).equals(string(R.string.On_the_way)));
        // One tap on the action moves order 302 on the server to status 2.
        assertEquals("2", server.order("302").get("order_status").getAsString());

        // an order the customer cancelled meanwhile: the server's answer shows, the order stays as it was
        server.store().anyOrder("301").addProperty("is_cancelled", "1");
        // Marker 3 holds order 301, the farthest stop.
        View cancelled = openMarker(map, 3, "301");
        cancelled.findViewById(R.id.start_order_action).performClick();
        waitFor(() -> "This order was cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // The refused request leaves the page showing Confirmed instead of moving on.
        assertEquals(string(R.string.Confirmed), text(cancelled, R.id.order_status));
    }

    @Test
    public void deliveryStageCompletesEachOrderThenTheTrip() throws Exception {
        for (String order : new String[]{"301", "302", "303"}) {
            // All three orders start picked up, so tapNext leads straight to delivery.
            server.store().anyOrder(order).addProperty("order_status", "4");
        }
        TrallaActivity trip = Robolectric.buildActivity(TrallaActivity.class, push("501")).setup().get();
        tapNext(trip);
        TrallaDestinationActivity delivery = Robolectric.buildActivity(TrallaDestinationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        delivery.findViewById(R.id.start_ride_action).performClick();
        final GoogleMap map = map(delivery.getSupportFragmentManager());
        waitFor(() -> map.getMarkers().size() == 4);
        // The first delivery stop is placed at 30.2000, 31.4700.
        assertEquals(new LatLng(30.2000, 31.4700), map.getMarkers().get(1).getPosition());

        String[] orders = {"301", "302", "303"};
        // Order i sits at marker i + 1. The ride flag must still hold before each step, including
        // the third, and drops only once the last order is completed.
        for (int i = 0; i < 3; i++) {
            assertTrue(session.isOnTrallaRide());
            View page = openMarker(map, i + 1, orders[i]);
            page.findViewById(R.id.start_order_action).performClick();
            // Completing a delivery asks for confirmation first; the positive button sends it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> text(page, R.id.order_status).equals(string(R.string.completed)));
            Intent pay = shadowOf(app).getNextStartedActivity();
            assertEquals(PaidUnPaidTrallaActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(orders[i], pay.getStringExtra("order_id"));
            // Each completion opens the payment screen for that order and sets it to status 5 on
            // the server.
            assertEquals("5", server.order(orders[i]).get("order_status").getAsString());
        }
        // After the third completion the trip itself is status 3, the session no longer holds the
        // ride, and the server's trip agrees.
        assertEquals("3", HomeScreen.notificationTrallaDTO.getTrip_status());
        assertFalse(session.isOnTrallaRide());
        assertNull(session.getTrallaRideDetail());
        assertEquals("3", server.trip("501").get("trip_status").getAsString());
    }

    @Test
    public void sharedOrderCashPayment() throws Exception {
        // The payment screen is opened for order 301 after it has been delivered, with status 5.
        server.store().anyOrder("301").addProperty("order_status", "5");
        push("501");
        PaidUnPaidTrallaActivity payment = Robolectric.buildActivity(PaidUnPaidTrallaActivity.class,
                new Intent(app, PaidUnPaidTrallaActivity.class).putExtra("order_id", "301")).setup().get();
        assertEquals("Omar Farouk", text(payment, R.id.user_name));
        // The amount is shown as the number followed by " /" and the currency string.
        assertEquals("150 /" + string(R.string.egp), text(payment, R.id.total_amount));

        payment.findViewById(R.id.procceed_action).performClick();
        // The cash payment is confirmed in a dialog before the request goes out; success sets
        // payment_status to 1 on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(payment, R.id.payment_received_text).equals(string(R.string.paid)));
        assertEquals("1", server.order("301").get("payment_status").getAsString());
    }

    @Test
    public void notificationsReopenATripAndListACompletedTripsOrders() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ListView notifications = openNotifications(home);
        // The same trip is opened twice from the notification list; the second trip screen must
        // still list all three orders.
        openTrip(notifications, "501");
        Robolectric.buildActivity(TrallaActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        openTrip(notifications, "501");
        TrallaActivity again = Robolectric.buildActivity(TrallaActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.btn_trip_detail).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.triplist)).getAdapter().getCount());

        // the driver delivers the trip's last order; the list then shows a completed trip
        onlyOrder303LeftToClose();
        // The last closing is posted straight to the endpoint, with order 303 at status 5 and the
        // trip at status 3, as the app would send them.
        assertEquals("success", call("ShareOrder/tripStatusUpdate",
                "driver_id=1&trip_id=501&order_id=303&order_status=5&trip_status=3").getString("message"));
        // The list is opened again so it reloads, and a completed trip now opens its order list
        // instead of the trip screen.
        notifications = openNotifications(home);
        openTrip(notifications, "501");
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(TripOrdersListActivity.class.getName(), list.getComponent().getClassName());
        TripOrdersListActivity orders = Robolectric.buildActivity(TripOrdersListActivity.class, list).setup().get();
        ListView rows = orders.findViewById(R.id.trip_orders_list);
        assertEquals(3, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(string(R.string.completed), text(row, R.id.status));
        // Tapping a completed row opens payment for the order id that row shows.
        rows.performItemClick(row, 1, 1);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PaidUnPaidTrallaActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(text(row, R.id.order_id), pay.getStringExtra("order_id"));
    }

    // ---- helpers

    /** Taps the customer's marker, then the dialog's button three times: on the way, arrived, goods on board. */
    private void pickUp(GoogleMap map, int marker, String orderId) throws Exception {
        View page = openMarker(map, marker, orderId);
        assertEquals(string(R.string.Confirmed), text(page, R.id.order_status));
        // Each pair is the order status expected after a tap and the button text expected next.
        // Tap 1 goes Confirmed to On_the_way with "arrived" next; tap 3 reaches Running, with
        // Completed_Ride as the next label.
        int[][] steps = {{R.string.On_the_way, R.string.arrived}, {R.string.arrived, R.string.start_ride},
                {R.string.Running, R.string.Completed_Ride}};
        for (final int[] step : steps) {
            page.findViewById(R.id.start_order_action).performClick();
            waitFor(() -> text(page, R.id.order_status).equals(string(step[0])));
            assertEquals(string(step[1]), text(page, R.id.start_order_text));
        }
    }

    /** Taps the marker and returns the dialog page shown, which must be that marker's order. */
    private View openMarker(GoogleMap map, int marker, String orderId) {
        // Marker k opens the pager at page k - 1, because marker 0 is not an order; the looper
        // runs so the dialog is shown.
        map.performMarkerClick(map.getMarkers().get(marker));
        shadowOf(getMainLooper()).idle();
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.viewpager);
        assertEquals(marker - 1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The leading space keeps an id such as 1301 from matching order 301.
            if (text(page, R.id.order_id).endsWith(" " + orderId)) {
                return page;
            }
        }
        // Reached when no page in the pager carries this order id.
        throw new AssertionError("no page for order " + orderId);
    }

    /** Orders 301 and 302 are delivered and 303 is picked up, so closing 303 ends the trip. */
    private void onlyOrder303LeftToClose() {
        // The comment's stages map to statuses here: 5 for delivered and 4 for picked up.
        server.store().anyOrder("301").addProperty("order_status", "5");
        server.store().anyOrder("302").addProperty("order_status", "5");
        server.store().anyOrder("303").addProperty("order_status", "4");
    }

    /** One tap on the next action checks the orders and goes on. */
    private void tapNext(TrallaActivity trip) {
        trip.findViewById(R.id.next_action).performClick();
    }

    private ListView openNotifications(HomeScreen home) throws Exception {
        // The menu item loads the list asynchronously, so openNotifications waits until it has at
        // least one row.
        shadowOf(home).clickMenuItem(R.id.menu_hotlist);
        shadowOf(getMainLooper()).idle();
        final ListView list = home.findViewById(R.id.noification_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private void openTrip(ListView notifications, String tripId) {
        for (int i = 0; i < notifications.getAdapter().getCount(); i++) {
            NotificationDTO row = (NotificationDTO) notifications.getAdapter().getItem(i);
            // Rows without a trip DTO are other kinds of notification and are skipped.
            if (row.getNotificationTrallaDTO() != null && row.getNotificationTrallaDTO().getTrip_id().equals(tripId)) {
                // No row view is passed; only the position matters to the click handler.
                notifications.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no notification for trip " + tripId);
    }

    /** Pushes the trip as the server sends it (type 5) and returns the screen the push started. */
    private Intent push(String tripId) throws Exception {
        // The push payload is taken from the server's own list for driver 1, so the app reads the
        // same trip data as the server.
        JSONArray trips = call("ShareOrder/driverShareOrderList", "driver_id=1&limit=20").getJSONArray("result");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.getString("trip_id").equals(tripId)) {
                // The push carries the orders under order_data, while the list returns them under
                // order_list.
                trip.put("order_data", trip.getJSONArray("order_list"));
                Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                        new RemoteMessage.Builder("id@gcm").addData("notification_type", "5")
                                .addData("message", "Fleet admin assigned you a truck sharing trip.")
                                .addData("data_array", trip.toString()).build());
                // The service's work is posted to the main looper; idling runs it before the
                // started screen is read.
                shadowOf(getMainLooper()).idle();
                return shadowOf(app).getNextStartedActivity();
            }
        }
        // Thrown if the server's list has no trip with this id.
        throw new AssertionError("no trip " + tripId);
    }

    private JSONObject call(String path, String form) throws Exception {
        // Posting a form to the path under the server's base URL, it returns the whole reply as
        // one JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "lorry_winsh/index.php/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes Scanner read the entire stream as one token; an empty reply makes
        // next throw NoSuchElementException.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private void inForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.pkgList = new String[]{app.getPackageName()};
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The shadow ActivityManager then reports this single process, with the chosen importance,
        // as the app's running process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static GoogleMap map(FragmentManager fragments) {
        // Each screen holds its map in the fragment with id map, inside the fragment manager
        // passed in.
        return ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMap();
    }

    private static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view is absent.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // ---- pickup stage: a trip of seven customers, a request overtaken by another customer, a refused closing

    @Test
    public void everyCustomerOfASevenCustomerTripGetsAMarker() throws Exception {
        com.google.gson.JsonArray orders = server.store().trip("501").getAsJsonArray("order_list");
        // i = 1 gives order 311 at latitude 30.03 and i = 4 gives order 314 at 30.00, all below
        // Downtown's 30.0444, so 314 sorts last at marker 7.
        for (int i = 1; i <= 4; i++) {      // four more customers, each farther south than Downtown
            com.google.gson.JsonObject order = orders.get(0).getAsJsonObject().deepCopy();
            order.addProperty("order_id", "31" + i);
            order.addProperty("source_lat", "30.0" + (4 - i));
            orders.add(order);
        }
        TrallaActivity trip = Robolectric.buildActivity(TrallaActivity.class, push("501")).setup().get();
        trip.findViewById(R.id.start_ride_action).performClick();
        final GoogleMap map = map(trip.getSupportFragmentManager());
        waitFor(() -> map.getMarkers().size() == 8);
        openMarker(map, 7, "314");

        // Built without an intent, the copy screen still shows all eight markers from the pushed
        // trip.
        TrallaActivityCOpy copy = Robolectric.buildActivity(TrallaActivityCOpy.class).setup().get();
        final GoogleMap copyMap = map(copy.getSupportFragmentManager());
        waitFor(() -> copyMap.getMarkers().size() == 8);
        // On this screen it is the info window, not the marker, that opens the order's dialog.
        copyMap.performInfoWindowClick(copyMap.getMarkers().get(7));
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.order_id).endsWith("314"));
    }

    @Test
    public void copyScreenStepsTheOrderItWasAskedForFromWhereTheDriverIsNow() throws Exception {
        push("501");
        TrallaActivityCOpy copy = Robolectric.buildActivity(TrallaActivityCOpy.class).setup().get();
        copy.findViewById(R.id.start_ride_action).performClick();
        final GoogleMap map = map(copy.getSupportFragmentManager());
        waitFor(() -> map.getMarkers().size() == 4);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(30.09);
        moved.setLongitude(31.33);
        // The driver moves to 30.09, 31.33 after the map is drawn, so the request must use the new
        // fix.
        LocationNotifyService.currentLocation = moved;

        map.performInfoWindowClick(map.getMarkers().get(1));
        final android.app.Dialog nearest = ShadowDialog.getLatestDialog();
        nearest.findViewById(R.id.start_order_action).performClick();
        // before the answer the driver cancels the wait and looks at the next customer
        ShadowDialog.getLatestDialog().cancel();
        map.performInfoWindowClick(map.getMarkers().get(2));
        android.app.Dialog next = ShadowDialog.getLatestDialog();
        waitFor(() -> text(nearest, R.id.order_status).equals(string(R.string.On_the_way)));
        assertEquals(string(R.string.Confirmed), text(next, R.id.order_status));
        // The request went to order 303, the nearest stop at marker 1, and reports the driver's
        // latitude of 30.09.
        assertEquals("2", server.order("303").get("order_status").getAsString());
        assertEquals("30.09", server.trip("501").get("driver_lat").getAsString());
    }

    @Test
    public void copyScreenKeepsTheTripRunningWhenItsClosingIsRefused() throws Exception {
        onlyOrder303LeftToClose();
        push("501");
        TrallaActivityCOpy copy = Robolectric.buildActivity(TrallaActivityCOpy.class).setup().get();
        copy.findViewById(R.id.start_ride_action).performClick();
        final GoogleMap map = map(copy.getSupportFragmentManager());
        waitFor(() -> map.getMarkers().size() == 4);
        map.performInfoWindowClick(map.getMarkers().get(1));
        android.app.Dialog last = ShadowDialog.getLatestDialog();

        // The last order is refused as cancelled, so the trip stays at status 2 and its screen
        // does not read Trip_Completed.
        server.store().anyOrder("303").addProperty("is_cancelled", "1");
        last.findViewById(R.id.start_order_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "This order was cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", HomeScreen.notificationTrallaDTO.getTrip_status());
        assertFalse(text(copy, R.id.status_ride).equals(string(R.string.Trip_Completed)));

        // Once the flag is cleared, the same two taps close the order and the trip moves to status
        // 3.
        server.store().anyOrder("303").addProperty("is_cancelled", "0");
        last.findViewById(R.id.start_order_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(copy, R.id.status_ride).equals(string(R.string.Trip_Completed)));
        assertEquals("3", HomeScreen.notificationTrallaDTO.getTrip_status());
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // ---- a trip of seven customers, a refused last delivery, a trip order of an unlisted status

    @Test
    public void aTripOfSevenCustomersShowsEveryStopAtPickupAndDelivery() throws Exception {
        com.google.gson.JsonArray orders = server.store().trip("501").getAsJsonArray("order_list");
        for (int i = 4; i <= 7; i++) {
            com.google.gson.JsonObject order = orders.get(0).getAsJsonObject().deepCopy();
            order.addProperty("order_id", "30" + i);
            // i = 4 gives order 304 picked up at latitude 30.04 and delivered at 30.34; i = 7
            // gives 307 at 30.07 and 30.37.
            order.addProperty("source_lat", String.valueOf(30.0 + i / 100.0));
            order.addProperty("dest_lat", String.valueOf(30.3 + i / 100.0));
            orders.add(order);
        }
        push("501");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        shadowOf(getMainLooper()).idle();
        HomeTrallaFragment fragment = (HomeTrallaFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        fragment.getView().findViewById(R.id.start_ride_action).performClick();
        final GoogleMap pickups = map(fragment.getChildFragmentManager());
        waitFor(() -> pickups.getMarkers().size() == 8);
        // Seven orders give eight markers and a counter ending 1/7.
        assertTrue(text(fragment.getView(), R.id.customer_counter).endsWith(" 1/7"));
        pickups.performMarkerClick(pickups.getMarkers().get(7));
        shadowOf(getMainLooper()).idle();
        // Marker 7 opens pager page 6, the seventh order.
        assertEquals(6, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).getCurrentItem());

        // Built with no intent, the delivery screen draws all seven stops and one route from the
        // stored trip.
        TrallaDestinationActivity delivery = Robolectric.buildActivity(TrallaDestinationActivity.class).setup().get();
        final GoogleMap stops = map(delivery.getSupportFragmentManager());
        waitFor(() -> stops.getMarkers().size() == 8 && stops.getPolylines().size() == 1);
    }

    @Test
    public void aRefusedLastDeliveryLeavesTheTripRunning() throws Exception {
        onlyOrder303LeftToClose();
        push("501");
        TrallaDestinationActivity delivery = Robolectric.buildActivity(TrallaDestinationActivity.class).setup().get();
        delivery.findViewById(R.id.start_ride_action).performClick();
        final GoogleMap map = map(delivery.getSupportFragmentManager());
        waitFor(() -> map.getMarkers().size() == 4);
        View page = openMarker(map, 3, "303");
        // the customer cancelled meanwhile: the server refuses the delivery
        server.store().anyOrder("303").addProperty("is_cancelled", "1");
        page.findViewById(R.id.start_order_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "This order was cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", HomeScreen.notificationTrallaDTO.getTrip_status());
        assertEquals(string(R.string.Running), text(delivery, R.id.status_ride));
        assertTrue(session.isOnTrallaRide());
    }

    @Test
    public void tripOrdersListShowsEachRowsOwnStatus() throws Exception {
        server.store().anyOrder("301").addProperty("order_status", "5");
        // Order 301 is at status 5 and order 302 at status 1.
        server.store().anyOrder("302").addProperty("order_status", "1");
        push("501");
        TripOrdersListActivity list = Robolectric.buildActivity(TripOrdersListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.trip_orders_list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(string(R.string.completed), text(row, R.id.status));
        // the list hands the same row on for the next order
        assertEquals("", text(rows.getAdapter().getView(1, row, rows), R.id.status));
    }
}
