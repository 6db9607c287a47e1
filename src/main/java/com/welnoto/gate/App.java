/*
 * Application subclass that stores itself in a static field on creation, then initializes the ISUS
 * push library and the skin manager; getAppContext throws NullPointerException if it is called
 * before onCreate has run.
 */
package com.welnoto.gate;

import android.app.Application;
import android.content.Context;

import net.ischool.isus.ISUS;

import skin.support.SkinCompatManager;

/**
 * 应用入口
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ISUS.Companion.init(this);
        SkinCompatManager.init(this);
    }
}
