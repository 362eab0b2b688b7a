/*
 * Lets a driver request a password reset by email. The send button trims the input into strEmail
 * and rejects it if it is empty or if Validation.isValidEmail fails. It then checks connectivity,
 * and forgotPasswordVolleyRequestApi posts strEmail to the DriverSetting/forgotPassword endpoint.
 * A "success" reply shows a confirmation and clears the field; any other reply, an unparsable body
 * or a network error shows one generic failure message. The register link replaces this screen
 * with SignUp.
 */
package com.ps.lorry_driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.SessionManager;
import com.ps.Utils.Validation;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    private LinearLayout back_action;
    private LinearLayout btnSendPwd;
    private EditText edtEmail;
    private ProgressDialog pDialog;
    /**
     * Starts empty and is overwritten on each send click. getParams reads it when the request body
     * is built, so it must be set before the request is queued.
     */
    private String strEmail = "";
    private LinearLayout register_now;
    private SessionManager sessionManager;
    private ConnectionDetector connectionDetector;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        initializeView();
    }

    public void initializeView() {
        back_action = (LinearLayout) findViewById(R.id.back_action);
        btnSendPwd = (LinearLayout) findViewById(R.id.btnSendPwd);
        edtEmail = (EditText) findViewById(R.id.input_email);
        register_now = (LinearLayout)findViewById(R.id.register_now);
        sessionManager = new SessionManager(ForgotPasswordActivity.this);
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        register_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting SignUp removes this screen from the back stack, so back
                // from sign-up returns to whatever was beneath it.
                startActivity(new Intent(ForgotPasswordActivity.this, SignUp.class));
                finish();
            }
        });
        btnSendPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strEmail = edtEmail.getText().toString().trim();
                // The empty check runs before the format check, so a blank field gets the
                // "required" message rather than "invalid".
                if (edtEmail.getText().toString().trim().length() == 0) {
                    Toast.makeText(ForgotPasswordActivity.this, R.string.email_requ, Toast.LENGTH_SHORT).show();
                } else if (!com.ps.Utils.Validation.isValidEmail(strEmail)) {
                    Toast.makeText(ForgotPasswordActivity.this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
                } else {
                    if (!isInternet()) {
                        Toast.makeText(ForgotPasswordActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                    } else {
                        forgotPasswordVolleyRequestApi();
                    }
                }
            }
        });

    }

    /**
     * Each listener dismisses the progress dialog first, so the dialog does not stay up after a
     * reply or an error arrives.
     */
    private void forgotPasswordVolleyRequestApi() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // The back key may close the dialog, but the request continues and its listener still
        // runs.
        pDialog.setCancelable(true);
        pDialog.show();

        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("DriverSetting/forgotPassword"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pDialog.dismiss();

                    try {
                        System.out.println("forgot_password_responce..." + response.toString());
                    } catch (Exception e) {
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    String vMessage = jsonObject.getString("message");
                    // Any message other than exactly "success" falls through to the generic
                    // failure toast. The server's own text is never shown here.
                    if (vMessage.equals("success")) {
                        Toast.makeText(ForgotPasswordActivity.this, R.string.email_have_been_sent, Toast.LENGTH_SHORT).show();
                        // Clearing the field leaves strEmail holding the old address until the
                        // next click overwrites it.
                        edtEmail.setText("");
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Covers bodies that are not JSON or lack a message key.
                    Toast.makeText(ForgotPasswordActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismiss();
                    System.out.println("forgot_password_responce...Error");
                    Toast.makeText(ForgotPasswordActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", strEmail);
                return params;
            }
        };

        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a fresh ConnectionDetector on each call.
     */
    public boolean isInternet() {
        connectionDetector = new ConnectionDetector(ForgotPasswordActivity.this);
        return connectionDetector.isConnectingToInternet();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
