/*
 * Robolectric tests that drive the driver's home screen against the backend that BackendTestCase
 * provides through server, logIn and waitFor. Most tests log a driver in, build HomeScreen through
 * home() with a simulated GPS fix, and then click menu items or views. They check the fragment
 * shown in home_container, the activities and services started or stopped, the SessionManager
 * state, and the driver or order record on the server. The tests share static state with the app:
 * @Before clears LocationNotifyService.currentLocation, and some tests read or set
 * HomeScreen.homeScreen and HomeScreen.notificationDTO.
 */
package com.ps.lorry_driver;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.android.gms.maps.model.Marker;
import com.ps.BackendTestCase;
import com.ps.DTO.NotificationDTO;
import com.ps.Services.LocationNotifyService;
import com.ps.Utils.SessionManager;
import com.ps.fragment.AboutusFragment;
import com.ps.fragment.AccountHistoryFragment;
import com.ps.fragment.HomeFragment;
import com.ps.fragment.NotificationFragment;
import com.ps.fragment.OrderHistoryFragment;
import com.ps.fragment.PaymentHistoryFragment;
import com.ps.fragment.ReviewRattingFragment;
import com.ps.fragment.SettingssFragment;
import com.ps.fragment.WalletFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-13 and 17: the home screen, location upload, availability and log out, settings, about, a single ride. */
public class HomeJobsTest extends BackendTestCase {

    /**
     * The driver most tests log in as; driver(key) always reads this phone's record, even while
     * another driver is logged in.
     */
    private static final String PHONE = "1012345678";
    private Application app;

    @Before
    public void locationPermission() {
        // Permissions are granted before any activity or service is built, so location requests
        // made during create are allowed.
        app = RuntimeEnvironment.getApplication();
        // Clears the static fix so a position left by an earlier test cannot satisfy the latitude
        // check at the end of the upload test.
        LocationNotifyService.currentLocation = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The application context's LocationManager; fixes simulated on it reach listeners registered
     * through that context, such as the location service built in the upload test.
     */
    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Stamps the fix with both the wall clock and the elapsed-realtime clock at the moment of the
     * call.
     */
    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private HomeScreen home(Intent intent) {
        // Each context has its own LocationManager here: the one the home map asks gets the fix.
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class, intent).create();
        // The fix is simulated after create but before start and resume; its latitude 30.0444 is
        // the start-of-ride latitude the ride test later expects in the session.
        shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(30.0444, 31.2357));
        HomeScreen home = controller.start().postCreate(null).resume().visible().get();
        // Runs everything posted during the lifecycle, such as the admin dialog, the first
        // fragment commit and the service start, before the caller asserts.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static Fragment shown(HomeScreen home) {
        // Commits queued by a menu click are applied, and posted work is run, before the container
        // is read; the result is null if nothing is shown there.
        home.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private static Fragment open(HomeScreen home, int menuId) {
        // Goes through the activity's own menu handling, so any fragment opens exactly as a user
        // tap would open it.
        shadowOf(home).clickMenuItem(menuId);
        return shown(home);
    }

    /** The home screen's options menu as it builds it now. */
    private static RoboMenu menu(HomeScreen home) {
        // Built fresh on each call, so its checked states and titles reflect the current session
        // and locale rather than a menu cached earlier.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    private String nextStarted() {
        // Each call pops one entry from the application's started-activity queue; null means
        // nothing more was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private String driver(String key) {
        // Gson's get returns null for a missing key, so asking for a field that the record lacks
        // fails with a NullPointerException rather than an assertion.
        return server.driver(PHONE).get(key).getAsString();
    }

    @Test
    public void homeScreenReachesEveryScreenAndShowsThePassedAdminMessage() throws Exception {
        logIn(PHONE);
        // The show_Dialog and message extras make the screen open an alert carrying the message
        // text.
        HomeScreen home = home(new Intent(app, HomeScreen.class)
                .putExtra("show_Dialog", "show_Dialog").putExtra("message", "The office is closed on Friday"));

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The office is closed on Friday", message.getText().toString());
        // Building the home screen also starts the location service; Robolectric only records this
        // start, so the service does not run here.
        assertEquals(LocationNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shown(home) instanceof HomeFragment);

        // items and screens are parallel arrays: items[i] must open screens[i], so a new menu
        // entry needs an entry at the same index in both.
        int[] items = {R.id.menu_order_history, R.id.menu_hotlist, R.id.menu_account_history, R.id.menu_payment,
                R.id.menu_wallet, R.id.menu_reviews, R.id.menu_settings, R.id.menu_about};
        Class<?>[] screens = {OrderHistoryFragment.class, NotificationFragment.class, AccountHistoryFragment.class,
                PaymentHistoryFragment.class, WalletFragment.class, ReviewRattingFragment.class, SettingssFragment.class,
                AboutusFragment.class};
        // One after another: a screen left on the back stack stays attached for its late answers.
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], open(home, items[i]).getClass());
        }
        // After eight opens, Back pops About and shows Settings, the screen opened just before it,
        // which shows each open was pushed on the back stack.
        home.onBackPressed();
        assertTrue(shown(home) instanceof SettingssFragment);
    }

    @Test
    public void thePositionIsUploadedAndFollowedAndALogoutAnswerLogsOut() throws Exception {
        logIn(PHONE);
        HomeScreen home = home(null);
        // A running instance of the service, built separately because the start that home()
        // triggers is only recorded.
        ServiceController<LocationNotifyService> service = Robolectric.buildService(LocationNotifyService.class).create();
        ShadowLooper.idleMainLooper();

        // The new position 30.05, 31.25 is expected to reach PHONE's server record; waitFor polls
        // until both fields match.
        shadowOf(locationManager()).simulateLocation(location(30.05, 31.25));
        waitFor(() -> driver("latitude").equals("30.05") && driver("longitude").equals("31.25"));
        SupportMapFragment map = (SupportMapFragment) shown(home).getChildFragmentManager().findFragmentById(R.id.map);
        // The first marker on the home map is the driver's own marker, titled You and moved to the
        // latest fix.
        Marker you = map.getMap().getMarkers().get(0);
        assertEquals(string(R.string.You), you.getTitle());
        assertEquals(30.05, you.getPosition().latitude, 1e-9);
        assertEquals(31.25, you.getPosition().longitude, 1e-9);

        // The server answers "logout" for a driver it has logged out: the app logs out, once.
        SessionManager session = logIn("1098765432");
        // Advances the main looper by three seconds so delayed work queued after the new login
        // runs before the next fix arrives.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        shadowOf(locationManager()).simulateLocation(location(30.06, 31.26));
        waitFor(() -> !session.isLogin());
        // Reading the queue twice proves that LoginActivity was started exactly once for the
        // single logout answer.
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertNull(nextStarted());

        // Once the stopped service is destroyed, positions no longer reach it.
        logIn(PHONE);
        // The service is destroyed while PHONE is logged in again, so only the destroy can keep
        // the next fix away.
        service.destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        shadowOf(locationManager()).simulateLocation(location(30.07, 31.27));
        ShadowLooper.idleMainLooper();
        // currentLocation still holds 30.06 from the previous fix, so the 30.07 fix was not
        // stored.
        assertEquals(30.06, LocationNotifyService.currentLocation.getLatitude(), 1e-9);
    }

    @Test
    public void availabilityGoesOffAndOnAndLogOutEndsTheSession() throws Exception {
        SessionManager session = logIn(PHONE);
        // Availability is set before the screen is built, so the menu item starts out checked.
        session.available(true);
        HomeScreen home = home(null);
        assertTrue(menu(home).findItem(R.id.menu_availability).isChecked());

        // The first tap turns availability off, which the server records as status "1"; the second
        // turns it back on and the status returns to "0".
        shadowOf(home).clickMenuItem(R.id.menu_availability);
        waitFor(() -> !session.isAvailable());
        assertEquals("1", driver("status"));
        assertFalse(menu(home).findItem(R.id.menu_availability).isChecked());
        shadowOf(home).clickMenuItem(R.id.menu_availability);
        waitFor(session::isAvailable);
        assertEquals("0", driver("status"));

        // Pops the service start recorded when home was built, so the queue holds only what logout
        // does from here on.
        shadowOf(app).getNextStartedService();
        shadowOf(home).clickMenuItem(R.id.menu_logout);
        waitFor(() -> !session.isLogin());
        assertEquals("0", driver("logged_in"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking with the two flags checks that both are set and ignores any other flags on the
        // intent.
        assertEquals(flags, login.getFlags() & flags);
        // Logout stops the location service and finishes the home screen as well as clearing the
        // session.
        assertEquals(LocationNotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsOpenTheirScreensAndSwitchTheLanguage() throws Exception {
        SessionManager session = logIn(PHONE);
        HomeScreen home = home(null);
        // Before the language is switched, the menu title is the Arabic one.
        assertEquals("الإعدادات", menu(home).findItem(R.id.menu_settings).getTitle().toString());
        View settings = open(home, R.id.menu_settings).getView();

        // Each settings entry starts one activity, which nextStarted pops in turn.
        settings.findViewById(R.id.change_password_view).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted());
        settings.findViewById(R.id.terms_and_conditions).performClick();
        assertEquals(TermsAndConditionsActivity.class.getName(), nextStarted());
        settings.findViewById(R.id.invite_friend_via_link).performClick();
        // Invite wraps a plain share intent in a chooser; the shared text ends with the app's
        // store listing id.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ps.lorry_driver"));

        Switch language = (Switch) settings.findViewById(R.id.select_language);
        // The switch is on while the app shows Arabic; one tap stores language "1" and recreates
        // the screen about two seconds later.
        assertTrue(language.isChecked());
        language.performClick();
        assertEquals("1", session.isLanguage());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // HomeScreen.homeScreen is a static the screen points at its latest instance, and it is
        // the only handle the test has on the recreated one.
        HomeScreen recreated = HomeScreen.homeScreen;
        assertTrue(recreated != home);
        assertEquals("en", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The recreated screen shows settings again, now unchecked and labelled in English.
        language = (Switch) shown(recreated).getView().findViewById(R.id.select_language);
        assertFalse(language.isChecked());
        assertEquals("ENGLISH", language.getText().toString());
        assertEquals("Settings", menu(recreated).findItem(R.id.menu_settings).getTitle().toString());

        // Two quick toggles recreate the screen once; a toggle and then Back out of settings recreates nothing.
        language.performClick();
        // Two taps take the language from "1" to "0" and back to "1", and the single recreation
        // that follows is checked at 234.
        language.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        HomeScreen again = HomeScreen.homeScreen;
        assertTrue(again != recreated);
        ((Switch) shown(again).getView().findViewById(R.id.select_language)).performClick();
        // Back comes within the two-second delay, before the pending recreation runs.
        again.onBackPressed();
        assertFalse(shown(again) instanceof SettingssFragment);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(HomeScreen.homeScreen == again);
        // The tap at 235 left the stored language at "0" even though Back cancelled the
        // recreation.
        assertEquals("0", session.isLanguage());
    }

    @Test
    public void changePasswordChecksItsFieldsThenChangesThePassword() throws Exception {
        SessionManager session = logIn(PHONE);
        // Language "1" is English, so the string resources match the English literal that the
        // server sends for a wrong old password.
        session.language("1");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row gives the old password, the new one, the confirmation and the expected toast;
        // every row but the last is refused, and the rows use secret1 as the current password.
        String[][] cases = {
                {"", "secret9", "secret9", screen.getString(R.string.home_enter_old_password)},
                {"secret1", "", "", screen.getString(R.string.password_required)},
                {"secret1", "ab1", "ab1", screen.getString(R.string.password_validation)},
                {"secret1", "secret9", "", screen.getString(R.string.confirm_password_required)},
                {"secret1", "secret9", "secret8", screen.getString(R.string.confirm_password_not_match)},
                {"wrong1", "secret9", "secret9", "Old password is incorrect"},
                {"secret1", "secret9", "secret9", screen.getString(R.string.home_password_changed)}};
        for (final String[] c : cases) {
            // Cleared so that waitFor sees this row's toast rather than the previous row's.
            ShadowToast.reset();
            ((EditText) screen.findViewById(R.id.old_password)).setText(c[0]);
            ((EditText) screen.findViewById(R.id.new_password)).setText(c[1]);
            ((EditText) screen.findViewById(R.id.confirm_password)).setText(c[2]);
            screen.findViewById(R.id.change_password_action).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Only the last row changes the password, and the screen finishes after that success.
        assertEquals("secret9", driver("password"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsLinks() throws Exception {
        logIn(PHONE);
        HomeScreen home = home(null);
        View about = open(home, R.id.menu_about).getView();
        // The version label is read from the about screen as shown.
        assertEquals("Ver 1.0", ((TextView) about.findViewById(R.id.version_code)).getText().toString());
        // Each link opens with an ACTION_VIEW intent carrying a fixed address.
        about.findViewById(R.id.img_facebook).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.facebook.com/sampleapp/", link.getDataString());
        about.findViewById(R.id.en2l_com).performClick();
        assertEquals("http://www.sampleapp.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAcceptedRideIsCarriedFromTheHomeScreenToItsPayment() throws Exception {
        final SessionManager session = logIn(PHONE);
        session.language("1");
        // The request, as a push hands it to MapActivity, is accepted there and leads home.
        HomeScreen.notificationDTO = new Gson().fromJson(server.order("101"), NotificationDTO.class);
        HomeScreen.notificationDTO.setNotification_type("1");
        HomeScreen.notificationDTO.setSender_name("mona samir");
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(app, MapActivity.class).putExtra("FROM", "BACKGROUND")).setup().get();
        map.findViewById(R.id.accept_lorry_request).performClick();
        waitFor(map::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());

        // The intent MapActivity started is reused, so the home screen gets the extras it was
        // given.
        HomeScreen home = home(next);
        // Order history's active card leads back to the ride.
        View history = open(home, R.id.menu_order_history).getView();
        // The proceed button on the active order card returns to the home fragment with the ride
        // panel visible.
        history.findViewById(R.id.procceed_action).performClick();
        View view = shown(home).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ride_view).getVisibility());
        assertEquals("Tahrir Square, Downtown, Cairo", ((TextView) view.findViewById(R.id.source_location)).getText().toString());
        TextView button = (TextView) view.findViewById(R.id.status_ride);

        // labels[status - 2] is the button text before the tap that moves the order to that
        // status: for example, with the button reading On the way, a tap sets status "2".
        String[] labels = {home.getString(R.string.On_the_way), home.getString(R.string.arrived),
                home.getString(R.string.start_ride), home.getString(R.string.Completed_Ride)};
        for (int status = 2; status <= 5; status++) {
            assertEquals(labels[status - 2], button.getText().toString());
            if (status == 3) {
                // A refused step leaves the ride where it was.
                server.store().anyOrder("101").addProperty("is_cancelled", "1");
                ShadowToast.reset();
                view.findViewById(R.id.start_ride_action).performClick();
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals("This order was cancelled", ShadowToast.getTextOfLatestToast());
                assertEquals("2", session.getRideData().getOrder_status());
                server.store().anyOrder("101").addProperty("is_cancelled", "0");
            }
            final String expected = "" + status;
            view.findViewById(R.id.start_ride_action).performClick();
            // Null ride data is also accepted, because the final tap to status 5 clears the ride
            // from the session.
            waitFor(() -> session.getRideData() == null || expected.equals(session.getRideData().getOrder_status()));
            assertEquals(expected, server.order("101").get("order_status").getAsString());
            if (status == 4) {
                assertFalse(session.getStartRideTime().isEmpty());
                // Starting the ride records its time and the fix simulated in home(), so the
                // stored start latitude is 30.0444.
                assertEquals("30.0444", session.getStartRideLatLong().get(SessionManager.START_RIDE_LAT));
            }
        }
        // Completing the ride ends it in the session, starts the payment screen and leaves the
        // invoice total on the static DTO; the payment screen shows that total at the start of its
        // label.
        Intent payment = shadowOf(app).getNextStartedActivity();
        assertEquals(PaidUnPaidActivity.class.getName(), payment.getComponent().getClassName());
        assertFalse(session.isOnRide());
        assertNull(session.getRideData());
        assertEquals("5", HomeScreen.notificationDTO.getOrder_status());
        String total = HomeScreen.notificationDTO.getInvoiceDTO().getTotal_amount();
        assertNotNull(total);
        PaidUnPaidActivity paid = Robolectric.buildActivity(PaidUnPaidActivity.class, payment).setup().get();
        assertTrue(((TextView) paid.findViewById(R.id.total_amount)).getText().toString().startsWith(total));
    }
}
