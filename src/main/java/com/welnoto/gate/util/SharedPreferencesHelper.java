/*
 * Stores and reads values in the app-private preference file. The runtime type of the value or of
 * the default picks the typed setter or getter. The single shared instance holds no state and
 * looks up the file on each call, so App's context must be ready first.
 */
package com.welnoto.gate.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnoto.gate.App;

/**
 * 应用自己的配置（int、boolean 或字符串）
 */
public class SharedPreferencesHelper {

    private static final SharedPreferencesHelper instance = new SharedPreferencesHelper();

    public static SharedPreferencesHelper getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return App.getAppContext().getSharedPreferences("com.welnoto.gate.config", Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Anything other than Integer or Boolean, including Long or null, is saved in string
            // form; for example, null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, and readers in the same process see the new
        // value at once.
        editor.apply();
    }

    /**
     * The type of the default decides which getter runs, so pass a default of the type that was
     * stored. Any other default is cast to String.
     */
    public Object getSharedPreference(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return preferences().getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences().getBoolean(key, (Boolean) defaultValue);
        }
        return preferences().getString(key, (String) defaultValue);
    }
}
