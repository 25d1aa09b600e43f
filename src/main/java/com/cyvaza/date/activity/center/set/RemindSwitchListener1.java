package com.cyvaza.date.activity.center.set;

import com.cyvaza.date.widget.MySlipSwitch;

class RemindSwitchListener1 implements MySlipSwitch.OnSwitchListener {

	final RemindSet set;

	RemindSwitchListener1(RemindSet set) {
		this.set = set;
	}

	@Override
	public void onSwitched(boolean on) {
		// Stored as the string "true" or "false", and the whole settings object is saved.
		set.remindSettings.pushRemind = String.valueOf(on);
		set.settingService.update(set.remindSettings);
	}
}
