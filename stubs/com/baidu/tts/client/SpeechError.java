package com.baidu.tts.client;

/**
 * Stand-in for Baidu TTS: an error's description.
 */
public class SpeechError {
    public String description;
}
