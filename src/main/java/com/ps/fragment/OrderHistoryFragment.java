/*
 * Shows a driver's single orders and shared trips in two tabs, Active and History, using one
 * ListView and one shared pair of paging fields, page_count and no_record_status. The alone and
 * sharing switches set flag and then re-click the Active tab. The Active and History handlers
 * reset paging, attach a fresh list and adapter, and fetch page 1 through one of two Volley POST
 * requests. A successful reply parses the JSON page into DTOs, appends it and advances page_count.
 * The trip reply then either fills the active-trip card, which also sets or clears the stored trip
 * ride in SessionManager, or shows or hides the empty-history text. Tapping a row passes the
 * chosen DTO to the next screen through a static field of HomeScreen.
 */
package com.ps.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.ps.Constants.Constants;
import com.ps.DTO.InvoiceDTO;
import com.ps.DTO.ItemDetail;
import com.ps.DTO.NotificationDTO;
import com.ps.DTO.NotificationTrallaDTO;
import com.ps.DTO.TrallaNewDTO;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.SessionManager;
import com.ps.adapter.OrderAdapter;
import com.ps.adapter.TripAdapter;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.HomeScreen;
import com.ps.lorry_driver.MapActivity;
import com.ps.lorry_driver.PaidUnPaidActivity;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.TripOrdersListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same ListView holds either orders or trips, depending on flag, and each tab tap swaps in a
 * new adapter. Because of this, the scroll, refresh and item listeners set in completeHistoryView
 * read flag again on every event instead of capturing it once.
 */
public class OrderHistoryFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView current_order_list;
    private TextView no_history, active_count_text, history_count_text, no_active_ride, total_amount, egp;
    private OrderAdapter orderAdapter;
    private TripAdapter tripAdapter;
    /**
     * Next page to request, starting at 1. getParams reads it when Volley builds the body, and
     * only a fully parsed success reply raises it, so a failed page is asked for again on the next
     * scroll. Tab taps and pull-to-refresh reset it to 1, and a reply handled while it is 1
     * empties the list before adding rows.
     */
    private int page_count = 1;
    /**
     * True while more pages may exist. A reply whose message is not "success" sets it false, and
     * from then on the scroll listener shows a toast instead of loading. Tab taps and
     * pull-to-refresh set it true again.
     */
    private boolean no_record_status = true;
    /**
     * The order or trip request last sent. A new one, or the single-order Active tab, cancels it,
     * so a late reply neither adds a page twice nor moves page_count for another list.
     */
    private StringRequest req;
    /**
     * Rows for the single-order History tab. Each History tap replaces both this list and
     * orderAdapter, so rows from an earlier load are not carried into the new adapter.
     */
    private ArrayList<NotificationDTO> orderDTOs;
    /**
     * Trips for both sharing tabs. On the Active tab only element 0 is read, by
     * setTripActiveDataOnViews; on the History tab every element is listed. It stays null until
     * sharing is first chosen.
     */
    private ArrayList<NotificationTrallaDTO> tripDTOs;
    private SessionManager sessionManager;
    private ConnectionDetector connectionDetector;
    private TextView source_location, destination_location, sub_service_name, order_id, order_date_time;
    private LinearLayout procceed_action, active_ride, active_section, alon_section, sharing_section;
    private RelativeLayout active_view, active_view_sharing;
    private LinearLayout history_section;
    private RelativeLayout history_view;
    private ImageView sub_service_img_alone, sub_service_img_trip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_history, container, false);
        // initialize ends by performing the alone and Active clicks, so the single-order ride card
        // is already filled when the view is returned.
        initialize(rootView);
        return rootView;
    }

    /**
     * Binds the views and wires the four tab handlers. The order matters: sessionManager must
     * exist before the performClick near the end, whose Active handler calls isOnRide, and
     * alon_section's listener must be set before that click.
     */
    public void initialize(View rootView) {
        sub_service_img_trip = (ImageView) rootView.findViewById(R.id.sub_service_img_trip);
        sub_service_img_alone = (ImageView) rootView.findViewById(R.id.sub_service_img_alone);
        active_section = (LinearLayout) rootView.findViewById(R.id.active_section);
        alon_section = (LinearLayout) rootView.findViewById(R.id.alon_section);
        sharing_section = (LinearLayout) rootView.findViewById(R.id.sharing_section);
        egp = (TextView) rootView.findViewById(R.id.egp);
        active_ride = (LinearLayout) rootView.findViewById(R.id.active_ride);
        history_section = (LinearLayout) rootView.findViewById(R.id.history_section);
        active_view = (RelativeLayout) rootView.findViewById(R.id.active_view);
        history_view = (RelativeLayout) rootView.findViewById(R.id.history_view);
        no_active_ride = (TextView) rootView.findViewById(R.id.no_active_ride);
        no_history = (TextView) rootView.findViewById(R.id.no_history);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        current_order_list = (ListView) rootView.findViewById(R.id.complete_order_list);
        source_location = (TextView) rootView.findViewById(R.id.source_location);
        destination_location = (TextView) rootView.findViewById(R.id.destination_location);
        sub_service_name = (TextView) rootView.findViewById(R.id.sub_service_name);
        order_id = (TextView) rootView.findViewById(R.id.order_id);
        order_date_time = (TextView) rootView.findViewById(R.id.order_date_time);
        procceed_action = (LinearLayout) rootView.findViewById(R.id.procceed_action);
        active_count_text = (TextView) rootView.findViewById(R.id.active_count_text);
        history_count_text = (TextView) rootView.findViewById(R.id.history_count_text);
        total_amount = (TextView) rootView.findViewById(R.id.total_amount);

        from_date_trip = (TextView) rootView.findViewById(R.id.from_date_trip);
        source_location_trip = (TextView) rootView.findViewById(R.id.source_location_trip);
        to_date_trip = (TextView) rootView.findViewById(R.id.to_date_trip);
        destination_location_trip = (TextView) rootView.findViewById(R.id.destination_location_trip);
        sub_service_name_trip = (TextView) rootView.findViewById(R.id.sub_service_name_trip);
        trip_id_trip = (TextView) rootView.findViewById(R.id.trip_id_trip);
        total_no_of_orders_trip = (TextView) rootView.findViewById(R.id.total_no_of_orders_trip);
        total_no_of_box_trip = (TextView) rootView.findViewById(R.id.total_no_of_box_trip);
        date_time_trip = (TextView) rootView.findViewById(R.id.date_time_trip);
        active_trip = (LinearLayout) rootView.findViewById(R.id.active_trip);
        no_active_trip = (TextView) rootView.findViewById(R.id.no_active_trip);
        active_view_sharing = (RelativeLayout) rootView.findViewById(R.id.active_view_sharing);

        sessionManager = new SessionManager(getActivity());

        // Active tab. For single orders it shows only the ride kept in SessionManager and sends no
        // request. For sharing it reloads page 1 of trips, and the reply, with trip_flag 0, fills
        // the card from the first trip.
        active_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                active_section.setBackgroundResource(R.drawable.active_left);
                history_section.setBackgroundResource(R.drawable.active_right);
                active_count_text.setTextColor(Color.parseColor("#FFFFFF"));
                history_count_text.setTextColor(Color.parseColor("#FFFFFF"));

                active_view.setVisibility(View.VISIBLE);
                history_view.setVisibility(View.GONE);
                active_view_sharing.setVisibility(View.GONE);

                if (flag == 0) {
                    if (req != null) {
                        req.cancel();
                    }
                    // The cancel above stops a pending history page from landing after the switch.
                    // The card then depends only on whether SessionManager reports an ongoing
                    // ride.
                    if (sessionManager.isOnRide()) {
                        active_ride.setVisibility(View.VISIBLE);
                        no_active_ride.setVisibility(View.GONE);
                        // The count is fixed at one, because the only active order shown is the
                        // single ride stored in SessionManager.
                        active_count_text.setText(getResources().getString(R.string.active) + " (" + "1" + ")");
                        setOnRideActiveData();
                    } else {
                        active_count_text.setText(getResources().getString(R.string.active));
                        no_active_ride.setVisibility(View.VISIBLE);
                        active_ride.setVisibility(View.GONE);
                    }
                } else if (flag == 1) {
                    // trip_flag 0 tells the trip reply to fill the active card and update the
                    // session ride, rather than show or hide the history list.
                    trip_flag = 0;
                    active_view.setVisibility(View.GONE);
                    history_view.setVisibility(View.GONE);
                    active_view_sharing.setVisibility(View.GONE);

                    // All three views stay hidden until the reply arrives.
                    // setTripActiveDataOnViews then makes active_view_sharing visible in each of
                    // its branches that are reached with trip_flag 0.
                    page_count = 1;
                    no_record_status = true;
                    tripDTOs = new ArrayList<NotificationTrallaDTO>();
                    tripAdapter = new TripAdapter(getActivity(), tripDTOs);
                    current_order_list.setAdapter(tripAdapter);
                    getTrallaShareOrderHistoryByVolley();
                }
            }
        });

        history_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                history_section.setBackgroundResource(R.drawable.active_right_orange);
                active_section.setBackgroundResource(R.drawable.active_left_white);
                history_count_text.setTextColor(Color.parseColor("#FFFFFF"));
                active_count_text.setTextColor(Color.parseColor("#FFFFFF"));

                if (flag == 0) {
                    history_view.setVisibility(View.VISIBLE);
                    active_view.setVisibility(View.GONE);
                    active_view_sharing.setVisibility(View.GONE);

                    // Paging restarts at 1 with a new empty list. When online, completeHistoryView
                    // installs fresh scroll, refresh and item listeners and then requests page 1.
                    // When offline, only a toast is shown and the list stays empty until the next
                    // tap.
                    page_count = 1;
                    no_record_status = true;
                    orderDTOs = new ArrayList<NotificationDTO>();
                    orderAdapter = new OrderAdapter(getActivity(), orderDTOs);
                    current_order_list.setAdapter(orderAdapter);
                    if (orderDTOs.size() == 0) {
                        history_count_text.setText(R.string.history);
                        // Connectivity is checked only here. The sharing Active path and
                        // pull-to-refresh send their requests without this check.
                        if (!isInternet()) {
                            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                        } else {
                            completeHistoryView();
                        }
                    } else {
                        no_history.setVisibility(View.GONE);
                        history_count_text.setText(getResources().getString(R.string.history) + " (" + orderDTOs.size() + ")");
                    }
                } else if (flag == 1) {
                    // trip_flag 1 makes the trip reply show or hide no_history and the list, and
                    // leaves the active card and the session ride alone.
                    trip_flag = 1;
                    active_view.setVisibility(View.GONE);
                    history_view.setVisibility(View.VISIBLE);
                    active_view_sharing.setVisibility(View.GONE);

                    history_count_text.setText(R.string.history);
                    no_history.setVisibility(View.GONE);
                    current_order_list.setVisibility(View.VISIBLE);

                    page_count = 1;
                    no_record_status = true;
                    tripDTOs = new ArrayList<NotificationTrallaDTO>();
                    tripAdapter = new TripAdapter(getActivity(), tripDTOs);
                    current_order_list.setAdapter(tripAdapter);
                    if (tripDTOs.size() == 0) {
                        if (!isInternet()) {
                            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                        } else {
                            completeHistoryView();
                        }
                    } else {
                        no_history.setVisibility(View.GONE);
                        history_count_text.setText(getResources().getString(R.string.history) + " (" + tripDTOs.size() + ")");
                    }
                }
            }
        });

        // Alone switch. flag 0 selects single orders for every later tab tap, scroll, refresh and
        // item click, and the Active tab is then selected again.
        alon_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 0;
                alon_section.setBackgroundResource(R.color.orange_new);
                sharing_section.setBackgroundResource(R.color.black);
                active_section.performClick();
            }
        });
        // Runs the alone handler once during setup, so the screen opens on single orders and the
        // Active tab. The sharing listener below is set afterwards, and this click does not need
        // it.
        alon_section.performClick();

        sharing_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag 1 switches every later tap, scroll and refresh to trips. The History label
                // loses its count until a trip history reply sets total_count again.
                flag = 1;
                history_count_text.setText(R.string.history);
                sharing_section.setBackgroundResource(R.color.orange_new);
                alon_section.setBackgroundResource(R.color.black);
                active_section.performClick();
            }
        });
    }

    /**
     * Fills the sharing Active card from the first trip and keeps SessionManager's trip ride in
     * step with it. A first trip whose trip_status is not "3" and that is not cancelled is shown
     * and may be stored as the ongoing ride. In every other branch the stored trip ride is
     * cleared, and the card shows the no-active-trip text or is hidden.
     */
    private void setTripActiveDataOnViews() {
        if (tripDTOs != null) {
            if (trip_flag == 0) {
                if (tripDTOs.size() > 0) {
                    // Only index 0 is tested, so which trip counts as active depends on the order
                    // of the server's list. A missing trip_status was stored as "", which passes
                    // this test.
                    if (!tripDTOs.get(0).getTrip_status().equals("3") && !tripDTOs.get(0).getIs_cancelled().equals("1")) {
                        active_view_sharing.setVisibility(View.VISIBLE);
                        active_trip.setVisibility(View.VISIBLE);
                        no_active_trip.setVisibility(View.GONE);

                        NotificationTrallaDTO notificationTrallaDTO = tripDTOs.get(0);

                        // ddMMM turns a yyyy-MM-dd value into a day and full month name. A value
                        // that does not parse is shown as received, inside the brackets.
                        from_date_trip.setText("(" + ddMMM(notificationTrallaDTO.getFrom_date()) + ")");
                        to_date_trip.setText("(" + ddMMM(notificationTrallaDTO.getTo_date()) + ")");

                        sub_service_name_trip.setText("(" + notificationTrallaDTO.getSub_service_name() + ")");
                        trip_id_trip.setText(notificationTrallaDTO.getTrip_id());

                        // Order date and time are read as UTC and shown in the device zone. If
                        // parsing fails, the joined raw text is shown instead.
                        date_time_trip.setText(convertServerTimeToDeviceTime(notificationTrallaDTO.getOrder_date() + " " + notificationTrallaDTO.getOrder_time()));
                        // A trip without order_list has no orders to show. Otherwise it has at
                        // least one, as a trip with none is marked cancelled. The source and
                        // destination on the card come from the first order only.
                        if (notificationTrallaDTO.getTrallaNewDTOs() != null) {
                            total_no_of_orders_trip.setText(getString(R.string.Total_no_of_Order) + " " + notificationTrallaDTO.getTrallaNewDTOs().size());
                            source_location_trip.setText(notificationTrallaDTO.getTrallaNewDTOs().get(0).getSource_address());
                            destination_location_trip.setText(notificationTrallaDTO.getTrallaNewDTOs().get(0).getDestination_address());
                        }
                        total_no_of_box_trip.setText(getString(R.string.total_box) + " " + notificationTrallaDTO.getBox_total_count());


                        if (!sessionManager.isOnTrallaRide()) {
                            // A trip is stored as the ongoing session ride once its order time is
                            // within about 31 minutes (isOrderTimeFarAhead false). Until then it is
                            // only shown on the card.
                            if (!isOrderTimeFarAhead(notificationTrallaDTO.getOrder_date() + " " + notificationTrallaDTO.getOrder_time())) {
                                // A trip is stored only when no trip ride is stored yet. Here, an
                                // already stored ride for a different trip is left in place.
                                sessionManager.onTrallaRide(true);
                                sessionManager.setTrallaRideDetail(tripDTOs.get(0));
                            }
                        } else {
                            // When a ride is already stored, it is refreshed with this newer copy
                            // only if the trip ids match. Any exception during the comparison is
                            // ignored, and the stored ride is kept.
                            try {
                                if (sessionManager.getTrallaRideDetail().getTrip_id().equals(tripDTOs.get(0).getTrip_id())) {
                                    sessionManager.setTrallaRideDetail(tripDTOs.get(0));
                                }
                            } catch (Exception e) {
                            }
                        }

                        // A blank image URL leaves whatever image the view already shows. A loaded
                        // icon is tinted white to match the card.
                        try {
                            if (tripDTOs.get(0).getSub_service_img().trim().length() != 0) {
                                Glide.with(OrderHistoryFragment.this).load(tripDTOs.get(0).getSub_service_img().trim()).into(sub_service_img_trip);
                                sub_service_img_trip.setColorFilter(Color.WHITE);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // The first trip has trip_status "3" or is cancelled, so any stored trip
                        // ride is ended, even one for another trip id, and the no-active-trip text
                        // is shown.
                        sessionManager.onTrallaRide(false);
                        sessionManager.setTrallaRideDetail(null);

                        active_view_sharing.setVisibility(View.VISIBLE);
                        active_trip.setVisibility(View.GONE);
                        no_active_trip.setVisibility(View.VISIBLE);
                    }
                } else {
                    // There are no trips at all, so the stored ride is ended and the card says
                    // there is no active trip.
                    sessionManager.onTrallaRide(false);
                    sessionManager.setTrallaRideDetail(null);

                    active_view_sharing.setVisibility(View.VISIBLE);
                    active_trip.setVisibility(View.GONE);
                    no_active_trip.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached only when trip_flag is not 0. The card is hidden, and the stored trip
                // ride is still cleared.
                sessionManager.onTrallaRide(false);
                sessionManager.setTrallaRideDetail(null);
                active_view_sharing.setVisibility(View.GONE);
            }
        } else {
            sessionManager.onTrallaRide(false);
            sessionManager.setTrallaRideDetail(null);
            active_view_sharing.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the single-order Active card from the ride in SessionManager. It uses three try
     * blocks: an address failure is ignored; a failure in the middle block returns before the fare
     * is set; a fare failure is ignored. The item click listener also calls it right after opening
     * the map screen.
     */
    public void setOnRideActiveData() {
        try {
            // Every occurrence of the text "null" is removed, so a stored value of "null" shows as
            // an empty field.
            source_location.setText(sessionManager.getRideData().getSource_address().replace("null", ""));
            destination_location.setText(sessionManager.getRideData().getDestination_address().replace("null", ""));
        } catch (Exception e1) {
        }
        try {
            sub_service_name.setText(sessionManager.getRideData().getSub_service_name());
            try {
                if (sessionManager.getRideData().getSub_service_img().trim().length() != 0) {
                    Glide.with(OrderHistoryFragment.this).load(sessionManager.getRideData().getSub_service_img().trim()).into(sub_service_img_alone);
                    sub_service_img_alone.setColorFilter(Color.WHITE);
                }
            } catch (Exception e) {
            }
            order_id.setText(sessionManager.getRideData().getOrder_id());
            order_date_time.setText(convertServerTimeToDeviceTime(sessionManager.getRideData().getOrder_date() + " " + sessionManager.getRideData().getOrder_time()));
            procceed_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back to the home screen's root, HomeFragment, which carries the ride on.
                    getFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        try {
            // A blank estimated fare leaves both labels as they were. Language "0" clears egp and
            // adds the currency string after the amount. Language "1" shows the amount alone and
            // leaves egp untouched. Any other value changes neither label.
            if (sessionManager.getRideData().getEst_fare().trim().length() > 0) {
                if (sessionManager.isLanguage().equals("0")) {
                    egp.setText("");
                    total_amount.setText(sessionManager.getRideData().getEst_fare() + " " + getResources().getString(R.string.egp));
                } else if (sessionManager.isLanguage().equals("1")) {
                    total_amount.setText(sessionManager.getRideData().getEst_fare());
                }
            }
        } catch (Exception e1) {
        }
    }

    /**
     * This is called on every History tap, so the listeners are replaced each time and page 1 is
     * requested at once at the end of this method.
     */
    public void completeHistoryView() {

        // Installed on each History tap, replacing the previous listener. It loads the next page
        // when scrolling stops with the last row in view.
        current_order_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With 8 rows, count is 8 and a last visible index of 7 meets 8 - 1, so the page
                // in page_count is requested. A stop before the end loads nothing. Once
                // no_record_status is false, each stop at the end shows a toast instead of
                // loading.
                int threshold = 1;
                int count = current_order_list.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (current_order_list.getLastVisiblePosition() >= count - threshold) {
                        System.out.println("link......" + page_count);
                        if (no_record_status) {
                            if (flag == 0) {
                                getCompletedOrderHistoryByVolley();
                            } else if (flag == 1) {
                                getTrallaShareOrderHistoryByVolley();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.no_more_data_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and re-enables paging. The reply empties the
                // list before adding rows. Unlike the tab handlers, it keeps the current list
                // object and adapter.
                page_count = 1;
                no_record_status = true;
                if (flag == 0) {
                    getCompletedOrderHistoryByVolley();
                } else if (flag == 1) {
                    getTrallaShareOrderHistoryByVolley();
                }
            }
        });

        current_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For single orders, the tapped row goes into HomeScreen.notificationDTO for the
                // next screen. A cancelled order ("1") opens nothing. order_status "5" opens
                // PaidUnPaidActivity, and any other status opens MapActivity.
                if (flag == 0) {
                    HomeScreen.notificationDTO = orderDTOs.get(position);
                    if (!HomeScreen.notificationDTO.getIs_cancelled().equals("1")) {
                        HomeScreen.notificationDTO.getIsTralla();
                        if (HomeScreen.notificationDTO.getOrder_status().equals("5")) {
                            startActivity(new Intent(getActivity(), PaidUnPaidActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), MapActivity.class));
                            setOnRideActiveData();
                        }
                    }
                } else if (flag == 1) {
                    // For trips, every row, cancelled or not, is passed through
                    // HomeScreen.notificationTrallaDTO to TripOrdersListActivity.
                    HomeScreen.notificationTrallaDTO = tripDTOs.get(position);
                    startActivity(new Intent(getActivity(), TripOrdersListActivity.class));
                }
            }
        });
        // Page 1 is requested right away. Later pages come only from the scroll listener above.
        if (flag == 0) {
            getCompletedOrderHistoryByVolley();
        } else if (flag == 1) {
            getTrallaShareOrderHistoryByVolley();
        }
    }

    /**
     * Requests one page of single orders. The spinner starts at once and is stopped by both the
     * success and error listeners. Any earlier request is cancelled first, so a late reply cannot
     * add rows or move page_count.
     */
    public void getCompletedOrderHistoryByVolley() {
        swipeRefreshLayout.setRefreshing(true);
        if (req != null) {
            req.cancel();
        }
        req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("DriverInfo/driverOrderList"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("completed_order_history_responce..." + response.toString());
                    if (orderDTOs != null) {
                        // A reply handled while page_count is 1 replaces the list. The list is
                        // emptied before any row is parsed, so even a non-success reply leaves it
                        // empty.
                        if (page_count == 1) {
                            orderDTOs.clear();
                        }
                    }
                } catch (Exception e) {
                }
                // Index where this reply's rows begin. The catch below uses it to remove them if
                // the page fails partway.
                int vPageStart = orderDTOs.size();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String vMessage = jsonObject.getString("message");

                    // shows the total number of orders in the history
                    try {
                        // total_count is the server's full count, not the number of rows loaded so
                        // far. When it is missing, get throws and the old label stays.
                        history_count_text.setText(getResources().getString(R.string.history) + " (" + jsonObject.get("total_count") + ")");
                    } catch (Exception e) {
                    }

                    // Any other message ends paging. The list keeps its rows and page_count is not
                    // raised.
                    if (vMessage.trim().equals("success")) {
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject resultObject = resultArray.getJSONObject(i);

                            NotificationDTO orderDTO = new NotificationDTO();

                            orderDTO.setNotification_type("1");
                            orderDTO.setSender_name(toTitleCase(resultObject.getString("sender_name")));
                            orderDTO.setSender_pic(resultObject.getString("sender_pic"));
                            orderDTO.setSender_phone(resultObject.getString("sender_phone"));
                            try {
                                // country_code is optional. Every "+" is removed, so "+12" is
                                // stored as "12".
                                orderDTO.setCountry_code(resultObject.getString("country_code").replace("+",""));
                            } catch (Exception e) {
                            }
                            orderDTO.setCurrent_time(resultObject.getString("current_time"));
                            try {
                                // arrived_time falls back to current_time when it is blank. When
                                // it is absent, getString throws after current_time has already
                                // been set, so the fallback still applies.
                                orderDTO.setArrived_time(resultObject.getString("current_time"));
                                if (resultObject.getString("arrived_time").trim().length() > 0) {
                                    orderDTO.setArrived_time(resultObject.getString("arrived_time"));
                                } else {
                                    orderDTO.setArrived_time(resultObject.getString("current_time"));
                                }
                            } catch (Exception e) {
                            }

                            // order_data and the fields read from it without try are required. A
                            // missing one abandons the rest of the page: orders already added stay
                            // on page 1 and are taken out on a later page, page_count does not
                            // advance, and the failure toast is shown.
                            JSONObject order_dataObject = resultObject.getJSONObject("order_data");
                            orderDTO.setOrder_id(order_dataObject.getString("order_id"));
                            orderDTO.setRequest_status(order_dataObject.getString("request_status"));

                            try {
                                orderDTO.setIsTralla(order_dataObject.getString("is_trella"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            orderDTO.setOrder_status(order_dataObject.getString("order_status"));
                            try {
                                orderDTO.setOrder_type(order_dataObject.getString("order_type"));
                            } catch (Exception e) {
                            }

                            orderDTO.setSource_lat(order_dataObject.getString("source_lat"));
                            orderDTO.setSource_long(order_dataObject.getString("source_long"));
                            orderDTO.setDest_lat(order_dataObject.getString("dest_lat"));
                            orderDTO.setDest_long(order_dataObject.getString("dest_long"));

                            orderDTO.setSource_address(order_dataObject.getString("source_address"));
                            orderDTO.setDestination_address(order_dataObject.getString("destination_address"));

                            // A value in yyyy-MM-dd HH:mm:ss form becomes day, short month, year
                            // and a 12-hour time, with no zone shift. Text that does not parse is
                            // kept as received.
                            orderDTO.setOrder_history_date_time(convertServerTimeToDeviceTimeNew(order_dataObject.getString("order_date") + " " + order_dataObject.getString("order_time")));
                            orderDTO.setOrder_date(order_dataObject.getString("order_date"));
                            orderDTO.setOrder_time(order_dataObject.getString("order_time"));
                            orderDTO.setSub_service_name(order_dataObject.getString("sub_service_name"));
                            orderDTO.setSub_service_name_ar(order_dataObject.getString("sub_service_name_ar"));
                            // sub_service_img is optional and stored as "" when absent. The fields
                            // on either side of it are required.
                            orderDTO.setSub_service_img(order_dataObject.has("sub_service_img") ? order_dataObject.getString("sub_service_img") : "");
                            orderDTO.setIs_cancelled(order_dataObject.getString("is_cancelled"));


                            // The payment fields are optional as a group. If is_payment_due is
                            // missing, none of the three is set; if due_amount is missing,
                            // user_payment_type is not read.
                            try {
                                orderDTO.setIs_payment_due(order_dataObject.getString("is_payment_due"));
                                orderDTO.setDue_amount(order_dataObject.getString("due_amount"));
                                orderDTO.setUser_payment_type(order_dataObject.getString("user_payment_type"));
                            } catch (Exception e) {
                            }

                            // invoice_detail is optional. If it, or any key read without its own
                            // try, is missing, the order gets no InvoiceDTO at all. Values read
                            // with get are turned into text, so a number 12.5 is stored as "12.5".
                            try {
                                InvoiceDTO invoiceDTO = new InvoiceDTO();
                                JSONObject invoice_detail = order_dataObject.getJSONObject("invoice_detail");
                                invoiceDTO.setPayment_status("" + invoice_detail.get("payment_status"));
                                invoiceDTO.setBase_fare(invoice_detail.getString("base_fare"));
                                try {
                                    invoiceDTO.setRide_distance("" + invoice_detail.get("ride_distance"));
                                } catch (Exception e) {
                                }
                                invoiceDTO.setRide_distance_amount("" + invoice_detail.get("ride_distance_amount"));
                                invoiceDTO.setRide_time(invoice_detail.getString("ride_time"));
                                invoiceDTO.setRide_fare("" + invoice_detail.get("ride_fare"));
                                invoiceDTO.setTax("" + invoice_detail.get("tax"));
                                invoiceDTO.setTotal_amount("" + invoice_detail.get("total_amount"));
                                invoiceDTO.setStart_time(invoice_detail.getString("start_time"));
                                invoiceDTO.setEnd_time(invoice_detail.getString("end_time"));
                                orderDTO.setInvoiceDTO(invoiceDTO);
                            } catch (Exception e) {
                            }
                            orderDTOs.add(orderDTO);
                        }
                        orderAdapter.notifyDataSetChanged();
                        // page_count goes up only after every row of the page has parsed, so the
                        // next scroll asks for the following page.
                        page_count += 1;
                    } else {
                        no_record_status = false;
                    }
                } catch (Exception e) {
                    // Rows of a later page added before the failure are taken out again, so the
                    // retry of that page does not add them twice. A retry of page 1 clears the list.
                    if (page_count > 1) {
                        orderDTOs.subList(vPageStart, orderDTOs.size()).clear();
                    }
                    Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
                // Also after a failed or non-success reply, which may have changed the list.
                orderAdapter.notifyDataSetChanged();
                // The empty-history text is shown only when no row at all is loaded, including
                // after a failed or non-success first page.
                if (orderDTOs != null) {
                    if (orderDTOs.size() > 0) {
                        no_history.setVisibility(View.GONE);
                        current_order_list.setVisibility(View.VISIBLE);
                    } else {
                        no_history.setVisibility(View.VISIBLE);
                        current_order_list.setVisibility(View.GONE);
                    }
                }

                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError erro) {
                // A Volley error only stops the spinner. The list, page_count and no_record_status
                // are unchanged, so the next scroll to the end retries the same page.
                swipeRefreshLayout.setRefreshing(false);

            }
        }) {

            // Volley calls this when it builds the body, so page_count is read at send time, not
            // when the request was created. Pages hold up to 8 rows. The trip request sends the
            // same five parameters and differs only in its URL.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("type", "1");
                params.put("page_no", String.valueOf(page_count));
                params.put("limit", "8");
                params.put("timezone", TimeZone.getDefault().getID());

                System.out.println("llll.." + params.toString());
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Requests one page of shared trips, with the same parameters, spinner handling and paging
     * rules as the single-order request. What the reply updates depends on trip_flag: the active
     * card and session ride, or the history list.
     */
    public void getTrallaShareOrderHistoryByVolley() {
        swipeRefreshLayout.setRefreshing(true);
        if (req != null) {
            req.cancel();
        }
        req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("ShareOrder/driverShareOrderList"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The screen was left before the reply came: there is nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                try {
                    System.out.println("completed_order_history_responce..." + response.toString());
                    if (tripDTOs != null) {
                        if (page_count == 1) {
                            tripDTOs.clear();
                        }
                    }
                } catch (Exception e) {
                }
                // Start of this reply's trips, used to remove them again if a later page fails
                // partway.
                int vPageStart = tripDTOs.size();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String vMessage = jsonObject.getString("message");

                    // shows the total number of trips in the history
                    try {
                        history_count_text.setText(getResources().getString(R.string.history) + " (" + jsonObject.get("total_count") + ")");
                    } catch (Exception e) {
                    }

                    if (vMessage.trim().equals("success")) {
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject resultObject = resultArray.getJSONObject(i);

                            NotificationTrallaDTO notificationTrallaDTO = new NotificationTrallaDTO();

                            notificationTrallaDTO.setMessage(vMessage);
                            // Most trip fields default to "" when absent instead of failing the
                            // page, unlike the required order_data fields of the single-order
                            // parser.
                            notificationTrallaDTO.setTrip_id(resultObject.has("trip_id") ? resultObject.getString("trip_id") : "");
                            notificationTrallaDTO.setTrip_status(resultObject.has("trip_status") ? resultObject.getString("trip_status") : "");

                            notificationTrallaDTO.setOrder_date(resultObject.has("order_date") ? resultObject.getString("order_date") : "");
                            // order_time is the second space-separated token of order_user_date. A
                            // value holding a date, a space and a time yields the time. A value
                            // with no space throws, which fails the whole page.
                            notificationTrallaDTO.setOrder_time(resultObject.has("order_user_date") ? resultObject.getString("order_user_date").split(" ")[1] : "");
                            notificationTrallaDTO.setSub_service_name(resultObject.has("sub_service_name") ? resultObject.getString("sub_service_name") : "");
                            notificationTrallaDTO.setSub_service_name_ar(resultObject.has("sub_service_name_ar") ? resultObject.getString("sub_service_name_ar") : "");
                            notificationTrallaDTO.setSub_service_img(resultObject.has("sub_service_img") ? resultObject.getString("sub_service_img") : "");
                            notificationTrallaDTO.setFrom_date(resultObject.has("from_date") ? resultObject.getString("from_date") : "");
                            notificationTrallaDTO.setTo_date(resultObject.has("to_date") ? resultObject.getString("to_date") : "");

                            notificationTrallaDTO.setBox_total_count(resultObject.has("box_count") ? resultObject.getString("box_count") : "");
                            notificationTrallaDTO.setIs_cancelled(resultObject.has("is_cancelled") ? resultObject.getString("is_cancelled") : "");
                            notificationTrallaDTO.setSub_service_img(resultObject.has("sub_service_img") ? resultObject.getString("sub_service_img") : "");

                            // Without order_list, a trip keeps its own is_cancelled and has no
                            // order list. setTripActiveDataOnViews checks for that before reading
                            // the first order.
                            if (resultObject.has("order_list")) {
                                ArrayList<TrallaNewDTO> trallaNewDTOs = new ArrayList<TrallaNewDTO>();
                                JSONArray order_data = resultObject.getJSONArray("order_list");
                                // Becomes true when at least one order in the trip has
                                // is_cancelled "0". If none does, including an empty order_list,
                                // the whole trip is marked cancelled below.
                                boolean has_active_order = false;
                                for (int k = 0; k < order_data.length(); k++) {
                                    TrallaNewDTO trallaNewDTO = new TrallaNewDTO();
                                    JSONObject order_data_object = order_data.getJSONObject(k);

                                    trallaNewDTO.setIs_helper(order_data_object.has("is_helper") ? order_data_object.getString("is_helper") : "");
                                    trallaNewDTO.setBox_amount(order_data_object.has("box_amount") ? order_data_object.getString("box_amount") : "");
                                    trallaNewDTO.setIs_completed(order_data_object.has("is_completed") ? order_data_object.getString("is_completed") : "");
                                    trallaNewDTO.setSource_long(order_data_object.has("source_long") ? order_data_object.getString("source_long") : "");
                                    trallaNewDTO.setOrder_status(order_data_object.has("order_status") ? order_data_object.getString("order_status") : "");
                                    trallaNewDTO.setHelper_amount(order_data_object.has("helper_amount") ? order_data_object.getString("helper_amount") : "");
                                    trallaNewDTO.setDest_lat(order_data_object.has("dest_lat") ? order_data_object.getString("dest_lat") : "");
                                    trallaNewDTO.setSource_address(order_data_object.has("source_address") ? order_data_object.getString("source_address") : "");
                                    trallaNewDTO.setCancel_by(order_data_object.has("cancel_by") ? order_data_object.getString("cancel_by") : "");
                                    trallaNewDTO.setBox_count(order_data_object.has("box_count") ? order_data_object.getString("box_count") : "");
                                    trallaNewDTO.setTrip_id(order_data_object.has("trip_id") ? order_data_object.getString("trip_id") : "");
                                    trallaNewDTO.setDestination_address(order_data_object.has("destination_address") ? order_data_object.getString("destination_address") : "");
                                    trallaNewDTO.setDest_long(order_data_object.has("dest_long") ? order_data_object.getString("dest_long") : "");
                                    trallaNewDTO.setUser_id(order_data_object.has("user_id") ? order_data_object.getString("user_id") : "");
                                    trallaNewDTO.setTotal_amount(order_data_object.has("total_amount") ? order_data_object.getString("total_amount") : "");
                                    trallaNewDTO.setDest_contact_name(order_data_object.has("dest_contact_name") ? toTitleCase(order_data_object.getString("dest_contact_name")) : "");
                                    trallaNewDTO.setDest_contact_no(order_data_object.has("dest_contact_no") ? order_data_object.getString("dest_contact_no") : "");
                                    trallaNewDTO.setOrder_id(order_data_object.has("order_id") ? order_data_object.getString("order_id") : "");
                                    trallaNewDTO.setSource_lat(order_data_object.has("source_lat") ? order_data_object.getString("source_lat") : "");
                                    trallaNewDTO.setIs_cancelled(order_data_object.has("is_cancelled") ? order_data_object.getString("is_cancelled") : "");

                                    // Unlike the has check just above, this read requires
                                    // is_cancelled. An order without it throws and fails the page.
                                    if (order_data_object.getString("is_cancelled").equals("0")) {
                                        has_active_order = true;
                                    }
                                    trallaNewDTO.setUser_payment_type(order_data_object.has("user_payment_type") ? order_data_object.getString("user_payment_type") : "");
                                    trallaNewDTO.setPayment_status(order_data_object.has("payment_status") ? order_data_object.getString("payment_status") : "");
                                    // Coordinates are required and must parse as numbers. A
                                    // missing or non-numeric one fails the page, even though the
                                    // string fields above default to "".
                                    trallaNewDTO.setSource_latlng(new LatLng(Double.parseDouble(order_data_object.getString("source_lat")), Double.parseDouble(order_data_object.getString("source_long"))));
                                    trallaNewDTO.setDestination_latlng(new LatLng(Double.parseDouble(order_data_object.getString("dest_lat")), Double.parseDouble(order_data_object.getString("dest_long"))));

                                    // item details
                                    if (order_data_object.has("item_detail")) {
                                        // The value's text, with every backslash-quote pair
                                        // removed, is parsed as a JSON array, so either an array
                                        // or a string holding one is accepted. Each item needs all
                                        // five keys, or the page fails.
                                        JSONArray item_detailJSONArray = new JSONArray(order_data_object.get("item_detail").toString().replace("\\\"", ""));
                                        ArrayList<ItemDetail> itemDetails = new ArrayList<ItemDetail>();
                                        for (int m = 0; m < item_detailJSONArray.length(); m++) {
                                            ItemDetail itemDetail = new ItemDetail();
                                            JSONObject item_detailJSONOBJECT = item_detailJSONArray.getJSONObject(m);
                                            itemDetail.setItem_id(item_detailJSONOBJECT.getString("item_id"));
                                            itemDetail.setItem_name(item_detailJSONOBJECT.getString("item_name"));
                                            itemDetail.setQuantity(item_detailJSONOBJECT.getString("quantity"));
                                            itemDetail.setTotal_box_space(item_detailJSONOBJECT.getString("total_box_space"));
                                            itemDetail.setUnit_box_space(item_detailJSONOBJECT.getString("unit_box_space"));
                                            itemDetails.add(itemDetail);
                                        }
                                        trallaNewDTO.setItem_detail(itemDetails);
                                    }

                                    // user info details
                                    if (order_data_object.has("user_info")) {
                                        // user_info is optional. When present, each of its four
                                        // fields defaults to "" on its own.
                                        JSONObject user_infoObject = order_data_object.getJSONObject("user_info");
                                        trallaNewDTO.setUser_name(user_infoObject.has("user_name") ? toTitleCase(user_infoObject.getString("user_name")) : "");
                                        trallaNewDTO.setUser_phone(user_infoObject.has("phone") ? user_infoObject.getString("phone") : "");
                                        trallaNewDTO.setUser_email(user_infoObject.has("email") ? user_infoObject.getString("email") : "");
                                        trallaNewDTO.setUser_pic(user_infoObject.has("profile_pic") ? user_infoObject.getString("profile_pic") : "");
                                    }

                                    trallaNewDTOs.add(trallaNewDTO);
                                }

                                // This trip-level cancelled flag overrides the trip's own
                                // is_cancelled read above.
                                if (!has_active_order) {
                                    notificationTrallaDTO.setIs_cancelled("1");
                                }

                                notificationTrallaDTO.setTrallaNewDTOs(trallaNewDTOs);
                            }
                            tripDTOs.add(notificationTrallaDTO);

                        }

                        tripAdapter.notifyDataSetChanged();
                        // page_count goes up only after every trip on the page, with its orders
                        // and items, has parsed.
                        page_count += 1;
                    } else {
                        no_record_status = false;
                    }
                } catch (Exception e) {
                    // As for single orders, the rows of a failed later page are taken out again.
                    if (page_count > 1) {
                        tripDTOs.subList(vPageStart, tripDTOs.size()).clear();
                    }
                    Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                }
                tripAdapter.notifyDataSetChanged();
                if (tripDTOs != null) {
                    // On the Active tab, the reply goes to the card, which may also set or clear
                    // the session trip ride. On the History tab, it only shows or hides the empty
                    // text.
                    if (trip_flag == 0) {
                        setTripActiveDataOnViews();
                    } else if (trip_flag == 1) {
                        if (tripDTOs.size() > 0) {
                            no_history.setVisibility(View.GONE);
                            current_order_list.setVisibility(View.VISIBLE);
                        } else {
                            no_history.setVisibility(View.VISIBLE);
                            current_order_list.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (trip_flag == 0) {
                        setTripActiveDataOnViews();
                    }
                }

                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError erro) {
                swipeRefreshLayout.setRefreshing(false);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("type", "1");
                params.put("page_no", String.valueOf(page_count));
                params.put("limit", "8");
                params.put("timezone", TimeZone.getDefault().getID());
                System.out.println("llll.." + params.toString());
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            tripAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Reformats a server date-time for history rows, parsing and formatting in the device zone
     * with no UTC shift. It returns the input unchanged when parsing fails, and "" for null input.
     */
    private String convertServerTimeToDeviceTimeNew(String vDateTime) {
        String vConvertDateTime = vDateTime;
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parsed = sourceFormat.parse(vDateTime);
            SimpleDateFormat destFormat = new SimpleDateFormat("d MMM yyyy',' hh:mm a");
            vConvertDateTime = destFormat.format(parsed);
        } catch (Exception e) {
        }
        if (vConvertDateTime == null) {
            vConvertDateTime = "";
        }
        return vConvertDateTime;
    }

    /**
     * A new ConnectionDetector is built from the current activity on each call.
     */
    public boolean isInternet() {
        connectionDetector = new ConnectionDetector(getActivity());
        return connectionDetector.isConnectingToInternet();
    }

    /**
     * Capitalises the first character of each space-separated word and leaves the rest unchanged,
     * so "big  red box" becomes "Big Red Box". An empty word throws on charAt and is skipped,
     * which collapses the double space. Null input throws from split.
     */
    public static String toTitleCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            try {
                sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1)).append(" ");
            } catch (Exception e) {
            }
        }
        return sb.toString().trim();
    }

    /**
     * Turns a yyyy-MM-dd value into a two-digit day and full month name in the default locale,
     * such as "05 March" in English. Unparsable text is returned unchanged, and null becomes "".
     */
    private String ddMMM(String vDateTime) {
        String vConvertDateTime = vDateTime;
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date parsed = sourceFormat.parse(vDateTime);
            SimpleDateFormat destFormat = new SimpleDateFormat("dd MMMM");
            vConvertDateTime = destFormat.format(parsed);
        } catch (Exception e) {
        }
        if (vConvertDateTime == null) {
            vConvertDateTime = "";
        }
        return vConvertDateTime;
    }

    /**
     * Reads the text as UTC and renders weekday, dd/MM/yyyy and a 12-hour time in the device zone.
     * In a zone two hours ahead of UTC, 13:00:00 is shown as 03:00 PM. Unparsable text is returned
     * unchanged.
     */
    private String convertServerTimeToDeviceTime(String vDateTime) {
        String vConvertDateTime = vDateTime;
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = sourceFormat.parse(vDateTime); // => Date is in UTC now
            SimpleDateFormat destFormat = new SimpleDateFormat("EEEE dd/MM/yyyy hh:mm a");
            destFormat.setTimeZone(TimeZone.getDefault());
            vConvertDateTime = destFormat.format(parsed);
        } catch (Exception e) {
        }
        if (vConvertDateTime == null) {
            vConvertDateTime = "";
        }
        return vConvertDateTime;
    }

    /**
     * True when the order time is more than 30 minutes after now, with both times parsed in the
     * device zone. Order at 12:00 and now 11:00: order minus 31 minutes is 11:29, a 29-minute
     * diff, so true. Now 11:30: -1 minute, so false. Now 11:29:30: -30 s, which toMinutes
     * truncates to 0, so true. Unparsable text gives false, and setTripActiveDataOnViews then
     * stores the trip as the ongoing ride.
     */
    private boolean isOrderTimeFarAhead(String vOrderDataTime) {
        boolean isOrderTimeFarAhead = false;

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = sourceFormat.parse(currentDeviceTime());
            Date d2 = sourceFormat.parse(vOrderDataTime);

            Calendar orderDateTime = Calendar.getInstance();
            orderDateTime.setTime(d2);
            orderDateTime.add(Calendar.MINUTE, -31);

            long diff = orderDateTime.getTime().getTime() - d1.getTime();
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            System.out.print(diffMinutes + " minutes, ");
            if (diffMinutes < 0) {
                isOrderTimeFarAhead = false;
            } else {
                isOrderTimeFarAhead = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOrderTimeFarAhead;
    }

    /**
     * Formatted in the device default zone, which matches how isOrderTimeFarAhead parses the order
     * time.
     */
    private String currentDeviceTime() {
        String vCurrentDeviceTime = "";
        try {
            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            destFormat.setTimeZone(TimeZone.getDefault());
            vCurrentDeviceTime = destFormat.format(new Date());
        } catch (Exception e) {
        }
        return vCurrentDeviceTime;
    }


    // For Trip module
    private TextView from_date_trip, source_location_trip, to_date_trip, destination_location_trip,
            sub_service_name_trip, trip_id_trip, total_no_of_orders_trip, total_no_of_box_trip, date_time_trip;

    private LinearLayout active_trip;
    private TextView no_active_trip;

    /**
     * 0 for single orders, 1 for shared trips. It is set by the alone and sharing switches and
     * read by the tab handlers and the scroll, refresh and item listeners. With any other value,
     * those handlers do nothing.
     */
    private int flag = 0;
    /**
     * 0 after the sharing Active tab, 1 after sharing History. The trip reply uses it to choose
     * between filling the active card and showing or hiding the history list.
     */
    private int trip_flag = 0;
}
