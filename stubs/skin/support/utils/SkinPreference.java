/*
 * getInstance gives null until init, which SkinCompatManager's constructor calls;
 * SkinCompatResources reads the skin name saved here.
 */
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for skin-support's SkinPreference: the
 * current skin name in SharedPreferences, "" for the default skin.
 */
public class SkinPreference {

    private static SkinPreference sInstance;
    private final SharedPreferences mPref;

    public static void init(Context context) {
        sInstance = new SkinPreference(context.getApplicationContext());
    }

    public static SkinPreference getInstance() {
        return sInstance;
    }

    private SkinPreference(Context context) {
        mPref = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
    }

    public String getSkinName() {
        return mPref.getString("skin-name", "");
    }

    public void setSkinName(String skinName) {
        mPref.edit().putString("skin-name", skinName).apply();
    }
}
