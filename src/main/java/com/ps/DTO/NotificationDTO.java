/*
 * Carries the contents of a single notification or order alert as strings: sender and order
 * details, source and destination coordinates and addresses, fare and payment flags, floor and
 * helper charges, and two message texts. Two nested objects, an InvoiceDTO and a
 * NotificationTrallaDTO, hang off it and stay null until set, while every string field starts
 * empty. Accessors only store and return values; no method reads another field, so the fields can
 * be set in any order.
 */
package com.ps.DTO;

/**
 * Unlike AccountHistoryDTO it does not implement Serializable, so default Java serialization of an
 * instance fails with NotSerializableException.
 */
public class NotificationDTO {
    /**
     * Flags such as this one are strings, not booleans, so callers compare text values; an unset
     * flag reads as "".
     */
    private String is_payment_due = "";
    private String due_amount = "";
    private String request_status = "";
    private String sender_phone = "";
    private String destination_address = "";
    private String created = "";
    /**
     * Coordinates are stored as text; turning them into numbers, for example for a LatLng, takes
     * Double.parseDouble, which throws NumberFormatException on the default "".
     */
    private String dest_long = "";
    private String sender_name = "";
    private String notification_id = "";
    private String order_time = "";
    private String sender_id = "";
    private String source_long = "";
    private String order_date = "";
    private String order_status = "";
    private String base_rate = "";
    private String dest_lat = "";
    private String source_address = "";
    private String sender_pic = "";
    private String sub_service_name = "";
    private String order_id = "";
    private String source_lat = "";
    private String current_time = "";
    //notification/alert related......
    private String notification = "";
    private String notification_date = "";
    /**
     * A text flag like the others; NotificationTrallaDTO and TrallaNewDTO each keep their own
     * is_cancelled, not linked to this one.
     */
    private String is_cancelled = "";
    private String arrived_time = "";
    private String order_history_date_time = "";
    private String order_type = "";
    private String est_fare = "";
    private String country_code = "";
    private String notification_type = "";
    private String user_payment_type = "";
    /**
     * A second text kept beside notification; nothing here chooses between the two.
     */
    private String notification_arabic = "";
    /**
     * isTralla, trella and is_trella are three separate fields with separate accessors; setting
     * one leaves the others untouched.
     */
    private String isTralla = "";
    private String tons = "";
    private String trella = "";
    private String is_trella = "";

    /**
     * Null until setInvoiceDTO is called, unlike the string fields, so callers must null-check
     * before reading from it.
     */
    private InvoiceDTO invoiceDTO;
    /**
     * Also null by default; it holds a NotificationTrallaDTO whose own list of TrallaNewDTO
     * entries is likewise null until set.
     */
    private NotificationTrallaDTO notificationTrallaDTO;
    private String other_message = "";
    private String sub_service_img = "";

    /**
     * Floor values and their charges are separate strings; no total is derived here, so any sum of
     * source_floor_amount, dest_floor_amount and helper_total_amount must be parsed and added by
     * the caller.
     */
    private String source_floor = "", dest_floor = "";
    private String dest_floor_amount = "", helper_total_amount = "";
    private String source_floor_amount = "", helper_count = "";

    private String sub_service_name_ar = "";

    /**
     * Getters return the stored reference as is and setters accept null without checking, so a
     * getter can return null after a null was set even though the default is "".
     */
    public String getSub_service_name_ar() {
        return sub_service_name_ar;
    }

    public void setSub_service_name_ar(String sub_service_name_ar) {
        this.sub_service_name_ar = sub_service_name_ar;
    }


    public String getSource_floor() {
        return source_floor;
    }

    public void setSource_floor(String source_floor) {
        this.source_floor = source_floor;
    }

    public String getDest_floor() {
        return dest_floor;
    }

    public void setDest_floor(String dest_floor) {
        this.dest_floor = dest_floor;
    }

    public String getDest_floor_amount() {
        return dest_floor_amount;
    }

    public void setDest_floor_amount(String dest_floor_amount) {
        this.dest_floor_amount = dest_floor_amount;
    }

    public String getHelper_total_amount() {
        return helper_total_amount;
    }

    public void setHelper_total_amount(String helper_total_amount) {
        this.helper_total_amount = helper_total_amount;
    }

    public String getSource_floor_amount() {
        return source_floor_amount;
    }

    public void setSource_floor_amount(String source_floor_amount) {
        this.source_floor_amount = source_floor_amount;
    }

    public String getHelper_count() {
        return helper_count;
    }

    public void setHelper_count(String helper_count) {
        this.helper_count = helper_count;
    }

    /**
     * Returns the same nested instance that was set, so changes made through it are seen by every
     * holder of this NotificationDTO.
     */
    public NotificationTrallaDTO getNotificationTrallaDTO() {
        return notificationTrallaDTO;
    }

    public void setNotificationTrallaDTO(NotificationTrallaDTO notificationTrallaDTO) {
        this.notificationTrallaDTO = notificationTrallaDTO;
    }

    public String getSub_service_img() {
        return sub_service_img;
    }

    public void setSub_service_img(String sub_service_img) {
        this.sub_service_img = sub_service_img;
    }

    public String getOther_message() {
        return other_message;
    }

    public void setOther_message(String other_message) {
        this.other_message = other_message;
    }

    public String getIs_trella() {
        return is_trella;
    }

    public void setIs_trella(String is_trella) {
        this.is_trella = is_trella;
    }


    public String getIsTralla() {
        return isTralla;
    }

    public void setIsTralla(String isTralla) {
        this.isTralla = isTralla;
    }

    public String getTons() {
        return tons;
    }

    public void setTons(String tons) {
        this.tons = tons;
    }

    public String getTrella() {
        return trella;
    }

    public void setTrella(String trella) {
        this.trella = trella;
    }

    public String getNotification_arabic() {
        return notification_arabic;
    }

    public void setNotification_arabic(String notification_arabic) {
        this.notification_arabic = notification_arabic;
    }

    public String getUser_payment_type() {
        return user_payment_type;
    }

    public void setUser_payment_type(String user_payment_type) {
        this.user_payment_type = user_payment_type;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    /**
     * order_type and est_fare, like the other values, are stored without any check on format or
     * range.
     */
    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getEst_fare() {
        return est_fare;
    }

    public void setEst_fare(String est_fare) {
        this.est_fare = est_fare;
    }

    public InvoiceDTO getInvoiceDTO() {
        return invoiceDTO;
    }

    /**
     * Stores the given reference without copying; passing null clears the invoice.
     */
    public void setInvoiceDTO(InvoiceDTO invoiceDTO) {
        this.invoiceDTO = invoiceDTO;
    }

    /**
     * Kept separate from order_date and order_time; nothing here derives one from the others.
     */
    public String getOrder_history_date_time() {
        return order_history_date_time;
    }

    public void setOrder_history_date_time(String order_history_date_time) {
        this.order_history_date_time = order_history_date_time;
    }

    public String getArrived_time() {
        return arrived_time;
    }

    public void setArrived_time(String arrived_time) {
        this.arrived_time = arrived_time;
    }

    public String getIs_cancelled() {
        return is_cancelled;
    }

    public void setIs_cancelled(String is_cancelled) {
        this.is_cancelled = is_cancelled;
    }

    public String getNotification_date() {
        return notification_date;
    }

    public void setNotification_date(String notification_date) {
        this.notification_date = notification_date;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    /**
     * request_status and order_status are distinct fields; updating one does not affect the other.
     */
    public String getRequest_status() {
        return request_status;
    }

    public void setRequest_status(String request_status) {
        this.request_status = request_status;
    }

    public String getSender_phone() {
        return sender_phone;
    }

    public void setSender_phone(String sender_phone) {
        this.sender_phone = sender_phone;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public void setDestination_address(String destination_address) {
        this.destination_address = destination_address;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDest_long() {
        return dest_long;
    }

    public void setDest_long(String dest_long) {
        this.dest_long = dest_long;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    /**
     * order_time is held apart from order_date, so combining them into one moment is up to the
     * caller.
     */
    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getSource_long() {
        return source_long;
    }

    public void setSource_long(String source_long) {
        this.source_long = source_long;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getBase_rate() {
        return base_rate;
    }

    public void setBase_rate(String base_rate) {
        this.base_rate = base_rate;
    }

    /**
     * dest_lat and dest_long are set independently, so calling only one setter leaves the pair
     * half updated.
     */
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

    public String getSender_pic() {
        return sender_pic;
    }

    public void setSender_pic(String sender_pic) {
        this.sender_pic = sender_pic;
    }

    /**
     * sub_service_name here and the one in NotificationTrallaDTO are independent copies; setting
     * one does not update the other.
     */
    public String getSub_service_name() {
        return sub_service_name;
    }

    public void setSub_service_name(String sub_service_name) {
        this.sub_service_name = sub_service_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * Like the destination pair, source_lat and source_long are separate and both stay "" until
     * filled.
     */
    public String getSource_lat() {
        return source_lat;
    }

    public void setSource_lat(String source_lat) {
        this.source_lat = source_lat;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    /**
     * is_payment_due and due_amount are not linked; setting the amount does not change the flag.
     */
    public String getIs_payment_due() {
        return is_payment_due;
    }

    public void setIs_payment_due(String is_payment_due) {
        this.is_payment_due = is_payment_due;
    }

    /**
     * Returns the due amount as text; parse it before arithmetic, since "" makes
     * Double.parseDouble throw NumberFormatException.
     */
    public String getDue_amount() {
        return due_amount;
    }

    public void setDue_amount(String due_amount) {
        this.due_amount = due_amount;
    }

}
