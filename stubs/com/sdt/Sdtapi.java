package com.sdt;

import android.app.Activity;

/**
 * Stand-in for the SDT ID-card reader library: a
 * reader with a working SAM that reads no card by itself; {@link #presentCard} puts an ID card
 * on it (256 bytes of text, 1024 of photo, fingerprint or null), read once.
 */
public class Sdtapi {

    private static byte[][] sCard;

    public Sdtapi(Activity activity) {
    }

    /** test hook: an ID card lies on the reader */
    public static synchronized void presentCard(byte[] text, byte[] photo, byte[] fingerprint) {
        sCard = new byte[][]{text, photo, fingerprint};
    }

    public int SDT_GetSAMStatus() {
        return 0x90;
    }

    public int SDT_GetSAMID(byte[] samId) {
        samId[0] = 5;
        return 0x90;
    }

    public int SDT_StartFindIDCard() {
        synchronized (Sdtapi.class) {
            return sCard != null ? 0x9f : 0x80;
        }
    }

    public int SDT_SelectIDCard() {
        synchronized (Sdtapi.class) {
            return sCard != null ? 0x90 : 0x81;
        }
    }

    public int SDT_ReadBaseMsg(byte[] text, int[] textLen, byte[] photo, int[] photoLen) {
        return SDT_ReadBaseFPMsg(text, textLen, photo, photoLen, null, new int[1]);
    }

    public int SDT_ReadBaseFPMsg(byte[] text, int[] textLen, byte[] photo, int[] photoLen, byte[] fp, int[] fpLen) {
        synchronized (Sdtapi.class) {
            if (sCard == null) {
                return 0x41;
            }
            textLen[0] = copy(sCard[0], text);
            photoLen[0] = copy(sCard[1], photo);
            fpLen[0] = copy(sCard[2], fp);
            sCard = null;
            return 0x90;
        }
    }

    private static int copy(byte[] from, byte[] to) {
        if (from == null || to == null) {
            return 0;
        }
        int n = Math.min(from.length, to.length);
        System.arraycopy(from, 0, to, 0, n);
        return n;
    }
}
