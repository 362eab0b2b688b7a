/*
 * Describes one entry in a trip: the user, source and destination addresses with coordinates as
 * text and as LatLng, box and helper amounts, payment data, status flags and a list of ItemDetail
 * values. Strings start as "", the list and both LatLng fields start null, and duration_value
 * starts at 0. Nothing is derived between fields: source_lat and source_long are not turned into
 * source_latlng here, so callers keep the two forms in step.
 */
package com.ps.DTO;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TrallaNewDTO {
    /**
     * is_helper and the other is_ flags are text, not booleans; an unset flag reads as "" and must
     * be compared as text.
     */
    private String is_helper = "";
    private String user_name = "";
    /**
     * Money values such as box_amount, helper_amount and total_amount are text; total_amount is
     * not computed from the others here.
     */
    private String box_amount = "";
    private String is_completed = "";
    private String source_long = "";
    private String order_status = "";
    private String helper_amount = "";
    private String dest_lat = "";
    private String source_address = "";
    private String user_phone = "";
    /**
     * cancel_by stays "" unless set, independent of is_cancelled.
     */
    private String cancel_by = "";
    private String current_time = "";
    private String box_count = "";
    private String user_email = "";
    private String trip_id = "";
    private String destination_address = "";
    private String dest_long = "";
    private String user_pic = "";
    private String user_id = "";
    private String total_amount = "";
    private String dest_contact_name = "";
    private String dest_contact_no = "";
    private String order_id = "";
    private String source_lat = "";
    private String is_cancelled = "";
    private String payment_status = "";
    private String user_payment_type = "";
    /**
     * Null until setItem_detail; the getter hands back the same list, so iterating an unset entry
     * throws NullPointerException.
     */
    private ArrayList<ItemDetail> item_detail;
    /**
     * Primitive long, 0 by default, so getDuration_value never returns null.
     */
    private long duration_value;
    private LatLng source_latlng;
    private LatLng destination_latlng;

    public ArrayList<ItemDetail> getItem_detail() {
        return item_detail;
    }

    public void setItem_detail(ArrayList<ItemDetail> item_detail) {
        this.item_detail = item_detail;
    }

    /**
     * Two setters share this name: an int or long argument such as setDuration_value(90) picks
     * this primitive overload by widening, while a Long argument picks the boxed one below.
     */
    public void setDuration_value(long duration_value) {
        this.duration_value = duration_value;
    }

    /**
     * Boxes the stored primitive, so the value comes back as a Long, for example 0L when nothing
     * was set.
     */
    public Long getDuration_value() {
        return duration_value;
    }

    /**
     * Unboxes on assignment, so a null Long throws NullPointerException here.
     */
    public void setDuration_value(Long duration_value) {
        this.duration_value = duration_value;
    }

    /**
     * Null until set; it is not filled from source_lat and source_long.
     */
    public LatLng getSource_latlng() {
        return source_latlng;
    }

    public void setSource_latlng(LatLng source_latlng) {
        this.source_latlng = source_latlng;
    }

    public LatLng getDestination_latlng() {
        return destination_latlng;
    }

    /**
     * Stores the given LatLng reference as is; null clears it.
     */
    public void setDestination_latlng(LatLng destination_latlng) {
        this.destination_latlng = destination_latlng;
    }

    /**
     * payment_status and user_payment_type are separate strings with no link between them.
     */
    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getUser_payment_type() {
        return user_payment_type;
    }

    public void setUser_payment_type(String user_payment_type) {
        this.user_payment_type = user_payment_type;
    }

    public String getIs_helper() {
        return is_helper;
    }

    public void setIs_helper(String is_helper) {
        this.is_helper = is_helper;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getBox_amount() {
        return box_amount;
    }

    public void setBox_amount(String box_amount) {
        this.box_amount = box_amount;
    }

    public String getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(String is_completed) {
        this.is_completed = is_completed;
    }

    public String getSource_long() {
        return source_long;
    }

    public void setSource_long(String source_long) {
        this.source_long = source_long;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getHelper_amount() {
        return helper_amount;
    }

    public void setHelper_amount(String helper_amount) {
        this.helper_amount = helper_amount;
    }

    public String getDest_lat() {
        return dest_lat;
    }

    public void setDest_lat(String dest_lat) {
        this.dest_lat = dest_lat;
    }

    public String getSource_address() {
        return source_address;
    }

    public void setSource_address(String source_address) {
        this.source_address = source_address;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getCancel_by() {
        return cancel_by;
    }

    public void setCancel_by(String cancel_by) {
        this.cancel_by = cancel_by;
    }

    /**
     * current_time is whatever text was supplied; nothing here reads the clock.
     */
    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getBox_count() {
        return box_count;
    }

    public void setBox_count(String box_count) {
        this.box_count = box_count;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    /**
     * trip_id here and NotificationTrallaDTO's trip_id are not linked; they match only if callers
     * set them to the same text.
     */
    public String getTrip_id() {
        return trip_id;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public void setDestination_address(String destination_address) {
        this.destination_address = destination_address;
    }

    public String getDest_long() {
        return dest_long;
    }

    public void setDest_long(String dest_long) {
        this.dest_long = dest_long;
    }

    /**
     * user_pic is stored as given, with no check on its form.
     */
    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getDest_contact_name() {
        return dest_contact_name;
    }

    public void setDest_contact_name(String dest_contact_name) {
        this.dest_contact_name = dest_contact_name;
    }

    /**
     * dest_contact_name and dest_contact_no are independent; setting one leaves the other as it
     * was.
     */
    public String getDest_contact_no() {
        return dest_contact_no;
    }

    public void setDest_contact_no(String dest_contact_no) {
        this.dest_contact_no = dest_contact_no;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getSource_lat() {
        return source_lat;
    }

    public void setSource_lat(String source_lat) {
        this.source_lat = source_lat;
    }

    /**
     * This entry's own cancel flag; NotificationTrallaDTO keeps a separate is_cancelled.
     */
    public String getIs_cancelled() {
        return is_cancelled;
    }

    public void setIs_cancelled(String is_cancelled) {
        this.is_cancelled = is_cancelled;
    }


}
