/*
 * Holds the signed-in driver's account as plain strings: id, names, email, country code, phone,
 * password, login type, profile picture, and the vehicle's id, licence and inspection date and
 * period. HomeFragment reads the driver id from the copy the session returns and sends it with
 * each ride status update. Nothing is checked here; every setter stores whatever value it is
 * given, null included.
 */
package com.ps.DTO;

public class UserDTO {
    /**
     * All thirteen fields start as empty strings, so a user that was built but never filled in
     * reads as blanks, and getDriver_id then yields "" to any request built from it.
     */
    private String driver_id = "", first_name = "", last_name = "", email = "", country_code = "", password = "", login_type = "", phone = "", profile_pic = "", vehicle_id = "", vechile_license = "", inspection_date = "", inspection_period = "";

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getVehicle_id() {
        return vehicle_id;
    }

    public void setVehicle_id(String vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public String getVechile_license() {
        return vechile_license;
    }

    public void setVechile_license(String vechile_license) {
        this.vechile_license = vechile_license;
    }

    /**
     * Inspection date and period are kept as raw text; no date or number parsing happens in this
     * class.
     */
    public String getInspection_date() {
        return inspection_date;
    }

    public void setInspection_date(String inspection_date) {
        this.inspection_date = inspection_date;
    }

    public String getInspection_period() {
        return inspection_period;
    }

    public void setInspection_period(String inspection_period) {
        this.inspection_period = inspection_period;
    }
}
