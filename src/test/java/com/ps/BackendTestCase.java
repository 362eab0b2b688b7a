package com.ps;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ps.DTO.UserDTO;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;
import com.ps.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh backend stand-in that the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected BackendServer server;

    /**
     * The device's last known position, the same for every LocationManager as on a device (under the
     * host each context keeps its own), for screens that start their map from it.
     */
    @Implements(LocationManager.class)
    public static class ShadowSystemFix extends ShadowLocationManager {
        public static Location fix;

        @Implementation
        protected Location getLastKnownLocation(String provider) {
            return fix;
        }
    }

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(MyApplication.BACKEND_PROPERTY, server.baseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A text from the app's resources in the session's language, as its screens show it. */
    protected static String string(int id) {
        return LocaleHelper.onAttach(RuntimeEnvironment.getApplication()).getString(id);
    }

    /** Logs the seeded driver with this phone in, as LoginActivity does on a successful answer. */
    protected SessionManager logIn(String phone) {
        JsonObject driver = server.driver(phone);
        UserDTO user = new UserDTO();
        user.setDriver_id(driver.get("driver_id").getAsString());
        user.setPhone(phone);
        SessionManager sessionManager = new SessionManager(RuntimeEnvironment.getApplication());
        sessionManager.setUserDetail(user);
        sessionManager.login();
        return sessionManager;
    }
}
