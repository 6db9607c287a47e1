package com.hikvision.smarteyes.smartdev.data;

/**
 * Stand-in for the Hikvision smart-device SDK: the
 * device info the manager is initialised with.
 */
public class DevInfo {

    public int getDevType() {
        return 0;
    }
}
