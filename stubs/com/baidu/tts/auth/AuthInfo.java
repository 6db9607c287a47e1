package com.baidu.tts.auth;

/**
 * Stand-in for Baidu TTS: the result of auth().
 */
public class AuthInfo {

    public static class TtsError {
        private final String mDetailMessage;

        TtsError(String detailMessage) {
            mDetailMessage = detailMessage;
        }

        public String getDetailMessage() {
            return mDetailMessage;
        }
    }

    private final boolean mSuccess;
    private final TtsError mTtsError;

    public AuthInfo(boolean success, String errorMessage) {
        mSuccess = success;
        mTtsError = success ? null : new TtsError(errorMessage);
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public TtsError getTtsError() {
        return mTtsError;
    }
}
