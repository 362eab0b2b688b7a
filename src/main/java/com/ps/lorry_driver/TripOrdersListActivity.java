/*
 * Lists the orders of the trip held in the static HomeScreen.notificationTrallaDTO and lets the
 * driver open them. The adapter and every handler index the same getTrallaNewDTOs() list by row
 * position, so that shared object must be filled before this activity starts. Tapping a row skips
 * cancelled orders, sends orders with status "5" to PaidUnPaidTrallaActivity, and opens
 * TrallaActivity for the rest. tripStausUpdate, for an order with status "4", posts a trip and
 * order status change to "ShareOrder/tripStatusUpdate". On success it marks the order "5" in the
 * shared list and redraws the rows.
 */
package com.ps.lorry_driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.DTO.TrallaNewDTO;
import com.ps.Utils.GPSTracker;
import com.ps.Utils.SessionManager;
import com.ps.adapter.TripOrdersAdapter;
import com.ps.app.MyApplication;
import com.ps.helper.LocaleHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class TripOrdersListActivity extends AppCompatActivity {
    private LinearLayout back_action;
    private SessionManager sessionManager;
    private ListView trip_orders_list;
    private TripOrdersAdapter tripOrdersAdapter;
    /**
     * Read later by getParams and the response listener, so it must still hold the row index of
     * the request that is in flight.
     */
    private int selected_position = 0;
    //ProgressDialog
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            sessionManager = new SessionManager(this);
            // Keeps the display awake while the list is open; a failure here is ignored so the
            // layout still loads.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.trip_orders_list_view);
        initialize();
    }

    public void initialize() {
        back_action = (LinearLayout) findViewById(R.id.back_action);
        trip_orders_list = (ListView) findViewById(R.id.trip_orders_list);
        // If HomeScreen.notificationTrallaDTO is null or its list is not yet built, this line
        // throws and the activity fails to start.
        tripOrdersAdapter = new TripOrdersAdapter(this, HomeScreen.notificationTrallaDTO.getTrallaNewDTOs());
        trip_orders_list.setAdapter(tripOrdersAdapter);
        trip_orders_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An is_cancelled value of "1" makes the tap do nothing. Otherwise an order_status
                // of "5" opens the paid/unpaid screen with this row's order_id as the "order_id"
                // extra.
                if (!HomeScreen.notificationTrallaDTO.getTrallaNewDTOs().get(position).getIs_cancelled().equals("1")) {
                    if (HomeScreen.notificationTrallaDTO.getTrallaNewDTOs().get(position).getOrder_status().equals("5")) {
                        startActivity(new Intent(TripOrdersListActivity.this, PaidUnPaidTrallaActivity.class)
                                .putExtra("order_id", HomeScreen.notificationTrallaDTO.getTrallaNewDTOs().get(position).getOrder_id()));
                    } else {
                        try {
                            // Brings the shared trip status up to date before TrallaActivity
                            // opens. It applies only when all of these hold: the session is on a
                            // ride, the ride's trip_id matches the listed trip, the ride's status
                            // is "2", and the shared status is still "1". In that case the shared
                            // status becomes "2".
                            if (sessionManager.isOnTrallaRide() && sessionManager.getTrallaRideDetail().getTrip_id().equals(HomeScreen.notificationTrallaDTO.getTrip_id())
                                    && sessionManager.getTrallaRideDetail().getTrip_status().equalsIgnoreCase("2")
                                    && HomeScreen.notificationTrallaDTO.getTrip_status().equals("1")) {
                                // Any exception, such as a null ride detail, skips this update,
                                // but TrallaActivity still opens below.
                                HomeScreen.notificationTrallaDTO.setTrip_status("2");
                            }
                        } catch (Exception e) {
                        }
                        startActivity(new Intent(TripOrdersListActivity.this, TrallaActivity.class));
                    }
                }
            }
        });

        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Records the row and acts only when that order's status is "4". For example, position 2
     * holding status "4" sends the update, while status "3" does nothing.
     */
    public void tripStausUpdate(int position) {
        selected_position = position;
        TrallaNewDTO trallaNewDTO = HomeScreen.notificationTrallaDTO.getTrallaNewDTOs().get(selected_position);
        if (trallaNewDTO.getOrder_status().equals("4")) {
            startRideStatusAsyncTaskComplete();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    private void startRideStatusAsyncTaskComplete() {
        // Created before the request is queued; latitude and longitude are read only when
        // getParams runs.
        final GPSTracker gps = new GPSTracker(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("ShareOrder/tripStatusUpdate"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing and logging sit in their own try, so a failure there does not
                        // stop the reply from being parsed.
                        try {
                            pDialog.dismiss();
                            System.out.println("ride_status_responce..." + response.toString());
                        } catch (Exception e) {
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Surrounding whitespace in the message is trimmed before the
                            // "success" check. Any other message leaves the list unchanged and
                            // shows nothing.
                            if (jsonObject.getString("message").trim().equals("success")) {
                                // Setting status "5" locally means a later tap on this row opens
                                // PaidUnPaidTrallaActivity without a reload.
                                HomeScreen.notificationTrallaDTO.getTrallaNewDTOs().get(selected_position).setOrder_status("5");
                                tripOrdersAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Toast.makeText(TripOrdersListActivity.this, "some error.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismiss();
                    System.out.println("ride_status_responce...Error");
                } catch (Exception e) {
                }
                Toast.makeText(TripOrdersListActivity.this, R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sends trip_status "3" and order_status "5" for the selected order. next_order_id
                // and next_order_status are sent as empty strings, with the current GPS position
                // and the device's time zone ID.
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("trip_id", HomeScreen.notificationTrallaDTO.getTrip_id());
                params.put("order_id", HomeScreen.notificationTrallaDTO.getTrallaNewDTOs().get(selected_position).getOrder_id());
                params.put("trip_status", "3");
                params.put("order_status", "5");
                params.put("next_order_id", "");
                params.put("next_order_status", "");
                params.put("latitude", gps.getLatitude() + "");
                params.put("longitude", gps.getLongitude() + "");
                params.put("timezone", TimeZone.getDefault().getID());
                System.out.println("ppp.." + params.toString());
                return params;
            }
        };
        try {
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Redraws the rows from the shared list, so status changes made to it while this
            // screen was hidden are shown.
            tripOrdersAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
