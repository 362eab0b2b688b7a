package com.ps.DTO;

import java.util.ArrayList;

/** A heading of PaymetDetailMore's expandable list with the rows under it. */
public class Group {
    private String name = "";
    private ArrayList<String> items = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }
}
