/*
 * Channel for type 2 that accepts configuration and events and discards both, so no analytics are
 * sent.
 */
package com.cyvaza.date.service.statistics.noop;

import android.content.Context;
import android.os.Bundle;

import com.cyvaza.date.service.statistics.StatisticsChannel;

public class NoOpStatisticsChannel extends StatisticsChannel {

	@Override
	public void configure(Context context, Bundle bundle) {
		// do nothing.
	}

	@Override
	public void trackEvent(Context context, String key, String label) {
		// do nothing.
	}
}
