/*
 * Carries a finished ride's invoice: payment status, base fare, distance and its amount, ride
 * time, fare, tax, total, and start and end times. HomeFragment fills every field when the server
 * reports the ride complete, turning each JSON value into text, so numbers stay unparsed here and
 * a JSON null arrives as the word "null".
 */
package com.ps.DTO;

public class InvoiceDTO {
    /**
     * Each field starts as an empty string, so an invoice that was never filled in reads as blanks
     * rather than null.
     */
    private String payment_status = "", base_fare = "", ride_distance = "", ride_distance_amount = "", ride_time = "", ride_fare = "", tax = "", total_amount = "", start_time = "", end_time = "";

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getBase_fare() {
        return base_fare;
    }

    public void setBase_fare(String base_fare) {
        this.base_fare = base_fare;
    }

    public String getRide_distance() {
        return ride_distance;
    }

    public void setRide_distance(String ride_distance) {
        this.ride_distance = ride_distance;
    }

    public String getRide_distance_amount() {
        return ride_distance_amount;
    }

    public void setRide_distance_amount(String ride_distance_amount) {
        this.ride_distance_amount = ride_distance_amount;
    }

    public String getRide_time() {
        return ride_time;
    }

    public void setRide_time(String ride_time) {
        this.ride_time = ride_time;
    }

    public String getRide_fare() {
        return ride_fare;
    }

    public void setRide_fare(String ride_fare) {
        this.ride_fare = ride_fare;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
