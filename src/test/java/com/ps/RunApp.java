package com.ps;

import android.app.Activity;
import android.content.Intent;

import com.ps.app.MyApplication;
import com.ps.lorry_driver.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: SplashActivity against the backend that -Dlorry.backend names, then
 * prints the screen it reaches (see README). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void launch() throws Exception {
        assertNotNull("start the backend stand-in and give -D" + MyApplication.BACKEND_PROPERTY,
                System.getProperty(MyApplication.BACKEND_PROPERTY));
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BackendTestCase.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("Reached " + screen.getClass().getSimpleName());
    }
}
