// Stand-in for the ISUS SDK's Syslog: writes to logcat only.
package net.ischool.isus.log;

import android.util.Log;

public class Syslog {

    public static void logI(String msg) {
        Log.i("Syslog", msg);
    }

    public static void logE(String msg) {
        Log.e("Syslog", msg);
    }

    public static void logN(String msg) {
        Log.w("Syslog", msg);
    }
}
