/*
 * Holds one industry's id and name as strings, each starting empty; toString gives the name alone,
 * so the object reads as its name wherever it is shown as text.
 */
package com.ps.DTO;

public class IndustryDTO {
    private String industry_id = "", industry_name = "";

    public String getIndustry_id() {
        return industry_id;
    }

    public void setIndustry_id(String industry_id) {
        this.industry_id = industry_id;
    }

    public String getIndustry_name() {
        return industry_name;
    }

    public void setIndustry_name(String industry_name) {
        this.industry_name = industry_name;
    }

    @Override
    public String toString() {
        return industry_name;
    }
}
