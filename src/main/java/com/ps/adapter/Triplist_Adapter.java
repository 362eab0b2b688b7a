/*
 * Binds a list of order records to rows showing order id, customer name, source and destination
 * addresses, box count and a one-line summary of items with quantities. Rows are reused through a
 * holder kept as each view's tag, and binding runs inside a try so a bad record affects only its
 * own row.
 */
package com.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ps.DTO.TrallaNewDTO;
import com.ps.lorry_driver.R;

import java.util.ArrayList;

public class Triplist_Adapter extends BaseAdapter {
	private ArrayList<TrallaNewDTO> trallaNewDTOS;
	/**
	 * Scratch field for the record being bound, overwritten on each getView call.
	 */
	private TrallaNewDTO trallaNewDTO;
	private Context context;

	public Triplist_Adapter(Context context,
			ArrayList<TrallaNewDTO> trallaNewDTOS) {
		this.trallaNewDTOS = trallaNewDTOS;
		this.context = context;
	}

	@Override
	public int getCount() {
		return trallaNewDTOS.size();
	}

	@Override
	public Object getItem(int position) {
		return trallaNewDTOS.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.new_cusomer_details_dailoge, null);
			holder = new ViewHolder();
			holder.order_id = (TextView)convertView.findViewById(R.id.order_id);
			holder.user_name = (TextView)convertView.findViewById(R.id.user_name);
			holder.from = (TextView)convertView.findViewById(R.id.from);
			holder.To = (TextView)convertView.findViewById(R.id.To);
			holder.Total_box = (TextView)convertView.findViewById(R.id.Total_box);
			holder.trip_items = (TextView)convertView.findViewById(R.id.trip_items);

			// The holder saved as the tag lets recycled rows skip the view lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception is printed and ends binding for this row at the field that threw; the item
		// list, set last, is then cleared so a recycled row does not show another order's items.
		try{
			trallaNewDTO = trallaNewDTOS.get(position);
			holder.order_id.setText(trallaNewDTO.getOrder_id());
			holder.user_name.setText(trallaNewDTO.getUser_name());
			holder.from.setText(trallaNewDTO.getSource_address());
			holder.To.setText(trallaNewDTO.getDestination_address());
			holder.Total_box.setText(trallaNewDTO.getBox_count());
			StringBuilder stringBuilder=new StringBuilder();
				// Each item is written as name(quantity), with ", " after all but the last, so
				// items A with 2 and B with 1 give "A(2), B(1)". An empty item list yields an
				// empty string; a null list throws into the catch.
				for(int i=0;i<trallaNewDTO.getItem_detail().size();i++)
				{
					if(trallaNewDTO.getItem_detail().size()==(i+1))
					{
						stringBuilder.append(trallaNewDTO.getItem_detail().get(i).getItem_name() + "(").append(trallaNewDTO.getItem_detail().get(i).getQuantity() + ")");
					}
					else
					{
						stringBuilder.append(trallaNewDTO.getItem_detail().get(i).getItem_name() + "(").append(trallaNewDTO.getItem_detail().get(i).getQuantity() + "), ");
					}
				}
			holder.trip_items.setText(stringBuilder.toString());
		}catch(Exception e){
			e.printStackTrace();
			holder.trip_items.setText("");
			}
		return convertView;
	}

	private static class ViewHolder {
		private TextView order_id, user_name, from, To, Total_box, trip_items;

	}

}
