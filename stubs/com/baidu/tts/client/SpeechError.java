package com.baidu.tts.client;

/**
 * Stand-in for Baidu TTS (not served by any registry reachable here): an error's description.
 */
public class SpeechError {
    public String description;
}
