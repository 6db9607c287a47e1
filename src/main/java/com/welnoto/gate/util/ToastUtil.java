/*
 * Shows short toasts through the application context, so callers need no activity.
 */
package com.welnoto.gate.util;

import android.widget.Toast;

import com.welnoto.gate.App;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
