/*
 * A Runnable that animates the release screen's slider to its input mode and then records that
 * mode as the current tab.
 */
package com.cyvaza.date.activity.date.release;

class DateReleaseSetupTask implements Runnable {
	final DateRelease release;

	DateReleaseSetupTask(DateRelease release) {
		this.release = release;
	}

	@Override
	public void run() {
		release.animateSliderTo(release.inputMode);
		release.currentTab = release.inputMode;
	}
}
