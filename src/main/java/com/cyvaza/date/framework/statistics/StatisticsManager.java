/*
 * Forwards each event's key and label unchanged to StatisticsReporter.report and keeps no state of
 * its own.
 */
package com.cyvaza.date.framework.statistics;

import android.content.Context;

import com.cyvaza.date.service.statistics.StatisticsReporter;

/**
 * 旧版本的统计入口，事件交给 StatisticsReporter 上报
 */
public class StatisticsManager {

    public static void onEvent(Context context, String key, String label) {
        StatisticsReporter.report(context, key, label);
    }
}
