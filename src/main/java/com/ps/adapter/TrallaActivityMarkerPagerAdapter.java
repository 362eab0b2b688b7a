/*
 * Turns each order in the static TrallaActivity.trallaDTOS list into one ViewPager page, built
 * from the dialog_tralla_new layout. Each page is filled from the entry at its own index. Its
 * call, start and dismiss buttons act on that same entry. The pages share static state owned by
 * TrallaActivity: the order list, the dialog that hosts the pager, the next_action view and the
 * activity instance that performs status updates. Order status codes "0", "2", "3", "4" and "5"
 * pick the page's status label, its button text and what a tap on the button does.
 */
package com.ps.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.TrallaActivity;
import com.ps.lorry_driver.TrallaDestinationActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class TrallaActivityMarkerPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    /**
     * Used both to inflate pages and to start the call and destination activities from click
     * handlers.
     */
    private Context context;

    public TrallaActivityMarkerPagerAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is read live from the shared list, so page index i always shows list entry i;
        // changes to the list reach the pager only after notifyDataSetChanged.
        return TrallaActivity.trallaDTOS.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object for a page is the inflated view that instantiateItem returns, so an
        // identity check is enough.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is not attached here because it is added to the pager explicitly just before it
        // is returned.
        View d_view = inflater.inflate(R.layout.dialog_tralla_new, container,
                false);
        // Click listeners capture this index and read the list again on each tap, so they act on
        // the entry's status at tap time, not at build time.
        final int selected_marker_position = position;
        ImageView dialog_dismiss_img = d_view.findViewById(R.id.dialog_dismiss_img);
        LinearLayout dialog_dismiss_action = d_view.findViewById(R.id.dialog_dismiss_action);
        dialog_dismiss_img.setColorFilter(Color.parseColor("#FFFFFF"));
        TextView order_id = d_view.findViewById(R.id.order_id);
        LinearLayout layout = d_view.findViewById(R.id.dialog_dismiss);
        TextView user_name = d_view.findViewById(R.id.user_name);
        TextView user_count_index = d_view.findViewById(R.id.user_count_index);
        LinearLayout call_order_action = d_view.findViewById(R.id.call_order_action);
        TextView call_order_text = d_view.findViewById(R.id.call_order_text);
        TextView from = d_view.findViewById(R.id.from);
        TextView to = d_view.findViewById(R.id.to);
        TextView order_status_dialog = d_view.findViewById(R.id.order_status);
        TextView price = d_view.findViewById(R.id.price);
        TextView payment_type = d_view.findViewById(R.id.payment_type);
        TextView total_boxes = d_view.findViewById(R.id.total_boxes);
        LinearLayout start_order_action = d_view.findViewById(R.id.start_order_action);
        TextView order_status_button_dialog_text = d_view.findViewById(R.id.start_order_text);
        CircleImageView profile_img_new = d_view.findViewById(R.id.profile_img_new);
        // An exception anywhere in this block, such as a null field, is swallowed and stops the
        // fields after it from being set, so those keep their layout defaults; listeners already
        // attached stay attached.
        try {
            order_id.setText(context.getString(R.string.Order_Id) + " " + TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_id());
            user_name.setText(TrallaActivity.trallaDTOS.get(selected_marker_position).getUser_name());
            // Shows the 1-based position over the total, e.g. index 0 of 3 orders gives " 1/3".
            user_count_index.setText(" "+(selected_marker_position+1)+"/"+TrallaActivity.trallaDTOS.size());
            call_order_text.setText(TrallaActivity.trallaDTOS.get(selected_marker_position).getUser_phone());
            from.setText(" " + TrallaActivity.trallaDTOS.get(selected_marker_position).getSource_address());
            to.setText(" " + TrallaActivity.trallaDTOS.get(selected_marker_position).getDestination_address());
            price.setText(" " + TrallaActivity.trallaDTOS.get(selected_marker_position).getTotal_amount());
            // The comparison ignores case. Any value other than cash or card, null included,
            // leaves the layout's default text.
            if("CASH".equalsIgnoreCase(TrallaActivity.trallaDTOS.get(selected_marker_position).getUser_payment_type())) {
                payment_type.setText(" "+context.getString(R.string.cash));
            } else if("CARD".equalsIgnoreCase(TrallaActivity.trallaDTOS.get(selected_marker_position).getUser_payment_type())) {
                payment_type.setText(" "+context.getString(R.string.card));
            }
            total_boxes.setText(" "+TrallaActivity.trallaDTOS.get(selected_marker_position).getBox_count());
            try {
                // A null picture throws on trim and is caught here, so the image keeps its
                // default; a blank string skips loading.
                if(TrallaActivity.trallaDTOS.get(selected_marker_position).getUser_pic().trim().length()>0)
                {
                    Glide.with(context).load(TrallaActivity.trallaDTOS.get(selected_marker_position).getUser_pic()).into(profile_img_new);
                }
            } catch (Exception e) {
            }
            call_order_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String vCountry_Code = "+";
                        // Every "+" is removed and then one is put in front, e.g. " +12345 " dials
                        // "tel:+12345"; a failure such as a null number does nothing.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +vCountry_Code+TrallaActivity.trallaDTOS.get(selected_marker_position).getUser_phone().trim().replace("+",""))); context.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
            // "0" shows Confirmed/start, "2" On the way/arrived, "3" arrived/start ride, "4"
            // Running/Completed Ride, "5" completed; any other code, e.g. "1", leaves both texts
            // at the layout default.
            if(TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")) {
                order_status_dialog.setText(R.string.Confirmed);
                order_status_button_dialog_text.setText(R.string.start);
            }else if(TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("2"))
            {
                order_status_dialog.setText(R.string.On_the_way);
                order_status_button_dialog_text.setText(R.string.arrived);
            }
            else if(TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("3"))
            {
                order_status_dialog.setText(R.string.arrived);
                order_status_button_dialog_text.setText(R.string.start_ride);
            }else if(TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("4"))
            {
                order_status_dialog.setText(R.string.Running);
                order_status_button_dialog_text.setText(R.string.Completed_Ride);
                boolean okay = false;
                // okay ends true only when every order is "4" or "5"; the first other status sets
                // false and stops the scan, e.g. ["4","5"] gives true and ["4","2"] gives false at
                // index 1.
                for (int i=0;i<TrallaActivity.trallaDTOS.size();i++){
                    if (TrallaActivity.trallaDTOS.get(i).getOrder_status().equals("4")||TrallaActivity.trallaDTOS.get(i).getOrder_status().equals("5")){
                        okay = true;
                    }
                    else {
                        okay=false;
                        break;
                    }
                }
                if (!okay){
                    // next_action is a single shared view, so each status-4 page built resets its
                    // visibility and listener from the whole list.
                    TrallaActivity.next_action.setVisibility(View.GONE);
                }
                else {
                    TrallaActivity.next_action.setVisibility(View.VISIBLE);
                    TrallaActivity.next_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TrallaActivity.dialog!=null){
                                // The pager dialog is closed before the destination screen opens.
                                TrallaActivity.dialog.dismiss();
                            }
                            context.startActivity(new Intent(context, TrallaDestinationActivity.class));
                        }
                    });
                }
            }else if(TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("5")) {
                order_status_dialog.setText(R.string.completed);
                order_status_button_dialog_text.setText(R.string.completed);
            }
        } catch (Exception e) {
        }

        // Attached outside the try, so the button works even when filling the page failed part
        // way.
        start_order_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")) {
                    // For "0", "2" and "3" the activity gets this page's two text views along with
                    // the index, so it can update the shown texts itself.
                    TrallaActivity.trallaActivity.statusUpdateRide(order_status_dialog, order_status_button_dialog_text, selected_marker_position);
                } else if (TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("2")) {
                    TrallaActivity.trallaActivity.statusUpdateRide(order_status_dialog, order_status_button_dialog_text, selected_marker_position);
                } else if (TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("3")) {
                    TrallaActivity.trallaActivity.statusUpdateRide(order_status_dialog, order_status_button_dialog_text, selected_marker_position);
                } else if (TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")) {
                    // For a running order the tap only hints and closes the dialog when every
                    // order is running or done; otherwise it does nothing.
                    if (TrallaActivity.next_action.getVisibility() == View.VISIBLE){
                    Toast.makeText(context, R.string.Please_go_to_next_screen_for_complete_your_Order, Toast.LENGTH_SHORT).show();
                    TrallaActivity.dialog.dismiss();}
                } else if (TrallaActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("5")) {
                    // A completed order has no further step, so the button just closes the dialog.
                    TrallaActivity.dialog.dismiss();
                }
            }
        });

        dialog_dismiss_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole shared dialog, not only this page.
                TrallaActivity.dialog.dismiss();
            }
        });

        ((ViewPager) container).addView(d_view);

        return d_view;
    }

    /**
     * Removes the view that instantiateItem added; the key object is that same view.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
