/*
 * Checks where the splash screen leads: with no session it starts the login screen, and after
 * logIn it starts the home screen. Both tests build that next screen from the intent that
 * nextScreenOfSplash hands back.
 */
package com.ps.lorry_driver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ps.BackendTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends BackendTestCase {

    private Intent nextScreenOfSplash() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the get on the next line still
        // finds it. The wait is there because the splash may start its successor only after setup
        // has returned.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutSessionTheLoginScreenShows() throws Exception {
        Intent next = nextScreenOfSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_email).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.submit_button).getVisibility());
    }

    @Test
    public void loggedInTheHomeScreenShows() throws Exception {
        logIn("1012345678");
        Intent next = nextScreenOfSplash();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
        // HomeScreen keeps itself in a static field; the instance just built must be the one
        // stored there.
        assertEquals(home, HomeScreen.homeScreen);
    }
}
