package com.ps.DTO;

import java.util.Comparator;

class DurationComp implements Comparator<DurationDTO> {

    /**
     * getDuration_value boxes a primitive, so neither side is ever null here.
     */
    @Override
    public int compare(DurationDTO e1, DurationDTO e2) {
        //It will sort in ascending order.
        return e1.getDuration_value().compareTo(e2.getDuration_value());
    }
}
