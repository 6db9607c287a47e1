package com.hikvision.dmb.system;

/**
 * Stand-in for the Hikvision DMB SDK: this is not
 * Hikvision hardware, so the system API throws as it does on other devices.
 */
public class InfoSystemApi {

    public static int getMotherboardType() {
        throw new UnsupportedOperationException("not Hikvision hardware");
    }
}
