package com.baidu.tts.client;

/**
 * Stand-in for Baidu TTS: the synthesis modes.
 */
public enum TtsMode {
    ONLINE, MIX, OFFLINE
}
