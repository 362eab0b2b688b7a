/*
 * Holds one company's id, name and contact details (email, mobile and landline number) as plain
 * strings with getters and setters; every field starts as an empty string, so an unset value reads
 * as "" rather than null.
 */
package com.ps.DTO;

public class CompanyDTO {
    private String company_id = "", company_name = "", email = "", mobile = "", landline_no = "";

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLandline_no() {
        return landline_no;
    }

    public void setLandline_no(String landline_no) {
        this.landline_no = landline_no;
    }

    @Override
    public String toString() {
        // Only the name is returned, so a company shown as text reads as its name alone.
        return company_name;
    }
}
