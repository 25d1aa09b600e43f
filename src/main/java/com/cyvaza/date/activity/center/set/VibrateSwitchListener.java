/*
 * Turning this switch on or off stores "true" or "false" in remindSettings.socketVibrateOn, then
 * saves the whole settings object through settingService.
 */
package com.cyvaza.date.activity.center.set;

import com.cyvaza.date.widget.MySlipSwitch;

class VibrateSwitchListener implements MySlipSwitch.OnSwitchListener {

	final RemindSet set;

	VibrateSwitchListener(RemindSet set) {
		this.set = set;
	}

	@Override
	public void onSwitched(boolean on) {
		set.remindSettings.socketVibrateOn = String.valueOf(on);
		set.settingService.update(set.remindSettings);
	}
}
