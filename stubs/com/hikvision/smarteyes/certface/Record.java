package com.hikvision.smarteyes.certface;

import android.graphics.Bitmap;

/**
 * Stand-in for the Hikvision smart-device SDK: an ID
 * card read by the device.
 */
public class Record {

    private final Bitmap mCardBitmap;
    private final String mName;
    private final String mCardNo;

    public Record(Bitmap cardBitmap, String name, String cardNo) {
        mCardBitmap = cardBitmap;
        mName = name;
        mCardNo = cardNo;
    }

    public Bitmap getCardBitmap() {
        return mCardBitmap;
    }

    public String getName() {
        return mName;
    }

    public String getCardNo() {
        return mCardNo;
    }
}
