/*
 * Second page of a driver signup pager: it collects company details, builds the registration
 * request and posts it. When the view is created it fires two Volley requests, one for industries
 * and one for countries, whose responses replace the industry and city spinner adapters. Choosing
 * a real industry triggers a company lookup that feeds the company-name autocomplete. Tapping Done
 * validates the first page's values, held in static fields of SignUp, and then this page's
 * industry choice; only then does it read the GPS position and post everything. The selected ids
 * (vIndustry_id, vCity_id, vCompany_Id) are written by listeners and read only when the
 * registration parameters are built.
 */
package com.ps.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.DTO.CityDTO;
import com.ps.DTO.CompanyDTO;
import com.ps.DTO.CountryDTO;
import com.ps.DTO.IndustryDTO;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.GPSTracker;
import com.ps.Utils.SessionManager;
import com.ps.Utils.Validation;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.LoginActivity;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.SignUp;
import com.ps.lorry_driver.VerifyMobileNoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Signup_phase_second extends Fragment implements AdapterView.OnItemSelectedListener {
    private SessionManager sessionManager;
    private IndustryDTO industryDTO;
    /**
     * Index 0 is always a placeholder with an empty id, so spinner positions map straight onto
     * this list.
     */
    private ArrayList<IndustryDTO> industryDTOs;
    private CountryDTO countryDTO;
    /**
     * Index 0 is a placeholder country holding a single placeholder city; matched countries are
     * appended after it.
     */
    private ArrayList<CountryDTO> countryDTOs;
    private CityDTO cityDTO;
    private ArrayList<CityDTO> cityDTOs;
    /**
     * Shared by the company parse loop and by isCompanyName, which points it at the matching entry
     * so the name watcher can read its id and email.
     */
    private CompanyDTO companyDTO;
    private ArrayList<CompanyDTO> companyDTOs;
    Spinner spin_industry_name, spinCountry, spinCity;
    /**
     * Stays null until getCurrentLocation runs; the registration parameters read latitude and
     * longitude from it.
     */
    private GPSTracker gps;
    private AutoCompleteTextView edtCompanynasme;
    EditText edtCompnayemail, edtComapnyAddress, edtCoPhonenumber, edtLandlinenumber;
    LinearLayout txtDone, spinCity_liner, spin_industry_name_liner;

    private ProgressDialog pDialog;
    private ConnectionDetector connectionDetector;
    /**
     * Filled from the form in callService and read when the registration request builds its
     * parameters.
     */
    String strCompanyname = "", vCompany_Id = "", strCompanyEmail = "", strCompanCity = "", strCompanyAddress = "",
            strPhone = "", strLandline = "";

    /**
     * Shown in the city spinner only until the country response installs its own adapter of
     * CityDTO entries.
     */
    String strCity[]={"Indore","Jabalpur","Bhopal","Gwalior","Others"};
    private String vIndustry_id = "", vIndustry_Name = "", vCountry_id = "", vCountry_Name = "", vCity_id = "3";
    LinearLayout relPhone;

    /**
     * Stores the two values in the argument bundle under "someInt" and "someTitle"; nothing in
     * this class reads them back.
     */
    public static Signup_phase_second newInstance(int i, String someTitle) {
        Signup_phase_second fragmentSecond = new Signup_phase_second();
        Bundle args = new Bundle();
        args.putInt("someInt", i);
        args.putString("someTitle", someTitle);
        fragmentSecond.setArguments(args);
        return fragmentSecond;
    }

    /**
     * Splits on single spaces and upper-cases only the first letter of each word, keeping the rest
     * as given. For "heavy  goods" the split gives "heavy", "" and "goods"; the empty piece throws
     * on charAt(0) and is skipped, so the result is "Heavy Goods". An all-caps "EGYPT" stays
     * "EGYPT".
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
        // trim drops the space appended after the last word.
        return sb.toString().trim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before the view is returned, because the network callbacks and
        // listeners it sets up use the fields it assigns.
        View view = inflater.inflate(R.layout.signup_step2, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        txtDone = (LinearLayout) view.findViewById(R.id.btnDone);

        relPhone = (LinearLayout) view.findViewById(R.id.relPhone);


        edtCompanynasme = (AutoCompleteTextView) view.findViewById(R.id.edtCompanyname);
        spin_industry_name = (Spinner) view.findViewById(R.id.spin_industry_name);
        spinCountry = (Spinner) view.findViewById(R.id.spinCountry);
        spin_industry_name_liner = (LinearLayout) view.findViewById(R.id.spin_industry_name_linear);
        spinCity_liner = (LinearLayout) view.findViewById(R.id.spinCity_linear);
        spinCity = (Spinner) view.findViewById(R.id.spinCity);
        edtCompnayemail = (EditText) view.findViewById(R.id.edtCompanyEmail);
        edtComapnyAddress = (EditText) view.findViewById(R.id.edtAddress);
        edtCoPhonenumber = (EditText) view.findViewById(R.id.edtCompanyPhone);
        edtLandlinenumber = (EditText) view.findViewById(R.id.edtLandLinenumber);
        // Formats the landline as the user types: four typed characters become three, a dash, then
        // the fourth.
        edtLandlinenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Once four characters are typed, a dash is inserted before the last one
                if (edtLandlinenumber.getText().length() == 4) {
                    // Keeps the text as it was before the dash; callService overwrites this value
                    // with the full field text on submit.
                    strLandline=edtLandlinenumber.getText().toString();
                    String tempString = edtLandlinenumber.getText().toString() + "-";
                    // For "0123", tempString is "0123-" and c is '3'; swapping the last two
                    // characters gives "012-3". The check on c skips the swap when the fourth
                    // character is already a dash.
                    char c= tempString.charAt(tempString.length() - 2);
                    if(c!='-') {
                        char[] stringArray = tempString.toCharArray();
                        stringArray[tempString.length() - 2] = stringArray[tempString.length() - 1];
                        stringArray[tempString.length() - 1] = c;
                        String tempString1 = new String(stringArray);
                        // setText fires onTextChanged again, but the text is now five characters
                        // long, so this branch does not run a second time.
                        edtLandlinenumber.setText(tempString1);
                        // Without this the cursor would jump to the start after setText.
                        edtLandlinenumber.setSelection(tempString1.length());
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // Read later by the registration response to pick which language's error message to show.
        sessionManager = new SessionManager(getActivity());


        spinCity.setOnItemSelectedListener(this);

        // Raw adapter over strCity; its items are plain strings, so selecting one here does not
        // change vCity_id.
        ArrayAdapter aa = new ArrayAdapter(getActivity(), R.layout.spinner_item, strCity);

        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



        //Setting the ArrayAdapter data on the Spinner
        spinCity.setAdapter(aa);

        // Returning false lets the spinner still handle the touch and open its dropdown; the
        // listener only highlights the wrapper.
        spinCity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spinCity_liner.setBackgroundResource(R.drawable.input_email_new);
                return false;
            }
        });


        // Resets the highlighted wrapper once a choice is made or dismissed; it is replaced when
        // the country list arrives.
        spinCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                spinCity_liner.setBackgroundResource(R.drawable.input_email_new_white);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spinCity_liner.setBackgroundResource(R.drawable.input_email_new_white);
            }
        });

        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All validation and the network call happen in callService; a tap that fails
                // validation only shows a toast.
                callService();
            }
        });

        // Both requests run asynchronously; their responses swap in the real industry and city
        // adapters some time after the view is shown.
        getIndustryVolleyRequestApi();
        getCountryRequestApi();

        focasChange();
    }


    /**
     * Gives each text field the same focus behaviour: on gaining focus both spinner wrappers
     * return to the plain background and the field gets the highlighted one; on losing focus it
     * returns to plain.
     */
    public void focasChange()
    {

        edtCompanynasme.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    spin_industry_name_liner.setBackgroundResource(R.drawable.input_email_new_white);
                    spinCity_liner.setBackgroundResource(R.drawable.input_email_new_white);
                    edtCompanynasme.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    edtCompanynasme.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });

        edtCompnayemail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    spin_industry_name_liner.setBackgroundResource(R.drawable.input_email_new_white);
                    spinCity_liner.setBackgroundResource(R.drawable.input_email_new_white);
                    edtCompnayemail.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    edtCompnayemail.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });


        edtComapnyAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    spin_industry_name_liner.setBackgroundResource(R.drawable.input_email_new_white);
                    spinCity_liner.setBackgroundResource(R.drawable.input_email_new_white);
                    edtComapnyAddress.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    edtComapnyAddress.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });


        edtLandlinenumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    spin_industry_name_liner.setBackgroundResource(R.drawable.input_email_new_white);
                    spinCity_liner.setBackgroundResource(R.drawable.input_email_new_white);
                    edtLandlinenumber.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    edtLandlinenumber.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });

        // The phone field highlights its wrapper relPhone instead of itself, so the whole row
        // changes background.
        edtCoPhonenumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    spin_industry_name_liner.setBackgroundResource(R.drawable.input_email_new_white);
                    spinCity_liner.setBackgroundResource(R.drawable.input_email_new_white);
                    relPhone.setBackgroundResource(R.drawable.input_email_new);
                }else{
                    relPhone.setBackgroundResource(R.drawable.input_email_new_white);
                }
            }
        });




    }



    /**
     * Checks run in a fixed order and only the first failure is reported. Failures that concern
     * the first page switch the pager back to page 0 and focus the matching field there; the
     * industry check stays on this page.
     */
    private void callService() {
        strCompanyname = edtCompanynasme.getText().toString().trim();
        strCompanyEmail = edtCompnayemail.getText().toString().trim();
        strCompanyAddress = edtComapnyAddress.getText().toString().trim();
        strPhone = edtCoPhonenumber.getText().toString().trim();
        strLandline = edtLandlinenumber.getText().toString().trim();
        // fname, lname, password, conpaswored, phone and is_checked are static fields of SignUp,
        // so their values depend on the first page having stored them before this runs.
        if (SignUp.fname.length() == 0) {
            Toast.makeText(getActivity(), R.string.first_name_requ, Toast.LENGTH_SHORT).show();
            SignUp.vpPager.setCurrentItem(0);
            Signup_phase_first.edtFname.requestFocus();
        } else if (SignUp.lname.length() == 0) {
            Toast.makeText(getActivity(), R.string.last_name_requ, Toast.LENGTH_SHORT).show();
            SignUp.vpPager.setCurrentItem(0);
            Signup_phase_first.edtLname.requestFocus();
        } else if (SignUp.password.length() == 0) {
            Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_SHORT).show();
            SignUp.vpPager.setCurrentItem(0);
            Signup_phase_first.edtPassword.requestFocus();
        } else if (SignUp.password.length() < 6 || Validation.passwordCharValidation(SignUp.password) == false) {
            Toast.makeText(getActivity(), R.string.password_validation, Toast.LENGTH_SHORT).show();
            SignUp.vpPager.setCurrentItem(0);
            Signup_phase_first.edtPassword.requestFocus();
        } else if (SignUp.conpaswored.length() == 0) {
            Toast.makeText(getActivity(), R.string.confirm_password_required, Toast.LENGTH_SHORT).show();
            SignUp.vpPager.setCurrentItem(0);
            Signup_phase_first.edtConfirmpass.requestFocus();
        } else if (!SignUp.password.equals(SignUp.conpaswored)) {
            Toast.makeText(getActivity(), R.string.confirm_password_not_match, Toast.LENGTH_SHORT).show();
            SignUp.vpPager.setCurrentItem(0);
            Signup_phase_first.edtConfirmpass.requestFocus();
        } else if (SignUp.phone.length() == 0) {
            Toast.makeText(getActivity(), R.string.phone_number_requ, Toast.LENGTH_SHORT).show();
            SignUp.vpPager.setCurrentItem(0);
            Signup_phase_first.edtPhonenumber.requestFocus();
        } else if (SignUp.phone.trim().length() < 10) {
            Toast.makeText(getActivity(), R.string.invalid_phone_num, Toast.LENGTH_SHORT).show();
            SignUp.vpPager.setCurrentItem(0);
            Signup_phase_first.edtPhonenumber.requestFocus();
        } else if (!SignUp.is_checked) {
            Toast.makeText(getActivity(), R.string.please_check_terms_conditions, Toast.LENGTH_SHORT).show();
            SignUp.vpPager.setCurrentItem(0);
        } else if (vIndustry_id.trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.select_industry, Toast.LENGTH_SHORT).show();
        }
        else if (!isInternet()) {
            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
        } else {
            // Location must be read first: registrationVolleyRequestApi builds its parameters from
            // gps, which is still null until getCurrentLocation creates it.
            getCurrentLocation();
            registrationVolleyRequestApi();
        }
    }

    /**
     * Builds a new ConnectionDetector on each call and returns its current answer.
     */
    public boolean isInternet() {
        connectionDetector = new ConnectionDetector(getActivity());
        return connectionDetector.isConnectingToInternet();
    }

    /**
     * Shows a progress dialog, posts the registration and on success hands over to mobile-number
     * verification. The dialog is stored in the shared pDialog field, which the company lookup
     * also uses.
     */
    private void registrationVolleyRequestApi() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST,
                Constants.getMethodUrl("Driver/driverRegistration"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so a malformed response still closes the dialog
                    // even though the catch below shows nothing.
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // On success, an open LoginActivity, reached through its static field, and the
                    // host activity are both finished, so going back from verification does not
                    // return to login or signup.
                    if (jsonObject.getString("message").equals("success")) {
                        if (LoginActivity.loginActivity != null) {
                            LoginActivity.loginActivity.finish();
                        }
                        startActivity(new Intent(getActivity(), VerifyMobileNoActivity.class));
                        getActivity().finish();
                    } else {
                        if (sessionManager.isLanguage().equals("0")) {
                            Toast.makeText(getActivity(), "" + StringEscapeUtils.unescapeJava(jsonObject.getString("arabic_message")),
                                    Toast.LENGTH_SHORT).show();
                        } else if (sessionManager.isLanguage().equals("1")) {
                            Toast.makeText(getActivity(), "" + jsonObject.getString("message"), Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Network failures only close the dialog; the user gets no message.
                    pDialog.dismiss();
                    System.out.println("login_responce...Error");

                } catch (Exception e) {

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("first_name", SignUp.fname);
                params.put("last_name", SignUp.lname);
                params.put("email", SignUp.email);
                params.put("password", SignUp.password);
                params.put("phone", SignUp.phone);
                // is_company, service_id, sub_service_id, country_id and device_type are fixed
                // values, not taken from the form.
                params.put("is_company", "1");
                params.put("company_name", strCompanyname);
                // Empty unless the typed company name exactly matched a fetched company or a
                // suggestion was tapped.
                params.put("company_id", vCompany_Id);
                params.put("industry_id", vIndustry_id);
                params.put("company_email", strCompanyEmail);
                params.put("address", strCompanyAddress);
                params.put("landline_no", strLandline);
                params.put("service_id", "1");
                params.put("sub_service_id", "1");
                params.put("country_id", "2");
                // Either the default "3" or the id of the city last picked from the country
                // response's list.
                params.put("city_id", vCity_id);
                // Concatenated with "" to turn the double coordinates into strings.
                params.put("latitude", gps.getLatitude() + "");
                params.put("longitude", gps.getLongitude() + "");

                params.put("device_id", takeDeviceToken());
                params.put("device_type", "0");
                // SignUp.country_code is sent with a leading plus sign.
                params.put("country_code", "+" + SignUp.country_code);

                return params;
            }
        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the country list with a placeholder at index 0 and one entry per country named Egypt,
     * in any letter case, each with its own city list headed by a placeholder city. The city
     * spinner is then fed from the first matched country.
     */
    private void getCountryRequestApi() {
        StringRequest req = new StringRequest(Request.Method.POST,
                Constants.getMethodUrl("User/countryList"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The server response is ignored; the country and city list is fixed here
                    response ="{\n" +
                            "  \"message\": \"success\",\n" +
                            "  \"is_array\": 0,\n" +
                            "  \"result\": [\n" +
                            "    {\n" +
                            "      \"country_id\": \"2\",\n" +
                            "      \"country_name\": \"Egypt\",\n" +
                            "      \"created\": \"2017-09-07 02:00:00\",\n" +
                            "      \"city_list\": [\n" +
                            "        {\n" +
                            "          \"city_id\": \"3\",\n" +
                            "          \"city_name\": \"Cairo\",\n" +
                            "          \"country_id\": \"2\"\n" +
                            "        },\n" +
                            "        {\n" +
                            "          \"city_id\": \"4\",\n" +
                            "          \"city_name\": \"Alexandria\",\n" +
                            "          \"country_id\": \"2\"\n" +
                            "        },\n" +
                            "        {\n" +
                            "          \"city_id\": \"5\",\n" +
                            "          \"city_name\": \"Giza\",\n" +
                            "          \"country_id\": \"2\"\n" +
                            "        },\n" +
                            "        {\n" +
                            "          \"city_id\": \"6\",\n" +
                            "          \"city_name\": \"Mallawi\",\n" +
                            "          \"country_id\": \"2\"\n" +
                            "        }\n" +
                            "      ]\n" +
                            "    }\n" +
                            "  ]\n" +
                            "}";
                    // The placeholder is added even when parsing fails, so the list is never empty
                    // after this point.
                    countryDTOs = new ArrayList<CountryDTO>();
                    countryDTO = new CountryDTO();
                    countryDTO.setCountry_id("");
                    countryDTO.setCountry_name("Select Country Name");

                    cityDTOs = new ArrayList<CityDTO>();
                    cityDTO = new CityDTO();
                    cityDTO.setCountry_id("");
                    cityDTO.setCity_id("");
                    cityDTO.setCity_name("Select City Name");
                    cityDTOs.add(cityDTO);
                    countryDTO.setCityDTOs(cityDTOs);
                    countryDTOs.add(countryDTO);

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("message").equals("success")) {
                        JSONArray country_array = jsonObject.getJSONArray("result");
                        for (int i = 0; i < country_array.length(); i++) {
                            JSONObject countryObject = country_array.getJSONObject(i);
                            // Countries with any other name are skipped entirely.
                            if (countryObject.getString("country_name").equalsIgnoreCase("egypt")) {
                                countryDTO = new CountryDTO();
                                countryDTO.setCountry_id(countryObject.getString("country_id"));
                                countryDTO.setCountry_name(toTitleCase(countryObject.getString("country_name")));

                                JSONArray cityArray = countryObject.getJSONArray("city_list");

                                cityDTOs = new ArrayList<CityDTO>();
                                cityDTO = new CityDTO();
                                cityDTO.setCountry_id("");
                                cityDTO.setCity_id("");
                                // This placeholder takes its label from resources, while the outer
                                // placeholder country above uses a fixed English label.
                                cityDTO.setCity_name(getResources().getString(R.string.select_city));
                                cityDTOs.add(cityDTO);

                                for (int j = 0; j < cityArray.length(); j++) {
                                    JSONObject cityObject = cityArray.getJSONObject(j);
                                    cityDTO = new CityDTO();
                                    cityDTO.setCountry_id(cityObject.getString("country_id"));
                                    cityDTO.setCity_id(cityObject.getString("city_id"));
                                    cityDTO.setCity_name(cityObject.getString("city_name"));
                                    cityDTOs.add(cityDTO);
                                }
                                countryDTO.setCityDTOs(cityDTOs);
                                countryDTOs.add(countryDTO);
                            }
                        }
                    }
                } catch (Exception e) {

                }
                // get(1) expects at least one matched country after the placeholder; with the
                // fixed response above that is the Egypt entry with four cities plus its
                // placeholder.
                if (countryDTOs != null && countryDTOs.size() > 0) {
                    ArrayAdapter<CityDTO> city_adapter = new ArrayAdapter<CityDTO>(getActivity(), R.layout
                            .custom_textview_to_spinner, countryDTOs.get(1).getCityDTOs());
                    spinCity.setAdapter(city_adapter);
                    spinCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            try {
                                // Child 0 is the view showing the current selection; it can be
                                // null before layout, hence the try.
                                TextView textView = (TextView) adapterView.getChildAt(0);
                                textView.setTextColor(Color.parseColor("#EEE8E8"));
                            } catch (Exception e) {
                            }
                            try {
                                // Reads the item from the spinner; the position argument is not
                                // used.
                                CityDTO cityDTO = (CityDTO) spinCity.getSelectedItem();
                                vCity_id = cityDTO.getCity_id();
                            } catch (Exception e) {
                            }
                            // Selecting the placeholder city, whose id is empty, falls back to
                            // "3". For example, picking Giza sets "5", and going back to the
                            // placeholder resets it to "3".
                            if (vCity_id != null && vCity_id.trim().length() == 0) {
                                vCity_id = "3";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The request sends no form parameters.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {

        }
    }

    /**
     * Loads industries into the spinner, with a placeholder at index 0, and wires selection so
     * that choosing a real industry starts the company lookup for it.
     */
    private void getIndustryVolleyRequestApi() {
        StringRequest req = new StringRequest(Request.Method.POST,
                Constants.getMethodUrl("Driver/industryList"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The list and placeholder are created before the response is parsed, so the
                    // spinner shows at least the placeholder even when parsing fails.
                    industryDTOs = new ArrayList<IndustryDTO>();
                    industryDTO = new IndustryDTO();
                    industryDTO.setIndustry_id("");
                    industryDTO.setIndustry_name(getResources().getString(R.string.select_industry_name));
                    industryDTOs.add(industryDTO);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("message").equals("success")) {
                        JSONArray industry_array = jsonObject.getJSONArray("result");
                        for (int i = 0; i < industry_array.length(); i++) {
                            JSONObject industryObject = industry_array.getJSONObject(i);
                            industryDTO = new IndustryDTO();
                            industryDTO.setIndustry_id(industryObject.getString("industry_id"));
                            industryDTO.setIndustry_name(toTitleCase(industryObject.getString("industry_name")));
                            industryDTOs.add(industryDTO);
                        }
                    }
                } catch (Exception e) {

                }
                if (industryDTOs != null) {
                    ArrayAdapter<IndustryDTO> industry_adapter = new ArrayAdapter<IndustryDTO>(getActivity(),
                            R.layout.custom_textview_to_spinner, industryDTOs);
                    spin_industry_name.setAdapter(industry_adapter);


                    // Highlights the wrapper on touch; returning false keeps the normal dropdown
                    // behaviour.
                    spin_industry_name.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            spin_industry_name_liner.setBackgroundResource(R.drawable.input_email_new);
                            return false;
                        }
                    });


                    spin_industry_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            try {
                                TextView textView = (TextView) parent.getChildAt(0);
                                textView.setTextColor(Color.parseColor("#EEE8E8"));
                                spin_industry_name_liner.setBackgroundResource(R.drawable.input_email_new_white);
                            } catch (Exception e) {
                            }


                            // Position indexes industryDTOs directly because the adapter is built
                            // on that same list.
                            vIndustry_id = industryDTOs.get(position).getIndustry_id();
                            vIndustry_Name = industryDTOs.get(position).getIndustry_name();

                            // The placeholder has an empty id, so selecting it, including the
                            // first selection the spinner reports after setAdapter, does not fetch
                            // companies and leaves the previous company data in place.
                            if (vIndustry_id.trim().length() > 0) {
                                getCompanyById();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            spin_industry_name_liner.setBackgroundResource(R.drawable.input_email_new_white);
                        }
                    });

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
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

    /**
     * Fetches the companies of the selected industry, rebuilds companyDTOs and attaches them to
     * the company-name autocomplete. Name and email are cleared so values from another industry do
     * not carry over.
     */
    public void getCompanyById() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST,
                Constants.getMethodUrl("Driver/companyList"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    String vMessage = jsonObject.getString("message");
                    // Created only after the message is read, so if the response is not valid JSON
                    // companyDTOs keeps its previous list, or stays null on the first call, and
                    // the UI update below is skipped when it is null.
                    companyDTOs = new ArrayList<CompanyDTO>();
                    if (vMessage.equals("success")) {
                        JSONArray companyArray = jsonObject.getJSONArray("result");
                        // A non-success message leaves the list empty, so the autocomplete offers
                        // no suggestions.
                        for (int i = 0; i < companyArray.length(); i++) {
                            JSONObject companyObject = companyArray.getJSONObject(i);
                            companyDTO = new CompanyDTO();
                            companyDTO.setCompany_id(companyObject.getString("company_id"));
                            companyDTO.setCompany_name(companyObject.getString("company_name"));
                            companyDTO.setEmail(companyObject.getString("email"));
                            companyDTO.setMobile(companyObject.getString("mobile"));
                            companyDTO.setLandline_no(companyObject.getString("landline_no"));
                            companyDTOs.add(companyDTO);
                        }
                    }
                } catch (Exception e) {

                }
                if (companyDTOs != null) {
                    try {
                        edtCompanynasme.setText("");
                        edtCompnayemail.setText("");
                        ArrayAdapter<CompanyDTO> company_adapter = new ArrayAdapter<CompanyDTO>(getActivity(),
                                R.layout.custom_textview_to_spinner, companyDTOs);
                        edtCompanynasme.setAdapter(company_adapter);
                        // Tapping a suggestion sets the company id and fills the email from that
                        // company.
                        edtCompanynasme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                CompanyDTO companyDTO = (CompanyDTO) adapterView.getItemAtPosition(position);
                                vCompany_Id = companyDTO.getCompany_id();
                                edtCompnayemail.setText(companyDTO.getEmail());
                            }
                        });
                    } catch (Exception e) {

                    }
                    // Keeps the id and email in step with free typing: an exact match on a fetched
                    // name selects that company, any other text clears both, and empty text clears
                    // the email.
                    edtCompanynasme.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            try {
                                if (editable.toString().length() > 0) {
                                    // isCompanyName also sets companyDTO to the matched entry,
                                    // which the next two lines read.
                                    if (isCompanyName(editable.toString().trim())) {
                                        vCompany_Id = companyDTO.getCompany_id();
                                        edtCompnayemail.setText(companyDTO.getEmail());
                                    } else {
                                        // With no match the name is still sent as typed, but with
                                        // an empty company_id.
                                        vCompany_Id = "";
                                        edtCompnayemail.setText("");
                                    }
                                } else {
                                    edtCompnayemail.setText("");
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes whatever dialog pDialog holds at this moment.
                pDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The industry id is read when the request is sent, so it is the one chosen when
                // the lookup started.
                params.put("industry_id", vIndustry_id);
                return params;
            }
        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {

        }
    }

    /**
     * Compares the trimmed text with each fetched name, exactly and case-sensitively, and stops at
     * the first match after storing it in companyDTO. A null list throws inside the try and the
     * method returns false.
     */
    public boolean isCompanyName(String vName) {
        boolean is_company_name = false;
        try {
            for (int i = 0; i < companyDTOs.size(); i++) {
                if (companyDTOs.get(i).getCompany_name().equals(vName)) {
                    companyDTO = companyDTOs.get(i);
                    return is_company_name = true;
                }
            }
        } catch (Exception e) {
        }
        return is_company_name;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reads "regId" from the private "lorry_firebase" preferences, defaulting to an empty string,
     * so registration sends an empty device_id when no token has been stored.
     */
    private String takeDeviceToken() {
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("lorry_firebase",
                Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", "");
        // Guards against a stored null value so the request parameter is never null.
        if (regId == null) {
            regId = "";
        } else {
            System.out.println("Device Token..." + regId);
        }
        return regId;
    }

    /**
     * Creates a fresh GPSTracker on each submit. When location is unavailable it shows the
     * tracker's settings alert, and registration still goes ahead right after this call using
     * whatever coordinates the tracker reports.
     */
    public void getCurrentLocation() {
        gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()) {
            gps.getLatitude();
            gps.getLongitude();
        } else {
            gps.showSettingsAlert();
        }
    }
}
