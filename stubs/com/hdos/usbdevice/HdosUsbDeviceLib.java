package com.hdos.usbdevice;

import android.content.Context;

/**
 * Stand-in for the HDOS USB card reader library: it
 * reads no card; {@link #presentCard(byte[])} puts a card on the reader, whose serial the next
 * anticollision returns (then the card is gone).
 */
public class HdosUsbDeviceLib {

    private static byte[] sCard;

    public HdosUsbDeviceLib(Context context) {
    }

    /** test hook: a card with the serial {@code snr} (up to 8 bytes) lies on the reader */
    public static synchronized void presentCard(byte[] snr) {
        sCard = snr;
    }

    public boolean openDevice() {
        return true;
    }

    public void closeDevice() {
    }

    public int PICC_Reader_SetTypeA() {
        return 0;
    }

    public int PICC_Reader_Request() {
        synchronized (HdosUsbDeviceLib.class) {
            return sCard != null ? 0 : 1;
        }
    }

    public int PICC_Reader_anticoll(byte[] snr) {
        synchronized (HdosUsbDeviceLib.class) {
            if (sCard == null) {
                return 1;
            }
            System.arraycopy(sCard, 0, snr, 0, Math.min(sCard.length, snr.length));
            sCard = null;
            return 0;
        }
    }

    public int demoBeepOn() {
        return 0;
    }
}
