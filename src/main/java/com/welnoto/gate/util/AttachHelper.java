/*
 * Turns a stored avatar path into a full address by putting the platform host in front, unless it
 * is already an absolute http or https address; null or empty input comes back unchanged.
 */
package com.welnoto.gate.util;

import android.text.TextUtils;

/**
 * 附件地址
 */
public class AttachHelper {

    /**
     * 头像路径转成完整地址：已是 http(s) 地址的原样返回，否则拼在 CDN 地址后
     */
    public static String getMlogoUrl(String avatar) {
        if (TextUtils.isEmpty(avatar) || avatar.startsWith("http://") || avatar.startsWith("https://")) {
            return avatar;
        }
        // Puts exactly one slash between host and path, so "a.jpg" and "/a.jpg" both become host +
        // "/a.jpg".
        return HostHelper.getCdnHost() + (avatar.startsWith("/") ? "" : "/") + avatar;
    }
}
