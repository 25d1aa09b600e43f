/*
 * Sends analytics through the Baidu mobile statistics SDK. configure reads the app key, channel
 * name and crash-log settings from the bundle and applies them to StatService. trackEvent logs the
 * label and sends a custom event with StatService.onEvent. An empty app key makes configure throw
 * before any StatService setting is made.
 */
package com.cyvaza.date.service.statistics.baidu;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.statistics.StatisticsException;
import com.cyvaza.date.service.statistics.StatisticsChannel;
import com.cyvaza.date.utils.StringUtils;

public class BaiduStatisticsChannel extends StatisticsChannel {
	private LogSink logger = LoggerFactory.getLogger(getClass());

	@Override
	public void configure(Context context, Bundle bundle)
			throws StatisticsException {
		String appKey = bundle.getString("j_app_key");
		String appChannel = bundle.getString("j_app_channel");
		boolean stat = bundle.getBoolean("j_crash_log_enable", false);
		boolean sendLogWithWifi = bundle.getBoolean("j_send_log_with_wifi",
				false);
		// Defaults to 30 and is applied only within 0..30; for example, 45 is ignored and
		// setLogSenderDelayed is not called.
		int delay = bundle.getInt("j_crash_log_send_delay", 30);
		// Defaults to 1 and is passed as the count argument of setSendLogStrategy.
		int maxTimes = bundle.getInt("j_send_log_interval", 1);

		// The app key is the only required value; a missing or empty key aborts configuration.
		if (StringUtils.isEmpty(appKey)) {
			throw new StatisticsException("appkey is empty");
		}

		if (StringUtils.isEmpty(appChannel)) {
		}

		StatService.setAppKey(appKey);

		// Without a channel name, an empty string is passed with false instead.
		if (StringUtils.isNotEmpty(appChannel)) {
			StatService.setAppChannel(context, appChannel, true);
		} else {
			StatService.setAppChannel(context, "", false);
		}

		// The crash-log switch, the send delay and the send strategy are set only when
		// j_crash_log_enable is true; otherwise only the key, the channel and the debug flag are
		// applied.
		if (stat) {
			StatService.setOn(context, 1);
			if (delay >= 0 && delay <= 30) {
				StatService.setLogSenderDelayed(delay);
			}
			StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START,
					maxTimes, sendLogWithWifi);
		}

		// 当程序发布，应该把此日志开关关闭。
		StatService.setDebugOn(false);
	}

	@Override
	public void trackEvent(Context context, String key, String label) {
		// Only the label is logged; both the key and the label are sent.
		logger.info("自定义事件:" + label);
		StatService.onEvent(context, key, label);
	}
}
