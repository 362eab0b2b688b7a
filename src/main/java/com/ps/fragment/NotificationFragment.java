/*
 * Shows the driver's notifications as a paged list, fetched by POST from the getNotification
 * endpoint six rows at a time. onCreateView inflates the layout, and initialize binds the views
 * and calls setAdapterNew. setAdapterNew wires pull-to-refresh, scroll-to-end paging and item
 * clicks, then loads the first page if there is a connection. pullToRefreshNotification sends a
 * request for the current page_count; its reply is parsed into NotificationDTO rows, appended to
 * the list the adapter shares, and page_count is advanced. A tapped row is stored in static
 * HomeScreen fields, and then the activity for its notification type is started.
 */
package com.ps.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.ps.Constants.Constants;
import com.ps.DTO.ItemDetail;
import com.ps.DTO.NotificationDTO;
import com.ps.DTO.NotificationTrallaDTO;
import com.ps.DTO.TrallaNewDTO;
import com.ps.Utils.ConnectionDetector;
import com.ps.Utils.SessionManager;
import com.ps.adapter.NotificationAdapter;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.HomeScreen;
import com.ps.lorry_driver.MapActivity;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.TrallaActivity;
import com.ps.lorry_driver.TripOrdersListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state is held in page_count and is_more_data, which the refresh listener, the scroll
 * listener and the response listener all read and write on the main thread.
 */
public class NotificationFragment extends Fragment {

    /**
     * Replaced by a new instance on every isInternet call, so it always uses the activity the
     * fragment is attached to at that moment.
     */
    private ConnectionDetector connectionDetector;
    private SessionManager sessionManager;
    /**
     * Its item count and last visible position decide when scrolling has reached the end and the
     * next page should be loaded.
     */
    private ListView noification_list;
    /**
     * Built over the same ArrayList as notificationDTOs, so rows added to or removed from that
     * list appear only after notifyDataSetChanged is called.
     */
    private NotificationAdapter notificationAdapter;
    private NotificationDTO notificationDTO;
    private ArrayList<NotificationDTO> notificationDTOs;
    /**
     * Sent as page_no and read when Volley builds the request body. Page 1 makes the response
     * clear the list first. It goes up by one only after a success reply, so after pages 1 and 2
     * have loaded it is 3.
     */
    private int page_count = 1;
    /**
     * Scrolling to the end loads another page only while this is true. It starts true,
     * pull-to-refresh sets it true again, and a non-success response sets it to false.
     */
    public boolean is_more_data = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView no_notification;
    /**
     * Parses notification_date in the server's yyyy-MM-dd HH:mm:ss form, using the device's
     * default time zone.
     */
    private SimpleDateFormat dateFormat;
    /** The page request last sent. A new one cancels it, so no page is added twice. */
    private StringRequest req;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public NotificationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout without attaching it (attach is false), because the fragment manager
     * adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        initialize(rootView);

        return rootView;
    }

    /**
     * Must run before any request is sent: the response listener uses the views, and getParams
     * uses sessionManager.
     */
    public void initialize(View rootView) {

        noification_list = (ListView) rootView.findViewById(R.id.noification_list);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        no_notification = (TextView) rootView.findViewById(R.id.no_notification);
        sessionManager = new SessionManager(getActivity());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        setAdapterNew();
    }

    /**
     * Creates a fresh empty list and adapter, so calling it again drops every loaded row. It then
     * starts loading page 1.
     */
    public void setAdapterNew() {

        notificationDTOs = new ArrayList<NotificationDTO>();

        notificationAdapter = new NotificationAdapter(getActivity(), notificationDTOs);
        noification_list.setAdapter(notificationAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again from page 1 makes the reply replace the whole list. Resetting
                // is_more_data lets scroll paging resume after an earlier non-success reply
                // stopped it.
                page_count = 1;
                is_more_data = true;

                // With no connection only a toast is shown, and no request is sent.
                if(!isInternet()){
                    Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                }else {
                    pullToRefreshNotification();
                }
            }
        });

        noification_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With limit 1, the load fires only when the last row is visible. For example,
                // with 6 rows the count is 6, so the last visible position must be at least 5.
                int limit = 1;

                int count = noification_list.getCount();

                // Checked only when scrolling comes to rest, so one fling leads to at most one
                // check.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (noification_list.getLastVisiblePosition() >= count - limit) {
                        if (is_more_data) {
                            pullToRefreshNotification();
                        } else {
                            // Paging has stopped, so reaching the end shows a toast and sends no
                            // request.
                            Toast.makeText(getActivity(), R.string.no_record_found,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        noification_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The tapped row is stored before any branch runs. Rows that open nothing still
                // replace the stored value.
                HomeScreen.notificationDTO = notificationDTOs.get(i);
                // Admin payment notices and type 4 open no screen
                if (HomeScreen.notificationDTO.getNotification_type().equals("3") && (HomeScreen.notificationDTO.getNotification().trim().equals("You paid your amount to Admin."))) {

                } else if (HomeScreen.notificationDTO.getNotification_type().equals("4")) {

                } else if (HomeScreen.notificationDTO.getNotification_type().equals("5")) {

                    // A type 5 trip marked cancelled with "1" opens nothing.
                    if (!HomeScreen.notificationDTO.getNotificationTrallaDTO().getIs_cancelled().equals("1")) {

                        // A trip with status "3" opens the orders list. Any other status opens the
                        // trip screen.
                        if (HomeScreen.notificationDTO.getNotificationTrallaDTO().getTrip_status().equals("3")) {

                            HomeScreen.notificationTrallaDTO = HomeScreen.notificationDTO.getNotificationTrallaDTO();
                            startActivity(new Intent(getActivity(), TripOrdersListActivity.class));
                        } else {

                            // This is the same object held by the list row, so the status change
                            // below also shows in the list.
                            HomeScreen.notificationTrallaDTO = HomeScreen.notificationDTO.getNotificationTrallaDTO();
                            // Any exception from the session lookups is ignored, and the trip
                            // keeps the status it had in the notification.
                            try {
                                if (sessionManager.isOnTrallaRide()) {

                                    // When the driver's ride in progress is this same trip, the
                                    // session says status 2 and the notification still says 1, the
                                    // trip is shown as status 2.
                                    if (sessionManager.getTrallaRideDetail().getTrip_id().equals(HomeScreen.notificationTrallaDTO.getTrip_id()) && sessionManager.getTrallaRideDetail().getTrip_status().equalsIgnoreCase("2") && HomeScreen.notificationTrallaDTO.getTrip_status().equals("1")) {

                                        HomeScreen.notificationTrallaDTO.setTrip_status("2");
                                    }
                                }
                            } catch (Exception e) {
                            }

                            // The static list in TrallaActivity is dropped (not emptied: it is
                            // the list an earlier opened trip holds) before launch.
                            TrallaActivity.trallaDTOS = null;

                            startActivity(new Intent(getActivity(), TrallaActivity.class));
                        }
                    }
                } else {
                    // Every other case opens the map screen: types 1 and 2, type 3 rows other than
                    // the admin notice, and any unknown type.
                    startActivity(new Intent(getActivity(), MapActivity.class));
                }
            }
        });

        // The first page is loaded as soon as the list is set up.
        if(!isInternet()){
            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
        }else {
            pullToRefreshNotification();
        }
    }

    /**
     * Shows the refresh spinner, cancels any request still pending and queues a request for page
     * page_count. Both the response listener and the error listener hide the spinner again.
     */
    private void pullToRefreshNotification() {

        swipeRefreshLayout.setRefreshing(true);

        if (req != null) {
            req.cancel();
        }
        // The page number is not in the URL. getParams supplies it in the POST body.
        req = new StringRequest(Request.Method.POST, Constants.getMethodUrl("DriverInfo/getNotification"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The screen was left before the reply came: there is nothing to show it on.
                        if (getActivity() == null) {
                            return;
                        }
                        // The list size before this page's rows are added. The catch block uses it
                        // to remove only this page's rows when parsing fails.
                        int vPageStart = notificationDTOs.size();
                        try {

                            // The first page replaces the list. Later pages are appended to it.
                            if (notificationDTOs != null && page_count == 1) {
                                notificationDTOs.clear();
                            }


                            JSONObject jsonObject = new JSONObject(response);

                            // If the reply has no message key, getString throws and the catch
                            // block shows the failure toast.
                            String vMessage = jsonObject.getString("message");

                            if (vMessage.equals("success")) {

                                JSONArray resultArray = jsonObject.getJSONArray("result");

                                // Rows are added one by one. An exception in any row stops the
                                // loop, and the rows already added are handled by the catch block.
                                for (int i = 0; i < resultArray.length(); i++) {

                                    JSONObject resultObject = resultArray.getJSONObject(i);

                                    NotificationDTO notificationDTO = new NotificationDTO();
                                    notificationDTO.setNotification_id(resultObject.getString("notification_id"));
                                    notificationDTO.setSender_name(toTitleCase(resultObject.getString("sender_name")));

                                    try {
                                        // The text is the literal "null" when the JSON value is
                                        // null, and then the plain notification text is used
                                        // instead. If the key is missing, the Arabic text is left
                                        // unset.
                                        if (resultObject.getString("notification_arabic").equals("null")) {

                                            notificationDTO.setNotification_arabic(resultObject.getString("notification"));
                                        } else {

                                            notificationDTO.setNotification_arabic(resultObject.getString("notification_arabic"));
                                        }
                                    } catch (Exception e) {
                                    }

                                    // The fields read with getString outside the inner try blocks
                                    // are required. If any of them is missing, the whole page
                                    // fails in the outer catch.
                                    notificationDTO.setNotification(resultObject.getString("notification"));
                                    notificationDTO.setSender_pic(resultObject.getString("sender_pic"));
                                    notificationDTO.setSender_phone(resultObject.getString("sender_phone"));
                                    try {
                                        // A leading plus sign is removed, so "+44" becomes "44". A
                                        // missing key leaves the country code unset.
                                        notificationDTO.setCountry_code(resultObject.getString("country_code").replace("+", ""));
                                    } catch (Exception e) {
                                    }
                                    notificationDTO.setSender_id(resultObject.getString("sender_id"));
                                    notificationDTO.setCreated(resultObject.getString("created"));
                                    // Kept in vCurrentTime as the fallback arrival time for order
                                    // rows.
                                    notificationDTO.setCurrent_time(resultObject.getString("current_time"));

                                    String vCurrentTime = resultObject.getString("current_time");

                                    // The server timestamp is turned into a relative label such as
                                    // today or yesterday. A date that cannot be parsed fails the
                                    // whole page.
                                    notificationDTO.setNotification_date(getFormattedCommonDate(dateFormat.parse(resultObject.getString("notification_date")).getTime()));
                                    notificationDTO.setNotification_type(resultObject.getString("notification_type"));

                                    String vNotification_type = resultObject.getString("notification_type");

                                    // Types 1, 2 and 3 carry an order_data object. The whole block
                                    // is in one try, so a missing field stops filling the
                                    // remaining order fields, but the row is still added.
                                    if (vNotification_type.trim().equals("1") || vNotification_type.trim().equals("3") || vNotification_type.trim().equals("2")) {

                                        try {
                                            JSONObject order_dataObject = resultObject.getJSONObject("order_data");

                                            notificationDTO.setRequest_status(order_dataObject.getString("request_status"));
                                            notificationDTO.setOrder_id(order_dataObject.getString("order_id"));
                                            notificationDTO.setOrder_status(order_dataObject.getString("order_status"));
                                            // Optional order fields are set to an empty string
                                            // when absent, so the adapter never gets null for
                                            // them.
                                            notificationDTO.setSource_floor(order_dataObject.has("source_floor") ? order_dataObject.getString("source_floor") : "");
                                            notificationDTO.setDest_floor(order_dataObject.has("dest_floor") ? order_dataObject.getString("dest_floor") : "");
                                            notificationDTO.setDest_floor_amount(order_dataObject.has("dest_floor_amount") ? order_dataObject.getString("dest_floor_amount") : "");
                                            notificationDTO.setHelper_total_amount(order_dataObject.has("helper_total_amount") ? order_dataObject.getString("helper_total_amount") : "");
                                            notificationDTO.setSource_floor_amount(order_dataObject.has("source_floor_amount") ? order_dataObject.getString("source_floor_amount") : "");
                                            notificationDTO.setHelper_count(order_dataObject.has("helper_count") ? order_dataObject.getString("helper_count") : "");

                                            if (order_dataObject.has("sub_service_img")) {
                                                notificationDTO.setSub_service_img(order_dataObject.getString("sub_service_img"));
                                            }

                                            try {
                                                notificationDTO.setIsTralla(order_dataObject.getString("is_trella"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                notificationDTO.setOrder_type(order_dataObject.getString("order_type"));
                                            } catch (Exception e) {
                                            }
                                            try {
                                                notificationDTO.setUser_payment_type(order_dataObject.getString("user_payment_type"));
                                            } catch (Exception e) {
                                            }
                                            // These coordinates and addresses are required inside
                                            // the block. If one is missing, is_cancelled, the
                                            // fare, the dates and the arrival time are skipped for
                                            // this row.
                                            notificationDTO.setSource_lat(order_dataObject.getString("source_lat"));
                                            notificationDTO.setSource_long(order_dataObject.getString("source_long"));
                                            notificationDTO.setDest_lat(order_dataObject.getString("dest_lat"));
                                            notificationDTO.setDest_long(order_dataObject.getString("dest_long"));
                                            notificationDTO.setSource_address(order_dataObject.getString("source_address"));
                                            notificationDTO.setDestination_address(order_dataObject.getString("destination_address"));

                                            if (order_dataObject.has("order_message")) {
                                                notificationDTO.setOther_message(order_dataObject.getString("order_message"));
                                            }

                                            notificationDTO.setIs_cancelled(order_dataObject.getString("is_cancelled"));

                                            try {
                                                notificationDTO.setEst_fare(order_dataObject.getString("est_fare"));
                                            } catch (Exception e) {
                                            }

                                            try {
                                                notificationDTO.setSub_service_name(order_dataObject.getString("sub_service_name"));
                                                notificationDTO.setOrder_date(order_dataObject.getString("order_date"));
                                                notificationDTO.setOrder_time(order_dataObject.getString("order_time"));

                                            } catch (Exception e) {
                                            }

                                            // The row's current_time is the default. A non-empty
                                            // arrived_time replaces it, so "" still gives
                                            // current_time, and a missing key keeps the default
                                            // already set.
                                            try {
                                                notificationDTO.setArrived_time(vCurrentTime);
                                                if (order_dataObject.getString("arrived_time").trim().length() > 0) {
                                                    notificationDTO.setArrived_time(order_dataObject.getString("arrived_time"));
                                                } else {
                                                    notificationDTO.setArrived_time(vCurrentTime);
                                                }
                                            } catch (Exception e) {
                                            }

                                        } catch (Exception e) {
                                        }

                                    } else if (resultObject.getString("notification_type").equals("5")) {

                                        NotificationTrallaDTO notificationTrallaDTO = new NotificationTrallaDTO();

                                        // Without trip_data, the trip object holds only the type
                                        // and the message.
                                        notificationTrallaDTO.setNotification_type(resultObject.has("notification_type") ? resultObject.getString("notification_type") : "");
                                        notificationTrallaDTO.setMessage(resultObject.has("notification") ? resultObject.getString("notification") : "");

                                        if (resultObject.has("trip_data")) {

                                            JSONObject trip_data = resultObject.getJSONObject("trip_data");

                                            // Every trip field falls back to an empty string when
                                            // its key is absent.
                                            notificationTrallaDTO.setTrip_id(trip_data.has("trip_id") ? trip_data.getString("trip_id") : "");
                                            notificationTrallaDTO.setTrip_status(trip_data.has("trip_status") ? trip_data.getString("trip_status") : "");
                                            notificationTrallaDTO.setOrder_date(trip_data.has("order_date") ? trip_data.getString("order_date") : "");
                                            notificationTrallaDTO.setOrder_time(trip_data.has("order_time") ? trip_data.getString("order_time") : "");
                                            notificationTrallaDTO.setFrom_date(trip_data.has("from_date") ? trip_data.getString("from_date") : "");
                                            notificationTrallaDTO.setTo_date(trip_data.has("to_date") ? trip_data.getString("to_date") : "");
                                            notificationTrallaDTO.setBox_total_count(trip_data.has("box_count") ? trip_data.getString("box_count") : "");
                                            notificationTrallaDTO.setIs_cancelled(trip_data.has("is_cancelled") ? trip_data.getString("is_cancelled") : "");

                                            if (trip_data.has("order_list")) {

                                                ArrayList<TrallaNewDTO> trallaNewDTOs = new ArrayList<>();

                                                JSONArray order_data = trip_data.getJSONArray("order_list");

                                                // Each entry in order_list becomes one TrallaNewDTO
                                                // in the trip, kept in server order.
                                                for (int k = 0; k < order_data.length(); k++) {

                                                    TrallaNewDTO trallaNewDTO = new TrallaNewDTO();

                                                    JSONObject order_data_object = order_data.getJSONObject(k);

                                                    trallaNewDTO.setIs_helper(order_data_object.has("is_helper") ? order_data_object.getString("is_helper") : "");
                                                    trallaNewDTO.setUser_name(order_data_object.has("user_name") ? toTitleCase(order_data_object.getString("user_name")) : "");
                                                    trallaNewDTO.setBox_amount(order_data_object.has("box_amount") ? order_data_object.getString("box_amount") : "");
                                                    trallaNewDTO.setIs_completed(order_data_object.has("is_completed") ? order_data_object.getString("is_completed") : "");
                                                    trallaNewDTO.setSource_long(order_data_object.has("source_long") ? order_data_object.getString("source_long") : "");
                                                    trallaNewDTO.setOrder_status(order_data_object.has("order_status") ? order_data_object.getString("order_status") : "");
                                                    trallaNewDTO.setHelper_amount(order_data_object.has("helper_amount") ? order_data_object.getString("helper_amount") : "");
                                                    trallaNewDTO.setDest_lat(order_data_object.has("dest_lat") ? order_data_object.getString("dest_lat") : "");
                                                    trallaNewDTO.setSource_address(order_data_object.has("source_address") ? order_data_object.getString("source_address") : "");
                                                    trallaNewDTO.setUser_phone(order_data_object.has("user_phone") ? order_data_object.getString("user_phone") : "");
                                                    trallaNewDTO.setCancel_by(order_data_object.has("cancel_by") ? order_data_object.getString("cancel_by") : "");
                                                    trallaNewDTO.setCurrent_time(order_data_object.has("current_time") ? order_data_object.getString("current_time") : "");
                                                    trallaNewDTO.setBox_count(order_data_object.has("box_count") ? order_data_object.getString("box_count") : "");
                                                    trallaNewDTO.setUser_email(order_data_object.has("user_email") ? order_data_object.getString("user_email") : "");
                                                    trallaNewDTO.setTrip_id(order_data_object.has("trip_id") ? order_data_object.getString("trip_id") : "");
                                                    trallaNewDTO.setDestination_address(order_data_object.has("destination_address") ? order_data_object.getString("destination_address") : "");
                                                    trallaNewDTO.setDest_long(order_data_object.has("dest_long") ? order_data_object.getString("dest_long") : "");
                                                    trallaNewDTO.setUser_pic(order_data_object.has("user_pic") ? order_data_object.getString("user_pic") : "");
                                                    trallaNewDTO.setUser_id(order_data_object.has("user_id") ? order_data_object.getString("user_id") : "");
                                                    trallaNewDTO.setTotal_amount(order_data_object.has("total_amount") ? order_data_object.getString("total_amount") : "");
                                                    trallaNewDTO.setDest_contact_name(order_data_object.has("dest_contact_name") ? toTitleCase(order_data_object.getString("dest_contact_name")) : "");
                                                    trallaNewDTO.setDest_contact_no(order_data_object.has("dest_contact_no") ? order_data_object.getString("dest_contact_no") : "");
                                                    trallaNewDTO.setOrder_id(order_data_object.has("order_id") ? order_data_object.getString("order_id") : "");
                                                    trallaNewDTO.setSource_lat(order_data_object.has("source_lat") ? order_data_object.getString("source_lat") : "");
                                                    trallaNewDTO.setIs_cancelled(order_data_object.has("is_cancelled") ? order_data_object.getString("is_cancelled") : "");
                                                    trallaNewDTO.setUser_payment_type(order_data_object.has("user_payment_type") ? order_data_object.getString("user_payment_type") : "");
                                                    trallaNewDTO.setPayment_status(order_data_object.has("payment_status") ? order_data_object.getString("payment_status") : "");

                                                    // Unlike the guarded fields above, the coordinates
                                                    // are required and must be numeric. A missing or
                                                    // non-numeric value makes getString or parseDouble
                                                    // throw, and the whole page fails.
                                                    trallaNewDTO.setSource_latlng(new LatLng(Double.parseDouble(order_data_object.getString("source_lat")), Double.parseDouble(order_data_object.getString("source_long"))));
                                                    trallaNewDTO.setDestination_latlng(new LatLng(Double.parseDouble(order_data_object.getString("dest_lat")), Double.parseDouble(order_data_object.getString("dest_long"))));

                                                    if (order_data_object.has("item_detail")) {

                                                        // The value is turned into text, and every
                                                        // backslash-quote pair is removed from it before it
                                                        // is parsed as a JSON array.
                                                        JSONArray item_detailJSONArray = new JSONArray(order_data_object.get("item_detail").toString().replace("\\\"", ""));

                                                        ArrayList<ItemDetail> itemDetails = new ArrayList<>();

                                                        for (int m = 0; m < item_detailJSONArray.length(); m++) {

                                                            ItemDetail itemDetail = new ItemDetail();
                                                            JSONObject item_detailJSONOBJECT = item_detailJSONArray.getJSONObject(m);
                                                            // Each item needs all five keys. A missing key fails
                                                            // the whole page.
                                                            itemDetail.setItem_id(item_detailJSONOBJECT.getString("item_id"));
                                                            itemDetail.setItem_name(item_detailJSONOBJECT.getString("item_name"));
                                                            itemDetail.setQuantity(item_detailJSONOBJECT.getString("quantity"));
                                                            itemDetail.setTotal_box_space(item_detailJSONOBJECT.getString("total_box_space"));
                                                            itemDetail.setUnit_box_space(item_detailJSONOBJECT.getString("unit_box_space"));

                                                            itemDetails.add(itemDetail);
                                                        }

                                                        trallaNewDTO.setItem_detail(itemDetails);
                                                        System.out.println(">>>>>>" + itemDetails.size());
                                                    }
                                                    trallaNewDTOs.add(trallaNewDTO);
                                                }
                                                notificationTrallaDTO.setTrallaNewDTOs(trallaNewDTOs);
                                            }
                                        }

                                        notificationDTO.setNotificationTrallaDTO(notificationTrallaDTO);
                                    }
                                    // Every parsed row is added, whatever its type, including
                                    // types with no order or trip data.
                                    notificationDTOs.add(notificationDTO);
                                }

                                // Redraws the list with the rows added so far before paging moves
                                // on.
                                if (notificationDTOs != null && notificationAdapter != null) {
                                    notificationAdapter.notifyDataSetChanged();
                                }

                                // Only a success reply advances the page, so a page that failed is
                                // requested again by the next scroll.
                                page_count++;

                            } else {

                                // A reply other than success stops scroll paging until the next
                                // pull-to-refresh. The rows already loaded stay, except on page 1,
                                // where the list was cleared.
                                is_more_data = false;
                            }

                        } catch (Exception e) {

                            // Any parse failure ends the loop early. Rows of a later page added
                            // before the failure are taken out again, so the retry of that page does
                            // not add them twice. A retry of page 1 clears the list.
                            if (page_count > 1) {
                                notificationDTOs.subList(vPageStart, notificationDTOs.size()).clear();
                            }
                            // The failure toast appears for page 1 as well. That list was cleared
                            // before parsing and keeps any rows added before the failure.
                            Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT)
                                    .show();

                        }

                        // Runs after success, non-success and failure alike, so the spinner always
                        // stops once a reply is handled.
                        swipeRefreshLayout.setRefreshing(false);
                        // Also after a failed or non-success reply, which may have changed the list.
                        notificationAdapter.notifyDataSetChanged();

                        // An empty list shows the no-notification text instead of the list. This
                        // also happens after a page 1 reply that cleared the list.
                        if (notificationDTOs != null) {
                            if (notificationDTOs.size() > 0) {
                                noification_list.setVisibility(View.VISIBLE);
                                no_notification.setVisibility(View.GONE);

                            } else {
                                no_notification.setVisibility(View.VISIBLE);
                                noification_list.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                , new Response.ErrorListener() {
            // A network or HTTP error only hides the spinner. page_count and the list are left
            // unchanged, so the next scroll asks for the same page again.
            @Override
            public void onErrorResponse(VolleyError error) {


                swipeRefreshLayout.setRefreshing(false);

            }
        }) {
            // Sends the driver id from the session, the device's time-zone ID, the page size and
            // the current page number as form fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                params.put("timezone", TimeZone.getDefault().getID());
                // Six rows are requested per page. One scroll to the end asks for the next six.
                params.put("limit", "6");
                params.put("page_no", page_count + "");

                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Splits on single spaces, upper-cases the first character of each word and leaves the rest of
     * the word as it is. Empty words from repeated spaces throw in charAt and are skipped, so "big
     * red truck" becomes "Big Red Truck", and "" gives "".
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
        return sb.toString().trim();
    }

    /**
     * Labels a time as today or yesterday with an h:mm aa time, and otherwise as weekday, month,
     * day and time. Both days are checked by year and day of year in the device's default time
     * zone. On the first of January, a time on the thirty-first of December of the previous year
     * matches the yesterday calendar's own year, so it is labelled yesterday.
     */
    public String getFormattedCommonDate(long smsTimeInMilis) {

        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        return now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR) ?
                getString(R.string.today) + " " + DateFormat.format("h:mm aa", smsTime) :
                yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR) ?
                        getString(R.string.yesterday) + " " + DateFormat.format("h:mm aa", smsTime) :
                        now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) ? DateFormat.format("EEE, MMM d, h:mm aa", smsTime).toString()
                                :
                                DateFormat.format("EEE, MMM d, h:mm aa", smsTime).toString();
    }

    /**
     * Builds a detector for the current activity on each call and returns its answer. The refresh
     * listener and the first load both check it before sending a request.
     */
    public boolean isInternet() {
        connectionDetector = new ConnectionDetector(getActivity());
        return connectionDetector.isConnectingToInternet();
    }
}
