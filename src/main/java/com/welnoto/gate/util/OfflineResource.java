/*
 * Records the speaker voice type handed to the constructor.
 */
package com.welnoto.gate.util;

import android.content.Context;

import java.io.IOException;

/**
 * 离线语音合成资源。离线模型文件的路径由调用方设置给合成器，这里只记下发音人（如 "F"）。
 */
public class OfflineResource {

    private String voiceType;

    public OfflineResource(Context context, String voiceType) throws IOException {
        this.voiceType = voiceType;
    }
}
