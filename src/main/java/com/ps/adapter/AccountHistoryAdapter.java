/*
 * Binds one list row per account history entry, showing that entry's order id, date and total
 * amount. The adapter keeps the caller's list by reference, so getCount and getView read whatever
 * the list holds at the time the list view asks. getView inflates a row only when no recycled view
 * is offered and caches its three TextViews in a ViewHolder stored as the view's tag, so later
 * reuses skip the view lookups.
 */
package com.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ps.DTO.AccountHistoryDTO;
import com.ps.DTO.ReviewDTO;
import com.ps.lorry_driver.R;

import java.util.ArrayList;

public class AccountHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself, not a copy; adding to or removing from it outside the adapter
     * changes what getCount and getView return.
     */
    ArrayList<AccountHistoryDTO> accountHistoryDTOS;
    private ReviewDTO reviewDTO;

    public AccountHistoryAdapter(Context context, ArrayList<AccountHistoryDTO> accountHistoryDTOS) {
        this.context = context;
        this.accountHistoryDTOS = accountHistoryDTOS;
    }

    @Override
    public int getCount() {
        // The row count is the current size of the shared list, so the list must be non-null
        // before the list view queries it.
        return accountHistoryDTOS.size();
    }

    @Override
    public Object getItem(int position) {
        return accountHistoryDTOS.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id shifts when entries before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // views are found once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.account_history_list_item, null);
            viewHolder.order_id = (TextView) convertView.findViewById(R.id.order_id);
            viewHolder.order_date = (TextView) convertView.findViewById(R.id.order_date);
            viewHolder.order_ammount = (TextView) convertView.findViewById(R.id.order_ammount);
            // Storing the holder as the tag lets the else branch recover the cached views from a
            // recycled row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each field is set when it is non-null. On null, the TextView is emptied so a recycled
        // row shows nothing of the entry it showed before.
        if (accountHistoryDTOS.get(position).getOrder_id() != null) {
            viewHolder.order_id.setText(accountHistoryDTOS.get(position).getOrder_id());
        } else {
            viewHolder.order_id.setText("");
        }
        if (accountHistoryDTOS.get(position).getOrder_date() != null) {
            viewHolder.order_date.setText(accountHistoryDTOS.get(position).getOrder_date());
        } else {
            viewHolder.order_date.setText("");
        }
        if (accountHistoryDTOS.get(position).getTotal_amount() != null) {
            viewHolder.order_ammount.setText(accountHistoryDTOS.get(position).getTotal_amount());
        } else {
            viewHolder.order_ammount.setText("");
        }
        return convertView;
    }

    /**
     * Holds the three text views of one inflated row, looked up once per inflated row.
     */
    private static class ViewHolder {
        private TextView order_id, order_date, order_ammount;
    }


}
