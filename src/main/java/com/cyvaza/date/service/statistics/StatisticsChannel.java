/*
 * Base statistics channel whose configure and trackEvent do nothing; subclasses override both to
 * send events.
 */
package com.cyvaza.date.service.statistics;

import android.content.Context;
import android.os.Bundle;

public class StatisticsChannel {

	public void configure(Context context, Bundle bundle)
			throws StatisticsException {

	}

	public void trackEvent(Context context, String key, String label) {

	}
}
