/*
 * Collects the old, new and confirm passwords and checks them locally in a fixed order, showing
 * one toast for the first failure. Only a form that passes every check is posted, as driver_id,
 * old and new password, to the change-password endpoint. The click stores the trimmed passwords in
 * fields that the request's getParams reads later. An answer whose message is "success" closes the
 * screen; any other answer is shown in the session's language.
 */
package com.ps.lorry_driver;

import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * Changes the driver's password (opened from the settings): old, new and confirm password.
 */
public class ChangePasswordActivity extends AppCompatActivity {
    private LinearLayout back_action, change_password_action;
    private EditText old_password, new_password, confirm_password;
    private ProgressDialog pDialog;
    /**
     * Set on each click; getParams reads them when Volley builds the request body, so they hold
     * the values from the click that queued it.
     */
    private String strOldPassword = "", strNewPassword = "";
    private SessionManager sessionManager;
    private ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_view);
        initializeView();
    }

    public void initializeView() {
        back_action = (LinearLayout) findViewById(R.id.back_action);
        change_password_action = (LinearLayout) findViewById(R.id.change_password_action);
        old_password = (EditText) findViewById(R.id.old_password);
        new_password = (EditText) findViewById(R.id.new_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        // Supplies the language for failure messages and the driver_id sent with the request.
        sessionManager = new SessionManager(ChangePasswordActivity.this);
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        change_password_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so " abc123 " is checked and sent as "abc123".
                strOldPassword = old_password.getText().toString().trim();
                strNewPassword = new_password.getText().toString().trim();
                // The new password follows the sign-up rule.
                if (strOldPassword.length() == 0) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.home_enter_old_password, Toast.LENGTH_SHORT).show();
                } else if (strNewPassword.length() == 0) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.password_required, Toast.LENGTH_SHORT).show();
                } else if (strNewPassword.length() < 6 || !Validation.passwordCharValidation(strNewPassword)) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.password_validation, Toast.LENGTH_SHORT).show();
                } else if (confirm_password.getText().toString().trim().length() == 0) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.confirm_password_required, Toast.LENGTH_SHORT).show();
                } else if (!strNewPassword.equals(confirm_password.getText().toString().trim())) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.confirm_password_not_match, Toast.LENGTH_SHORT).show();
                } else if (!isInternet()) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                } else {
                    changePasswordVolleyRequestApi();
                }
            }
        });
    }

    private void changePasswordVolleyRequestApi() {
        // A new dialog per request: Back cancels it, an outside touch does not, and the queued
        // request is not tied to it, so its answer is still handled.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();

        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl(Constants.CHANGE_PASSWORD), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing so the dialog closes even when the answer is not
                    // JSON.
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the message "success" counts; getString throws on a missing key, and
                    // the catch then shows server_comm_fail.
                    if (jsonObject.getString("message").equals("success")) {
                        Toast.makeText(ChangePasswordActivity.this, R.string.home_password_changed, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (sessionManager.isLanguage().equals("0")) {
                        Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("arabic_message"), Toast.LENGTH_SHORT).show();
                    } else if (sessionManager.isLanguage().equals("1")) {
                        Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A network or HTTP error only closes the dialog; no toast is shown.
                    pDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // driver_id comes from the stored user detail, so the screen expects a logged-in
                // session.
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("old_password", strOldPassword);
                params.put("new_password", strNewPassword);
                return params;
            }
        };

        try {
            // Queued on the app's shared Volley request queue; its callbacks run on the main
            // thread.
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    public boolean isInternet() {
        connectionDetector = new ConnectionDetector(ChangePasswordActivity.this);
        return connectionDetector.isConnectingToInternet();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before onCreate, so setContentView and getString use the
        // session's language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
