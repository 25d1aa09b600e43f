package com.cyvaza.date.activity.center.set;

import com.cyvaza.date.widget.MySlipSwitch;

class DisturbSwitchListener implements MySlipSwitch.OnSwitchListener {

	final RemindSet set;

	DisturbSwitchListener(RemindSet set) {
		this.set = set;
	}

	@Override
	public void onSwitched(boolean on) {
		set.remindSettings.socketDisturbOn = String.valueOf(on);
		// 开启时使用 21 点到 6 点的时段
		if (on) {
			set.remindSettings.socketTimeFrom = "21";
			set.remindSettings.socketTimeEnd = "6";
		} else {
			// Turning it off clears both ends to empty strings, not null.
			set.remindSettings.socketTimeFrom = "";
			set.remindSettings.socketTimeEnd = "";
		}
		// The whole settings object is saved after each change, with socketDisturbOn stored as "true"
		// or "false".
		set.settingService.update(set.remindSettings);
	}
}
