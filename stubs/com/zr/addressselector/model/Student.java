package com.zr.addressselector.model;

/**
 * Stand-in for the school fork of AddressSelector: a
 * student with its uid.
 */
public class Student {
    public long uid;
    public String name;

    public Student(long uid, String name) {
        this.uid = uid;
        this.name = name;
    }
}
