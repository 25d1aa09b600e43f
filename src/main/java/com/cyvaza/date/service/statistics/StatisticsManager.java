/*
 * Routes custom analytics events to one of two lazily created channels, chosen by an integer type:
 * 1 for the Baidu-backed channel and 2 for the no-op channel. A caller must run configure with a
 * bundle naming the type before getChannel can return that type's channel, and trackEvent forwards
 * through getChannel. One shared instance holds both channels, so each is created and configured
 * at most once.
 */
package com.cyvaza.date.service.statistics;

import android.content.Context;
import android.os.Bundle;

import com.cyvaza.date.service.statistics.baidu.BaiduStatisticsChannel;
import com.cyvaza.date.service.statistics.noop.NoOpStatisticsChannel;

public class StatisticsManager {
	private static StatisticsManager instance = null;

	private BaiduStatisticsChannel baiduChannel = null;
	private NoOpStatisticsChannel noopChannel = null;

	private StatisticsManager() {
	}

	public static StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	/**
	 * Returns null for any type other than 1 or 2, and for those two until configure has created
	 * their channel; a null type throws NullPointerException on unboxing.
	 */
	public StatisticsChannel getChannel(Integer type) {
		StatisticsChannel channel = null;

		switch (type) {
		case 1:
			channel = baiduChannel;
			break;
		case 2:
			channel = noopChannel;
			break;
		default:
			break;
		}
		return channel;
	}

	public void configure(Context context, Bundle bundle)
			throws StatisticsException {
		// A missing key gives -1, which matches no case, so nothing is configured.
		int type = bundle.getInt("j_stat_type", -1);

		switch (type) {
		case 1:
			// Configuration happens only on creation: a later call with the same type and a
			// different bundle changes nothing. If configure throws, the channel is already stored
			// and is not configured again.
			if (baiduChannel == null) {
				baiduChannel = new BaiduStatisticsChannel();
				baiduChannel.configure(context, bundle);
			}
			break;
		case 2:
			if (noopChannel == null) {
				noopChannel = new NoOpStatisticsChannel();
				noopChannel.configure(context, bundle);
			}
			break;
		default:
			break;
		}
	}

	public void trackEvent(Context context, String key, String label,
			Integer type) throws StatisticsException {
		// Only types 1 and 3 are accepted; any other type, or one whose channel is not
		// configured, raises StatisticsException.
		if ((type == 3 || type == 1) && getChannel(type) != null) {
			getChannel(type).trackEvent(context, key, label);
		} else {
			throw new StatisticsException("统计：自定义事件，该功能仅限星河统计、百度统计");
		}
	}

	/**
	 * StatisticsReporter uses this type; with 1, events reach the Baidu channel once it has been
	 * configured.
	 */
	public static int defaultType = 1;
}
