package com.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ps.DTO.ReviewDTO;
import com.ps.lorry_driver.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * List adapter for reviews: customer name, optional review text and star rating.
 */
public class ReviewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ReviewDTO> reviewDTOs;
    private ReviewDTO reviewDTO;

    public ReviewAdapter(Context context, ArrayList<ReviewDTO> reviewDTOs) {
        this.context = context;
        this.reviewDTOs = reviewDTOs;
    }

    @Override
    public int getCount() {
        return reviewDTOs.size();
    }

    @Override
    public Object getItem(int position) {
        return reviewDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.review_ratting_row, null);

            viewHolder = new ViewHolder();
            viewHolder.customer_name = (TextView) convertView.findViewById(R.id.customer_name);
            viewHolder.review = (TextView) convertView.findViewById(R.id.review);
            viewHolder.driver_image = (CircleImageView) convertView.findViewById(R.id.driver_image);
            viewHolder.profile_rating = (RatingBar) convertView.findViewById(R.id.profile_rating);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // An exception in the name or review step also skips the rating. The catch then empties
        // the rating, so the row shows none of the recycled row's.
        try {
            reviewDTO = reviewDTOs.get(position);
            viewHolder.customer_name.setText(reviewDTO.getUser_name());

            // A null or blank review hides the view and clears its text, so a recycled row shows
            // nothing stale.
            if (reviewDTO.getReview() != null && reviewDTO.getReview().trim().length() > 0) {
                viewHolder.review.setVisibility(View.VISIBLE);
                viewHolder.review.setText("Review: " + reviewDTO.getReview());
            } else {
                viewHolder.review.setVisibility(View.GONE);
                viewHolder.review.setText("");
            }

            // The rating is a string parsed to a float, e.g. "4.5" gives 4.5f. Null or unparseable
            // text throws, and the catch shows no stars.
            viewHolder.profile_rating.setRating(Float.parseFloat(reviewDTO.getRating()));
        } catch (Exception e) {
            viewHolder.profile_rating.setRating(0);
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView customer_name, review;
        private RatingBar profile_rating;
        private CircleImageView driver_image;
    }


}
