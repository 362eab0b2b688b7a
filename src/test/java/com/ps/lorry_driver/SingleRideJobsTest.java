/*
 * Robolectric tests for a ride request pushed to the driver: push() hands a data message to
 * MyFirebaseMessagingService, whose started MapActivity is then built from the recorded intent.
 * The tests accept, decline or start requests there, follow the admin-dues block to
 * GoPayAmountActivity, and collect a completed order's fare through the order history,
 * PaidUnPaidActivity and AddExtraAmountActivity. @Before logs a driver in and stores a fix in
 * ShadowSystemFix.fix, the shadow this class registers through @Config; the decline test sets it
 * to null. Results are read from the server's order records, the session, toasts and the static
 * HomeScreen.notificationDTO and PaidUnPaidActivity.vRideAmount.
 */
package com.ps.lorry_driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.ps.BackendTestCase;
import com.ps.DTO.NotificationDTO;
import com.ps.Services.RingtonePlayingService;
import com.ps.Utils.SessionManager;
import com.ps.fcm.MyFirebaseMessagingService;
import com.ps.BackendTestCase.ShadowSystemFix;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-16 and 18: a request pushed to the driver, answered on MapActivity, and its payment. */
@Config(shadows = ShadowSystemFix.class)
public class SingleRideJobsTest extends BackendTestCase {

    private Application app;
    private SessionManager session;

    @Before
    public void loggedInWithAFix() {
        app = RuntimeEnvironment.getApplication();
        session = logIn("1012345678");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.05);
        here.setLongitude(31.24);
        // The latitude 30.05 set here is the driver_lat that the accept test expects on the server
        // after acceptance.
        ShadowSystemFix.fix = here;
    }

    /** The data_array of a push about a seeded order, as the backend sends it. */
    public static JsonObject dataArray(JsonObject order) {
        // Adds the sender and timing fields to the object it is given and returns that same
        // object, so the caller's order JSON is changed in place.
        order.addProperty("sender_name", "mona samir");
        order.addProperty("sender_phone", "+201001112233");
        order.addProperty("sender_id", order.get("user_id").getAsString());
        order.addProperty("created", "2026-12-15 09:00:00");
        order.addProperty("current_time", "2026-12-15 09:00:00");
        order.addProperty("est_fare", "75");
        return order;
    }

    public static void push(String type, String message, JsonObject dataArray) {
        // The three data keys carry the type, the message and the order as a JSON string; the
        // service instance comes from Robolectric, so anything it starts is queued on the
        // application.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("id@gcm")
                .addData("notification_type", type).addData("message", message)
                .addData("data_array", dataArray.toString()).build());
    }

    /** Pushes the order with the app in front and opens the screen the push starts. */
    private MapActivity openFromPush(JsonObject dataArray) throws Exception {
        push("1", "You have a new ride request", dataArray);
        // The intent the push started is reused, so MapActivity sees the push's extras; idling
        // afterwards runs work posted during setup.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pushedRequestOpensTheMapAndRings() throws Exception {
        MapActivity map = openFromPush(dataArray(server.order("101")));
        // The push stored the order in the static DTO and opened the request view in its requested
        // state.
        assertEquals("101", HomeScreen.notificationDTO.getOrder_id());
        assertEquals("BACKGROUND", map.getIntent().getStringExtra("FROM"));
        assertTrue(map.findViewById(R.id.lorry_accept_view).isShown());
        assertEquals(map.getString(R.string.requested), text(map, R.id.status_ride));
        assertEquals("Tahrir Square, Downtown, Cairo", text(map, R.id.source_address));
        assertEquals("+201001112233", text(map, R.id.customer_number));
        // Opening a request starts the ringtone service.
        assertEquals(RingtonePlayingService.class.getName(), shadowOf(map).getNextStartedService().getComponent().getClassName());
        // the pickup-to-drop distance comes from the Distance Matrix stand-in once the map is ready
        waitFor(() -> text(map, R.id.distance_text).endsWith(map.getString(R.string.km)));
        // more info: the order's message in a dialog closed by OK
        map.findViewById(R.id.more_info).performClick();
        // The dialog shows the order's message, and OK dismisses it.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Two fridges, please bring straps", ((TextView) info.findViewById(R.id.decription_edt)).getText().toString());
        info.findViewById(R.id.ok_button).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void acceptTheRequest() throws Exception {
        MapActivity map = openFromPush(dataArray(server.order("101")));
        // Acceptance writes request_status "1" and the driver's current latitude to the order,
        // puts the session on the ride and returns to the home screen.
        map.findViewById(R.id.accept_lorry_request).performClick();
        waitFor(map::isFinishing);
        JsonObject order = server.order("101");
        assertEquals("1", order.get("request_status").getAsString());
        assertEquals("30.05", order.get("driver_lat").getAsString());
        assertTrue(session.isOnRide());
        assertEquals("101", session.getRideData().getOrder_id());
        assertEquals(HomeScreen.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptRefusedWhileAdminDuesAreOverTheLimit() throws Exception {
        // Dues of 650 over a limit of 500 block acceptance: the payment screen opens, a toast
        // explains the block, and the request stays at "0".
        session.setAdminAmount(650);
        session.setAdminMaxAmount(500);
        MapActivity map = openFromPush(dataArray(server.order("101")));
        map.findViewById(R.id.accept_lorry_request).performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(GoPayAmountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(map.getString(R.string.admin_pending_amount_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.order("101").get("request_status").getAsString());
        GoPayAmountActivity pay = Robolectric.buildActivity(GoPayAmountActivity.class, next).setup().get();
        assertTrue(text(pay, R.id.payment_text).contains("650"));
        pay.findViewById(R.id.ok_pay_action).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void declineTheRequest() throws Exception {
        // Without a fix, declining still works: the server and the DTO both record "2", and no
        // ride starts.
        ShadowSystemFix.fix = null; // location off: no map, a settings prompt
        MapActivity map = openFromPush(dataArray(server.order("101")));
        map.findViewById(R.id.decline_lorry_request).performClick();
        waitFor(map::isFinishing);
        assertEquals("2", server.order("101").get("request_status").getAsString());
        assertEquals("2", HomeScreen.notificationDTO.getRequest_status());
        assertFalse(session.isOnRide());
    }

    @Test
    public void startAScheduledRideWhenItsTimeComes() throws Exception {
        // accepted for 2031: still pending, Start does nothing
        MapActivity map = openFromPush(dataArray(server.order("106")));
        // A future order shows as pending, and Start leaves the driver off ride.
        assertEquals(map.getString(R.string.pending_ride), text(map, R.id.status_ride));
        map.findViewById(R.id.start_ride_action).performClick();
        assertFalse(session.isOnRide());

        // its time has come
        JsonObject due = dataArray(server.order("106"));
        // Date and time are formatted in the default zone for one minute ago, so the order reads
        // as already due.
        Date minuteAgo = new Date(System.currentTimeMillis() - 60000);
        due.addProperty("order_date", new SimpleDateFormat("yyyy-MM-dd").format(minuteAgo));
        due.addProperty("order_time", new SimpleDateFormat("HH:mm:ss").format(minuteAgo));
        map = openFromPush(due);
        assertEquals(map.getString(R.string.start_ride), text(map, R.id.status_ride));
        map.findViewById(R.id.start_ride_action).performClick();
        // A due ride still needs availability; after available(true) the same tap starts the ride
        // and returns home.
        assertEquals(map.getString(R.string.on_your_availability), ShadowToast.getTextOfLatestToast());
        assertFalse(session.isOnRide());

        session.available(true);
        map.findViewById(R.id.start_ride_action).performClick();
        assertTrue(session.isOnRide());
        assertEquals("106", session.getRideData().getOrder_id());
        assertEquals(HomeScreen.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the completed, unpaid order 105 from the order history, as the driver does. */
    private ActivityController<PaidUnPaidActivity> openPayment() throws Exception {
        // The payment screen is reached as the driver reaches it: order history, then its history
        // section, then the row of order 105.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_order_history);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.history_section).performClick();
        ListView list = home.findViewById(R.id.complete_order_list);
        // The list is filled from the server, so the test waits until it has rows.
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row whose order id is 105 gets a click; the loop does not stop at the first
            // match.
            if (((NotificationDTO) list.getAdapter().getItem(i)).getOrder_id().equals("105")) {
                shadowOf(list).performItemClick(i);
            }
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PaidUnPaidActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PaidUnPaidActivity.class, next).setup();
    }

    @Test
    public void collectTheFullFare() throws Exception {
        PaidUnPaidActivity pay = openPayment().get();
        // The positive button confirms the full fare, which sets payment_status to "1" and
        // due_amount to "0".
        pay.findViewById(R.id.procceed_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(pay, R.id.payment_received_text).equals(pay.getString(R.string.paid)));
        JsonObject order = server.order("105");
        assertEquals("1", order.get("payment_status").getAsString());
        assertEquals("0", order.get("due_amount").getAsString());
    }

    @Test
    public void collectPartOfTheFare() throws Exception {
        ActivityController<PaidUnPaidActivity> controller = openPayment();
        PaidUnPaidActivity pay = controller.get();
        // The static total is read before any tap, and later checks are computed from it.
        String total = PaidUnPaidActivity.vRideAmount;
        pay.findViewById(R.id.procceed_action).performClick();
        // The negative button leads to the partial-payment screen, prefilled with the full total.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(AddExtraAmountActivity.class.getName(), next.getComponent().getClassName());

        AddExtraAmountActivity extra = Robolectric.buildActivity(AddExtraAmountActivity.class, next).setup().get();
        EditText amount = extra.findViewById(R.id.ammount_text);
        assertEquals(total, amount.getText().toString());
        // One above the total is refused with a toast; 40 is accepted after confirmation.
        amount.setText(String.valueOf(Integer.parseInt(total) + 1));
        extra.findViewById(R.id.submit_action).performClick();
        assertEquals(extra.getString(R.string.amount_more_ride_amount), ShadowToast.getTextOfLatestToast());
        amount.setText("40");
        extra.findViewById(R.id.submit_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(extra.isFinishing());

        // Pausing and resuming makes the payment screen reload its status; due_amount is the total
        // minus 40, so a total of 75 would leave 35.
        controller.pause().resume();
        waitFor(() -> text(pay, R.id.payment_received_text).equals(pay.getString(R.string.un_paid)));
        JsonObject order = server.order("105");
        assertEquals("40", order.get("paid_amount").getAsString());
        assertEquals("1", order.get("is_payment_due").getAsString());
        assertEquals(String.valueOf(Integer.parseInt(total) - 40), order.get("due_amount").getAsString());
    }

    @Test
    public void duesDeadlineIsTheComingFriday() throws Exception {
        // a week that starts on Friday (as in the Maldives), on a day that is not a Friday there
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // The default time zone is moved to one where today is not a Friday; if it is Friday
            // there, a zone 26 hours behind gives a different day.
            Locale.setDefault(new Locale("en", "MV"));
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            }
            session.setAdminAmount(650);
            session.setAdminMaxAmount(500);
            MapActivity map = openFromPush(dataArray(server.order("101")));
            map.findViewById(R.id.accept_lorry_request).performClick();
            GoPayAmountActivity pay = Robolectric.buildActivity(GoPayAmountActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
            // Counts forward day by day from today to the next Friday, and the payment text must
            // end with that date in dd/MM/yyyy.
            Calendar friday = Calendar.getInstance();
            while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
                friday.add(Calendar.DAY_OF_MONTH, 1);
            }
            assertTrue(text(pay, R.id.payment_text).endsWith(new SimpleDateFormat("dd/MM/yyyy").format(friday.getTime())));
        } finally {
            // The defaults are restored even if an assertion fails, so later tests run with the
            // original locale and zone.
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void paymentThatFailsToReachTheServerStaysUnpaid() throws Exception {
        ActivityController<PaidUnPaidActivity> controller = openPayment();
        PaidUnPaidActivity pay = controller.get();
        String unpaid = text(pay, R.id.payment_received_text);
        // The server is stopped before the confirmation, so the payment call fails with the
        // communication-failure toast.
        server.stop(); // the network drops
        pay.findViewById(R.id.procceed_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> pay.getString(R.string.server_comm_fail).equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().resume();
        // After a reload the status text is unchanged, and a new tap opens the confirmation again.
        assertEquals(unpaid, text(pay, R.id.payment_received_text));
        pay.findViewById(R.id.procceed_action).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the driver can try again
    }

    @Test
    public void leavingARequestByBackStopsTheRingtone() throws Exception {
        push("1", "You have a new ride request", dataArray(server.order("101")));
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(RingtonePlayingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.get().findViewById(R.id.back_action).performClick();
        // Back and destroying the screen stop the ringtone service started when the request
        // opened.
        controller.pause().stop().destroy();
        assertEquals(RingtonePlayingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
