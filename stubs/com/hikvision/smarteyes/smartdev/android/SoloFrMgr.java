package com.hikvision.smarteyes.smartdev.android;

import android.content.Context;

import com.hikvision.smarteyes.certface.Record;
import com.hikvision.smarteyes.smartdev.data.DevSmartDataEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the Hikvision smart-device SDK: it
 * reads no card; {@link #presentIdCard(Record)} keeps a card's record and posts the ID-card event
 * (data type 4) as the device would.
 */
public class SoloFrMgr {

    private static final SoloFrMgr sInstance = new SoloFrMgr();
    private Record[] mRecords = new Record[0];

    public static SoloFrMgr getInstance(Context context) {
        return sInstance;
    }

    public Record[] getIDCardInfo() {
        return mRecords;
    }

    /** test hook: the device read the ID card {@code record} */
    public static void presentIdCard(Record record) {
        sInstance.mRecords = new Record[]{record};
        EventBus.getDefault().post(new DevSmartDataEvent(4));
    }
}
