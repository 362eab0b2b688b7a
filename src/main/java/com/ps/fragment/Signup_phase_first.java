/*
 * Runs the first signup step: it reads name, email, password and phone fields plus a country code,
 * and checks them in a fixed order. The first check that fails shows a toast and focuses its
 * field. Entered values are copied into static fields on SignUp, which other steps and the request
 * body read. On success it either moves the shared pager to page 1, or it reads the device
 * location and posts a registration request with Volley. A success reply opens mobile verification
 * and closes this activity and the login screen. A failure reply shows the server message in the
 * language the session has stored.
 */
package com.ps.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ps.Utils.GPSTracker;
import com.ps.Utils.SessionManager;
import com.ps.Utils.Validation;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.LoginActivity;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.SignUp;
import com.ps.lorry_driver.TermsAndConditionsActivity;
import com.ps.lorry_driver.VerifyMobileNoActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class Signup_phase_first extends Fragment  {

    private ConnectionDetector connectionDetector;
    LinearLayout txtNext;
    private GPSTracker gps;
    private ProgressDialog pDialog;
    private SessionManager sessionManager;
    /**
     * These are static, so other classes can read the current input without an instance; each
     * creation of the view replaces them with the new view's widgets.
     */
    public static EditText edtFname, edtLname, edtEmail, edtPassword, edtConfirmpass, edtPhonenumber;
    private LinearLayout relPhone;
    private ImageView checkb;
    private TextView check_status;
    /**
     * Set in onCreateView, so it points at the instance whose view was created most recently.
     */
    public static Signup_phase_first signup_phase_first;
    private CountryCodePicker countryCodePicker;
    private LinearLayout company_info_status;

    /**
     * Stores page and title in the arguments bundle under "someInt" and "someTitle". The framework
     * keeps the arguments when it recreates the fragment.
     */
    public static Signup_phase_first newInstance(int page, String title) {
        Signup_phase_first fragmentFirst = new Signup_phase_first();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.signup_step1, container, false);
        // Assigned before initView, so the static reference is in place as soon as the widgets are
        // wired.
        signup_phase_first = this;
        initView(view);
        return view;
    }

    private void initView(View view) {
        txtNext = (LinearLayout) view.findViewById(R.id.btNext);
        edtFname = (EditText) view.findViewById(R.id.edtFname);
        edtLname = (EditText) view.findViewById(R.id.edtLname);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);
        edtConfirmpass = (EditText) view.findViewById(R.id.edtConfirmPassword);
        edtPhonenumber = (EditText) view.findViewById(R.id.edtPhone);
        relPhone = (LinearLayout) view.findViewById(R.id.relPhone);
        checkb = (ImageView) view.findViewById(R.id.checkb);
        check_status = (TextView) view.findViewById(R.id.check_status);
        countryCodePicker = (CountryCodePicker) view.findViewById(R.id.ccp);
        company_info_status = (LinearLayout) view.findViewById(R.id.company_info_status);
        // Kept for the registration reply, where its language value picks which server message to
        // show.
        sessionManager = new SessionManager(getActivity());
        check_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
                startActivity(intent);
            }
        });
        checkb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag lives on SignUp, and validationCheck reads it there; this image is only
                // changed here on click, so the two agree only while every toggle goes through
                // this listener.
                if (SignUp.is_checked == true) {
                    SignUp.is_checked = false;
                    checkb.setImageResource(R.drawable.uncheck_);
                } else {
                    checkb.setImageResource(R.drawable.check_filed);
                    SignUp.is_checked = true;
                }
            }
        });

        // Both buttons run the same checks; only the argument decides whether a valid form goes to
        // the next page or is registered at once.
        company_info_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validationCheck(true);
            }
        });
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validationCheck(false);
            }
        });
        // Called last because the listeners it installs use the fields found above.
        focasChange();
    }






    /**
     * Copies raw input into SignUp before checking, so SignUp holds the latest text even when a
     * check fails. Checks run top to bottom and only the first failure is reported: an empty first
     * name together with a bad email shows just the first-name toast.
     */
    public void validationCheck(boolean add_company_info) {
        SignUp.fname = edtFname.getText().toString();
        SignUp.lname = edtLname.getText().toString();
        SignUp.email = edtEmail.getText().toString();
        SignUp.password = edtPassword.getText().toString();
        SignUp.conpaswored = edtConfirmpass.getText().toString();
        // Leading zeros are stripped before storing: "0501234567" is stored as "501234567".
        SignUp.phone = removeLeadingZeroes(edtPhonenumber.getText().toString());
        SignUp.country_code = countryCodePicker.getSelectedCountryCode();
        if (edtFname.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.first_name_requ, Toast.LENGTH_SHORT).show();
            edtFname.requestFocus();
        } else if (edtLname.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.last_name_requ, Toast.LENGTH_SHORT).show();
            edtLname.requestFocus();
        } else if (edtEmail.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.email_requ, Toast.LENGTH_SHORT).show();
            edtEmail.requestFocus();
        } else if (!Validation.isValidEmail(edtEmail.getText().toString().trim().toString())) {
            Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
            edtEmail.requestFocus();
        } else if (edtPassword.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_SHORT).show();
            edtPassword.requestFocus();
        } else if (edtPassword.getText().toString().trim().length() < 6 || !Validation.passwordCharValidation(edtPassword.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.password_validation, Toast.LENGTH_SHORT).show();
            edtPassword.requestFocus();
        } else if (edtConfirmpass.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.confirm_password_required, Toast.LENGTH_SHORT).show();
            edtConfirmpass.requestFocus();
        } else if (!edtPassword.getText().toString().trim().toString().equals(edtConfirmpass.getText().toString().trim().toString())) {
            Toast.makeText(getActivity(), R.string.confirm_password_not_match, Toast.LENGTH_SHORT).show();
            edtConfirmpass.requestFocus();
        } else if (edtPhonenumber.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.phone_number_requ, Toast.LENGTH_SHORT).show();
            edtPhonenumber.requestFocus();
        } else if (removeLeadingZeroes(edtPhonenumber.getText().toString().trim()).length() < 10) {
            Toast.makeText(getActivity(), R.string.invalid_phone_num, Toast.LENGTH_SHORT).show();
            edtPhonenumber.requestFocus();
        } else if (SignUp.is_checked == false) {
            Toast.makeText(getActivity(), R.string.please_check_terms_conditions, Toast.LENGTH_SHORT).show();
        } else {
            // The stored values are untrimmed; only the checks above trim them.
            SignUp.fname = edtFname.getText().toString();
            SignUp.lname = edtLname.getText().toString();
            SignUp.email = edtEmail.getText().toString();
            SignUp.password = edtPassword.getText().toString();
            SignUp.conpaswored = edtConfirmpass.getText().toString();
            SignUp.phone = removeLeadingZeroes(edtPhonenumber.getText().toString());
            SignUp.country_code = countryCodePicker.getSelectedCountryCode();
            // true moves the shared pager to index 1; false registers without that page.
            if (add_company_info == true) {
                SignUp.vpPager.setCurrentItem(1);
            } else {
                if (!isInternet()) {
                    Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                } else {
                    // Must run before the request is queued: getParams reads the gps field, which
                    // only this call assigns.
                    getCurrentLocation();
                    registrationVolleyRequestApi();
                }
            }
        }
    }

    public boolean isInternet() {
        // A new detector is built on each call.
        connectionDetector = new ConnectionDetector(getActivity());
        return connectionDetector.isConnectingToInternet();
    }

    /**
     * Copies the same fields as validationCheck, but trimmed.
     */
    public void text() {
        SignUp.fname = edtFname.getText().toString().trim();
        SignUp.lname = edtLname.getText().toString().trim();
        SignUp.email = edtEmail.getText().toString().trim();
        SignUp.password = edtPassword.getText().toString().trim();
        SignUp.conpaswored = edtConfirmpass.getText().toString().trim();
        SignUp.phone = removeLeadingZeroes(edtPhonenumber.getText().toString().trim());
        SignUp.country_code = countryCodePicker.getSelectedCountryCode();
    }

    public void getCurrentLocation() {
        // gps is assigned even when no location is available, so getParams can still read it after
        // the settings prompt is shown. getParams reads the coordinates again from this same
        // tracker.
        gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()) {
            gps.getLatitude();
            gps.getLongitude();
        } else {
            gps.showSettingsAlert();
        }
    }

    /**
     * Shows a progress dialog and posts the form to "Driver/driverRegistration"; both callbacks
     * dismiss the dialog.
     */
    private void registrationVolleyRequestApi() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // The back key can cancel the dialog, but a touch outside cannot.
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("Driver/driverRegistration"),
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a "message" of exactly "success" counts as registered.
                            if (jsonObject.getString("message").equals("success")) {
                                // Finishing the login screen through its static reference and then
                                // this activity leaves only the verification screen open.
                                if (LoginActivity.loginActivity != null) {
                                    LoginActivity.loginActivity.finish();
                                }
                                Intent i = new Intent(getActivity(), VerifyMobileNoActivity.class);
                                startActivity(i);
                                getActivity().finish();
                            } else {
                                if (sessionManager.isLanguage().equals("0")) {
                                    Toast.makeText(getActivity(), "" + StringEscapeUtils.unescapeJava(jsonObject.getString("arabic_message")), Toast.LENGTH_SHORT).show();
                                } else if (sessionManager.isLanguage().equals("1")) {
                                    Toast.makeText(getActivity(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismiss();
                    System.out.println("login_responce...Error");
                    Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }) {
            // Volley calls this while building the body, so it reads the SignUp values and gps as
            // they are at send time. Company fields are sent empty with "is_company" set to "0".
            // The country code gets a "+" prefix: "20" becomes "+20". Coordinates become strings
            // through concatenation with "".
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("first_name", SignUp.fname);
                params.put("last_name", SignUp.lname);
                params.put("email", SignUp.email);
                params.put("password", SignUp.password);
                params.put("phone", SignUp.phone);
                params.put("is_company", "0");
                params.put("company_name", "");
                params.put("company_id", "");
                params.put("industry_id", "");
                params.put("company_email", "");
                params.put("address", "");
                params.put("landline_no", "");
                params.put("service_id", "1");
                params.put("sub_service_id", "1");
                params.put("country_id", "2");
                params.put("city_id", "3");
                params.put("latitude", "" + gps.getLatitude());
                params.put("longitude", "" + gps.getLongitude());
                params.put("device_id", takeDeviceToken());
                params.put("device_type", "0");
                params.put("country_code", "+" + SignUp.country_code);
                return params;
            }
        };
        try {
            // Queued on the application-wide queue held by MyApplication; an exception here is
            // swallowed.
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    //    Get device token for notifications
    private String takeDeviceToken() {
        // A missing "regId" yields "", so the token is never absent
        // from the body.
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("lorry_firebase", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", "");
        if (regId == null) {
            return  "";
        } else {
            System.out.println("Device Token..." + regId);
            return regId;
        }
    }

    /**
     * Each field shows one background while focused and another when not. The phone field changes
     * its container relPhone instead of itself, so the country picker inside it is highlighted
     * too.
     */
    public void focasChange(){
        edtFname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    edtFname.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    edtFname.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });

        edtLname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    edtLname.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    edtLname.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });

        edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    edtEmail.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    edtEmail.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });

        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    edtPassword.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    edtPassword.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });

        edtConfirmpass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    edtConfirmpass.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    edtConfirmpass.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });

        edtPhonenumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    relPhone.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    relPhone.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });
    }

    /**
     * Removes every leading '0': "007" gives "7", "000" gives "", and "" stays "" because indexOf
     * returns -1. A null argument throws NullPointerException.
     */
    public static String removeLeadingZeroes(String s){
        while (s.indexOf("0") == 0){
            s = s.substring(1);
        }
        return s;
    }
}
