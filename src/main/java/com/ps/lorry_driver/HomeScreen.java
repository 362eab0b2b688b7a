/*
 * Hosts either the home fragment or, when the session holds a running tralla ride with its detail,
 * HomeTrallaFragment in home_container, and swaps in the other screens from the options menu on
 * the back stack. On creation it starts LocationNotifyService for a logged-in driver and can show
 * an admin message carried by the launching intent. The availability toggle and logout each post
 * driver_id behind a progress dialog and change the session only on a "success" answer. Static
 * fields expose the current instance and the ride data to other code.
 */
package com.ps.lorry_driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;

import com.ps.DTO.NotificationDTO;
import com.ps.DTO.NotificationTrallaDTO;
import com.ps.Services.LocationNotifyService;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.fragment.AboutusFragment;
import com.ps.fragment.AccountHistoryFragment;
import com.ps.fragment.HomeFragment;
import com.ps.fragment.HomeTrallaFragment;
import com.ps.fragment.NotificationFragment;
import com.ps.fragment.OrderHistoryFragment;
import com.ps.fragment.PaymentHistoryFragment;
import com.ps.fragment.ReviewRattingFragment;
import com.ps.fragment.SettingssFragment;
import com.ps.fragment.WalletFragment;
import com.ps.helper.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The screen every flow returns to. It shows the home map (or the running shared trip) and reaches
 * every other screen through its options menu.
 */
public class HomeScreen extends AppCompatActivity {

    public static NotificationDTO notificationDTO;
    /**
     * Reloaded from the session in onCreate whenever a tralla ride is saved, so it is available
     * again after the screen is recreated.
     */
    public static NotificationTrallaDTO notificationTrallaDTO;
    /**
     * The live instance for code outside the activity; set in onCreate and cleared in onDestroy.
     */
    public static HomeScreen homeScreen;

    private SessionManager sessionManager;
    /**
     * The dialog of the latest request; each callback dismisses whatever this holds when it runs.
     */
    private ProgressDialog pDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the session's language before any resource is loaded.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeScreen = this;
        sessionManager = new SessionManager(this);
        // Location reporting runs only for a logged-in driver; a successful logout stops it again.
        if (sessionManager.isLogin()) {
            startService(new Intent(this, LocationNotifyService.class));
        }
        // A recreated screen (language switch) gets its fragments back from the fragment manager and
        // shows the admin message only once.
        if (sessionManager.isOnTrallaRide() && sessionManager.getTrallaRideDetail() != null) {
            // Refreshed on every creation, recreation included, so a restarted process gets the
            // ride back from the session.
            notificationTrallaDTO = sessionManager.getTrallaRideDetail();
            if (savedInstanceState == null) showFragment(new HomeTrallaFragment(), false);
        } else if (savedInstanceState == null) {
            showFragment(new HomeFragment(), false);
        }
        // The constant goes first, so a missing extra (null) yields false instead of a crash;
        // PushTest's background admin push builds exactly this intent.
        if (savedInstanceState == null && "show_Dialog".equals(getIntent().getStringExtra("show_Dialog"))) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(getIntent().getStringExtra("message"))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        // Menu screens go on the back stack so Back returns to the home fragment; the root
        // fragment does not, so Back from it leaves the activity.
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Mirrors the stored availability; invalidateOptionsMenu after a change re-runs this
        // method to refresh the check mark.
        menu.findItem(R.id.menu_availability).setChecked(sessionManager.isAvailable());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_hotlist:
                showFragment(new NotificationFragment(), true);
                return true;
            case R.id.menu_order_history:
                showFragment(new OrderHistoryFragment(), true);
                return true;
            case R.id.menu_account_history:
                showFragment(new AccountHistoryFragment(), true);
                return true;
            case R.id.menu_payment:
                showFragment(new PaymentHistoryFragment(), true);
                return true;
            case R.id.menu_wallet:
                showFragment(new WalletFragment(), true);
                return true;
            case R.id.menu_reviews:
                showFragment(new ReviewRattingFragment(), true);
                return true;
            case R.id.menu_settings:
                showFragment(new SettingssFragment(), true);
                return true;
            case R.id.menu_about:
                showFragment(new AboutusFragment(), true);
                return true;
            case R.id.menu_availability:
                // Asks for the opposite of the stored state: a stored true sends available false,
                // which is status "1".
                availabilityVolleyRequestApi(!sessionManager.isAvailable());
                return true;
            case R.id.menu_logout:
                // The session is cleared only after the server confirms.
                logoutVolleyRequestApi();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns availability on (status "0") or off (status "1"), the sense of the login answer's status.
     */
    private void availabilityVolleyRequestApi(final boolean available) {
        showProgressDialog();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl(Constants.AVAILABLE_STATUS), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("message").equals("success")) {
                        // Stored only on success, so a failed call leaves the session and the
                        // check mark as they were.
                        sessionManager.available(available);
                        invalidateOptionsMenu();
                    } else {
                        // Throws JSONException when the failure key is missing; the catch below
                        // turns that into server_comm_fail.
                        showFailureMessage(jsonObject);
                    }
                } catch (Exception e) {
                    Toast.makeText(HomeScreen.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error closes the dialog and changes nothing else.
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("status", available ? "0" : "1");
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(req);
    }

    private void logoutVolleyRequestApi() {
        showProgressDialog();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl(Constants.LOGOUT_API), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("message").equals("success")) {
                        // Stops location reporting, clears the stored login, then closes the home
                        // screen, undoing what onCreate starts for a logged-in driver.
                        stopService(new Intent(HomeScreen.this, LocationNotifyService.class));
                        sessionManager.logoutUser();
                        finish();
                    } else {
                        showFailureMessage(jsonObject);
                    }
                } catch (Exception e) {
                    Toast.makeText(HomeScreen.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only driver_id is sent; it is read when the request is built, before logoutUser
                // clears the session.
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(req);
    }

    private void showProgressDialog() {
        // It cannot be closed by an outside touch; each request gets its own dialog, stored in
        // pDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /** The server's failure text in the session's language: "0" Arabic, "1" English. */
    private void showFailureMessage(JSONObject jsonObject) throws Exception {
        // Any language value other than "0" or "1" shows no message.
        if (sessionManager.isLanguage().equals("0")) {
            Toast.makeText(this, jsonObject.getString("arabic_message"), Toast.LENGTH_SHORT).show();
        } else if (sessionManager.isLanguage().equals("1")) {
            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a newer one was created must not clear the newer
        // reference.
        if (homeScreen == this) {
            homeScreen = null;
        }
        super.onDestroy();
    }
}
