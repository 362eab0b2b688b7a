/*
 * Checks how the push handler reacts to type-1 ride pushes, type-2 requests and type-4 admin
 * messages, both with the app in front and in the background. The tests assert the session's ride
 * state, HomeScreen.notificationDTO, the activity started next, the dialog shown and the content
 * intent of the posted notification. Foreground or background comes from the shadow
 * ActivityManager's running-process list, which each test sets before pushing.
 */
package com.ps.fcm;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.ps.BackendTestCase;
import com.ps.DTO.NotificationDTO;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.HomeScreen;
import com.ps.lorry_driver.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static com.ps.lorry_driver.SingleRideJobsTest.dataArray;
import static com.ps.lorry_driver.SingleRideJobsTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Branches of MyFirebaseMessagingService.onMessageReceived that the ride jobs rest on. */
public class PushTest extends BackendTestCase {

    private Application app;
    /**
     * The logged-in session that the pushes read and change.
     */
    private SessionManager session;

    @Before
    public void loggedInAndInFront() throws Exception {
        app = RuntimeEnvironment.getApplication();
        session = logIn("1012345678");
        processes(foreground());
    }

    private void processes(ActivityManager.RunningAppProcessInfo... running) {
        // Replaces the shadow ActivityManager's running-process list; an empty list leaves no
        // process of this app running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(running));
    }

    private ActivityManager.RunningAppProcessInfo foreground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Foreground importance with this package listed is what marks the app as on screen here.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        info.pkgList = new String[]{app.getPackageName()};
        return info;
    }

    private Intent postedIntent() {
        // Reads the notification posted with id 0 and returns the intent its content PendingIntent
        // would fire.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void cancellationClearsTheRide() throws Exception {
        session.onRide(true);
        session.setRideData(new NotificationDTO());
        // A running HomeScreen lets the test see the cancellation finish it and start a fresh one.
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        JsonObject cancelled = dataArray(server.order("107"));
        push("1", "The customer cancelled the ride", cancelled);
        // A cancellation clears both the ride flag and the saved ride data.
        assertFalse(session.isOnRide());
        assertNull(session.getRideData());
        assertTrue(home.get().isFinishing());
        assertEquals(HomeScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // in the background, with nothing of ours on screen: a notification that opens the home screen
        home.pause();
        // Set on ride again so the second push has a ride to clear.
        session.onRide(true);
        processes();
        push("1", "The customer cancelled the ride", cancelled);
        assertFalse(session.isOnRide());
        assertEquals(HomeScreen.class.getName(), postedIntent().getComponent().getClassName());
    }

    @Test
    public void adminMessage() throws Exception {
        push("4", "Please pay your dues by Friday", new JsonObject());
        // Advances the main looper's clock three seconds before looking for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the admin dialog opens the home screen.
        assertEquals(HomeScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        processes();
        push("4", "Please pay your dues by Friday", new JsonObject());
        // These extras are what HomeScreen.onCreate checks before showing the message in its own
        // dialog.
        Intent open = postedIntent();
        assertEquals(HomeScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("show_Dialog", open.getStringExtra("show_Dialog"));
        assertEquals("Please pay your dues by Friday", open.getStringExtra("message"));
    }

    @Test
    public void requestInTheBackgroundPostsANotification() throws Exception {
        processes();
        push("1", "Your scheduled ride after 30 min", dataArray(server.order("106")));
        // The request is kept in HomeScreen.notificationDTO even though no screen is opened.
        assertEquals("106", HomeScreen.notificationDTO.getOrder_id());
        // In the background nothing is started; the request waits behind a notification.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent open = postedIntent();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("BACKGROUND", open.getStringExtra("FROM"));
        assertEquals("30MIN_NOTI", open.getStringExtra("30MIN"));

        // a type-2 request in front: a dialog first, OK opens the request
        processes(foreground());
        push("2", "New ride request", dataArray(server.order("101")));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("101", HomeScreen.notificationDTO.getOrder_id());
    }

    @Test
    public void newRequestAfterACancellationIsShown() throws Exception {
        // One service instance receives both messages in turn.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message("1", "The customer cancelled the ride", dataArray(server.order("107"))));
        // Drops what the cancellation started, so the assertion below sees only the request's
        // activity.
        shadowOf(app).clearNextStartedActivities();
        session.onRide(true);
        JsonObject request = dataArray(server.order("101"));
        // Without is_cancelled, the data reads as a new request for order 101.
        request.remove("is_cancelled");
        service.onMessageReceived(message("1", "You have a new ride request", request));
        assertEquals(MapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", HomeScreen.notificationDTO.getOrder_id());
        // The ride flag set before the request stays true.
        assertTrue(session.isOnRide());
    }

    /**
     * Builds a push with the three data keys fed to the handler here: notification_type, message
     * and data_array as a JSON string.
     */
    private static RemoteMessage message(String type, String message, JsonObject dataArray) {
        return new RemoteMessage.Builder("id@gcm").addData("notification_type", type).addData("message", message)
                .addData("data_array", dataArray.toString()).build();
    }
}
