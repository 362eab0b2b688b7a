/*
 * Builds the pages of a swipeable order panel, one page per entry in the static
 * HomeTrallaFragment.trallaDTOS list, showing the customer, route, price, payment type, box count
 * and order status. Each page reads the shared list when it is bound and again inside its click
 * handlers, so the handlers act on the status as it stands at tap time. The start button hands
 * status changes to HomeTrallaFragment.homeTrallaFragment.statusUpdateRide together with the
 * page's two status views. The dismiss actions close the static HomeTrallaFragment.dialog. Binding
 * an order at status "4" shows or hides the fragment's static next_action button, depending on
 * whether every order has reached "4" or "5".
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
import com.ps.Utils.SessionManager;
import com.ps.fragment.HomeTrallaFragment;
import com.ps.lorry_driver.HomeScreen;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.TrallaDestinationActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeTrallaFragmentMarkerPagerAdapter extends PagerAdapter   {

    private LayoutInflater inflater; // LayoutInflater is class for inflate xml file
    private Context context;
    /**
     * Used only in the next_action handler, to read and replace the stored ride detail.
     */
    private SessionManager sessionManager;

    public HomeTrallaFragmentMarkerPagerAdapter(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);

    }

    @Override
    public int getCount() {
        // The page count follows the shared static list, which must be non-null and must not
        // change size without the pager being refreshed.
        return HomeTrallaFragment.trallaDTOS.size(); // Return the number of page
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view, as returned by instantiateItem, so a view
        // matches a page exactly when it is the same object.
        return view == ((View) object);
    }

	/* =====IMPORTANT METHOD YOU HAVE TO OVERRIDE=====
	* METHOD NAME : instantiateItem
	* ARGUMENT:
	ViewGroup variable name "container" this is parent of this viewpager layout
	int variable name "position" Returns the position of the current active view within the adapter.
	* NOTE: this method call automatically when you swipe from left to right or right to left
	* return : Small View of viewpager page whatever you want to show as page
	*/

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // inflate the view from xml file
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated against the container for layout params but is not attached yet,
        // because addView at the end of this method attaches it.
        final View d_view = inflater.inflate(R.layout.dialog_tralla_new, container, false);

        ImageView dialog_dismiss_img = (ImageView) d_view.findViewById(R.id.dialog_dismiss_img);
        LinearLayout dialog_dismiss_action = (LinearLayout) d_view.findViewById(R.id.dialog_dismiss_action);
        // Tints the dismiss icon solid white.
        dialog_dismiss_img.setColorFilter(Color.parseColor("#FFFFFF"));

        final TextView order_id = (TextView) d_view.findViewById(R.id.order_id);
        LinearLayout layout = (LinearLayout) d_view.findViewById(R.id.dialog_dismiss);

        TextView user_name = (TextView) d_view.findViewById(R.id.user_name);
        TextView user_count_index = (TextView) d_view.findViewById(R.id.user_count_index);

        LinearLayout call_order_action = (LinearLayout) d_view.findViewById(R.id.call_order_action);
        TextView call_order_text = (TextView) d_view.findViewById(R.id.call_order_text);

        TextView from = (TextView) d_view.findViewById(R.id.from);
        TextView to = (TextView) d_view.findViewById(R.id.to);


        final TextView order_status_dialog = (TextView) d_view.findViewById(R.id.order_status);
        TextView price = (TextView) d_view.findViewById(R.id.price);
        TextView payment_type = (TextView) d_view.findViewById(R.id.payment_type);
        TextView total_boxes = (TextView) d_view.findViewById(R.id.total_boxes);


        LinearLayout start_order_action = (LinearLayout) d_view.findViewById(R.id.start_order_action);
        final TextView order_status_button_dialog_text = (TextView) d_view.findViewById(R.id.start_order_text);


        final CircleImageView profile_img_new = (CircleImageView) d_view.findViewById(R.id.profile_img_new);

        // An exception at any step, such as a null field, skips the remaining text, listener and
        // status setup inside this block and leaves those views as inflated. The start and dismiss
        // listeners after this block are still set.
        try {
            order_id.setText(context.getString(R.string.Order_Id) + " " + HomeTrallaFragment.trallaDTOS.get(position).getOrder_id());
            user_name.setText(HomeTrallaFragment.trallaDTOS.get(position).getUser_name());
            // Shows a one-based counter, for example " 2/5" for position 1 in a list of five
            // orders.
            user_count_index.setText(" " + (position + 1) + "/" + HomeTrallaFragment.trallaDTOS.size());
            call_order_text.setText(HomeTrallaFragment.trallaDTOS.get(position).getUser_phone());
            from.setText(" " + HomeTrallaFragment.trallaDTOS.get(position).getSource_address());
            to.setText(" " + HomeTrallaFragment.trallaDTOS.get(position).getDestination_address());
            price.setText(" " + HomeTrallaFragment.trallaDTOS.get(position).getTotal_amount());

            // The payment type is matched case-insensitively against "CASH" and "CARD". Any other
            // value leaves the field as inflated.
            if (HomeTrallaFragment.trallaDTOS.get(position).getUser_payment_type().toUpperCase().equals("CASH")) {
                payment_type.setText(" " + context.getString(R.string.cash));
            } else if (HomeTrallaFragment.trallaDTOS.get(position).getUser_payment_type().toUpperCase().equals("CARD")) {
                payment_type.setText(" " + context.getString(R.string.card));
            }
            total_boxes.setText(" " + HomeTrallaFragment.trallaDTOS.get(position).getBox_count());


            // This inner catch keeps a failed picture load, including a null URL, from skipping
            // the status setup below. A blank URL leaves the layout's default image.
            try {
                if (HomeTrallaFragment.trallaDTOS.get(position).getUser_pic().trim().length() > 0) {
                    Glide.with(context).load(HomeTrallaFragment.trallaDTOS.get(position).getUser_pic()).into(profile_img_new);
                }
            } catch (Exception e) {

            }


            // Only the phone text is bound now. The number itself is read again when the button is
            // tapped.
            call_order_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String vCountry_Code = "+";
                        // The phone is read at tap time and given exactly one leading plus:
                        // "12345" and "+12345" both become "tel:+12345". ACTION_CALL needs the
                        // CALL_PHONE permission; a failure shows a message.
                        String number = "tel:" + (vCountry_Code + HomeTrallaFragment.trallaDTOS.get(position).getUser_phone().trim().replace("+", ""));
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // Sets the status label and start-button text: "0" gives Confirmed and start, "2"
            // gives On the way and arrived, "3" gives arrived and start ride, "4" gives Running
            // and Completed Ride, and "5" gives completed for both. Any other status, such as "1",
            // leaves both texts as inflated.
            if (HomeTrallaFragment.trallaDTOS.get(position).getOrder_status().equals("0")) {
                order_status_dialog.setText(R.string.Confirmed);
                order_status_button_dialog_text.setText(R.string.start);

            } else if (HomeTrallaFragment.trallaDTOS.get(position).getOrder_status().equals("2")) {
                order_status_dialog.setText(R.string.On_the_way);
                order_status_button_dialog_text.setText(R.string.arrived);

            } else if (HomeTrallaFragment.trallaDTOS.get(position).getOrder_status().equals("3")) {
                order_status_dialog.setText(R.string.arrived);
                order_status_button_dialog_text.setText(R.string.start_ride);

            } else if (HomeTrallaFragment.trallaDTOS.get(position).getOrder_status().equals("4")) {
                order_status_dialog.setText(R.string.Running);
                order_status_button_dialog_text.setText(R.string.Completed_Ride);
                // the next screen is only reachable once every order is running or completed
                boolean okay = true;

                // Checks every order, not only this one. For example, statuses "4", "5" and "2"
                // set okay to false and hide next_action, while "4", "4" and "5" show it. The
                // check runs only when a page whose own order is at "4" is bound.
                for (int i = 0; i < HomeTrallaFragment.trallaDTOS.size(); i++) {
                    if (!HomeTrallaFragment.trallaDTOS.get(i).getOrder_status().equals("4") && !HomeTrallaFragment.trallaDTOS.get(i).getOrder_status().equals("5")) {
                        okay = false;
                    }
                }

                if (!okay) {
                    HomeTrallaFragment.next_action.setVisibility(View.GONE);
                } else {
                    HomeTrallaFragment.next_action.setVisibility(View.VISIBLE);
                    HomeTrallaFragment.next_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The stored ride detail is replaced by the notification trip, now
                                // carrying the current order list, only when a ride is in
                                // progress, the trip status is not "3", and the trip ids match.
                                // Any exception here, such as a null notification, is ignored.
                                if (sessionManager.isOnTrallaRide()
                                        && !HomeScreen.notificationTrallaDTO.getTrip_status().equals("3")
                                        && sessionManager.getTrallaRideDetail().getTrip_id().equals(HomeScreen.notificationTrallaDTO.getTrip_id())) {

                                    HomeScreen.notificationTrallaDTO.setTrallaNewDTOs(HomeTrallaFragment.trallaDTOS);
                                    sessionManager.setTrallaRideDetail(HomeScreen.notificationTrallaDTO);

                                }
                            } catch (Exception e) {
                            }

                            // TrallaDestinationActivity opens whether or not the ride detail was
                            // updated above.
                            context.startActivity(new Intent(context, TrallaDestinationActivity.class));
                        }
                    });
                }

            } else if (HomeTrallaFragment.trallaDTOS.get(position).getOrder_status().equals("5")) {
                order_status_dialog.setText(R.string.completed);
                order_status_button_dialog_text.setText(R.string.completed);
            }
        } catch (Exception e) {

        }


        // Statuses "0", "2" and "3" pass this page's status views and position to the fragment,
        // which updates them in place. Status "4" closes the dialog with a hint only when
        // next_action is visible, and otherwise does nothing. Status "5" only closes the dialog.
        // Any other status does nothing.
        start_order_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeTrallaFragment.trallaDTOS.get(position).getOrder_status().equals("0")) {
                    HomeTrallaFragment.homeTrallaFragment.statusUpdateRide(order_status_dialog, order_status_button_dialog_text, position);
                } else if (HomeTrallaFragment.trallaDTOS.get(position).getOrder_status().equals("2")) {
                    HomeTrallaFragment.homeTrallaFragment.statusUpdateRide(order_status_dialog, order_status_button_dialog_text, position);
                } else if (HomeTrallaFragment.trallaDTOS.get(position).getOrder_status().equals("3")) {
                    HomeTrallaFragment.homeTrallaFragment.statusUpdateRide(order_status_dialog, order_status_button_dialog_text, position);

                } else if (HomeTrallaFragment.trallaDTOS.get(position).getOrder_status().equals("4")) {

                    if (HomeTrallaFragment.next_action.getVisibility() == View.VISIBLE) {
                        Toast.makeText(context, context.getString(R.string.Please_go_to_next_screen_for_complete_your_Order), Toast.LENGTH_SHORT).show();
                        HomeTrallaFragment.dialog.dismiss();
                    }

                } else if (HomeTrallaFragment.trallaDTOS.get(position).getOrder_status().equals("5")) {
                    HomeTrallaFragment.dialog.dismiss();
                }

            }
        });


        // Closes the shared dialog that hosts the pager, not just this page.
        dialog_dismiss_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeTrallaFragment.dialog.dismiss();
            }
        });

        ((ViewPager) container).addView(d_view);

        // The view is returned as the page's key object, which isViewFromObject compares by
        // identity and destroyItem removes.
        return d_view;
    }

	/* =====IMPORTANT METHOD YOU HAVE TO OVERRIDE=====
	* METHOD NAME : destroyItem
	* ARGUMENT:
	ViewGroup variable name "container" this is parent of this viewpager layout
	int variable name "position" Returns the position of the current active view within the adapter.
	* NOTE: this method call automatically when you swipe from left to right or right to left. It use to destroy the view for remove resource(Virtual memory)
*/

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


}
