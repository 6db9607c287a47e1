package com.hikvision.dmb.util;

import android.os.RemoteException;

import com.hikvision.dmb.SwingCardCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hikvision DMB SDK: it reads no
 * card; {@link #presentCard(String)} hands a card to the registered callbacks as the device would.
 */
public class InfoUtilApi {

    private static final List<SwingCardCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void swingCard(SwingCardCallback callback) {
        if (!sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    public static void unregisterSwingCard(SwingCardCallback callback) {
        sCallbacks.remove(callback);
    }

    /** test hook: the device read the card info {@code info} */
    public static void presentCard(String info) throws RemoteException {
        for (SwingCardCallback callback : sCallbacks) {
            callback.getInfo(info);
        }
    }
}
