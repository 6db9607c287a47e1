package com.zr.addressselector.model;

import java.util.Objects;

/**
 * Stand-in for the school fork of AddressSelector: a
 * school type (学段), equal by value as hosts group classes under it in a map.
 */
public class SchoolType {
    public String degree;
    public int degreeValue;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SchoolType)) {
            return false;
        }
        SchoolType other = (SchoolType) o;
        return degreeValue == other.degreeValue && Objects.equals(degree, other.degree);
    }

    @Override
    public int hashCode() {
        return Objects.hash(degree, degreeValue);
    }
}
