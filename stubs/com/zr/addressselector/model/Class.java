package com.zr.addressselector.model;

/**
 * Stand-in for the school fork of AddressSelector: a
 * class (班级) with its id.
 */
public class Class {
    public long gid;
    public String bj_name;
}
