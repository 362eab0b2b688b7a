/*
 * Wraps two private SharedPreferences files. The session file LORRY_DRIVER_APP holds login state,
 * the user, ride data, admin amounts and the badge counter. The global file
 * LORRY_DRIVER_APP_GLOBEL holds remember-me, saved credentials and language. logoutUser clears
 * only the session file, so the global values outlive logout. Objects (user, ride, tralla ride)
 * are stored as Gson JSON strings and parsed back on each read. Setters commit synchronously, so
 * values are on disk before they return.
 */
package com.ps.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ps.DTO.NotificationDTO;
import com.ps.DTO.NotificationTrallaDTO;
import com.ps.DTO.UserDTO;
import com.ps.lorry_driver.LoginActivity;

import java.util.HashMap;

public class SessionManager {

    SharedPreferences pref;
    SharedPreferences pref_globel;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editor_globel;
    Context _context;

    /**
     * 0 equals Context.MODE_PRIVATE, so both files are readable only by this app.
     */
    int PRIVATE_MODE = 0;

    // SharedPreference file name
    private static final String PREFER_NAME = "LORRY_DRIVER_APP";
    /**
     * A separate file, so logoutUser's clear() does not touch its keys.
     */
    private static final String PREFER_NAME_GLOBEL = "LORRY_DRIVER_APP_GLOBEL";
    private static final String IS_LOGIN = "IsLogin";
    private static final String IS_REMEMBER_ME = "Isrememberme";
    private static final String IS_AVAILABLE = "IsAvailable";
    public static final String IS_ON_RIDE = "is_on_ride";
    public static final String IS_ON_TRALLA_RIDE = "is_on_tralla_ride";
    public static final String TRALLA_RIDE_DETAIL = "tralla_ride_detail";
    public static final String RIDE_DETAIL = "ride_detail";
    public static final String START_RIDE_TIME = "start_ride_time";
    public static final String START_RIDE_LAT = "start_ride_lat";
    public static final String START_RIDE_LONG = "start_ride_long";
    public static final String USER_NAME_REM = "user_name_rem";
    public static final String USER_PWD_REM = "user_pwd_rem";
    public static final String ADMIN_AMOUNT = "admin_amount";
    public static final String ADMIN_MAX_AMOUNT = "admin_max_amount";
    private static final String USER_DETAIL = "user_info";
    private static final String LANGUAGE= "language";
    private static final String TRIP_STATUS= "trip_status";
    public static final String BADGE_COUNTER = "badge_counter";


    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        pref_globel = _context.getSharedPreferences(PREFER_NAME_GLOBEL, PRIVATE_MODE);
        // Editors are created once per instance and reused. commit writes synchronously and
        // returns a success flag, which the setters ignore.
        editor = pref.edit();
        editor_globel = pref_globel.edit();
    }

    public void setUserDetail(UserDTO userDTO) {

        Gson gson = new Gson();
        String vUserDTO = gson.toJson(userDTO);
        editor.putString(USER_DETAIL, vUserDTO);
        editor.commit(); // commit changes

    }

    /**
     * With nothing stored, the empty default makes Gson return null, so callers get null before
     * setUserDetail has run or after logout.
     */
    public UserDTO getUserDetail() {

        Gson gson = new Gson();
        String vjson = pref.getString(USER_DETAIL, "");
        UserDTO userDTO = gson.fromJson(vjson, UserDTO.class);
        return userDTO;
    }

    /**
     * Clears only the session file; remember-me, saved credentials and language stay.
     * FLAG_ACTIVITY_NEW_TASK is needed because _context may be a service, as when
     * LocationNotifyService calls this.
     */
    public void logoutUser() {
        // Clearing all user data from Shared Preferences
        editor.clear();
        // Committing before starting LoginActivity makes the new screen see isLogin as false.
        editor.commit();
        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * IS_LOGIN goes back to false only when logoutUser clears the file, after which isLogin falls
     * back to its default.
     */
    public void login() {
        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }
    public boolean isLogin() {
        boolean isLogin = pref.getBoolean(IS_LOGIN, false);
        return isLogin;
    }

    public void available(boolean available) {
        editor.putBoolean(IS_AVAILABLE, available);
        editor.commit();
    }
    public boolean isAvailable() {
        boolean isAvailable = pref.getBoolean(IS_AVAILABLE, false);
        return isAvailable;
    }

    /**
     * LocationNotifyService reads this flag in onCreate when it sets the update interval.
     */
    public void onRide(boolean isRide) {
        editor.putBoolean(IS_ON_RIDE, isRide);
        editor.commit();
    }
    public boolean isOnRide() {
        boolean isRide = pref.getBoolean(IS_ON_RIDE, false);
        return isRide;
    }

    /**
     * Gson serializes the DTO's fields to JSON. getRideData parses the same string back into a new
     * object.
     */
    public void setRideData(NotificationDTO notificationDTO) {

        Gson gson = new Gson();
        String vRideDetail = gson.toJson(notificationDTO);
        editor.putString(RIDE_DETAIL, vRideDetail);
        editor.commit(); // commit changes

    }
    /**
     * Returns null when nothing is stored, the same as getUserDetail.
     */
    public NotificationDTO getRideData() {

        Gson gson = new Gson();
        String vjson = pref.getString(RIDE_DETAIL, "");
        NotificationDTO notificationDTO = gson.fromJson(vjson, NotificationDTO.class);
        return notificationDTO;
    }

    public void setStartRideTime(String startRideTime) {
        editor.putString(START_RIDE_TIME, startRideTime);
        editor.commit();
    }
    /**
     * Returns an empty string before setStartRideTime runs or after logout.
     */
    public String getStartRideTime() {
        String startRideTime = pref.getString(START_RIDE_TIME, "");
        return startRideTime;
    }
    public void setStartRideLatLong(String vLat, String vLong) {
        editor.putString(START_RIDE_LAT, vLat);
        editor.putString(START_RIDE_LONG, vLong);
        editor.commit();
    }
    /**
     * The map is keyed by the START_RIDE_LAT and START_RIDE_LONG constants. A missing value
     * defaults to the string "0.0", not to null, and callers parse the strings themselves.
     */
    public HashMap<String, String> getStartRideLatLong() {
        HashMap<String, String> latLong = new HashMap<String, String>();
        latLong.put(START_RIDE_LAT, pref.getString(START_RIDE_LAT, "0.0"));
        latLong.put(START_RIDE_LONG, pref.getString(START_RIDE_LONG, "0.0"));

        return latLong;
    }

    /**
     * Kept in the global file so the choice survives logout.
     */
    public void rememberMe(boolean is_remember_me) {
        editor_globel.putBoolean(IS_REMEMBER_ME, is_remember_me);
        editor_globel.commit();
    }
    public boolean isRememberMe() {
        boolean isRememberMe = pref_globel.getBoolean(IS_REMEMBER_ME, false);
        return isRememberMe;
    }

    /**
     * Both values are written to the global file in one commit, so they survive logout and are
     * read back together by getUserNamePwd.
     */
    public void setUserNamePwd(String vUserName, String vPassword) {
        editor_globel.putString(USER_NAME_REM, vUserName);
        editor_globel.putString(USER_PWD_REM, vPassword);
        editor_globel.commit();
    }
    /**
     * Returns empty strings for both keys when nothing has been saved.
     */
    public HashMap<String, String> getUserNamePwd() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(USER_NAME_REM, pref_globel.getString(USER_NAME_REM, ""));
        user.put(USER_PWD_REM, pref_globel.getString(USER_PWD_REM, ""));
        return user;
    }

    /**
     * Kept in the session file, so it reads 0 again after logout.
     */
    public void setAdminAmount(int adminAmount) {
        editor.putInt(ADMIN_AMOUNT, adminAmount);
        editor.commit();
    }
    public int getAdminAmount() {
        int adminAmount = pref.getInt(ADMIN_AMOUNT, 0);
        return adminAmount;
    }

    public void setAdminMaxAmount(int adminMaxAmount) {
        editor.putInt(ADMIN_MAX_AMOUNT, adminMaxAmount);
        editor.commit();
    }
    public int getAdminMaxAmount() {
        int adminMaxAmount = pref.getInt(ADMIN_MAX_AMOUNT, 0);
        return adminMaxAmount;
    }

    public void language(String language) {
        editor_globel.putString(LANGUAGE , language);
        editor_globel.commit();
    }

    /**
     * Returns the stored language value, or "0" when none has been saved.
     */
    public String isLanguage() {
        String language = pref_globel.getString(LANGUAGE, "0");
        return language;
    }

    public void tripStatus(String trip_status) {
        editor.putString(TRIP_STATUS , trip_status);
        editor.commit();
    }

    /**
     * Returns the stored trip status, or "0" when none has been set or after logout.
     */
    public String isTripStatus() {
        String tripStatus = pref.getString(TRIP_STATUS, "0");
        return tripStatus;
    }

    public void onTrallaRide(boolean isTrallaRide) {
        editor.putBoolean(IS_ON_TRALLA_RIDE, isTrallaRide);
        editor.commit();
    }
    public boolean isOnTrallaRide() {
        boolean isTrallaRide = pref.getBoolean(IS_ON_TRALLA_RIDE, false);
        return isTrallaRide;
    }

    public void setTrallaRideDetail(NotificationTrallaDTO notificationTrallaDTO) {

        Gson gson = new Gson();
        String vTrallaRideDetail = gson.toJson(notificationTrallaDTO);
        editor.putString(TRALLA_RIDE_DETAIL, vTrallaRideDetail);
        editor.commit(); // commit changes

    }
    /**
     * Returns null when nothing is stored, the same as the other Gson getters.
     */
    public NotificationTrallaDTO getTrallaRideDetail() {

        Gson gson = new Gson();
        String vjson = pref.getString(TRALLA_RIDE_DETAIL, "");
        NotificationTrallaDTO notificationTrallaDTO = gson.fromJson(vjson, NotificationTrallaDTO.class);
        return notificationTrallaDTO;
    }

    /**
     * Kept in the session file, so logout resets the counter to its default of 0.
     */
    public void setBadgeCounter(int vCounter) {
        editor.putInt(BADGE_COUNTER, vCounter);
        editor.commit();
    }
    public int getBadgeCounter() {
        int vCounter = pref.getInt(BADGE_COUNTER, 0);
        return vCounter;
    }
}
