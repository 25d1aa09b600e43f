package com.cyvaza.date.activity.center.set;

import com.cyvaza.date.widget.MySlipSwitch;

class RemindSwitchListener4 implements MySlipSwitch.OnSwitchListener {

	final RemindSet set;

	RemindSwitchListener4(RemindSet set) {
		this.set = set;
	}

	@Override
	public void onSwitched(boolean on) {
		set.remindSettings.notDisturb = String.valueOf(on);
		// 开启时使用 21 点到 6 点的时段
		if (on) {
			set.remindSettings.notDisturbStart = "21";
			set.remindSettings.notDisturbEnd = "6";
		} else {
			// Turning it off clears both ends to empty strings, not null.
			set.remindSettings.notDisturbStart = "";
			set.remindSettings.notDisturbEnd = "";
		}
		// The whole settings object is saved after each change, with notDisturb stored as "true"
		// or "false".
		set.settingService.update(set.remindSettings);
	}
}
