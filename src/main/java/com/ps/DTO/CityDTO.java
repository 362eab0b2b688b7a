/*
 * Holds one city as text: its id, its name and the id of its country, each starting as an empty
 * string rather than null.
 */
package com.ps.DTO;

public class CityDTO {
    private String country_id = "", city_id = "", city_name = "";

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    @Override
    public String toString() {
        // Only the name, so anything that shows a city by its text shows just the name.
        return city_name;
    }
}
