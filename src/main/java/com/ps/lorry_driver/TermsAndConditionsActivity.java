/*
 * Shows terms-and-conditions HTML fetched from the server in a WebView. On creation the WebView
 * first loads the empty vterms_condition, then initializeView posts to the "User/termsCondition"
 * endpoint through MyApplication's shared request queue while a progress dialog is shown. When the
 * reply's message is "success", the response listener picks the terms text by the session's
 * language setting and reloads the WebView with it. Any other reply, or a network failure, shows a
 * toast instead.
 */
package com.ps.lorry_driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TermsAndConditionsActivity extends AppCompatActivity {
    private LinearLayout back_action;
    private WebView html_view;
    private SessionManager sessionManager;
    /**
     * Starts empty, so the first load shows a blank page; if the session language is neither "0"
     * nor "1" it stays empty even after a successful reply.
     */
    private String vterms_condition = "";
    //ProgressDialog
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions_view);
        sessionManager = new SessionManager(this);
        initializeView();
    }

    /**
     * Must run after sessionManager is assigned in onCreate, because the response listener started
     * from here reads it.
     */
    public void initializeView() {
        back_action = (LinearLayout) findViewById(R.id.back_action);
        html_view = (WebView) findViewById(R.id.html_view);
        html_view.getSettings().setJavaScriptEnabled(true);
        html_view.loadData(vterms_condition, "text/html; charset=utf-8", "UTF-8");
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsAndConditionsActivity.this.finish();
            }
        });
        // Issued last, after html_view is found, because the response listener writes into
        // html_view.
        termsConditionVolleyRequestApi();
    }

    /**
     * Builds a POST with no form fields, shows a blocking progress dialog, and queues the request;
     * both listeners dismiss the dialog.
     */
    private void termsConditionVolleyRequestApi() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog but an outside touch cannot; cancelling hides only the
        // dialog, and the queued request still completes.
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("User/termsCondition"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pDialog.dismiss();
                            try {
                                System.out.println("terms_responce..." + response.toString());
                            } catch (Exception e) {
                            }
                            // Invalid JSON or a missing "message" key throws into the outer catch,
                            // which shows server_comm_fail.
                            JSONObject jsonObject = new JSONObject(response);
                            String vMessage = jsonObject.getString("message");
                            if (vMessage.equals("success")) {
                                // A language value of "0" selects the terms_condition_ar field and
                                // "1" selects terms_condition; a missing key for the chosen
                                // language also falls to the outer catch.
                                if (sessionManager.isLanguage().equals("0")) {
                                    vterms_condition = jsonObject.getString("terms_condition_ar");
                                } else if (sessionManager.isLanguage().equals("1")) {
                                    vterms_condition = jsonObject.getString("terms_condition");
                                }
                                html_view.loadData(vterms_condition, "text/html; charset=utf-8", "UTF-8");
                            } else {
                                // The server's message text is shown as it arrives, e.g. a reply
                                // with message "failed" toasts "failed".
                                Toast.makeText(TermsAndConditionsActivity.this, "" + vMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(TermsAndConditionsActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismiss();
                    System.out.println("forgot_password_responce...Error");
                    Toast.makeText(TermsAndConditionsActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through LocaleHelper.onAttach before the activity uses it, so
        // resource lookups such as R.string values come from the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
