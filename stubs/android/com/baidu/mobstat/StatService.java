/*
 * Stand-in for the Baidu statistics SDK's StatService, which no registry serves.
 * Plain: nothing is sent anywhere; the calls are accepted and dropped.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean save) {
    }

    public static void setOn(Context context, int flags) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
    }

    public static void setDebugOn(boolean debug) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
