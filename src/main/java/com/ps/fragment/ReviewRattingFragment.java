/*
 * Loads the driver's reviews from the server and lists them, showing a spinner while waiting and a
 * no-record message when nothing comes back. initialize sets up an empty list and adapter, shows
 * the spinner and calls getDriverRattingReviewVolley, which posts driver_id to
 * DriverInfo/giveUserRating. The response handler rebuilds reviewDTOs from the result's
 * review_list, sets a fresh adapter, then picks between list and no_record by the list's size; a
 * network error goes straight to no_record. The options menu hides menu_hotlist, which works
 * because onCreateView turns on options-menu callbacks.
 */
package com.ps.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.Constants.Constants;
import com.ps.DTO.ReviewDTO;
import com.ps.Utils.SessionManager;
import com.ps.adapter.ReviewAdapter;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewRattingFragment extends Fragment {

    private SessionManager sessionManager;
    private ListView review_ratting_list;
    private ProgressBar pleas_wait_view;
    private TextView no_record;
    private ReviewAdapter reviewAdapter;
    /**
     * Replaced by a new list on every response, so it holds only the reviews of the latest reply.
     */
    private ArrayList<ReviewDTO> reviewDTOs ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review_ratting, container, false);
        // Needed for onPrepareOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);

        initialize(rootView);
        return rootView;
    }

    public void initialize(View rootView) {
        review_ratting_list = (ListView) rootView.findViewById(R.id.review_ratting_list);
        pleas_wait_view = (ProgressBar) rootView.findViewById(R.id.pleas_wait_view);
        no_record = (TextView) rootView.findViewById(R.id.no_record);
        // The list stays hidden until a response or an error decides what to show.
        pleas_wait_view.setVisibility(View.VISIBLE);
        review_ratting_list.setVisibility(View.GONE);
        reviewDTOs =new ArrayList<>();
        reviewAdapter =new ReviewAdapter(getActivity(),reviewDTOs);
        review_ratting_list.setAdapter(reviewAdapter);
        sessionManager =new SessionManager(getActivity());

        getDriverRattingReviewVolley();

    }

    public void getDriverRattingReviewVolley(){

        // Shown again on each call, so a repeated fetch also shows the spinner while it waits.
        pleas_wait_view.setVisibility(View.VISIBLE);

        StringRequest req = new StringRequest(Request.Method.POST,
                Constants.getMethodUrl("DriverInfo/giveUserRating"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Reset before parsing, so a reply that fails early, or whose message
                            // is not success, leaves an empty list and ends on no_record.
                            reviewDTOs = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString("message").trim();

                            if (message.equals("success")) {

                                // A missing result object throws to the outer catch rather than
                                // the inner one.
                                JSONObject jsonObjectResult = jsonObject.getJSONObject("result");

                                try {

                                    // A missing review_list or review field is caught here with a
                                    // toast. The visibility check after the outer try still runs.
                                    JSONArray reviewJSONArray = jsonObjectResult.getJSONArray("review_list");


                                    for (int i = 0; i < reviewJSONArray.length(); i++) {


                                        JSONObject reviewJSONObject = reviewJSONArray.getJSONObject(i);

                                        ReviewDTO reviewDTO = new ReviewDTO();

                                        reviewDTO.setReview(reviewJSONObject.getString("review"));



                                        reviewDTO.setRating(reviewJSONObject.getString("rating"));



                                        // Names are title-cased word by word before display; see
                                        // toTitleCase.
                                        reviewDTO.setUser_name(toTitleCase(reviewJSONObject.getString("user_name")));



                                        reviewDTO.setUser_pic(reviewJSONObject.getString("user_pic"));


                                        reviewDTOs.add(reviewDTO);
                                    }


                                    // The adapter is rebuilt over the newly filled list and set
                                    // again on the ListView.
                                    reviewAdapter =new ReviewAdapter(getActivity(),reviewDTOs);
                                    review_ratting_list.setAdapter(reviewAdapter);

                                    pleas_wait_view.setVisibility(View.GONE);
                                    review_ratting_list.setVisibility(View.VISIBLE);


                                }catch (Exception e){
                                    // A review that fails to parse ends the list there. The reviews
                                    // read before it are shown, as the count below expects.
                                    reviewAdapter =new ReviewAdapter(getActivity(),reviewDTOs);
                                    review_ratting_list.setAdapter(reviewAdapter);
                                    Toast.makeText(getActivity(), R.string.server_comm_fail, Toast.LENGTH_SHORT).show();
                                }

                            }



                        } catch (Exception e) {

                            // Reached when the reply is not JSON or lacks message or result;
                            // reviewDTOs is then empty, so the check below shows no_record.
                            Toast.makeText(getActivity(), "Server Communication failure.", Toast.LENGTH_SHORT).show();

                        }
                        pleas_wait_view.setVisibility(View.GONE);

                        // Decides the final view for every reply, after either catch: for example,
                        // two reviews parsed before a bad third still show a list of two, while
                        // zero reviews show no_record.
                        if (reviewDTOs.size()>0){
                            review_ratting_list.setVisibility(View.VISIBLE);
                            no_record.setVisibility(View.GONE);
                        }else {

                            no_record.setVisibility(View.VISIBLE);
                            review_ratting_list.setVisibility(View.GONE);
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed request shows no_record without any toast.
                pleas_wait_view.setVisibility(View.GONE);

                no_record.setVisibility(View.VISIBLE);
                review_ratting_list.setVisibility(View.GONE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", sessionManager.getUserDetail().getDriver_id());
                return params;
            }
        };


        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);


    }

    /**
     * Splits on single spaces and upper-cases the first character of each piece, leaving the rest
     * as it is. Empty pieces from repeated spaces throw on charAt(0), are skipped, and the runs
     * collapse: "ahmed  aLI" gives "Ahmed ALI". An empty string gives an empty result; a null
     * input throws from split, outside the try.
     */
    public  static String toTitleCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            try {
                sb.append(Character.toUpperCase(arr[i].charAt(0)))
                        .append(arr[i].substring(1)).append(" ");
            } catch (Exception e){}
        }
        // trim removes the space appended after the last word.
        return sb.toString().trim();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the menu_hotlist item for this screen.
        menu.findItem(R.id.menu_hotlist).setVisible(false);

    }
}
