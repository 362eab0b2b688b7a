/*
 * Holds one country's id and name together with the list of its cities; the name is also the text
 * the object shows as.
 */
package com.ps.DTO;

import java.util.ArrayList;

public class CountryDTO {
    private String country_id = "", country_name = "";
    /**
     * Starts empty, not null; the getter hands out this same list, so adding to it changes the
     * country, while the setter swaps the whole list.
     */
    private ArrayList<CityDTO> cityDTOs = new ArrayList<>();

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public ArrayList<CityDTO> getCityDTOs() {
        return cityDTOs;
    }

    public void setCityDTOs(ArrayList<CityDTO> cityDTOs) {
        this.cityDTOs = cityDTOs;
    }

    @Override
    public String toString() {
        return country_name;
    }
}
