package com.zr.addressselector.listener;

import com.zr.addressselector.model.Class;
import com.zr.addressselector.model.Grade;
import com.zr.addressselector.model.SchoolType;
import com.zr.addressselector.model.Student;

/**
 * Stand-in for the school fork of AddressSelector:
 * the choice of each level, and the whole choice once a student is picked.
 */
public interface OnAddressSelectedListener {
    void onAddressSelected(SchoolType schoolType, Grade grade, Class aClass, Student student);

    void onProvinceSelected(SchoolType schoolType);

    void onCitySelected(Grade grade);

    void onCountySelected(Class aClass);
}
