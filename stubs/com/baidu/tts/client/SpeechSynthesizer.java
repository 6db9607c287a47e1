package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Baidu TTS: it plays no sound. It keeps
 * every text it is asked to say in {@link #spoken} and tells the listener the speech started and
 * finished (on the main looper). auth needs the app id and key; initTts in MIX/OFFLINE mode also
 * needs the text and speech model file params.
 */
public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "MIX_MODE_HIGH_SPEED_NETWORK";

    /** every text spoken since the start, for tests */
    public static final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());

    private static SpeechSynthesizer sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private String mAppId;
    private String mApiKey;
    private boolean mReady;
    private int mUtterance;
    private SpeechSynthesizerListener mListener;

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        return sInstance;
    }

    /**
     * The context is ignored here; the Baidu synthesizer needs it to run.
     */
    public void setContext(Context context) {
    }

    public int setAppId(String appId) {
        mAppId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        mApiKey = apiKey;
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        boolean ok = mAppId != null && !mAppId.isEmpty() && mApiKey != null && !mApiKey.isEmpty();
        return new AuthInfo(ok, ok ? null : "app id or api key not set");
    }

    public int setParam(String key, String value) {
        mParams.put(key, value);
        return 0;
    }

    /**
     * This call and setStereoVolume accept their values and ignore them, since nothing is played.
     */
    public int setAudioStreamType(int streamType) {
        return 0;
    }

    public int setStereoVolume(float left, float right) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        mReady = auth(mode).isSuccess() && (mode == TtsMode.ONLINE
                || mParams.get(PARAM_TTS_TEXT_MODEL_FILE) != null && mParams.get(PARAM_TTS_SPEECH_MODEL_FILE) != null);
        return mReady ? 0 : -1;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    public int speak(final String text) {
        if (!mReady) {
            return -1;
        }
        spoken.add(text);
        final String id = String.valueOf(mUtterance++);
        // Only onSpeechStart and onSpeechFinish are called; the Baidu SDK also sends the
        // synthesize callbacks before them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SpeechSynthesizerListener listener = mListener;
                if (listener != null) {
                    listener.onSpeechStart(id);
                    listener.onSpeechFinish(id);
                }
            }
        });
        return 0;
    }

    public int stop() {
        mHandler.removeCallbacksAndMessages(null);
        return 0;
    }

    public void release() {
        stop();
        mReady = false;
        synchronized (SpeechSynthesizer.class) {
            sInstance = null;
        }
    }
}
