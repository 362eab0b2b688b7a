/*
 * Shows the screen for a wrong verification code, with the phone number and ways to go back or ask
 * for a new code. The country code comes from a static field of SignUp and the phone number from
 * one of VerifyMobileNoActivity. Tapping resend shows a progress dialog and posts the phone number
 * to the Driver/resendOtp endpoint through the application's Volley queue. A "success" reply opens
 * a confirmation dialog whose OK button closes the screen; any other message is shown as a toast.
 */
package com.ps.lorry_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WrongVerifyCodeActivity extends AppCompatActivity {

    private LinearLayout back_action;

    private TextView mobile_no, send_again_action;

    /**
     * Created anew on each resend tap, so the callbacks dismiss whichever dialog the field holds
     * when they run.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wrong_verify_code);

        initializeView();
    }

    public void initializeView() {

        back_action = (LinearLayout) findViewById(R.id.back_action);
        mobile_no = (TextView) findViewById(R.id.mobile_no);
        send_again_action = (TextView) findViewById(R.id.send_again_action);

        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        send_again_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSendOtpRequestApi();
            }
        });

        try {
            // Any exception while building the label is ignored, so the layout's own text stays in
            // place.
            mobile_no.setText("Mobile +" + SignUp.country_code + " " + VerifyMobileNoActivity.vPhone_No);
        } catch (Exception e) {
        }
    }


    private void reSendOtpRequestApi() {
        pDialog = new ProgressDialog(WrongVerifyCodeActivity.this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // The back key can close the dialog but touching outside it cannot; closing it does not
        // cancel the request, so its callbacks still run later.
        pDialog.setCancelable(true);
        pDialog.show();

        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("Driver/resendOtp"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pDialog.dismiss();
                    try {
                        System.out.println("re_send_otp_responce..." + response.toString());
                    } catch (Exception e) {
                    }
                    // The reply must be a JSON object with a string "message"; bad JSON or a
                    // missing key goes to the catch below and shows the server_comm_fail toast.
                    JSONObject j = new JSONObject(response);

                    String vMessage = j.getString("message");

                    // The match is exact and case-sensitive, so a reply such as "Success" is shown
                    // as a toast instead.
                    if (vMessage.equals("success")) {
                        reSendDialog();
                    } else {
                        Toast.makeText(WrongVerifyCodeActivity.this, "" + vMessage, Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    Toast.makeText(WrongVerifyCodeActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismiss();
                    System.out.println("forgot_password_responce...Error");
                    Toast.makeText(WrongVerifyCodeActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the bare number is sent. The country code that appears in the label and in
                // the dialog is not part of the request.
                params.put("phone", VerifyMobileNoActivity.vPhone_No);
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
                .setMessage("Re-send code on this mobile no. +" + SignUp.country_code + " " + VerifyMobileNoActivity.vPhone_No)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Closing the activity after OK returns the user to the screen that
                        // started it.
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources are looked up through the context returned by LocaleHelper.onAttach, not the
        // raw base context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
