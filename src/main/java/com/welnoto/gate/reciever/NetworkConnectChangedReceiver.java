/*
 * Reports connectivity on each broadcast by asking ConnectivityManager for the active network and
 * passing a connected flag to the single listener set through the setter.
 */
package com.welnoto.gate.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化的广播：每次收到时按当前网络告诉 listener 是否已连接
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private NetContentListener mListener;

    public void setNetContentListener(NetContentListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a listener is set are dropped, not queued.
        if (mListener == null) return;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network yields null, which is reported as not connected.
        mListener.netContent(info != null && info.isConnected());
    }

    public interface NetContentListener {
        void netContent(boolean netWorkConnection);
    }
}
