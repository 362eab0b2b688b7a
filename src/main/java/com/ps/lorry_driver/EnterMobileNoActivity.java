/*
 * Collects a phone number for a driver coming from the login screen, then asks the server to send
 * a one-time code to it before opening the code-entry screen. A click on the action button
 * validates the field and writes the stripped number and country code into static fields on SignUp
 * and VerifyMobileNoActivity. It then checks connectivity and calls reSendOtpRequestApi, whose
 * Volley POST reads SignUp.phone when its parameters are built. On a "success" message both the
 * login screen and this one are finished, so back navigation skips them. The on-screen back button
 * and the hardware back key both go through a yes/no confirmation.
 */
package com.ps.lorry_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hbb20.CountryCodePicker;
import com.ps.Constants.Constants;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class EnterMobileNoActivity extends AppCompatActivity {

    private EditText verification_mobile_no;
    private TextView verify_status;
    private LinearLayout back_action;
    private CountryCodePicker countryCodePicker;
    private LinearLayout verification_mobile_no_action;
    private SessionManager sessionManager;
    private ProgressDialog pDialog;
    private ConnectionDetector connectionDetector;
    /**
     * Upper-cases the first letter of each space-separated word. Empty segments from repeated
     * spaces throw on charAt(0) and the catch skips them, so "ab  cd" becomes "Ab Cd".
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

    /**
     * Strips zeros from the front only, so "0098765" becomes "98765". A string of all zeros
     * becomes empty, and the loop then stops because indexOf returns -1.
     */
    public static String removeLeadingZeroes(String s) {
        while (s.indexOf("0") == 0) {
            s = s.substring(1);
        }
        return s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_mobile_no_social_view);
        initializeView();
    }

    public void initializeView() {
        back_action = (LinearLayout) findViewById(R.id.back_action);
        verification_mobile_no = (EditText) findViewById(R.id.verification_mobile_no);
        verify_status = (TextView)findViewById(R.id.verify_status);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        sessionManager = new SessionManager(EnterMobileNoActivity.this);
        verification_mobile_no_action = (LinearLayout) findViewById(R.id.verification_mobile_no_action);
        try {
            // Pre-fills the number field from a static on LoginActivity when it is set. The catch
            // keeps a failure here from skipping the listener setup below.
            if (LoginActivity.vUserEmail != null) {
                verification_mobile_no.setText(LoginActivity.vUserEmail);
            }
            verify_status.setText(getResources().getString(R.string.verify_otp)+"\n"+ getResources().getString(R.string.verify_mobile_number_verify));
        } catch (Exception e) {
        }
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wantToCloseDialog();
            }
        });
        verification_mobile_no_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input is rejected first. Length is then counted after leading zeros are
                // removed, so "0123456789" shrinks to nine characters and is refused. Only length
                // is checked, not which characters were typed.
                if (verification_mobile_no.getText().toString().trim().length() == 0) {
                    Toast.makeText(EnterMobileNoActivity.this, R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
                } else if (removeLeadingZeroes(verification_mobile_no.getText().toString().trim()).length() < 10) {
                    //Otherwise show toast
                    Toast.makeText(EnterMobileNoActivity.this, R.string.invalid_phone_num, Toast.LENGTH_SHORT).show();
                    verification_mobile_no.requestFocus();
                } else {
                    // These statics are set before the request because getParams reads
                    // SignUp.phone when Volley builds the body. VerifyMobileNoActivity reads
                    // vPhone_No after this screen is gone, and first and last name are cleared.
                    SignUp.fname = "";
                    SignUp.lname = "";
                    SignUp.phone = removeLeadingZeroes(verification_mobile_no.getText().toString().trim());
                    VerifyMobileNoActivity.vPhone_No = SignUp.phone;
                    SignUp.country_code = countryCodePicker.getSelectedCountryCode();
                    // Connectivity is checked only after validation passes, so input errors are
                    // reported even when offline.
                    if (!isInternet()) {
                        Toast.makeText(EnterMobileNoActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                    } else {
                        reSendOtpRequestApi();
                    }
                }
            }
        });
    }

    /**
     * Shows a progress dialog, then queues a POST whose only parameter is the phone number. Each
     * listener dismisses the dialog before acting on the reply.
     */
    private void reSendOtpRequestApi() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // Outside taps cannot close the dialog, but the back key can. The queued request still
        // runs and its listener still fires.
        pDialog.setCancelable(true);
        pDialog.show();

        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("Driver/resendOtp"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pDialog.dismiss();

                    try {
                        System.out.println("otp_responce..." + response.toString());
                    } catch (Exception e) {
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    String vMessage = jsonObject.getString("message");
                    // Only the exact message "success" moves on. Any other value is treated as an
                    // error to show in the user's language.
                    if (vMessage.equals("success")) {
                        startActivity(new Intent(EnterMobileNoActivity.this, VerifyMobileNoActivity.class));
                        if (LoginActivity.loginActivity != null) {
                            LoginActivity.loginActivity.finish();
                        }
                        finish();
                    } else {
                        try {
                            // Language "0" shows arabic_message after unescapeJava turns
                            // Java-style escape sequences into characters, and "1" shows message;
                            // any other language value shows nothing. If arabic_message is absent,
                            // getString throws and the catch falls back to vMessage.
                            if (sessionManager.isLanguage().equals("0")) {
                                Toast.makeText(EnterMobileNoActivity.this, "" + StringEscapeUtils.unescapeJava(jsonObject.getString("arabic_message")), Toast.LENGTH_SHORT).show();
                            } else if (sessionManager.isLanguage().equals("1")) {
                                Toast.makeText(EnterMobileNoActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(EnterMobileNoActivity.this, "" + vMessage, Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (Exception e) {
                    // Reached when the body is not JSON or has no message key.
                    Toast.makeText(EnterMobileNoActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismiss();
                    System.out.println("forgot_password_responce...Error");
                    Toast.makeText(EnterMobileNoActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", SignUp.phone);
                return params;
            }
        };

        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    //Intercept return press
    @Override
    public void onBackPressed() {
      wantToCloseDialog();
    }

    private void wantToCloseDialog() {
        // Because the dialog is not cancelable, only its buttons close it: Yes finishes this
        // activity and No just dismisses the dialog.
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(R.string.verify_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * A new ConnectionDetector is built on every call instead of being kept.
     */
    public boolean isInternet() {
        connectionDetector = new ConnectionDetector(EnterMobileNoActivity.this);
        return connectionDetector.isConnectingToInternet();
    }

    /**
     * Wraps the base context through LocaleHelper before any resources load, so every
     * getResources() call above uses the context it returns.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
