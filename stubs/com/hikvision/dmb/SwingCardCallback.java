package com.hikvision.dmb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Hikvision DMB SDK: the swing-card
 * callback that InfoUtilApi hands each card to.
 */
public interface SwingCardCallback extends IInterface {

    void getInfo(String card) throws RemoteException;

    abstract class Stub extends Binder implements SwingCardCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
