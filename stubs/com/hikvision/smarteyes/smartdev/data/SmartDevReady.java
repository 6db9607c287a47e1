package com.hikvision.smarteyes.smartdev.data;

/**
 * Stand-in for the Hikvision smart-device SDK: told
 * when the device has started.
 */
public interface SmartDevReady {
    void onReady(int result);
}
