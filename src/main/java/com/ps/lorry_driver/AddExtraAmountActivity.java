/*
 * Lets the driver edit an amount on a small dialog-style screen, exchanging values with
 * PaidUnPaidActivity through its static fields rather than through intent results. The field is
 * prefilled from PaidUnPaidActivity.vRideAmount. A submit goes through integer checks against that
 * value and then a yes/no confirmation. Confirming writes the entered amount back and sets
 * PaidUnPaidActivity.add_extra_amount to 2 for that activity to read afterwards. The context is
 * wrapped through LocaleHelper in attachBaseContext.
 */
package com.ps.lorry_driver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ps.Utils.ConnectionDetector;
import com.ps.helper.LocaleHelper;

public class AddExtraAmountActivity extends AppCompatActivity {


	private EditText ammount_text;
	private LinearLayout submit_action;
	private ImageView close_dialog;

	// Connection detector class
	private ConnectionDetector connectionDetector;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keep the screen on
		try
		{
			// Keeps the display awake while this screen is in front; any failure to add the flag
			// is ignored.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}catch(Exception e){}

		// Set Screen Content
		setContentView(R.layout.add_extra_amount_view);


		//Calling a Method for Initialzing
		initialize();
	}

	public void initialize() {

		//Casting
		ammount_text = (EditText) findViewById(R.id.ammount_text);
		submit_action = (LinearLayout) findViewById(R.id.submit_action);
		// Prefills with the shared static ride amount, so that field must be set before this
		// activity starts.
		ammount_text.setText(PaidUnPaidActivity.vRideAmount);

		close_dialog = (ImageView) findViewById(R.id.close_dialog);
		close_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					//Hide Keyboard
					InputMethodManager inputManager = (InputMethodManager) AddExtraAmountActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus can return null when no view has focus; the resulting
					// exception is swallowed so finish below still runs.
					inputManager.hideSoftInputFromWindow(AddExtraAmountActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				finish();
			}
		});

		submit_action.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: empty, zero, then larger than the ride amount. With a ride
				// amount of "100", entering "150" gives 100 < 150 and shows the too-large toast,
				// while "80" opens the confirmation. Text that is not an integer makes parseInt
				// throw, and the catch below absorbs it without a toast.
				try {

					//Validate Number
					if (ammount_text.getText().toString().trim().length() == 0) {
						Toast.makeText(AddExtraAmountActivity.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
					} else if (Integer.parseInt(ammount_text.getText().toString().trim()) == 0) {
						Toast.makeText(AddExtraAmountActivity.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
					} else if (Integer.parseInt(PaidUnPaidActivity.vRideAmount) < Integer.parseInt(ammount_text.getText().toString().trim())) {
						Toast.makeText(AddExtraAmountActivity.this, R.string.amount_more_ride_amount, Toast.LENGTH_SHORT).show();
					} else {
						confirmDialog();
					}

				} catch (Exception e) {
				}
			}
		});
	}


	/**
	 * Asks the driver to confirm that payment was received; only the positive button changes the
	 * shared state in PaidUnPaidActivity.
	 */
	private void confirmDialog() {

		new AlertDialog.Builder(this)
				.setTitle(R.string.payment_received)
				.setMessage(R.string.payment_received_confirmation)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {

								try {
									//Hide Keyboard
									InputMethodManager inputManager = (InputMethodManager) AddExtraAmountActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(AddExtraAmountActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								} catch (Exception e) {
								}

								// Stores the trimmed entered amount, then sets the flag value 2
								// for PaidUnPaidActivity to read after this screen finishes.
								PaidUnPaidActivity.vRideAmount = ammount_text.getText().toString().trim();
								PaidUnPaidActivity.add_extra_amount = 2;
								finish();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {

								// Declining closes the screen and leaves vRideAmount and
								// add_extra_amount as they were.
								finish();
							}
						})
				.create()
				.show();

	}


	public boolean isInternet() {
		// Builds a fresh ConnectionDetector on every call and returns its current connectivity
		// answer.
		connectionDetector = new ConnectionDetector(this);
		// get Internet status
		return connectionDetector.isConnectingToInternet();
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context with LocaleHelper.onAttach before the activity uses it, so
		// resources resolve through the returned context.
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}
}
