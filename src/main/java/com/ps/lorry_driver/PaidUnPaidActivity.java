/*
 * Shows the invoice of the order held in the static HomeScreen.notificationDTO and lets the driver
 * confirm a cash payment for it. onCreate sets the layout and calls initialize, which binds the
 * views, resets the shared static flags and fills the screen through setOnRideActiveData. Tapping
 * the payment button on an unpaid order with no due amount opens a confirmation dialog: Yes posts
 * the payment, and No opens AddExtraAmountActivity. onResume repaints the payment status and posts
 * the payment when add_extra_amount has been set to 2. A success reply updates the shared DTO and
 * calls onResume again to repaint.
 */
package com.ps.lorry_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ps.Constants.Constants;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PaidUnPaidActivity extends AppCompatActivity {

    private ImageView sub_service_img;
    private LinearLayout back_action, close_action;
    private TextView order_date_time, sub_service_name, order_id, total_amount, destination_location, source_location,egp,payment_type_text;
    private LinearLayout payment_received_action;
    private ConnectionDetector connectionDetector;

    /**
     * Public static so it can be set from outside this activity. onResume treats 2 as a request to
     * post the payment at once and puts it back to 1.
     */
    public static int add_extra_amount = 1;
    private ProgressDialog pDialog;
    /**
     * Amount sent as paid_amount. setOnRideActiveData sets it to the invoice total, and any other
     * string turns the request into a partial payment. It is compared with the total as a string,
     * so "500" and "500.00" count as different.
     */
    public static String vRideAmount = "0";
    /**
     * Worked out in getParams and read again in onResponse to store the due amount on the DTO. It
     * holds a whole number, so any fraction is cut off.
     */
    private int vDueAmount = 0;
    private TextView payment_received_text;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }

        setContentView(R.layout.paid_un_paid_view);

        initialize();
    }

    public void initialize() {

        // Reset on each create so values left by an earlier visit to this screen cannot trigger a
        // post or a partial payment.
        add_extra_amount = 1;
        vRideAmount = "0";
        sub_service_img = (ImageView) findViewById(R.id.sub_service_img);
        back_action = (LinearLayout) findViewById(R.id.back_action);
        close_action = (LinearLayout) findViewById(R.id.close_action);
        payment_received_text = (TextView) findViewById(R.id.payment_received_text);
        egp = (TextView) findViewById(R.id.egp);
        payment_received_action = (LinearLayout) findViewById(R.id.procceed_action);
        source_location = (TextView) findViewById(R.id.source_location);
        destination_location = (TextView) findViewById(R.id.destination_location);

        sub_service_name = (TextView) findViewById(R.id.sub_service_name);
        order_id = (TextView) findViewById(R.id.order_id);
        order_date_time = (TextView) findViewById(R.id.order_date_time);
        total_amount = (TextView) findViewById(R.id.total_amount);
        payment_type_text = (TextView) findViewById(R.id.payment_type);
        sessionManager = new SessionManager(PaidUnPaidActivity.this);
        close_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaidUnPaidActivity.this.finish();
            }
        });

        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaidUnPaidActivity.this.finish();
            }
        });

        setOnRideActiveData();
    }


    public void setOnRideActiveData() {
        try {
            // Default label that stays when the type matches neither case, when the language is
            // neither "0" nor "1", or when reading either of them throws.
            payment_type_text.setText(getResources().getString(R.string.payment_type)+": "+getResources().getString(R.string.cash));
            // Language "0" uses a ready-made string for cash or card and ignores other types.
            // Language "1" appends the type as sent, upper-cased.
            if (sessionManager.isLanguage().equals("0")) {
                if (HomeScreen.notificationDTO.getUser_payment_type().toUpperCase().equals("CASH")) {
                    payment_type_text.setText(getResources().getString(R.string.payment_type_cash));
                } else if (HomeScreen.notificationDTO.getUser_payment_type().toUpperCase().equals("CARD")) {
                    payment_type_text.setText(getResources().getString(R.string.payment_type_card));
                }
            } else if (sessionManager.isLanguage().equals("1")) {
                payment_type_text.setText(getResources().getString(R.string.payment_type)+": "+HomeScreen.notificationDTO.getUser_payment_type().toUpperCase());
            }
        } catch (Exception e) {
        }

        try {
            // An empty image path keeps the layout's image. The white filter is applied only when
            // an image is loaded.
            if (HomeScreen.notificationDTO.getSub_service_img().trim().length() != 0) {
                Glide.with(PaidUnPaidActivity.this).load(HomeScreen.notificationDTO.getSub_service_img().trim()).into(sub_service_img);
                sub_service_img.setColorFilter(Color.WHITE);
            }
        } catch (Exception e) {
        }

        // Status "0" with is_payment_due "1" shows a bold unpaid label, a card order hides the
        // button but keeps its space, and any other unpaid order shows the "received payment"
        // prompt. Status "1" shows a paid label, and any other status leaves the button as laid
        // out.
        try {
            if (HomeScreen.notificationDTO.getInvoiceDTO().getPayment_status().equals("0")) {
                if (HomeScreen.notificationDTO.getIs_payment_due().equals("1")) {
                    payment_received_action.setBackgroundColor(Color.TRANSPARENT);
                    payment_received_text.setTextColor(getResources().getColor(R.color.white));
                    payment_received_text.setTypeface(null, Typeface.BOLD);
                    payment_received_text.setText(R.string.un_paid);
                } else if (HomeScreen.notificationDTO.getUser_payment_type().equalsIgnoreCase("card")) {
                    payment_received_action.setVisibility(View.INVISIBLE);
                } else {
                    payment_received_text.setText(getResources().getString(R.string.received) + "\n" + getResources().getString(R.string.nav_payment));
                }
            } else if (HomeScreen.notificationDTO.getInvoiceDTO().getPayment_status().equals("1")) {
                payment_received_action.setBackgroundColor(Color.TRANSPARENT);
                payment_received_text.setTextColor(getResources().getColor(R.color.white));
                payment_received_text.setTypeface(null, Typeface.BOLD);
                payment_received_text.setText(R.string.paid);
            }
        } catch (Exception e) {
        }

        try {
            // Language "0" appends the currency string to the total and blanks the separate egp
            // label. Language "1" shows the bare total and leaves that label as laid out.
            if (sessionManager.isLanguage().equals("0")) {
                total_amount.setText(HomeScreen.notificationDTO.getInvoiceDTO().getTotal_amount() + " "+getResources().getString(R.string.egp));
                egp.setText("");
            } else if (sessionManager.isLanguage().equals("1")) {
                total_amount.setText(HomeScreen.notificationDTO.getInvoiceDTO().getTotal_amount());
            }
            // Defaults the posted amount to the full total, so confirming without changes clears
            // the whole invoice.
            vRideAmount = HomeScreen.notificationDTO.getInvoiceDTO().getTotal_amount() ;
        } catch (Exception e) {
        }

        try {
            // Removes every occurrence of the text "null", even inside a longer word.
            source_location.setText(HomeScreen.notificationDTO.getSource_address().replace("null", ""));
            destination_location.setText(HomeScreen.notificationDTO.getDestination_address().replace("null", ""));
        } catch (Exception e) {
        }

        try {
            sub_service_name.setText(HomeScreen.notificationDTO.getSub_service_name());
            order_id.setText(HomeScreen.notificationDTO.getOrder_id());
            // Date and time are joined with one space to match the "yyyy-MM-dd HH:mm:ss" pattern
            // the converter expects.
            order_date_time.setText(convertServerTimeToDeviceTime(HomeScreen.notificationDTO.getOrder_date() + " " + HomeScreen.notificationDTO.getOrder_time()));

            // Registered inside the same try as the text fields above, so the listener is only set
            // if those lines run without an exception.
            payment_received_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same test as the status display. Only an unpaid order without a due
                        // amount can be confirmed, and taps on paid or due orders do nothing.
                        if (HomeScreen.notificationDTO.getInvoiceDTO().getPayment_status().equals("0") && !HomeScreen.notificationDTO.getIs_payment_due().equals("1")) {

                            paymentReceivedDialog();
                        }

                    } catch (Exception e) {
                    }

                }
            });
        } catch (Exception e) {
        }

    }


    private void paymentReceivedDialog() {
        new AlertDialog.Builder(this)

                .setTitle(R.string.payment_received)
                .setMessage(R.string.payment_received_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Connectivity is checked only when Yes is pressed. When offline, a toast
                        // is shown and nothing is sent.
                        if (!isInternet()) {
                            Toast.makeText(PaidUnPaidActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                        } else {
                            paymentReceivedAsyncTaskByVolly();
                        }
                    }

                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No sends nothing here. A later onResume posts only if add_extra_amount
                        // is 2 by then.
                        startActivity(new Intent(PaidUnPaidActivity.this, AddExtraAmountActivity.class));
                    }
                }).create().show();

    }


    public boolean isInternet() {
        // A new detector is made on each call, and the result is not cached.
        connectionDetector = new ConnectionDetector(PaidUnPaidActivity.this);
        boolean isInternetPresent = connectionDetector.isConnectingToInternet();
        return isInternetPresent;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Repeats the status block of setOnRideActiveData so the button reflects changes to
            // the shared DTO made while away or by the success handler. It also runs right after
            // onCreate.
            if (HomeScreen.notificationDTO.getInvoiceDTO().getPayment_status().equals("0")) {
                if (HomeScreen.notificationDTO.getIs_payment_due().equals("1")) {
                    payment_received_action.setBackgroundColor(Color.TRANSPARENT);
                    payment_received_text.setTextColor(getResources().getColor(R.color.white));
                    payment_received_text.setTypeface(null, Typeface.BOLD);
                    payment_received_text.setText(R.string.un_paid);
                } else if (HomeScreen.notificationDTO.getUser_payment_type().equalsIgnoreCase("card")) {
                    payment_received_action.setVisibility(View.INVISIBLE);
                } else {
                    payment_received_text.setText(getResources().getString(R.string.received) + "\n" + getResources().getString(R.string.nav_payment));
                }
            } else if (HomeScreen.notificationDTO.getInvoiceDTO().getPayment_status().equals("1")) {

                payment_received_action.setBackgroundColor(Color.TRANSPARENT);
                payment_received_text.setTextColor(getResources().getColor(R.color.white));
                payment_received_text.setTypeface(null, Typeface.BOLD);
                payment_received_text.setText(R.string.paid);
            }
        } catch (Exception e) {
        }



        if (add_extra_amount == 2) {
            // Reset before sending so that coming back to the screen again does not repeat the
            // post.
            add_extra_amount = 1;


            // A blank amount skips the post, but the flag has already been reset.
            if(vRideAmount.trim().length()>0)
            {
                paymentReceivedAsyncTaskByVolly();
            }

        }


    }


    private void paymentReceivedAsyncTaskByVolly() {
        // The dialog can be closed with back but not by touching outside. Closing it does not stop
        // the request, and both listeners dismiss it.
        pDialog = new ProgressDialog(PaidUnPaidActivity.this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();


        // Volley calls getParams when it sends this request, so vDueAmount is set before either
        // listener runs.
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("DriverInfo/paymentStatus"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("payment_responce..." + response.toString());
                        } catch (Exception e) {
                        }


                        String vMessage = "";
                        try {
                            // A reply that is not JSON, or has no "message" key, throws into the
                            // catch below and leaves the DTO as it was.
                            JSONObject jsonObject = new JSONObject(response);

                            vMessage = jsonObject.getString("message").trim();


                            // Only a "message" of exactly "success" records the payment in the
                            // shared DTO and refreshes the view. Any other reply, or unparsable
                            // JSON, just closes the progress dialog and leaves the order unpaid.
                            if (vMessage.trim().equals("success")) {
                                // Full payment marks the invoice paid. A partial one keeps status
                                // "0", flags the order as due and stores the due amount computed
                                // in getParams.
                                if (vRideAmount.equals(HomeScreen.notificationDTO.getInvoiceDTO().getTotal_amount())) {
                                    HomeScreen.notificationDTO.getInvoiceDTO().setPayment_status("1");
                                } else {
                                    HomeScreen.notificationDTO.getInvoiceDTO().setPayment_status("0");
                                    HomeScreen.notificationDTO.setIs_payment_due("1");
                                    HomeScreen.notificationDTO.setDue_amount(vDueAmount + "");
                                }

                                // Called directly to re-run the status block against the updated
                                // DTO. By now add_extra_amount is 1, so no request follows.
                                onResume();

                            }
                        } catch (Exception e) {
                        }
                        // Runs after every reply that reaches this listener, whether or not it
                        // parsed.
                        pDialog.dismiss();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failures only show a toast, and the DTO and screen stay
                // unchanged.
                pDialog.dismiss();
                Toast.makeText(PaidUnPaidActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
            }
        }) {

            // Builds the request body. The shared HomeScreen.notificationDTO changes only once a
            // "success" reply arrives.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());


                params.put("order_id", HomeScreen.notificationDTO.getOrder_id());
                // When vRideAmount still equals the total, the whole total is sent as paid with
                // nothing due. Otherwise the difference is sent as due.
                if(vRideAmount.equals(HomeScreen.notificationDTO.getInvoiceDTO().getTotal_amount()))
                {
                    params.put("is_payment_due", "0");
                    params.put("paid_amount",HomeScreen.notificationDTO.getInvoiceDTO().getTotal_amount());
                    params.put("due_amount", "0");
                }else
                {
                    params.put("is_payment_due", "1");
                    params.put("paid_amount",vRideAmount);
                    vDueAmount=0;
                    try
                    {
                         // Example: total "500" and vRideAmount "300" give a due amount of 200,
                         // sent as "200".
                         vDueAmount=Integer.parseInt(HomeScreen.notificationDTO.getInvoiceDTO().getTotal_amount())-Integer.parseInt(vRideAmount);
                    }catch (Exception e)
                    {
                         // A decimal total fails parseInt and lands here. For example, "500.75"
                         // minus 300 gives 200.75, which the cast cuts to 200.
                         vDueAmount=(int) (Float.parseFloat(HomeScreen.notificationDTO.getInvoiceDTO().getTotal_amount())-Integer.parseInt(vRideAmount));
                    }
                    params.put("due_amount",vDueAmount+"");
                }

                // Always "1", even for a partial payment. The unpaid remainder is signalled only
                // by is_payment_due and due_amount.
                params.put("payment_status", "1");
                // Sends the region ID of the device's default time zone.
                params.put("timezone", TimeZone.getDefault().getID());

                System.out.println("params..." + params.toString());

                return params;
            }
        };


        try {
            // Hands the request to the application-wide Volley queue, which runs it off the main
            // thread and calls the listeners back on it.
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }


    private String convertServerTimeToDeviceTime(String vDateTime) {
        // Starts from the input so that a string that fails to parse is returned unchanged.
        String vConvertDateTime = vDateTime;
        try {
            // Parsing and formatting both use the device's default time zone, so only the layout
            // changes, not the clock value. For example, 14:05:00 becomes 02:05 PM, preceded by
            // the weekday name and dd/MM/yyyy.
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parsed = sourceFormat.parse(vDateTime);
            sourceFormat = new SimpleDateFormat("EEEE dd/MM/yyyy hh:mm a");
            vConvertDateTime = sourceFormat.format(parsed);
        } catch (Exception e) {
        }

        if (vConvertDateTime == null) {
            vConvertDateTime = "";
        }

        return vConvertDateTime;
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper so that every getResources().getString call on
        // this screen resolves in the locale it applies.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }



}
