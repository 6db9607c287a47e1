package com.hikvision.smarteyes.smartdev;

import android.content.Context;

import com.hikvision.smarteyes.smartdev.data.DevInfo;
import com.hikvision.smarteyes.smartdev.data.SmartDevReady;

/**
 * Stand-in for the Hikvision smart-device SDK: every
 * step succeeds; cards come from SoloFrMgr's test hook.
 */
public class SmartDevMgr {

    private static SmartDevMgr sInstance;
    private DevInfo mDevInfo;

    public static synchronized SmartDevMgr getInstances(Context context) {
        if (sInstance == null) {
            sInstance = new SmartDevMgr();
        }
        return sInstance;
    }

    public DevInfo getInitDevInfo() {
        return mDevInfo;
    }

    public int initSmartDev(DevInfo devInfo) {
        mDevInfo = devInfo;
        return 0;
    }

    public int smartDevStart(SmartDevReady ready, int mode) {
        ready.onReady(0);
        return 0;
    }

    public int startFaceCertCompare() {
        return 0;
    }

    public void stopFaceTask() {
    }

    public void destroy() {
        mDevInfo = null;
    }
}
