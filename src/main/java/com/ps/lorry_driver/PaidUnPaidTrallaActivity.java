/*
 * Shows one shared-ride order to the driver and lets them mark its payment as received. On create,
 * setDataOnViews looks up the order whose id came in the intent inside the list held by
 * HomeScreen.notificationTrallaDTO, while the dates, sub-service and order time come from that
 * shared object itself. Tapping the payment view opens a confirmation dialog only while
 * payment_status is "0"; yes checks connectivity, then posts to the shareCashPayment endpoint
 * through the app-wide Volley queue. A "success" message flips the status to "1", and onResume
 * then restyles the view as paid. initialize must run first, since the click handler and the
 * request read trallaNewDTO and sessionManager.
 */
package com.ps.lorry_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.DTO.TrallaNewDTO;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PaidUnPaidTrallaActivity extends AppCompatActivity{

    private LinearLayout back_action, close_action,payment_received_action;
    private TextView user_name, email, contact_number, from_date, source_location,sub_service_name,order_date_time,
            to_date, destination_location, order_id, total_box, helper_amount, box_amount, total_amount,payment_received_text,payment_type;

    /**
     * Order being shown; setDataOnViews starts it as an empty TrallaNewDTO and replaces it with
     * the matching list entry, so it stays non-null even when no id matches.
     */
    private TrallaNewDTO trallaNewDTO;
    private ArrayList<TrallaNewDTO> trallaDTOS;
    /**
     * Order id read from the intent extra "order_id"; if that extra is absent it becomes null and
     * no list entry matches it.
     */
    private String vOrderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure setting the keep-screen-on flag is ignored so the layout still loads.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }
        setContentView(R.layout.paid_un_paid_tralla_view);
        initialize();
    }

    public void initialize() {
        // Created before anything else because getParams reads the driver id from it when the
        // payment request is sent.
        sessionManager = new SessionManager(this);
        back_action = (LinearLayout) findViewById(R.id.back_action);
        payment_received_action = (LinearLayout) findViewById(R.id.procceed_action);
        close_action = (LinearLayout) findViewById(R.id.close_action);
        user_name = (TextView) findViewById(R.id.user_name);
        email = (TextView) findViewById(R.id.email);
        contact_number = (TextView) findViewById(R.id.contact_number);
        from_date = (TextView) findViewById(R.id.from_date);
        source_location = (TextView) findViewById(R.id.source_location);
        to_date = (TextView) findViewById(R.id.to_date);
        destination_location = (TextView) findViewById(R.id.destination_location);
        sub_service_name = (TextView) findViewById(R.id.sub_service_name);
        order_id = (TextView) findViewById(R.id.order_id);
        total_box = (TextView) findViewById(R.id.total_box);
        order_date_time = (TextView) findViewById(R.id.order_date_time);
        helper_amount = (TextView) findViewById(R.id.helper_amount);
        box_amount = (TextView) findViewById(R.id.box_amount);
        total_amount = (TextView) findViewById(R.id.total_amount);
        payment_received_text = (TextView) findViewById(R.id.payment_received_text);
        payment_type = (TextView) findViewById(R.id.payment_type);

        close_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payment_received_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unpaid order (status "0") opens the confirmation; once the status is "1"
                // taps do nothing, so a second payment post cannot start after a success.
                if(trallaNewDTO.getPayment_status().equals("0")) {
                    paymentReceivedDialog();
                }
            }
        });

        // Runs last so every view field above is bound before it is filled.
        setDataOnViews();
    }

    private void setDataOnViews () {
        trallaNewDTO = new TrallaNewDTO();
        try {
            vOrderId = getIntent().getStringExtra("order_id");
        } catch (Exception e) {

        }
        // The try covers a null list or shared object; if it throws or nothing matches, the empty
        // DTO from above stays in place.
        try {
            for (int i = 0; i < HomeScreen.notificationTrallaDTO.getTrallaNewDTOs().size(); i++) {
                if (HomeScreen.notificationTrallaDTO.getTrallaNewDTOs().get(i).getOrder_id().equals(vOrderId)) {
                    trallaNewDTO = HomeScreen.notificationTrallaDTO.getTrallaNewDTOs().get(i);
                    break;
                }
            }
        } catch (Exception e) {

        }
        user_name.setText(trallaNewDTO.getUser_name());
        email.setText(trallaNewDTO.getUser_email());
        contact_number.setText(trallaNewDTO.getUser_phone());
        // From and to dates come from the shared notification object, not from the selected order,
        // and pass through ddMMM before being wrapped in parentheses.
        from_date.setText("("+ddMMM(HomeScreen.notificationTrallaDTO.getFrom_date())+")");
        source_location.setText(trallaNewDTO.getSource_address());
        to_date.setText("("+ddMMM(HomeScreen.notificationTrallaDTO.getTo_date())+")");
        destination_location.setText(trallaNewDTO.getDestination_address());
        // A sub-service name that is blank after trimming falls back to the Truck_sharing string.
        sub_service_name.setText("("+(HomeScreen.notificationTrallaDTO.getSub_service_name().trim().length() > 0?
                HomeScreen.notificationTrallaDTO.getSub_service_name().trim()
                : getResources().getString(R.string.Truck_sharing))+")");
        order_id.setText(trallaNewDTO.getOrder_id());
        total_box.setText(getResources().getString(R.string.total_box)+":"+trallaNewDTO.getBox_count());
        // Date and time are joined with a space to match the yyyy-MM-dd HH:mm:ss pattern that
        // convertServerTimeToDeviceTime parses.
        order_date_time.setText(convertServerTimeToDeviceTime(HomeScreen.notificationTrallaDTO.getOrder_date()+
                " "+HomeScreen.notificationTrallaDTO.getOrder_time()));
        helper_amount.setText(trallaNewDTO.getHelper_amount()+" /"+getResources().getString(R.string.egp));
        box_amount.setText(trallaNewDTO.getBox_amount()+" /"+getResources().getString(R.string.egp));

        // The displayed total is total_amount plus helper_amount cut to a whole number: "150.5"
        // and "20" give 170.5, shown as 170. If either value is missing or not numeric, the total
        // shows 0.
        int vTotalAmount = 0;
        try {
            vTotalAmount = (int) (Double.parseDouble(trallaNewDTO.getTotal_amount())+Double.parseDouble
                    (trallaNewDTO.getHelper_amount()));
        } catch (Exception e) {

        }
        total_amount.setText(vTotalAmount+" /"+getResources().getString(R.string.egp));
        // The type is uppercased and then compared ignoring case; any value other than CASH or
        // CARD leaves the text as the layout set it.
        if (trallaNewDTO.getUser_payment_type().toUpperCase().equalsIgnoreCase("CASH")) {
            payment_type.setText(getResources().getString(R.string.payment_type_cash));
        } else if (trallaNewDTO.getUser_payment_type().toUpperCase().equalsIgnoreCase("CARD")) {
            payment_type.setText(getResources().getString(R.string.payment_type_card));
        }

        // Status "1" turns the payment view into a plain bold label reading paid; status "0" and
        // any other value keep the tappable look.
        if(!trallaNewDTO.getPayment_status().equals("0")) {
            if(trallaNewDTO.getPayment_status().equals("1")) {
                payment_received_action.setBackgroundColor(Color.TRANSPARENT);
                payment_received_text.setTextColor(getResources().getColor(R.color.white));
                payment_received_text.setTypeface(null, Typeface.BOLD);
                payment_received_text.setText(R.string.paid);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the paid styling from setDataOnViews so that calling onResume after a successful
        // request refreshes the view without reloading any data.
        if(!trallaNewDTO.getPayment_status().equals("0")) {
            if(trallaNewDTO.getPayment_status().equals("1")) {
                payment_received_action.setBackgroundColor(Color.TRANSPARENT);
                payment_received_text.setTextColor(getResources().getColor(R.color.white));
                payment_received_text.setTypeface(null, Typeface.BOLD);
                payment_received_text.setText(R.string.paid);
            }
        }
    }

    private void paymentReceivedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.payment_received)
                .setMessage(R.string.payment_received_confirmation)

                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Connectivity is checked before the progress dialog appears; with no
                        // connection only a toast is shown and the status stays "0".
                        if (!isInternet()) {
                            Toast.makeText(PaidUnPaidTrallaActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                        } else {
                            paymentReceivedAsyncTaskByVolly();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // No does nothing beyond closing the dialog, so the order stays unpaid.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    private ConnectionDetector connectionDetector;
    private SessionManager sessionManager;
    private ProgressDialog pDialog;

    public boolean isInternet() {
        // A new detector is built on every check.
        connectionDetector = new ConnectionDetector(this);
        return connectionDetector.isConnectingToInternet();
    }

    private void paymentReceivedAsyncTaskByVolly() {

        // Back can dismiss this dialog, but that does not cancel the queued request; both
        // listeners dismiss it when the call ends.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("ShareOrderInfo/shareCashPayment"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("payment_responce..." + response.toString());
                        } catch (Exception e) {

                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Only a message field equal to "success" after trimming marks the
                            // order paid; a missing field or bad JSON throws into the empty catch
                            // and leaves the status unchanged.
                            String vSuccess = jObj.getString("message").trim();
                            if (vSuccess.equals("success")) {
                                trallaNewDTO.setPayment_status("1");
                                onResume();
                            }
                        } catch (Exception e) {

                        }
                        // Dismissed after the parse whatever its outcome.
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the dialog closes; the status stays "0", so
                // the driver can tap again and retry.
                pDialog.dismiss();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these params when it sends the request, so they reflect
                // trallaNewDTO at that moment. The order is reported as fully paid: payment_status
                // 1, nothing due, and paid_amount set to total_amount alone, without
                // helper_amount. timezone carries the device zone id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("order_id", trallaNewDTO.getOrder_id());
                params.put("payment_status", "1");
                params.put("is_payment_due", "0");
                params.put("paid_amount", trallaNewDTO.getTotal_amount());
                params.put("due_amount", "0");
                params.put("timezone", TimeZone.getDefault().getID());
                System.out.println("params..." + params.toString());
                return params;
            }

        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes the base context through LocaleHelper.onAttach, so every resource lookup in this
        // screen goes through the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Reads the server value as UTC in the yyyy-MM-dd HH:mm:ss pattern and rewrites it in the
     * device zone as weekday, dd/MM/yyyy and 12-hour time; for example, 14:30:00 UTC prints as
     * 04:30 PM on a device at UTC+2. If parsing fails, the input is returned unchanged, and null
     * becomes "".
     */
    private String convertServerTimeToDeviceTime(String vDateTime) {
        String vConvertDateTime = vDateTime;
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Set time format of source date
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = sourceFormat.parse(vDateTime);
            SimpleDateFormat destFormat = new SimpleDateFormat("EEEE dd/MM/yyyy hh:mm a"); // Set required time format
            destFormat.setTimeZone(TimeZone.getDefault());
            vConvertDateTime = destFormat.format(parsed);
        } catch (Exception e) {
        }
        if(vConvertDateTime == null) {
            vConvertDateTime = "";
        }
        return vConvertDateTime;
    }

    /**
     * Turns a yyyy-MM-dd value into a two-digit day followed by the full month name in the default
     * locale; parsing and formatting both use the device zone, so the day does not shift.
     * Unparseable input comes back as given, and null as "".
     */
    private String ddMMM(String vDateTime) {
        String vConvertDateTime = vDateTime;
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd"); // Set time format of source date
            Date parsed = sourceFormat.parse(vDateTime);
            SimpleDateFormat destFormat = new SimpleDateFormat("dd MMMM"); // Set required time format
            vConvertDateTime = destFormat.format(parsed);
        } catch (Exception e) {
        }
        if(vConvertDateTime == null) {
            vConvertDateTime = "";
        }
        return vConvertDateTime;
    }

}
