/*
 * Constants: two SharedPreferences keys, one for the preferences file and one for the stored PIN,
 * plus account values for a third-party service.
 */
package com.welnoto.gate.config;

/**
 * 全局配置
 */
public final class GlobalConfig {

    /**
     * SharedPreference的Key
     */
    public static final String PREFERENCES_KEY = "com.welnoto.gate.config.GlobalConfig.PREFERENCES_KEY";

    /**
     * 存储在sharedPreference中的PIN的Key
     */
    public static final String PIN_KEY = "com.welnoto.gate.config.GlobalConfig.PIN_KEY";

    /**
     * 第三方服务的账号信息
     */
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
}
