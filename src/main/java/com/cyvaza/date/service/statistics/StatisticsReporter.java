/*
 * Reports an event with StatisticsManager's default type, printing any StatisticsException rather
 * than propagating it.
 */
package com.cyvaza.date.service.statistics;

import android.content.Context;

public class StatisticsReporter {
	public static void report(Context context, String key, String label) {
		try {
			StatisticsManager.getInstance().trackEvent(context, key, label,
					StatisticsManager.defaultType);
		} catch (StatisticsException e) {
			e.printStackTrace();
		}
	}
}
