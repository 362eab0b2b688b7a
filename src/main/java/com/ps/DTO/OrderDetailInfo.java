/*
 * Collects order summaries for several periods: four text totals for today and overall, plus lists
 * for today, last month, quarter and year, each set and read through plain accessors.
 */
package com.ps.DTO;

import java.util.ArrayList;

public class OrderDetailInfo {

    /**
     * The four String fields have no initializer and package access, so they read as null until
     * set, unlike the other DTOs here that start at "", and classes in com.ps.DTO can reach them
     * directly.
     */
    String strtoday_online_time;

    String strtoday_last_order;

    String strtoday_total_amount;

    String strtotal_amount;


    /**
     * All four lists are null until their setters run, and the setters store the caller's list
     * without copying.
     */
    private ArrayList<LastMonthDTO> lastDTO;
    private ArrayList<QuaterlyOrder> quartorDTO;
    private ArrayList<YearlyOrder> yearlyDTO;
    private ArrayList<TodayOrderDTO> todayDTO;

    public ArrayList<TodayOrderDTO> getTodayDTO() {
        return todayDTO;
    }

    public void setTodayDTO(ArrayList<TodayOrderDTO> todayDTO) {
        this.todayDTO = todayDTO;
    }

    public String getStrtoday_online_time() {
        return strtoday_online_time;
    }

    public void setStrtoday_online_time(String strtoday_online_time) {
        this.strtoday_online_time = strtoday_online_time;
    }

    public String getStrtoday_last_order() {
        return strtoday_last_order;
    }

    public void setStrtoday_last_order(String strtoday_last_order) {
        this.strtoday_last_order = strtoday_last_order;
    }

    public String getStrtoday_total_amount() {
        return strtoday_total_amount;
    }

    public void setStrtoday_total_amount(String strtoday_total_amount) {
        this.strtoday_total_amount = strtoday_total_amount;
    }

    public String getStrtotal_amount() {
        return strtotal_amount;
    }

    public void setStrtotal_amount(String strtotal_amount) {
        this.strtotal_amount = strtotal_amount;
    }

    /**
     * lastDTO is private, so this setter and getLastDTO are the only access to it.
     */
    public void setLastDTO(ArrayList<LastMonthDTO> lastDTO) {
        this.lastDTO = lastDTO;
    }

    public ArrayList<LastMonthDTO> getLastDTO() {
        return lastDTO;
    }

    public ArrayList<QuaterlyOrder> getQuartorDTO() {
        return quartorDTO;
    }

    public void setQuartorDTO(ArrayList<QuaterlyOrder> quartorDTO) {
        this.quartorDTO = quartorDTO;
    }

    public ArrayList<YearlyOrder> getYearlyDTO() {
        return yearlyDTO;
    }

    public void setYearlyDTO(ArrayList<YearlyOrder> yearlyDTO) {
        this.yearlyDTO = yearlyDTO;
    }

}
