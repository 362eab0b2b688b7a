/*
 * Holds one account-history row as plain text values, each read and written through its own getter
 * and setter with no conversion or checks between them. Every field starts as an empty string, so
 * a getter returns "" rather than null for anything no setter has touched.
 */
package com.ps.DTO;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance go through default Java serialization; all of its
 * state is String, which is itself serializable.
 */
public class AccountHistoryDTO implements Serializable {
    /**
     * Amounts and dates are kept as strings exactly as supplied, so callers must parse them before
     * doing arithmetic or comparing; an unset "" amount makes Double.parseDouble throw
     * NumberFormatException.
     */
    private String order_date = "", total_amount = "";
    private String order_id = "", order_time = "", driver_id = "", user_payment_type = "", order_status = "", is_completed = "", is_cancelled = "", admin_amount = "", driver_amount = "";


    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getUser_payment_type() {
        return user_payment_type;
    }

    public void setUser_payment_type(String user_payment_type) {
        this.user_payment_type = user_payment_type;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(String is_completed) {
        this.is_completed = is_completed;
    }

    public String getIs_cancelled() {
        return is_cancelled;
    }

    public void setIs_cancelled(String is_cancelled) {
        this.is_cancelled = is_cancelled;
    }

    public String getAdmin_amount() {
        return admin_amount;
    }

    public void setAdmin_amount(String admin_amount) {
        this.admin_amount = admin_amount;
    }

    public String getDriver_amount() {
        return driver_amount;
    }

    public void setDriver_amount(String driver_amount) {
        this.driver_amount = driver_amount;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

}
