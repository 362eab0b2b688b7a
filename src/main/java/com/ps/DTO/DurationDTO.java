/*
 * Pairs a duration's display text and numeric value with a map position, and toString joins text
 * and value with an underscore, so a fresh instance prints "1 min_0".
 */
package com.ps.DTO;

import com.google.android.gms.maps.model.LatLng;

public class DurationDTO {
    private String duration_text="1 min";
    private long duration_value;
    private LatLng latLng;

    public String getDuration_text() {
        return duration_text;
    }

    public void setDuration_text(String duration_text) {
        this.duration_text = duration_text;
    }

    /**
     * The primitive field is boxed on return; the setter unboxes, so passing null throws
     * NullPointerException.
     */
    public Long getDuration_value() {
        return duration_value;
    }

    public void setDuration_value(Long duration_value) {
        this.duration_value = duration_value;
    }

    @Override
    public String toString() {
        return duration_text+"_"+duration_value;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
