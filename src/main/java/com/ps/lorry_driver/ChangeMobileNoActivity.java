/*
 * Lets the user replace the stored phone number. It prefills the field from
 * VerifyMobileNoActivity.vPhone_No and the prefix from SignUp.country_code. After a local length
 * check and a connectivity check, it posts the old and new numbers to Driver/changeNumber. On a
 * "success" message it updates both static phone fields and the session's UserDTO. When opened
 * with the EDIT_PROFILE extra, it then also starts VerifyMobileNoActivity before finishing.
 * Failure messages are shown in Arabic or English according to the session language.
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

public class ChangeMobileNoActivity extends AppCompatActivity {

	
	private LinearLayout back_action, change_mobile_action;
	private EditText change_mobile_no;
	
	//Progress
	private ProgressDialog pDialog;
		
	private ConnectionDetector connectionDetector; 	// Connection detector class
	/**
	 * Holds the normalized new number between validation and the server reply; getParams sends it,
	 * and the success branch stores it.
	 */
	private String vNew_Number = "";
	
	private SessionManager sessionManager;

	private TextView country_code;

	/**
	 * Extra value controlling whether VerifyMobileNoActivity is opened after a successful change;
	 * a missing extra becomes "" so the later equals call cannot hit null.
	 */
	private String vFrom = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mobile_no_view);
		
		//Calling a Method for Initialzing
		initializeView();
	}

	public void initializeView() {
		
		//Casting
		back_action = (LinearLayout) findViewById(R.id.back_action);
		change_mobile_no = (EditText) findViewById(R.id.change_mobile_no);
		change_mobile_action = (LinearLayout) findViewById(R.id.change_mobile_action);
		country_code = (TextView) findViewById(R.id.country_code);
		sessionManager = new SessionManager(this);

		// Get Intent
		try{
			vFrom = getIntent().getStringExtra("EDIT_PROFILE");
		}catch(Exception e){}
		if (vFrom == null) {
			vFrom = "";
		}

		// set Values
		try
		{
			// Static fields from other activities may be unset here; any exception while filling
			// the views is ignored and the fields keep their layout text.
			change_mobile_no.setText(VerifyMobileNoActivity.vPhone_No);
			country_code.setText("+" + SignUp.country_code +" ");
		}catch(Exception e){}
		
		back_action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		change_mobile_action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Validate Number
				 if(change_mobile_no.getText().toString().trim().length() == 0){
					Toast.makeText(ChangeMobileNoActivity.this, R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
					change_mobile_no.requestFocus();
				} 
				else if(removeLeadingZeroes(change_mobile_no.getText().toString().trim()).length() < 10){
					// Leading zeros are stripped before the length check, so "0501234567" becomes
					// "501234567", nine digits, and is rejected as too short.
					Toast.makeText(ChangeMobileNoActivity.this, R.string.invalid_phone_num, Toast.LENGTH_SHORT).show();
					change_mobile_no.requestFocus();
				}
				else{
					// The stored number is the zero-stripped form, which is what the server
					// receives as new_phone.
					vNew_Number = removeLeadingZeroes(change_mobile_no.getText().toString().trim());
					
						// Calling a Method to Change Mobile no
						if(isInternet() == false){
							Toast.makeText(ChangeMobileNoActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
						}
						else{
							changeMobileNoRequestApi();
						}
				}
			}
		});
		
	}
	
	/**
	 * The progress dialog stays cancelable with the back key but not by outside touches; both
	 * response listeners dismiss it.
	 */
	private void changeMobileNoRequestApi() {

		//Progress Dialog
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.pls_msg));
		pDialog.setIndeterminate(false);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(true);
		pDialog.show();

		StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("Driver/changeNumber"),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							pDialog.dismiss();
							try {
								System.out.println("change_mobile_no_responce..." + response.toString());
							}catch(Exception e){}
							JSONObject jsonObject = new JSONObject(response);
							String vMessage = jsonObject.getString("message");
							// Only an exact "success" message counts; any other message goes to
							// the localized error branch.
							if (vMessage.equals("success")) {
								
								// Success
								VerifyMobileNoActivity.vPhone_No = vNew_Number;
								SignUp.phone = vNew_Number;
								try
								{
									// Session update failures are ignored, so the static phone
									// fields can change even when the stored UserDTO does not.
									UserDTO userDTO = sessionManager.getUserDetail();
									userDTO.setPhone(vNew_Number);
									sessionManager.setUserDetail(userDTO);
								}catch(Exception e){}

								Toast.makeText(ChangeMobileNoActivity.this,
										 R.string.mobile_no_changed, Toast.LENGTH_SHORT)
										.show();

								if (vFrom.equals("EDIT_PROFILE")) {
									ChangeMobileNoActivity.this.startActivity(new Intent(ChangeMobileNoActivity.this, VerifyMobileNoActivity.class));
								}
								finish();
							}
							else{
								try {
									// Set Message in Current Language
									if (sessionManager.isLanguage().equals("0")) {
										Toast.makeText(ChangeMobileNoActivity.this, "" + StringEscapeUtils.unescapeJava(jsonObject.getString("arabic_message")), Toast.LENGTH_SHORT).show();
									}else if (sessionManager.isLanguage().equals("1")) {
										Toast.makeText(ChangeMobileNoActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
									}
								}catch (Exception e){
									// A missing message key lands here and falls back to the
									// already read English message.
									Toast.makeText(ChangeMobileNoActivity.this, "" + vMessage, Toast.LENGTH_SHORT).show();
								}
							}

						} catch (Exception e) {
							// JSON error
							Toast.makeText(ChangeMobileNoActivity.this,
									R.string.server_comm_fail, Toast.LENGTH_SHORT)
									.show();
						}

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only closes the progress dialog and logs; the user sees no
				// toast.
				try {
					pDialog.dismiss();
					System.out.println("forgot_password_responce...Error");
				}catch(Exception e){}
			}
		}) {

			/**
			 * Passing the request parameters
			 * */
			@Override
			protected Map<String, String> getParams() {
				// Volley calls this while building the body; vPhone_No still holds the old number
				// then, because it is only replaced after a successful reply.
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", VerifyMobileNoActivity.vPhone_No);
				params.put("new_phone", vNew_Number);

				return params;
			}

		};

		// Adding request to request queue
		try
		{
			MyApplication.getInstance().addToRequestQueue(req);
		}catch(Exception e){}
	}
	
		
	/*
	 * 
	 * Function to convert first letter of Every word to Upper Case
	 */
	public static String toTitleCase(String givenString) {
		// Splitting on single spaces yields empty tokens for repeated spaces; charAt(0) throws on
		// them and they are skipped, so "ab  cd" becomes "Ab Cd" after the final trim.
		String[] arr = givenString.split(" ");
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < arr.length; i++) {
			try
			{
			sb.append(Character.toUpperCase(arr[i].charAt(0)))
			.append(arr[i].substring(1)).append(" ");
			}catch (Exception e) {}
		}
		return sb.toString().trim();
	}
	
	public boolean isInternet() {
		connectionDetector = new ConnectionDetector(this);
		return connectionDetector.isConnectingToInternet();
	}
	
	public static String removeLeadingZeroes(String value) {
		String strPattern = "0";
		
		// Removes zeros one at a time from the front, so "000" ends as an empty string; a null
		// value throws here.
		while(value.indexOf(strPattern) == 0){
			value = value.substring(1);
		}
		
		return value;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Routes the base context through LocaleHelper.onAttach so this screen's resources follow
		// the helper's locale handling.
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}
}
