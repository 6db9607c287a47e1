/*
 * Builds the platform base address as protocol + "://" + host from static overrides. Each part is
 * taken separately from the ISUS PreferenceManager whenever its override is null or empty.
 */
package com.welnoto.gate.util;

import android.text.TextUtils;

import net.ischool.isus.preference.PreferenceManager;

/**
 * 平台地址："<protocal>://<server>"（末尾不带 /）。未设置时取 ISUS 的配置
 */
public class HostHelper {

    private static String domain, protocal, sid;

    public static void setDomain(String domain) {
        HostHelper.domain = domain;
    }

    public static void setProtocal(String protocal) {
        HostHelper.protocal = protocal;
    }

    public static void setSid(String sid) {
        HostHelper.sid = sid;
    }

    public static String getHead() {
        return getCdnHost();
    }

    public static String getCdnHost() {
        String p = TextUtils.isEmpty(protocal) ? PreferenceManager.Companion.getInstance().getProtocal() : protocal;
        String d = TextUtils.isEmpty(domain) ? PreferenceManager.Companion.getInstance().getServer() : domain;
        return p + "://" + d;
    }
}
