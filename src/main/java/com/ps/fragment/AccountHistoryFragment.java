/*
 * Loads the signed-in driver's account history from the server and shows it as summary figures
 * (rating, order count, acceptance ratio, availability) above a list of past orders. onCreateView
 * builds the session, the views and the adapter, then posts the request. The response listener
 * parses the reply into AccountHistoryDTO rows, adds them to the list the adapter holds and then
 * notifies the adapter. Tapping a row opens a detail screen with that row's object. A progress
 * dialog covers the screen from the request until the reply, an error or the view's destruction.
 */
package com.ps.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.DTO.AccountHistoryDTO;
import com.ps.Utils.SessionManager;
import com.ps.adapter.AccountHistoryAdapter;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.AccountHistoryDetailActivity;
import com.ps.lorry_driver.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountHistoryFragment extends Fragment {


    /**
     * Shared with the adapter by reference: rows are added to or removed from this list directly,
     * and the adapter only redraws them after notifyDataSetChanged.
     */
    private ArrayList<AccountHistoryDTO> accountHistoryDTOS = new ArrayList<AccountHistoryDTO>();
    /**
     * Created anew on each request and dismissed by the reply, the error listener or
     * onDestroyView.
     */
    private ProgressDialog pDialog;
    private SessionManager sessionManager;
    private AccountHistoryAdapter historyAdapter;

    private TextView order_count;
    private TextView tv_acceptance_txt;
    private TextView tv_avilability_txt;
    private RatingBar myRatingBar;

    private ListView order_list;
    private Button btn_close;

    /***
     * this method called first when fragment create
     ***/
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * this method called when view create
     ***/
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_history_, container, false);
        // The session manager must exist before the request is queued, because getParams reads the
        // driver id from it when the request is sent.
        sessionManager = new SessionManager(getActivity());
        // initialize runs before the request so the adapter and views are in place for the reply
        // to fill.
        initialize(rootView);
        accountHistoryVolleyRequestApi();


        return rootView;
    }

    /***
     * this method to initialize view, object, variable
     ***/
    private void initialize(View rootView) {
        myRatingBar = (RatingBar) rootView.findViewById(R.id.myRatingBar);
        tv_avilability_txt = (TextView) rootView.findViewById(R.id.tv_avilability_txt);
        order_count = (TextView) rootView.findViewById(R.id.order_count);
        tv_acceptance_txt = (TextView) rootView.findViewById(R.id.tv_acceptance_txt);
        order_list = (ListView) rootView.findViewById(R.id.order_list);
        btn_close = (Button) rootView.findViewById(R.id.btn_close);
        // The adapter gets this fragment's own list instance, which is what lets the parser below
        // fill rows without handing it a new list.
        historyAdapter = new AccountHistoryAdapter(getActivity(), accountHistoryDTOS);
        order_list.setAdapter(historyAdapter);

        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent1 = new Intent(getActivity(), AccountHistoryDetailActivity.class);
                // The row object is passed whole under "list_items"; position i matches the list
                // index because the adapter is built on this same list.
                intent1.putExtra("list_items", (Serializable) accountHistoryDTOS.get(i));
                startActivity(intent1);
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close behaves like the Back key on the host activity.
                getActivity().onBackPressed();
            }
        });
    }

    /***
     * this method requests the driver's account history from the server
     ***/
    private void accountHistoryVolleyRequestApi() {
        // The list is cleared before each request so a reload does not duplicate rows. The adapter
        // is told at once, as a view made again for this fragment already showed the old rows.
        accountHistoryDTOS.clear();
        historyAdapter.notifyDataSetChanged();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pls_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // The user can cancel the dialog with Back, but that only hides it; the request still runs
        // and its result is still applied while the screen is open.
        pDialog.setCancelable(true);
        pDialog.show();
        // Relative method path; Constants.getMethodUrl turns it into the full request address.
        String vURL = "DriverInfo/driverAccountHistory";
        // The reply arrives as raw text and is parsed to JSON in onResponse, so text that is not a
        // JSON object throws there and falls into the catch.
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getMethodUrl(vURL),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The screen was left before the reply came (its dialog went with its
                        // view): there is nothing to show it on.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // The dialog is closed before parsing, so it goes away whatever the
                            // reply holds.
                            pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            System.out.println("------" + response);
                            // Only an exact "success" counts; any other message text is shown to
                            // the user as a toast and no rows are added.
                            if (jsonObject.getString("message").equals("success")) {
                                if (jsonObject.has("arabic_message")) {
                                }
                                // The rating is applied only when the key is present, not JSON
                                // null and not empty; "4.5" sets the bar to 4.5, while a
                                // non-numeric value throws in parseFloat and lands in the catch
                                // below.
                                if (jsonObject.has("total_rating")) {
                                    String rating = "";
                                    if (!jsonObject.isNull("total_rating")) {
                                        rating = jsonObject.getString("total_rating");
                                    }
                                    if (!rating.equalsIgnoreCase("")) {
                                        myRatingBar.setRating(Float.parseFloat(!jsonObject.isNull("total_rating") ? jsonObject.getString("total_rating") : ""));
                                    }
                                }
                                if (jsonObject.has("is_older")) {
                                }
                                if (jsonObject.has("order_count")) {
                                    // Count, ratio and availability are shown as the server sends
                                    // them; an acceptance_ratio of "80" shows as "80%".
                                    order_count.setText(jsonObject.getString("order_count"));
                                }
                                if (jsonObject.has("acceptance_ratio")) {
                                    tv_acceptance_txt.setText(jsonObject.getString("acceptance_ratio") + "%");
                                }
                                if (jsonObject.has("availability")) {
                                    tv_avilability_txt.setText(jsonObject.getString("availability"));
                                }
                                if (jsonObject.has("last_date")) {
                                }
                                if (jsonObject.has("order_list")) {
                                    JSONArray order_list_array = jsonObject.getJSONArray("order_list");
                                    // Each order object becomes one row; keys it lacks leave that
                                    // DTO field unset.
                                    if (order_list_array.length() > 0) {
                                        for (int j = 0; j < order_list_array.length(); j++) {
                                            JSONObject object = order_list_array.getJSONObject(j);
                                            AccountHistoryDTO historyDTO = new AccountHistoryDTO();
                                            if (object.has("order_id")) {
                                                historyDTO.setOrder_id(object.getString("order_id"));
                                            }
                                            if (object.has("order_date")) {
                                                historyDTO.setOrder_date(object.getString("order_date"));
                                            }
                                            if (object.has("order_time")) {
                                                historyDTO.setOrder_time(object.getString("order_time"));
                                            }
                                            if (object.has("driver_id")) {
                                                historyDTO.setDriver_id(object.getString("driver_id"));
                                            }
                                            if (object.has("total_amount")) {
                                                historyDTO.setTotal_amount(object.getString("total_amount"));
                                            }
                                            if (object.has("user_payment_type")) {
                                                historyDTO.setUser_payment_type(object.getString("user_payment_type"));
                                            }
                                            if (object.has("order_status")) {
                                                historyDTO.setOrder_status(object.getString("order_status"));
                                            }
                                            if (object.has("is_completed")) {
                                                historyDTO.setIs_completed(object.getString("is_completed"));
                                            }
                                            if (object.has("is_cancelled")) {
                                                historyDTO.setIs_cancelled(object.getString("is_cancelled"));
                                            }
                                            if (object.has("admin_amount")) {
                                                // The two amounts map JSON null to an empty string;
                                                // the other fields are copied with getString as they
                                                // come.
                                                historyDTO.setAdmin_amount(!object.isNull("admin_amount") ? object.getString("admin_amount") : "");
                                            }
                                            if (object.has("driver_amount")) {
                                                historyDTO.setDriver_amount(!object.isNull("driver_amount") ? object.getString("driver_amount") : "");
                                            }
                                            accountHistoryDTOS.add(historyDTO);
                                        }
                                    }
                                }
                                // Called once after all rows are added, also when the array is
                                // missing or empty, so the list redraws once per successful reply.
                                historyAdapter.notifyDataSetChanged();
                            } else {
                                // The server's own message text is shown as-is in the toast.
                                Toast.makeText(getActivity(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any exception gets the same message. Rows added before the failure
                            // stay in the list and are shown.
                            historyAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    // A network or server error only closes the dialog: no message is shown, and
                    // because the list was cleared before the request it stays empty.
                    pDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The parameters are the driver id from the stored session and the device's time
                // zone ID, such as "Europe/London", both sent as POST form fields.
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("timezone", TimeZone.getDefault().getID());
                return params;
            }
        };

        try {
            // An exception while queueing is swallowed, leaving the dialog up until it is
            // cancelled with Back or the view is destroyed.
            MyApplication.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
        }
    }

    /***
     * the progress dialog goes with the view, so it does not outlive the activity's window
     ***/
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // pDialog is set by this point, since onCreateView runs the request that creates it before
        // the view can be destroyed.
        pDialog.dismiss();
    }
}
