/*
 * Binds a list of trip order records to list rows, reusing rows through a holder kept as each
 * view's tag. Each row's status text and background come from the cancel flag and then the order
 * status code, and the row shows the order id and the customer name in title case. Time and image
 * come not from the row's record but from the static HomeScreen.notificationTrallaDTO, so every
 * row shows the same ones and that field must be set before the list is drawn.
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
import com.ps.DTO.TrallaNewDTO;
import com.ps.lorry_driver.HomeScreen;
import com.ps.lorry_driver.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TripOrdersAdapter extends BaseAdapter {
	private ArrayList<TrallaNewDTO> tripOrdersDTOs;
	private TrallaNewDTO tripOrderDTO;
	private Context context;

	public TripOrdersAdapter(Context context, ArrayList<TrallaNewDTO> tripOrdersDTOs) {

		this.context = context;
		this.tripOrdersDTOs = tripOrdersDTOs;
	}

	public int getCount() {
		return tripOrdersDTOs.size();
	}

	public Object getItem(int position) {
		return tripOrdersDTOs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.trip_orders_row, null);
			viewHolder = new ViewHolder();
			viewHolder.driver_name = (TextView) convertView.findViewById(R.id.driver_name);
			viewHolder.order_id = (TextView) convertView.findViewById(R.id.order_id);
			viewHolder.status = (TextView) convertView.findViewById(R.id.status);
			viewHolder.status_view = (LinearLayout) convertView.findViewById(R.id.status_view);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.driver_image_new = (ImageView) convertView.findViewById(R.id.driver_image_new);
			// Saving the holder as the tag lets recycled rows skip the view lookups.
			convertView.setTag(viewHolder);
		}

		else
			viewHolder = (ViewHolder) convertView.getTag();

		tripOrderDTO = tripOrdersDTOs.get(position);

		if (tripOrderDTO.getIs_cancelled().equals("1")) {
			viewHolder.status.setText(R.string.cancelled);
			viewHolder.status_view.setBackgroundResource(R.drawable.order_box_new);
		} else {

			// Codes map as 0 confirmed, 2 on the way, 3 arrived, 4 running, 5 completed; "1" has
			// no branch and falls to the blank case. A null code throws.
			if (tripOrderDTO.getOrder_status().equals("0")) {
				viewHolder.status.setText(R.string.Confirmed);
				viewHolder.status_view.setBackgroundResource(R.drawable.order_box);
			} else if (tripOrderDTO.getOrder_status().equals("2")) {
				viewHolder.status.setText(R.string.On_the_way);
				viewHolder.status_view.setBackgroundResource(R.drawable.order_box);
			} else if (tripOrderDTO.getOrder_status().equals("3")) {
				viewHolder.status.setText(R.string.arrived);
				viewHolder.status_view.setBackgroundResource(R.drawable.order_box_orange);
			} else if (tripOrderDTO.getOrder_status().equals("4")) {
				viewHolder.status.setText(R.string.Running);
				viewHolder.status_view.setBackgroundResource(R.drawable.order_box_orange);
			} else if (tripOrderDTO.getOrder_status().equals("5")) {
				viewHolder.status.setText(R.string.completed);
				viewHolder.status_view.setBackgroundResource(R.drawable.order_box);
			} else {
				// any other code: the row as the layout first shows it, not a recycled row's status
				viewHolder.status.setText("");
				viewHolder.status_view.setBackgroundResource(R.drawable.order_box);
			}
		}
		// A null HomeScreen.notificationTrallaDTO throws here, outside any try.
		viewHolder.time.setText(convertServerTimeToDeviceTimeNew(HomeScreen.notificationTrallaDTO.getOrder_date() + " " + HomeScreen.notificationTrallaDTO.getOrder_time()));
		viewHolder.order_id.setText(tripOrderDTO.getOrder_id());
		viewHolder.driver_name.setText(toTitleCase(tripOrderDTO.getUser_name()));
		// The image is not cleared first, so an empty path leaves whatever image the recycled row
		// held; a null path throws and is ignored.
		try {
			if (HomeScreen.notificationTrallaDTO.getSub_service_img().trim().length() != 0) {
				Glide.with(context).load(HomeScreen.notificationTrallaDTO.getSub_service_img().trim()).into(viewHolder.driver_image_new);
				viewHolder.driver_image_new.setColorFilter(Color.WHITE);
			}
		} catch (Exception e) {

		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView driver_name, order_id, status, time;
		private ImageView driver_image_new;
		private LinearLayout status_view;
	}

	private String convertServerTimeToDeviceTimeNew(String vDateTime) {

		String vConvertDateTime = vDateTime;
		try {
			// Parses and formats in the device's default zone and locale; on a parse error the
			// joined input string is returned unchanged.
			SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date parsed = sourceFormat.parse(vDateTime);
			SimpleDateFormat destFormat = new SimpleDateFormat("d MMM yyyy',' hh:mm a");
			vConvertDateTime = destFormat.format(parsed);
		} catch (Exception e) {
		}
		if (vConvertDateTime == null)
			vConvertDateTime = "";
		return vConvertDateTime;

	}

	/**
	 * Splits on single spaces and upper-cases the first character of each token, leaving the rest
	 * as is: "big red truck" gives "Big Red Truck". An empty token from a double space throws on
	 * charAt(0) before anything is appended, so "a  b" gives "A B". The final trim drops the
	 * trailing space; a null argument throws from split.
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
}
