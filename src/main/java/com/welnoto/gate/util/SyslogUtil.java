/*
 * Forwards each message unchanged to the matching ISUS Syslog method.
 */
package com.welnoto.gate.util;

import net.ischool.isus.log.Syslog;

/**
 * 通过 ISUS 的 Syslog 记日志
 */
public class SyslogUtil {

    public static void logI(String msg) {
        Syslog.logI(msg);
    }

    public static void logE(String msg) {
        Syslog.logE(msg);
    }

    public static void logN(String msg) {
        Syslog.logN(msg);
    }
}
