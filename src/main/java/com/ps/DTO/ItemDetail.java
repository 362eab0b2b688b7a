/*
 * Describes one item line: its id, its name, how many there are, and its box space per unit and in
 * total, all kept as strings.
 */
package com.ps.DTO;

public class ItemDetail {
    /**
     * The total is not computed here from quantity and unit box space; each is set on its own and,
     * being text that starts as "", needs parsing before any arithmetic.
     */
    private String item_id = "", item_name = "", quantity = "", total_box_space = "", unit_box_space = "";

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTotal_box_space() {
        return total_box_space;
    }

    public void setTotal_box_space(String total_box_space) {
        this.total_box_space = total_box_space;
    }

    public String getUnit_box_space() {
        return unit_box_space;
    }

    public void setUnit_box_space(String unit_box_space) {
        this.unit_box_space = unit_box_space;
    }
}
