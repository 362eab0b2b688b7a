/*
 * Runs the phone verification step after sign-up: it reads the number and country code from
 * SignUp's static fields, shows the number read-only, and starts a 30-second countdown before
 * resending is allowed. Verify posts the phone and the entered code to "Driver/checkOtp". On
 * success it stores the phone in the session user, turns on remember-me with the phone and
 * password from the reply, opens LoginActivity and finishes; otherwise it clears the code and
 * opens WrongVerifyCodeActivity. Resend posts the phone to "Driver/resendOtp" and shows a
 * confirmation or the server's message. Static fields expose this instance, its code field, the
 * phone and the code to other classes.
 */
package com.ps.lorry_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.DTO.UserDTO;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class VerifyMobileNoActivity extends AppCompatActivity {
    /**
     * Set in initializeView and cleared in onDestroy only while it still points at the instance
     * being destroyed, so a newer instance's registration survives an older one's teardown.
     */
    public static VerifyMobileNoActivity verifyMobileNoActivity;
    /**
     * Shared statically and cleared together with verifyMobileNoActivity under the same ownership
     * check.
     */
    public static EditText verification_code;
    private EditText mobile_no;
    private TextView country_code;
    private TextView timer;
    private TextView verify_status;
    private RelativeLayout verify_action;
    private LinearLayout change_mobile_action;
    private LinearLayout re_send_action;
    private LinearLayout back_action;
    private ConnectionDetector connectionDetector;
    private SessionManager sessionManager;
    //ProgressDialog
    private ProgressDialog pDialog;
    /**
     * Read by both requests and reapplied to the phone field in onResume, so a value written here
     * while this screen is paused shows when it returns.
     */
    public static String vPhone_No="";
    /**
     * Captured when Verify is tapped and read later by getParams when the request is sent.
     */
    public static String vOtp="";
    private UserDTO userDTO;

    /**
     * Splits on single spaces, upper-cases each word's first character and keeps the rest as is.
     * Empty words throw on charAt(0) and are skipped by the catch, so "hello  world" gives "Hello
     * World". An empty input gives "", and a null input throws from split outside the try.
     */
    public static String toTitleCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            try {
                sb.append(Character.toUpperCase(arr[i].charAt(0)))
                        .append(arr[i].substring(1)).append(" ");
            } catch (Exception e) {
            }

        }
        return sb.toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_mobile_no_view);
        initializeView();
    }

    @Override
    protected void onDestroy() {
        if (verifyMobileNoActivity == this) {
            verifyMobileNoActivity = null;
            verification_code = null;
        }
        super.onDestroy();
    }

    public void initializeView() {
        // Registers this instance statically before anything else, so other classes can reach it
        // even if later setup steps fail.
        verifyMobileNoActivity = this;
        back_action = (LinearLayout) findViewById(R.id.back_action);
        verification_code = (EditText) findViewById(R.id.verification_code);
        mobile_no = (EditText) findViewById(R.id.mobile_no);
        timer = (TextView) findViewById(R.id.timer);
        // The initial label matches the 30-second countdown started at the end of this method.
        timer.setText("30 " + getResources().getString(R.string.sec));
        country_code = (TextView) findViewById(R.id.country_code);
        verify_status = (TextView) findViewById(R.id.verify_status);
        verify_action = (RelativeLayout) findViewById(R.id.verify_action);
        change_mobile_action = (LinearLayout) findViewById(R.id.change_mobile_action);
        re_send_action = (LinearLayout) findViewById(R.id.re_send_action);
        sessionManager = new SessionManager(this);
        // Reads the sign-up values from SignUp's static fields. If any step throws, the rest of
        // this block is skipped, leaving the phone field editable and vPhone_No unchanged.
        try {
            if (SignUp.fname.trim().length()>0) {
                verify_status.setText(getResources().getString(R.string.welcome_msg));
            }else{
                verify_status.setText(getResources().getString(R.string.welcome_msg));
            }
            country_code.setText("+" + SignUp.country_code + " ");
            vPhone_No=SignUp.phone;
            mobile_no.setText(vPhone_No);
            mobile_no.setEnabled(false);
        } catch (Exception e) {
        }
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wantToCloseDialog();
            }
        });
        verify_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code made only of spaces counts as empty, because it is trimmed before the
                // length check.
                if(verification_code.getText().toString().trim().length() == 0) {
                    Toast.makeText(VerifyMobileNoActivity.this, R.string.enter_verification_code, Toast.LENGTH_SHORT).show();
                }else {
                    // Stored before the connectivity check, so the trimmed code is kept even when
                    // the request is not sent.
                    vOtp=verification_code.getText().toString().trim();
                    if (!isInternet()) {
                        Toast.makeText(VerifyMobileNoActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                    } else {
                        checkOtpRequestApi();
                    }
                }
            }
        });
        change_mobile_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VerifyMobileNoActivity.this, ChangeMobileNoActivity.class));
            }
        });
        re_send_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInternet()) {
                    Toast.makeText(VerifyMobileNoActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                } else {
                    reSendOtpRequestApi();
                }
            }
        });
        // Resend stays disabled until the countdown's onFinish enables it.
        re_send_action.setEnabled(false);
        remaningTime();
    }

    public void remaningTime() {
        // Counts down 30000 ms in 1000 ms ticks, and integer division shows whole seconds, e.g.
        // 29400 ms displays "29". It is started only from initializeView, so once it has finished,
        // resend stays enabled for any number of later taps.
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                timer.setText((millisUntilFinished / 1000) + " " + getResources().getString(R.string.sec));
            }

            public void onFinish() {
                timer.setText("00");
                re_send_action.setEnabled(true);
            }

        }.start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the shared number each time the screen returns to the front, and keeps the
        // field read-only.
        mobile_no.setText(vPhone_No);
        mobile_no.setEnabled(false);
    }
    /**
     * Shows a blocking progress dialog and posts the phone and code. Both listeners dismiss the
     * dialog before acting.
     */
    private void checkOtpRequestApi() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("Driver/checkOtp"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("message").equals("success")) {
                                try {
                                    // Updates only the phone of the stored session user; a failure
                                    // here is ignored and the steps below still run.
                                    UserDTO userDTO = sessionManager.getUserDetail();
                                    userDTO.setPhone(vPhone_No);
                                    sessionManager.setUserDetail(userDTO);
                                } catch (Exception e) {
                                }
                                try {
                                    // Saves the phone and password from the reply's "result"
                                    // object with remember-me on. If that object or a key is
                                    // missing, this is skipped and navigation still happens.
                                    JSONObject loginObject = jsonObject.getJSONObject("result");
                                    sessionManager.rememberMe(true);
                                    sessionManager.setUserNamePwd(loginObject.getString("phone"), loginObject.getString("password"));
                                } catch (Exception e) {
                                }
                                // finish() follows so that Back from the login screen does not
                                // return to verification.
                                startActivity(new Intent(VerifyMobileNoActivity.this, LoginActivity.class).putExtra("DEFULT_LOGIN", "DEFULT_LOGIN"));
                                finish();
                            } else {
                                // A non-success reply clears the typed code before showing the
                                // wrong-code screen.
                                verification_code.setText("");
                                startActivity(new Intent(VerifyMobileNoActivity.this, WrongVerifyCodeActivity.class));
                            }
                        } catch (Exception e) {
                            // Unparseable replies and missing "message" keys land here.
                            Toast.makeText(VerifyMobileNoActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismiss();
                    System.out.println("forgot_password_responce...Error");
                    Toast.makeText(VerifyMobileNoActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", vPhone_No);
                params.put("otp", vOtp);
                return params;
            }
        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    /**
     * Posts only the current vPhone_No. It does not restart the countdown, so resend stays enabled
     * afterwards.
     */
    private void reSendOtpRequestApi() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("Driver/resendOtp"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pDialog.dismiss();
                            try {
                                System.out.println("re_send_otp_responce..." + response.toString());
                            } catch (Exception e) {
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("message").equals("success")) {
                                // A "success" reply opens a dialog showing the number the code was
                                // sent to.
                                reSendDialog();
                            } else
                            {
                                if(sessionManager.isLanguage().equals("0")){
                                    Toast.makeText(VerifyMobileNoActivity.this, ""+ StringEscapeUtils.unescapeJava(jsonObject.getString("arabic_message")), Toast.LENGTH_SHORT).show();
                                }else if(sessionManager.isLanguage().equals("1")){
                                    Toast.makeText(VerifyMobileNoActivity.this, ""+ jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(VerifyMobileNoActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismiss();
                    System.out.println("forgot_password_responce...Error");
                    Toast.makeText(VerifyMobileNoActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", vPhone_No);
                return params;
            }
        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    private void reSendDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getResources().getString(R.string.re_send_code_on_this_mobile_no)+" +"+SignUp.country_code+" "+vPhone_No)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the on-screen back button instead of closing
        // directly.
        wantToCloseDialog();
    }
    private void wantToCloseDialog() {
        // setCancelable(false) means the dialog can only be closed with Yes or No.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(R.string.verify_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes closes the screen without sending any request.
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    public boolean isInternet() {
        // Creates a new detector on each call and returns its current connectivity answer.
        connectionDetector = new ConnectionDetector(this);
        return connectionDetector.isConnectingToInternet();
    }
    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through LocaleHelper.onAttach, so string resources in this
        // screen come from the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
