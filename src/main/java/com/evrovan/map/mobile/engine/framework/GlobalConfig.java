/*
 * Holds the process-wide Context used for framework preferences, and restores the saved app path
 * and log level from them.
 */
package com.evrovan.map.mobile.engine.framework;

import android.content.Context;

public class GlobalConfig {
    public static Context app;
    public static final String sPreferenceFileName = "SM_FrameWork_Preference";

    public static void setContext(Context context) {
        GlobalConfig.app = context;
    }

    public static void reload() {
        FrameworkService.setAppPath(FrameworkService.getPreference("app-path"));
        String strLevel = FrameworkService.getPreference("log-level");
        try {
            // A missing or non-numeric stored level leaves the current log level unchanged.
            int level = Integer.parseInt(strLevel);
            Log.setLogLevel(level);
        } catch (java.lang.NumberFormatException e) {
            // 什么都不做
        }
    }
}
