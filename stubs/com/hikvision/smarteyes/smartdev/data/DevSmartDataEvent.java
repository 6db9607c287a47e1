package com.hikvision.smarteyes.smartdev.data;

/**
 * Stand-in for the Hikvision smart-device SDK: the
 * EventBus event the device posts when it has data (type 4: an ID card, see SoloFrMgr).
 */
public class DevSmartDataEvent {

    private final int mDataType;

    public DevSmartDataEvent(int dataType) {
        mDataType = dataType;
    }

    public int getDataType() {
        return mDataType;
    }
}
