/*
 * Binds one list row per order, showing the service name in the language picked from the session
 * setting, the order date and time, the order id, a status label with its background, and the
 * service icon. Each getView call stores its entry in the orderDTO field, which three separate try
 * blocks then read. An exception in one block therefore skips only the rest of that block, while
 * the following blocks still run.
 */
package com.ps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ps.DTO.NotificationDTO;
import com.ps.Utils.SessionManager;
import com.ps.lorry_driver.R;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NotificationDTO> orderDTOs;
    /**
     * Holds the entry bound by the latest getView call. All three try blocks in getView read it.
     */
    private NotificationDTO orderDTO;
    private SessionManager sessionManager;

    public OrderAdapter(Context context, ArrayList<NotificationDTO> orderDTOs) {
        this.context = context;
        this.orderDTOs = orderDTOs;
        // The session manager provides the language flag that chooses between the Arabic and
        // default service names.
        sessionManager = new SessionManager(context);
    }

    @Override
    public int getCount() {
        return orderDTOs.size();
    }

    @Override
    public Object getItem(int position) {
        return orderDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its six views are cached in the holder, which is stored as the
        // tag so recycled rows reuse them.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_row, null);

            viewHolder = new ViewHolder();
            viewHolder.driver_name = (TextView) convertView.findViewById(R.id.driver_name);
            viewHolder.order_id = (TextView) convertView.findViewById(R.id.order_id);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.status_view = (LinearLayout) convertView.findViewById(R.id.status_view);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.driver_image_new = (ImageView) convertView.findViewById(R.id.driver_image_new);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        try {
            orderDTO = orderDTOs.get(position);
            try {
                // A language of "0" shows the trimmed Arabic name, falling back to the default
                // name when the Arabic name is blank. A language of "1" shows the default name.
                // Any other value leaves the recycled text. An exception, such as a null Arabic
                // name, shows the default name.
                if(sessionManager.isLanguage().equals("0")){
                    if(orderDTO.getSub_service_name_ar().trim().length() > 0){
                        viewHolder.driver_name.setText(orderDTO.getSub_service_name_ar().trim());
                    }else{
                        viewHolder.driver_name.setText(orderDTO.getSub_service_name());
                    }
                }else if(sessionManager.isLanguage().equals("1")){
                    viewHolder.driver_name.setText(orderDTO.getSub_service_name());
                }
            } catch (Exception e) {
                viewHolder.driver_name.setText(orderDTO.getSub_service_name());
            }
            // The time and id are skipped if the name step throws outside its inner catch, for
            // example when the list lookup fails.
            viewHolder.time.setText(orderDTO.getOrder_history_date_time());
            viewHolder.order_id.setText(orderDTO.getOrder_id());
        } catch (Exception e) {

        }

        try {
            // A Tralla order ("1") that is not cancelled and at status "1" shows accept. Every
            // other order maps cancelled, then 5, 0, and every other status to active ride.
            if (orderDTO.getIsTralla().equals("1") && !orderDTO.getIs_cancelled().equals("1") && orderDTO.getOrder_status().equals("1")) {
                viewHolder.status.setText(R.string.accept);
                viewHolder.status_view.setBackgroundResource(R.drawable.order_box);
            } else {
                // For example, isTralla "0", not cancelled, with status "1" reaches the last else
                // and shows active ride. Cancelled takes priority over every status here.
                if (orderDTO.getIs_cancelled().equals("1")) {
                    viewHolder.status.setText(R.string.cancelled);
                    viewHolder.status_view.setBackgroundResource(R.drawable.order_box_new);
                } else if (orderDTO.getOrder_status().equals("5")) {
                    viewHolder.status.setText(R.string.completed);
                    viewHolder.status_view.setBackgroundResource(R.drawable.order_box);
                } else if (orderDTO.getOrder_status().equals("0")) {
                    viewHolder.status.setText(R.string.pending_ride);
                    viewHolder.status_view.setBackgroundResource(R.drawable.order_box);
                } else {
                    viewHolder.status.setText(R.string.active_ride);
                    viewHolder.status_view.setBackgroundResource(R.drawable.order_box);
                }
            }
        } catch (Exception e) {
            // Any exception while reading a field, such as a null cancel flag, shows completed
            // with the normal background.
            viewHolder.status.setText(R.string.completed);
            viewHolder.status_view.setBackgroundResource(R.drawable.order_box);
        }

        try {
            // The icon loads only when its URL is non-blank and is tinted white. The recycled
            // row's image is cleared first, so a blank URL shows none.
            Glide.clear(viewHolder.driver_image_new);
            // A null URL throws into the empty catch after the clear, so the row shows no icon.
            if (orderDTO.getSub_service_img().trim().length() != 0) {
                Glide.with(context).load(orderDTO.getSub_service_img().trim()).into(viewHolder.driver_image_new);
                viewHolder.driver_image_new.setColorFilter(Color.WHITE);
            }
        } catch (Exception ex) {

        }


        return convertView;
    }

    /**
     * Caches the views of one inflated row, including the status container whose background marks
     * cancelled orders.
     */
    private static class ViewHolder {
        private TextView driver_name, order_id, status, time;
        private ImageView driver_image_new;
        private LinearLayout status_view;
    }


}
