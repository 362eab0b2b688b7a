/*
 * Groups one notification about a trip with its list of TrallaNewDTO entries, plus trip status,
 * dates, sub-service name and image, and a box total, all as strings defaulting to "". The list is
 * the one field left null until setTrallaNewDTOs is called.
 */
package com.ps.DTO;

import java.util.ArrayList;

public class NotificationTrallaDTO {

    /**
     * Null by default, so iterating it right after construction throws NullPointerException; the
     * getter returns the very list stored, not a copy.
     */
    private ArrayList<TrallaNewDTO> trallaNewDTOs;

    private String sub_type = "";
    private String notification_type = "";
    private String message = "";
    private String trip_id = "";
    private String trip_status = "";
    private String order_date = "";
    private String order_time = "";
    private String sub_service_name = "";
    private String sub_service_img = "";
    private String from_date = "";
    /**
     * A count kept as text; it is not computed from the box_count values of the TrallaNewDTO
     * entries.
     */
    private String box_total_count = "";
    private String sub_service_name_ar = "";
    /**
     * Separate from each entry's is_cancelled; setting an entry's flag does not change this one.
     */
    private String is_cancelled = "";

    public String getSub_service_name_ar() {
        return sub_service_name_ar;
    }

    public void setSub_service_name_ar(String sub_service_name_ar) {
        this.sub_service_name_ar = sub_service_name_ar;
    }

    public String getIs_cancelled() {
        return is_cancelled;
    }

    public void setIs_cancelled(String is_cancelled) {
        this.is_cancelled = is_cancelled;
    }

    public String getBox_total_count() {
        return box_total_count;
    }

    public void setBox_total_count(String box_total_count) {
        this.box_total_count = box_total_count;
    }

    public String getFrom_date() {
        return from_date;
    }

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    /**
     * to_date is declared below these accessors; field order does not matter in Java, and it is
     * still initialized to "" when the object is built.
     */
    public String getTo_date() {
        return to_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    private String to_date = "";

    public ArrayList<TrallaNewDTO> getTrallaNewDTOs() {
        return trallaNewDTOs;
    }

    /**
     * Stores the caller's list reference, so later additions to that list show up here.
     */
    public void setTrallaNewDTOs(ArrayList<TrallaNewDTO> trallaNewDTOs) {
        this.trallaNewDTOs = trallaNewDTOs;
    }


    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getSub_service_name() {
        return sub_service_name;
    }

    public void setSub_service_name(String sub_service_name) {
        this.sub_service_name = sub_service_name;
    }

    public String getSub_service_img() {
        return sub_service_img;
    }

    public void setSub_service_img(String sub_service_img) {
        this.sub_service_img = sub_service_img;
    }

    /**
     * trip_status is independent of the order_status held by each TrallaNewDTO entry.
     */
    public String getTrip_status() {
        return trip_status;
    }

    public void setTrip_status(String trip_status) {
        this.trip_status = trip_status;
    }


}
