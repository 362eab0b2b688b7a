/*
 * Shows the driver the admin amount owed and the Friday it is due, under a two-tab header that
 * switches between an active panel and a history panel. onCreateView calls initialize, which binds
 * the views, writes the due text from the amount already cached in SessionManager, wires the tabs
 * and then posts a request for the current amount. A successful reply stores the new amounts in
 * SessionManager and calls onResume, which rebuilds the due text and chooses between the pay and
 * no-pay panels. So the cached amount shows first and is replaced once the server answers.
 */
package com.ps.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.DTO.NotificationDTO;
import com.ps.Utils.SessionManager;
import com.ps.adapter.PaymentHistoryAdapter;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentHistoryFragment extends Fragment {


    private RelativeLayout active_view,history_view;
    private LinearLayout active_section,history_section,go_pay_action;
    private ListView complete_order_list;
    private PaymentHistoryAdapter paymentHistoryAdapter ;
    private ArrayList<NotificationDTO> notificationDTOs;
    private NotificationDTO notificationDTO;
    private TextView active_count_text,history_count_text,payment_text,no_pay,no_history;
    /**
     * Shared store for the admin amount: the response handler writes it, and initialize and
     * onResume read it to build the due text and choose the panel.
     */
    private SessionManager sessionManager;
    private SimpleDateFormat simpleDateFormat;
    private LinearLayout yes_pay;
    private SwipeRefreshLayout swipeRefreshLayout;
    public PaymentHistoryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_history, container, false);
        initialize(rootView);
        return rootView;
    }
    public void initialize(View rootView) {

        // Day/month/year pattern used for the due date in both initialize and onResume.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        active_section = (LinearLayout)rootView.findViewById(R.id.active_section);
        history_section = (LinearLayout)rootView.findViewById(R.id.history_section);
        go_pay_action = (LinearLayout)rootView.findViewById(R.id.go_pay_action);
        go_pay_action.setVisibility(View.GONE);
        yes_pay = (LinearLayout)rootView.findViewById(R.id.yes_pay);
        active_view = (RelativeLayout)rootView.findViewById(R.id.active_view);
        history_view = (RelativeLayout)rootView.findViewById(R.id.history_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        active_count_text = (TextView)rootView.findViewById(R.id.active_count_text);
        history_count_text = (TextView)rootView.findViewById(R.id.history_count_text);
        payment_text = (TextView)rootView.findViewById(R.id.payment_text);
        no_pay = (TextView)rootView.findViewById(R.id.no_pay);
        complete_order_list = (ListView) rootView.findViewById(R.id.complete_order_list);
        sessionManager = new SessionManager(getActivity());

        // Any exception here is swallowed, leaving payment_text as the layout defined it; the pay
        // and no-pay panels are not toggled on this path, only onResume does that.
        try {
            // On a Friday the due date is today. On any other day it is the next Friday, whatever
            // day the locale's week starts on.
            int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if(day_of_week == Calendar.FRIDAY) {
                payment_text.setText(getResources().getString(R.string.you_have_to_pay)
                        + " " + sessionManager.getAdminAmount() + " " + "\n" + getResources().getString(R.string.before) + " " + simpleDateFormat.format(new Date()));
            }else {

                Calendar cal = Calendar.getInstance();
                // Calendar numbers days from SUNDAY=1 to SATURDAY=7 with FRIDAY=6, and adding 7
                // before the modulo keeps the offset non-negative. Monday (2): (6-2+7)%7 = 4 days
                // ahead; Saturday (7): (6-7+7)%7 = 6 days ahead, the following Friday.
                cal.add(Calendar.DATE, (Calendar.FRIDAY - day_of_week + 7) % 7);
                payment_text.setText(getResources().getString(R.string.you_have_to_pay)
                        + " " + sessionManager.getAdminAmount() + " " + "\n" + getResources().getString(R.string.before) + " " + simpleDateFormat.format(cal.getTime()));
            }
        }catch (Exception e){

        }

        go_pay_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Selecting the active tab sets both header backgrounds and shows only active_view; the
        // history listener below does the reverse.
        active_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                active_section.setBackgroundResource(R.drawable.active_right_new);
                history_section.setBackgroundResource(R.drawable.active_right);
                active_count_text.setTextColor(Color.parseColor("#FFFFFF"));
                history_count_text.setTextColor(Color.parseColor("#FFFFFF"));
                active_view.setVisibility(View.VISIBLE);
                history_view.setVisibility(View.GONE);

            }
        });
        // Fires the listener just set so the screen opens on the active tab; it has to come after
        // setOnClickListener, since performClick on a view with no listener changes nothing.
        active_section.performClick();
        history_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                history_section.setBackgroundResource(R.drawable.active_right_orange);
                active_section.setBackgroundResource(R.drawable.active_left_white);
                history_count_text.setTextColor(Color.parseColor("#FFFFFF"));
                active_count_text.setTextColor(Color.parseColor("#FFFFFF"));
                history_view.setVisibility(View.VISIBLE);
                active_view.setVisibility(View.GONE);
            }
        });

        // Sent on every view creation, so returning to this fragment refreshes the amount from the
        // server.
        adminTotalAmountRequestApi();






    }
    /**
     * Runs on each resume and again from the response handler, so the due date is recomputed from
     * the current day and the panels follow the latest stored amount. It repeats initialize's text
     * logic and adds the panel choice.
     */
    public void onResume(){
        super.onResume();

        try {
            int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if(day_of_week == Calendar.FRIDAY) {
                payment_text.setText(getResources().getString(R.string.you_have_to_pay)
                        + " " + sessionManager.getAdminAmount() + " " + "\n" + getResources().getString(R.string.before) + " " + simpleDateFormat.format(new Date()));
            }else {

                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, (Calendar.FRIDAY - day_of_week + 7) % 7);
                payment_text.setText(getResources().getString(R.string.you_have_to_pay)
                        + " " + sessionManager.getAdminAmount() + " " + "\n" + getResources().getString(R.string.before) + " " + simpleDateFormat.format(cal.getTime()));
            }

            // A positive amount shows the pay panel; zero or a negative amount shows no_pay
            // instead.
            if (sessionManager.getAdminAmount()>0){
                yes_pay.setVisibility(View.VISIBLE);
                no_pay.setVisibility(View.GONE);
            }else {
                yes_pay.setVisibility(View.GONE);
                no_pay.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){

        }




    }

    /**
     * Posts driver_id to DriverInfo/adminTotalAmount through the application's Volley queue; the
     * reply arrives later on the listener below, and nothing on screen changes until then.
     */
    private void adminTotalAmountRequestApi() {

        StringRequest req = new StringRequest(
                Request.Method.POST,
                Constants.getMethodUrl("DriverInfo/adminTotalAmount"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            System.out.println("admin_amount_responce..." + response.toString());
                        }catch (Exception e){

                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString("message");
                            // Only a reply whose message is exactly "success" updates anything;
                            // any other message, invalid JSON or a missing key leaves the stored
                            // amounts and the screen as they were.
                            if(message.equals("success")){
                                String vAdminAmount = jsonObject.getString("admin_amount");
                                String vMaxAdminAmount = jsonObject.getString("max_admin_amount");
                                try {
                                    // Integer.parseInt accepts only whole numbers, so a value such
                                    // as "12.5" throws, is caught, and the previously stored
                                    // amount stays. The two amounts are parsed in separate try
                                    // blocks so one bad value does not stop the other being saved.
                                    float  vAdminAmount_float = Integer.parseInt(vAdminAmount);
                                    sessionManager.setAdminAmount((int)vAdminAmount_float);
                                }catch (Exception e){}

                                try {
                                    float  vMaxAdminAmount_float = Integer.parseInt(vMaxAdminAmount);
                                    sessionManager.setAdminMaxAmount((int)vMaxAdminAmount_float);
                                }catch (Exception e){}

                                // Re-renders the due text and the pay panels with the amounts just
                                // saved.
                                onResume();

                            }

                        }catch (Exception e){}

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {

                            // A failed request is only logged; the screen keeps showing the cached
                            // amount.
                            System.out.println("admin_amount_responce_error...Error");

                        }catch (Exception e){}
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, so the driver id is read
                // from the session at send time.
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                return params;
            }
        };

        try {
            MyApplication.getInstance().addToRequestQueue(req);
        }catch (Exception e){

        }

    }

}
