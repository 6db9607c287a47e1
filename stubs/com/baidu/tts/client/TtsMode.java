package com.baidu.tts.client;

/**
 * Stand-in for Baidu TTS (not served by any registry reachable here): the synthesis modes.
 */
public enum TtsMode {
    ONLINE, MIX, OFFLINE
}
