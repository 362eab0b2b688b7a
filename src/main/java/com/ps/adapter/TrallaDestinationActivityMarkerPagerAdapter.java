/*
 * Builds the ViewPager pages for the orders in the static TrallaDestinationActivity.trallaDTOS
 * list, one page per entry, using the same dialog_tralla_new layout. Each page shows the
 * destination contact's name and number rather than the user's. It wires call, start and dismiss
 * buttons to the entry at the page's index. State is shared through static fields of
 * TrallaDestinationActivity: the order list, the hosting dialog, next_action and the activity
 * instance. Status codes decide the texts and the button action. Running orders go through a
 * stop-ride confirmation, and completed unpaid orders open PaidUnPaidTrallaActivity with the order
 * id.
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
import com.ps.lorry_driver.PaidUnPaidTrallaActivity;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.TrallaDestinationActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class TrallaDestinationActivityMarkerPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    /**
     * Used to inflate pages and to start the call and payment activities from click handlers.
     */
    private Context context;

    public TrallaDestinationActivityMarkerPagerAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        // Read live from the shared list, so page i shows entry i; list changes reach the pager
        // only after notifyDataSetChanged.
        return TrallaDestinationActivity.trallaDTOS.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated view itself is the page key, so an identity check matches a page to its
        // view.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not attached here, since the view is added to the pager explicitly at the end.
        View d_view = inflater.inflate(R.layout.dialog_tralla_new, container,
                false);
        // Listeners capture this index and read the entry again on every tap, so they see statuses
        // changed after the page was built.
        final int selected_marker_position = position;
        ImageView dialog_dismiss_img = d_view.findViewById(R.id.dialog_dismiss_img);
        LinearLayout dialog_dismiss_action = d_view.findViewById(R.id.dialog_dismiss_action);
        dialog_dismiss_img.setColorFilter(Color.parseColor("#FFFFFF"));
        TextView order_id = d_view.findViewById(R.id.order_id);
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
        // Any exception stops the remaining fields and listeners inside this block from being set
        // and is swallowed, so later views keep their layout defaults.
        try {
            order_id.setText(context.getString(R.string.Order_Id) + " " + TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_id());
            user_name.setText(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getDest_contact_name());
            // The position is 1-based with a space before the slash, e.g. index 1 of 4 gives " 2
            // /4".
            user_count_index.setText(" "+(selected_marker_position+1)+" /"+TrallaDestinationActivity.trallaDTOS.size());
            call_order_text.setText(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getDest_contact_no());
            from.setText(" " + TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getSource_address());
            to.setText(" " + TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getDestination_address());
            price.setText(" " + TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getTotal_amount());
            // A null payment type throws on toUpperCase, which ends this block early; then the box
            // count, picture, call button and status texts are all left unset.
            if(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getUser_payment_type().toUpperCase().equals("CASH")) {
                payment_type.setText(" "+context.getString(R.string.cash));
            } else if(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getUser_payment_type().toUpperCase().equals("CARD")) {
                payment_type.setText(" "+context.getString(R.string.card));
            }
            total_boxes.setText(" "+TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getBox_count());
            try {
                // A null picture throws on trim and is caught here, keeping the default image;
                // blank strings skip loading.
                if(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getUser_pic().trim().length()>0)
                {
                    Glide.with(context).load(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getUser_pic()).into(profile_img_new);
                }
            } catch (Exception e) {
            }
            call_order_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String vCountry_Code = "+";
                        // Dials the destination contact, not the user. Every "+" is stripped and
                        // one is put in front, e.g. "+44123" becomes "tel:+44123". ACTION_CALL
                        // needs the CALL_PHONE permission; a failure shows a message.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +vCountry_Code+ TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getDest_contact_no().trim().replace("+","")));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // "0" shows Confirmed/start, "2" On the way/arrived, "3" arrived/start ride and "4"
            // Running/Completed Ride; other codes leave the layout defaults.
            if(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")) {
                order_status_dialog.setText(R.string.Confirmed);
                order_status_button_dialog_text.setText(R.string.start);
            }else if(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("2"))
            {
                order_status_dialog.setText(R.string.On_the_way);
                order_status_button_dialog_text.setText(R.string.arrived);
            }
            else if(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("3"))
            {
                order_status_dialog.setText(R.string.arrived);
                order_status_button_dialog_text.setText(R.string.start_ride);
            }else if(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("4"))
            {
                order_status_dialog.setText(R.string.Running);
                order_status_button_dialog_text.setText(R.string.Completed_Ride);
                boolean okay = false;
                // okay ends true only if every order is "4" or "5", stopping at the first one that
                // is not, e.g. ["5","4"] gives true and ["4","0"] gives false.
                for (int i = 0; i < TrallaDestinationActivity.trallaDTOS.size(); i++) {
                    if (TrallaDestinationActivity.trallaDTOS.get(i).getOrder_status().equals("4") || TrallaDestinationActivity.trallaDTOS.get(i).getOrder_status().equals("5")) {
                        okay = true;
                    } else {
                        okay = false;
                        break;
                    }
                }
                if (!okay){
                    // Both outcomes hide next_action; the scan only decides whether a listener
                    // that does nothing is attached.
                    TrallaDestinationActivity.next_action.setVisibility(View.GONE);
                }
                else {
                    TrallaDestinationActivity.next_action.setVisibility(View.GONE);
                    TrallaDestinationActivity.next_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }else if(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("5")) {
                // A completed order shows paid when payment_status is "1"; any other value shows
                // completed.
                if(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getPayment_status().equals("1")) {
                    order_status_dialog.setText(R.string.paid);
                    order_status_button_dialog_text.setText(R.string.paid);
                } else {
                    order_status_dialog.setText(R.string.completed);
                    order_status_button_dialog_text.setText(R.string.completed);
                }
            }
        } catch (Exception e) {
        }

        // Attached outside the try, so it works even if filling the page stopped part way.
        start_order_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("0")) {
                    // For "0", "2" and "3" the activity receives this page's two text views and
                    // the index, so it can update the texts shown.
                    TrallaDestinationActivity.trallaDestinationActivity.statusUpdateRide(order_status_dialog, order_status_button_dialog_text, selected_marker_position);
                } else if (TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("2")) {
                    TrallaDestinationActivity.trallaDestinationActivity.statusUpdateRide(order_status_dialog, order_status_button_dialog_text, selected_marker_position);
                } else if (TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("3")) {
                    TrallaDestinationActivity.trallaDestinationActivity.statusUpdateRide(order_status_dialog, order_status_button_dialog_text, selected_marker_position);
                } else if (TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("4")) {
                    // A running order goes to the activity's stop-ride confirmation instead of the
                    // plain status update.
                    TrallaDestinationActivity.trallaDestinationActivity.statusUpdatestopRideConfirmation(order_status_dialog, order_status_button_dialog_text,selected_marker_position);
                } else if (TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_status().equals("5")) {
                    // Only payment_status "0" opens the payment screen with the order id as
                    // "order_id"; the dialog closes either way.
                    if(TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getPayment_status().equals("0")) {
                        context.startActivity(new Intent(context, PaidUnPaidTrallaActivity.class).putExtra("order_id",TrallaDestinationActivity.trallaDTOS.get(selected_marker_position).getOrder_id()));
                    }
                    TrallaDestinationActivity.dialog.dismiss();
                }
            }
        });

        dialog_dismiss_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole shared dialog, not only this page.
                TrallaDestinationActivity.dialog.dismiss();
            }
        });

        ((ViewPager) container).addView(d_view);

        return d_view;
    }

    /**
     * Removes the view that instantiateItem added, which is also the key object.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
