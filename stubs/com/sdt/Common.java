package com.sdt;

/**
 * Stand-in for the SDT ID-card reader library: only
 * declared as a field by its users.
 */
public class Common {
}
