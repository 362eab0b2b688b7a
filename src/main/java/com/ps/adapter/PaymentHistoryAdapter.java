package com.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ps.DTO.NotificationDTO;
import com.ps.lorry_driver.R;

import java.util.ArrayList;

/**
 * List adapter for payment history entries held as NotificationDTO, showing the order id and time.
 */
public class PaymentHistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NotificationDTO> notificationDTOs;

    public PaymentHistoryAdapter(Context context, ArrayList<NotificationDTO> notificationDTOs) {
        this.context = context;
        this.notificationDTOs = notificationDTOs;
    }

    @Override
    public int getCount() {
        return notificationDTOs.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationDTOs.get(position);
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
            convertView = inflater.inflate(R.layout.order_row, null);
            viewHolder = new ViewHolder();
            viewHolder.order_id = (TextView) convertView.findViewById(R.id.order_id);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.order_id.setText(notificationDTOs.get(position).getOrder_id());
        viewHolder.time.setText(notificationDTOs.get(position).getOrder_history_date_time());
        return convertView;
    }

    private static class ViewHolder {
        private TextView order_id, time;
    }
}
