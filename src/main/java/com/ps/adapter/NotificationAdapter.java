/*
 * Binds one list row per notification, showing the sender name, the message text in the language
 * picked from the session setting, the date, and the sender picture. A row is inflated only when
 * no recycled view is offered, and its views are cached in a ViewHolder stored as the view's tag.
 * The notificationDTO field is overwritten with the entry being bound on each getView call.
 */
package com.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ps.DTO.NotificationDTO;
import com.ps.Utils.SessionManager;
import com.ps.lorry_driver.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NotificationDTO> notificationDTOs;
    /**
     * Holds the entry bound by the latest getView call and is meaningful only during that call.
     */
    private NotificationDTO notificationDTO;
    private SessionManager sessionManager;

    public NotificationAdapter(Context context, ArrayList<NotificationDTO> notificationDTOs) {
        this.context = context;
        this.notificationDTOs = notificationDTOs;
        // The session manager provides the language flag that chooses the message text.
        sessionManager = new SessionManager(context);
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
        // A new row is inflated and its views are looked up once. Recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.notification_row_view_new, null);
            viewHolder = new ViewHolder();
            viewHolder.txtDriverName = (TextView) convertView.findViewById(R.id.txtDrivarName);
            viewHolder.txtDriverStatus = (TextView) convertView.findViewById(R.id.txtDrivarStatus);
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            viewHolder.imgDrivarImage = (CircleImageView) convertView.findViewById(R.id.ivDrivarImage);
            viewHolder.is_active = (ImageView) convertView.findViewById(R.id.is_active);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            // Exceptions in this block are swallowed. A recycled row can then keep the date or
            // picture of the entry it showed before.
            notificationDTO = notificationDTOs.get(position);


            try {
                // A blank sender name shows "Admin". A null name throws, and the catch then passes
                // the null name to setText.
                if (notificationDTO.getSender_name().trim().length() == 0) {
                    viewHolder.txtDriverName.setText("Admin");
                } else {
                    viewHolder.txtDriverName.setText(notificationDTO.getSender_name().trim());
                }
            } catch (Exception e) {
                viewHolder.txtDriverName.setText(notificationDTO.getSender_name());
            }

            try {
                // A language of "0" selects the Arabic text and "1" the default text. Any other
                // value leaves the recycled text in place. An exception, such as a null setting,
                // falls back to the default text.
                if(sessionManager.isLanguage().equals("0") ){
                    viewHolder.txtDriverStatus.setText(notificationDTO.getNotification_arabic());
                }else if(sessionManager.isLanguage().equals("1")){
                    viewHolder.txtDriverStatus.setText(notificationDTO.getNotification());
                }
            }catch (Exception ex){
                viewHolder.txtDriverStatus.setText(notificationDTO.getNotification());
            }

            viewHolder.txtTime.setText(notificationDTO.getNotification_date());

            // The sender picture loads only when its URL is non-blank and request_status is "1".
            // Otherwise the placeholder avatar is shown. A null URL throws into the outer catch
            // and leaves the previous image.
            if (notificationDTO.getSender_pic().trim().length() > 0) {
                if (notificationDTO.getRequest_status().equals("1")) {
                    Glide.with(context).load(notificationDTO.getSender_pic().trim()).into(viewHolder.imgDrivarImage);
                } else {
                    viewHolder.imgDrivarImage.setImageResource(R.drawable.avatar_new_image);
                }
            } else {
                viewHolder.imgDrivarImage.setImageResource(R.drawable.avatar_new_image);
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Caches the views of one inflated row. The is_active view is looked up but never set in
     * getView.
     */
    private static class ViewHolder {
        private TextView txtDriverName, txtDriverStatus, txtTime;
        private CircleImageView imgDrivarImage;
        private ImageView is_active;
    }
}
