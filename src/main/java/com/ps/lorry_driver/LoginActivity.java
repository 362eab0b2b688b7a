/*
 * Drives the driver sign-in screen: it restores remembered credentials, validates the phone and
 * password fields, and posts them to the driver login endpoint through the shared Volley queue.
 * The submit handler first requires fine-location permission and connectivity. It then calls
 * getCurrentLocation so the gps field is set before getParams reads its coordinates, and only then
 * calls loginVolleyRequestApi. A successful response is copied into a UserDTO, saved through
 * SessionManager, and leads to HomeScreen; an OTP message leads to EnterMobileNoActivity instead.
 * Static fields hold the current instance, the entered phone and a new-login flag, and onCreate
 * resets them. A geocoder task can close the screen when the device's country is neither India nor
 * Egypt.
 */
package com.ps.lorry_driver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.DTO.UserDTO;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.GPSTracker;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Static handle to the latest instance, set in onCreate and used by requestPermission as the
     * activity for its permission calls.
     */
    public static LoginActivity loginActivity;
    /**
     * Holds the trimmed text of the first input, which the default login path sends as "phone";
     * cleared in onCreate and set just before the request is built.
     */
    public static String vUserEmail = "";
    /**
     * Reset to false in onCreate and set true only after a successful login response, just before
     * HomeScreen starts.
     */
    public static boolean is_login_new = false;
    private static final int REQUEST_PERMISSIONS = 20;
    private EditText  input_email;
    private TextView forgot_password;
    private EditText  input_password;
    private TextView  registration_action;
    private LinearLayout submit_button;
    private ImageView facebook_login, google_plus;
    private ProgressDialog pDialog;
    private CheckBox chkRememberme;
    private SessionManager sessionManager;
    private ConnectionDetector connectionDetector;
    private UserDTO userDTO;

    /**
     * vLogin_Type picks both the endpoint and the parameter set. The submit button always sets it
     * to "email". Only the value "facebook" switches to the social-login path, which sends
     * vUserName, vSocialId and vPhone_no and falls back to vImageUrl for the picture.
     */
    private String vUserName = "", vSocialId = "", vLogin_Type = "email";
    private String vPassword = "";
    private String vPhone_no = "";
    private String vMy_Address = "", vImageUrl = "";
    /**
     * Replaced by getCurrentLocation and onResume; getParams reads its coordinates, so it must be
     * set before a login request is sent.
     */
    private GPSTracker gps;
    /**
     * Intent extra; when it equals "DEFULT_LOGIN", initializeView clicks submit automatically.
     */
    private String DEFULT_LOGIN = "";
    int gpsPpermissionCheck;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so resources load in the chosen language before
        // any view is inflated.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new_new);
        // The static fields outlive instances, so they are reset here; permissions are requested
        // before the views are wired.
        loginActivity = this;
        is_login_new = false;
        vUserEmail = "";
        getPermission();//permission action
        initializeView();
    }


    /**************Permission section*******************/
    private void getPermission() {
        // True only for API levels above M (24 and later); on M itself the batch request is
        // skipped. The batch uses request code 100.
        if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.M) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.GET_TASKS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_SMS,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS

            }, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 7 is inspected; the submit button sends that code when fine location is not
        // granted. Any other code reaches default and does nothing.
        switch (requestCode) {
            case 7:

                String permission = "";
                int len = permissions.length;
                for (int i = 0; i < len; i++) {
                    permission = permissions[i];
                    // some permission(s) were denied
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // 2. user has checked the 'Never ask again' checkbox
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, permission);
                        // shouldShowRequestPermissionRationale returns false for a denied
                        // permission after the user chose not to be asked again. In that case the
                        // app settings screen is opened with this app's package URI, once for each
                        // such denied permission.
                        if (!showRationale) {
                            // 2. open the setting screen of the app so the user can grant the permission.
                            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            myAppSettings.setData(uri);
                            startActivityForResult(myAppSettings, 7);
                            Toast.makeText(LoginActivity.this, "Go to setting and allow location permission to access this feature", Toast.LENGTH_SHORT).show();
                        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                        }
                    }
                    // some permission(s) were granted
                    else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    }
                }
                break;

            default:
                break;
        }
    }

    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(loginActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        }
        // Requests camera and storage access with request code 1, which onRequestPermissionsResult
        // sends to its default branch.
        ActivityCompat.requestPermissions(loginActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }
    /**************Permission section*******************/


    public void getCurrentLocation() {
        // A fresh tracker replaces the gps field on each call; getParams later reads its latitude
        // and longitude, so this must run before loginVolleyRequestApi. When no provider is
        // enabled, the tracker's settings alert is shown instead.
        gps = new GPSTracker(LoginActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }


    public void initializeView() {
        submit_button = (LinearLayout) findViewById(R.id.submit_button);
        facebook_login = (ImageView) findViewById(R.id.facebook_login);
        google_plus = (ImageView) findViewById(R.id.google_plus);
        input_email = (EditText) findViewById(R.id.input_email);
        input_password = (EditText) findViewById(R.id.input_password);
        registration_action = (TextView) findViewById(R.id.registration_action);
        chkRememberme = (CheckBox) findViewById(R.id.chkRememberme);
        forgot_password = (TextView) findViewById(R.id.forgot_password);
        sessionManager = new SessionManager(LoginActivity.this);
        System.out.print("lenguege selected...." + sessionManager.isLanguage());


        // Restores saved credentials only while the remember-me flag is set. Otherwise both fields
        // start empty, so an automatic submit below ends at the empty-field toast.
        if (sessionManager.isRememberMe()) {
            chkRememberme.setChecked(true);
            input_email.setText(sessionManager.getUserNamePwd().get("user_name_rem"));
            input_password.setText(sessionManager.getUserNamePwd().get("user_pwd_rem"));

        } else {
            chkRememberme.setChecked(false);
            input_email.setText("");
            input_password.setText("");
        }

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });

        // Only the flag changes here; the saved name and password are written or blanked at submit
        // time.
        chkRememberme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    sessionManager.rememberMe(true);
                } else {
                    sessionManager.rememberMe(false);
                }
            }
        });

        // Swaps between two drawables to mark the focused field; the password field below does the
        // same.
        input_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // to turn on the background of layout
                if (hasFocus) {
                    input_email.setBackgroundResource(R.drawable.input_email_new);
                    // to turn off the background of layout
                } else {
                    input_email.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });

        input_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // to turn on the background of layout
                if (hasFocus) {
                    input_password.setBackgroundResource(R.drawable.input_email_new);
                    // to turn off the background of layout
                } else {
                    input_password.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });


        takeDeviceToken();


        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Checked on every tap. Without fine location, a runtime request with code 7 is
                // sent and login stops until the user taps again.
                gpsPpermissionCheck = ContextCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION);


                if (gpsPpermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7);

                } else {
                    // Validation order is phone, then password, then connectivity; the first
                    // failure shows a toast and nothing is sent. Because of trim, whitespace-only
                    // input counts as empty.
                    if (input_email.getText().toString().trim().length() == 0) {
                        Toast.makeText(LoginActivity.this, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
                    } else if (input_password.getText().toString().trim().length() == 0) {
                        Toast.makeText(LoginActivity.this, R.string.enter_password, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!isInternet()) {
                            Toast.makeText(LoginActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                        } else {
                            vUserEmail = input_email.getText().toString().trim();
                            vPassword = input_password.getText().toString().trim();
                            // Saves the trimmed credentials when remember-me is checked, or blanks
                            // them otherwise; any exception from the session store is swallowed so
                            // login still proceeds.
                            try {
                                if (chkRememberme.isChecked()) {
                                    sessionManager.setUserNamePwd(vUserEmail, vPassword);
                                } else {
                                    sessionManager.setUserNamePwd("", "");
                                }
                            } catch (Exception e) {
                            }

                            // Forces the phone/password path, then refreshes gps before the
                            // request reads its coordinates.
                            vLogin_Type = "email";
                            getCurrentLocation();


                            loginVolleyRequestApi();
                        }


                    }
                }

            }
        });

        registration_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignUp.class));
            }
        });

        // A missing extra yields null, which is normalised to empty so the trim/equals check
        // cannot throw; performClick runs the whole submit handler above.
        try {
            DEFULT_LOGIN = getIntent().getStringExtra("DEFULT_LOGIN");
        } catch (Exception e) {
        }
        if (DEFULT_LOGIN == null) DEFULT_LOGIN = "";
        if (DEFULT_LOGIN.trim().equals("DEFULT_LOGIN")) {
            submit_button.performClick();
        }
    }


    private void loginVolleyRequestApi() {
        // Both the success and error listeners dismiss this dialog first.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();
        // Relative endpoint path, resolved by Constants.getMethodUrl; only "facebook" switches to
        // the social-login path.
        String vURL = "Driver/driverLogin";
        if (vLogin_Type.trim().equals("facebook"))
            vURL = "Driver/driverSocialLogin";

        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl(vURL), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    String vMessage = jsonObject.getString("message");
                    // Only the exact message "success" logs in. A missing key among the required
                    // fields throws into the outer catch, which shows server_comm_fail.
                    if (vMessage.equals("success")) {
                        JSONObject loginObject = jsonObject.getJSONObject("result");
                        userDTO = new UserDTO();
                        userDTO.setDriver_id(loginObject.getString("driver_id"));
                        userDTO.setFirst_name(loginObject.getString("first_name"));
                        userDTO.setLast_name(loginObject.getString("last_name"));
                        userDTO.setEmail(loginObject.getString("email"));
                        // Strips plus signs, so "+20" is stored as "20".
                        userDTO.setCountry_code(loginObject.getString("country_code").replace("+", ""));
                        userDTO.setPassword(loginObject.getString("password"));
                        // Fields in this block are optional. A missing phone or profile_pic
                        // silently skips the rest of the block, but login continues.
                        try {
                            userDTO.setLogin_type(vLogin_Type);
                            userDTO.setPhone(loginObject.getString("phone"));
                            if (vLogin_Type.trim().equals("facebook")) {//for facebook
                                SignUp.fname = vUserName;
                                SignUp.lname = "";
                                SignUp.phone = vPhone_no;
                                String vProfile = "";
                                try {
                                    vProfile = loginObject.getString("profile_pic");
                                } catch (Exception e) {
                                }
                                // For social login, an absent or blank server picture falls back
                                // to vImageUrl; for example, profile_pic "" keeps the social image
                                // URL.
                                if (vProfile.trim().length() == 0)
                                    userDTO.setProfile_pic(vImageUrl);
                                else
                                    userDTO.setProfile_pic(loginObject.getString("profile_pic"));

                            } else //for email and phone
                                userDTO.setProfile_pic(loginObject.getString("profile_pic"));

                        } catch (Exception e) {
                        }


                        // status "0" marks the driver available, while "1" and any other value
                        // mark them unavailable. A missing status throws to the outer catch and
                        // aborts the login.
                        if (loginObject.getString("status").equals("0")) {
                            sessionManager.available(true);
                        } else if (loginObject.getString("status").equals("1")) {
                            sessionManager.available(false);
                        } else {
                            sessionManager.available(false);
                        }


                        /**********vehicle_list********************/
                        try {
                            // Only the first vehicle is stored; an empty or missing list leaves
                            // the vehicle fields unset without failing the login.
                            JSONArray v_Array = loginObject.getJSONArray("vehicle_list");
                            JSONObject v_Object = v_Array.getJSONObject(0);
                            userDTO.setVehicle_id(v_Object.getString("vehicle_id"));
                            userDTO.setVechile_license(v_Object.getString("vechile_license"));
                            userDTO.setInspection_date(v_Object.getString("inspection_date"));
                            userDTO.setInspection_period(v_Object.getString("inspection_period"));
                        } catch (Exception e) {
                        }
                        /**********vehicle_list********************/


                        sessionManager.setUserDetail(userDTO);
                        // Details are saved and the session is marked logged in before HomeScreen
                        // starts; finish then removes the login screen from the back stack.
                        is_login_new = true;
                        sessionManager.login();
                        startActivity(new Intent(LoginActivity.this, HomeScreen.class));
                        finish();
                    } else if (vMessage.equals("Please verify otp")) {
                        startActivity(new Intent(LoginActivity.this, EnterMobileNoActivity.class));
                    } else {
                        // Language "0" shows the server's Arabic text and "1" its default text;
                        // any other value shows no message.
                        if (sessionManager.isLanguage().equals("0")) {
                            Toast.makeText(LoginActivity.this, "" + jsonObject.getString("arabic_message"), Toast.LENGTH_SHORT).show();
                        } else if (sessionManager.isLanguage().equals("1")) {
                            Toast.makeText(LoginActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure dismisses the dialog and shows the generic server
                // error.
                try {
                    pDialog.dismiss();
                    System.out.println("login_responce...Error");
                    Toast.makeText(LoginActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it encodes the body, so it reads the field values as they
                // are at that moment, including the gps coordinates.
                Map<String, String> params = new HashMap<>();
                // Social login sends profile data plus fixed service, city and country ids of "1".
                // The default path sends only phone, password, device data and coordinates, with
                // email blank.
                if (vLogin_Type.trim().equals("facebook")) {
                    params.put("email", vUserEmail);
                    params.put("password", vPassword);
                    params.put("first_name", vUserName);
                    params.put("last_name", "");
                    params.put("phone", vPhone_no);
                    params.put("service_id", "1");
                    params.put("sub_service_id", "1");
                    params.put("city_id", "1");
                    params.put("country_id", "1");
                    params.put("company_name", "");
                    params.put("industry_id", "");
                    params.put("company_email", vUserEmail);
                    params.put("landline_no", vPhone_no);
                    params.put("social_id", vSocialId);
                    params.put("social_type", "facebook");
                    params.put("address", "");
                    params.put("device_type", "0");
                    // device_id is the stored messaging token, or empty when none is saved.
                    params.put("device_id", takeDeviceToken());
                    params.put("latitude", "" + gps.getLatitude());
                    params.put("longitude", "" + gps.getLongitude());
                } else {
                    params.put("phone", vUserEmail);
                    params.put("email", "");
                    params.put("password", vPassword);
                    params.put("device_type", "0");
                    params.put("latitude", "" + gps.getLatitude());
                    params.put("longitude", "" + gps.getLongitude());
                    params.put("device_id", takeDeviceToken());
                }
                return params;
            }
        };
        try {
            // Enqueues on the application-wide request queue.
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the tracker on every return to the screen, so a user coming back from location
        // settings is checked again and alerted while no provider is on.
        gps = new GPSTracker(this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    public boolean isInternet() {
        // Builds a new detector on each call and returns its current connectivity answer.
        connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isConnectingToInternet()) {
            return true;
        } else {
            return false;
        }
    }


    /*****************logout dialog*****************/
    private void logoutDialog() {
        // Shows the unsupported-app message and closes the activity when OK is pressed; it is
        // opened only from getAddressTask.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_not_support)
                .setMessage(R.string.app_not_support_egypt_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }/*****************logout dialog*****************/


    public String getAddress() {
        String vCountry = "";
        Geocoder geocoder;
        List<Address> addresses;
        // The English locale keeps country names comparable with the English literals checked in
        // getAddressTask.
        geocoder = new Geocoder(this, Locale.ENGLISH);

        try {
            // Reverse-geocodes the tracker's coordinates to at most one result. Any failure, or no
            // result, returns the empty string; getCountryName may itself return null.
            addresses = geocoder.getFromLocation(gps.getLatitude(), gps.getLongitude(), 1); // Here 1 represent max location result to returned
            if (addresses.size() > 0) {
                Address obj = addresses.get(0);
                vCountry = obj.getCountryName();
            }
        } catch (IOException e1) {
            System.out.println("IOException " + e1.getMessage());
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
        }
        return vCountry;
    }

    /**
     * Runs getAddress off the main thread because Geocoder lookups can block, then checks the
     * country in onPostExecute on the main thread.
     */
    private class getAddressTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            vMy_Address = getAddress();
            return vMy_Address;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (vMy_Address != null) {
                    System.out.println("My_Address..." + vMy_Address);
                    // The comparison ignores case, so "Egypt" or "INDIA" pass. Any other non-null
                    // name, including the empty result of a failed lookup, opens the closing
                    // dialog.
                    if (!vMy_Address.equalsIgnoreCase("india") && !vMy_Address.equalsIgnoreCase("egypt")) {
                        logoutDialog();
                    }
                }

            } catch (Exception e) {

            }

        }
    }

    private String takeDeviceToken() {
        // Reads "regId" from the private "lorry_firebase" preferences, defaulting to empty; the
        // null check keeps null out of the request map.
        String regId = getApplicationContext().getSharedPreferences("lorry_firebase", Context.MODE_PRIVATE).getString("regId", "");
        if (regId == null)
            regId = "";
        return regId;
    }

}
