package com.zr.addressselector.model;

import java.util.Objects;

/**
 * Stand-in for the school fork of AddressSelector: a
 * grade, equal by name as hosts group classes under it in a map.
 */
public class Grade {
    public String nj_name;

    @Override
    public boolean equals(Object o) {
        return o instanceof Grade && Objects.equals(nj_name, ((Grade) o).nj_name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(nj_name);
    }
}
