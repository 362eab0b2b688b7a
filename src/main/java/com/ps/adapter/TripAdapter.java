/*
 * Binds a list of trip notification records to list rows, reusing rows through a holder kept as
 * each view's tag. Each row gets a status label and background chosen by the cancel flag and then
 * the trip status code, the order date and time reformatted, a service name picked by the
 * session's language setting, the trip id, a from-to date range and a service image loaded by
 * Glide. Both private formatters swallow parse errors: the time formatter then returns its input,
 * the range formatter an empty string.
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
import com.ps.DTO.NotificationTrallaDTO;
import com.ps.Utils.SessionManager;
import com.ps.lorry_driver.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TripAdapter extends BaseAdapter {
	private ArrayList<NotificationTrallaDTO> tripDTOs;
	/**
	 * Scratch field for the record being bound; getView overwrites it on every call, so it carries
	 * nothing between rows.
	 */
	private NotificationTrallaDTO notificationTrallaDTO;
	private Context context;
	private SessionManager sessionManager;

	public TripAdapter(Context context, ArrayList<NotificationTrallaDTO> tripDTOs) {

		this.context = context;
		this.tripDTOs = tripDTOs;
		sessionManager=new SessionManager(context);
	}

	public int getCount() {
		return tripDTOs.size();
	}

	public Object getItem(int position) {
		return tripDTOs.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.trip_row, null);
			viewHolder = new ViewHolder();
			viewHolder.driver_name = (TextView) convertView.findViewById(R.id.driver_name);
			viewHolder.order_id = (TextView) convertView.findViewById(R.id.order_id);
			viewHolder.status = (TextView) convertView.findViewById(R.id.status);
			viewHolder.status_view = (LinearLayout) convertView.findViewById(R.id.status_view);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.trip_from_to = (TextView) convertView.findViewById(R.id.trip_from_to);
			viewHolder.driver_image_new = (ImageView) convertView.findViewById(R.id.driver_image_new);
			// The holder saved as the tag lets a recycled row skip the findViewById lookups in the
			// else branch.
			convertView.setTag(viewHolder);
		}

		else
			viewHolder = (ViewHolder) convertView.getTag();

		notificationTrallaDTO = tripDTOs.get(position);

		// The cancel flag is checked before the status code, so is_cancelled "1" with trip_status
		// "3" shows cancelled, not completed. A null flag or status throws here.
		if (notificationTrallaDTO.getIs_cancelled().equals("1")) {
			viewHolder.status.setText(R.string.cancelled);
			viewHolder.status_view.setBackgroundResource(R.drawable.order_box_new);

		} else if (notificationTrallaDTO.getTrip_status().equals("1")) {
			viewHolder.status.setText(R.string.Confirmed);
			viewHolder.status_view.setBackgroundResource(R.drawable.order_box_orange);
		} else if (notificationTrallaDTO.getTrip_status().equals("2")) {
			viewHolder.status.setText(R.string.Running);
			viewHolder.status_view.setBackgroundResource(R.drawable.order_box_orange);
		} else if (notificationTrallaDTO.getTrip_status().equals("3")) {
			viewHolder.status.setText(R.string.completed);
			viewHolder.status_view.setBackgroundResource(R.drawable.order_box);
		} else {
			// Any code other than 1, 2 or 3 shows as pending; every branch sets both text and
			// background, so no earlier row's status survives recycling.
			viewHolder.status.setText(R.string.pending_ride);
			viewHolder.status_view.setBackgroundResource(R.drawable.order_box_orange);
		}
		viewHolder.time.setText(convertServerTimeToDeviceTimeNew(notificationTrallaDTO.getOrder_date() + " " + notificationTrallaDTO.getOrder_time()));

		// Language "0" shows the _ar name and "1" the other; any other value leaves the text the
		// recycled view already held.
		if (sessionManager.isLanguage().equals("0")) {
			viewHolder.driver_name.setText(notificationTrallaDTO.getSub_service_name_ar());
		} else if (sessionManager.isLanguage().equals("1")) {
			viewHolder.driver_name.setText(notificationTrallaDTO.getSub_service_name());
		}

		viewHolder.order_id.setText(notificationTrallaDTO.getTrip_id());
		viewHolder.trip_from_to.setText(formatFromToDates(notificationTrallaDTO.getFrom_date() + " " + notificationTrallaDTO.getTo_date()));
		try {
			// The recycled row's image is cleared first, so an empty or null value shows none. A
			// null value then throws inside the try and is ignored. A loaded image is tinted white.
			Glide.clear(viewHolder.driver_image_new);
			if (notificationTrallaDTO.getSub_service_img().trim().length() != 0) {
				Glide.with(context).load(notificationTrallaDTO.getSub_service_img().trim()).into(viewHolder.driver_image_new);
				viewHolder.driver_image_new.setColorFilter(Color.WHITE);
			}
		} catch (Exception e) {

		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView driver_name, order_id, status, time, trip_from_to;
		private ImageView driver_image_new;
		private LinearLayout status_view;
	}

	private String convertServerTimeToDeviceTimeNew(String vDateTime) {

		String vConvertDateTime = vDateTime;
		try {
			// No time zone is set, so parsing and formatting both use the device default and the
			// clock time is unchanged; output is unpadded day, short month, year, a comma, then
			// 12-hour time with marker.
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

	// Formats a "from to" date pair as a range, naming the month only once when both dates share it
	private String formatFromToDates(String vDateTime) {

		String vFrom = "";
		try {
			SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Token 0 is the from date and token 1 the to date; a missing or bad token throws
			// before vFrom is set, leaving it empty.
			Date from = sourceFormat.parse(vDateTime.split(" ")[0]);
			Date to = sourceFormat.parse(vDateTime.split(" ")[1]);
			SimpleDateFormat destFormat = new SimpleDateFormat("dd MMMM");
			vFrom = destFormat.format(from);
			String vTo = destFormat.format(to);
			// Token 1 of the "dd MMMM" text is the month name; days 05 and 12 of one month give
			// "05 - 12 <month>", otherwise both full dates are kept. Years are not compared.
			if (vFrom.split(" ")[1].equals(vTo.split(" ")[1])) {
				vFrom = vFrom.split(" ")[0] + " - " + vTo;
			} else {
				vFrom = vFrom + " - " + vTo;
			}
		} catch (Exception e) {
		}
		if (vFrom == null)
			vFrom = "";
		return vFrom;

	}
}
