package com.sdt;

/**
 * Stand-in for the SDT ID-card reader library (not served by any registry reachable here): only
 * declared as a field by its users.
 */
public class Common {
}
