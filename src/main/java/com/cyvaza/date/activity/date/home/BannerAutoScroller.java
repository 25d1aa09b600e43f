/*
 * Repeatedly animates the banner pager: each run starts the home's slide animation and then
 * reposts itself on the UI handler 5000 ms later, so it repeats until removed from that handler.
 */
package com.cyvaza.date.activity.date.home;

class BannerAutoScroller implements Runnable {

	final DateHome home;

	BannerAutoScroller(DateHome home) {
		this.home = home;
	}

	@Override
	public void run() {
		home.commendationPager.startAnimation(home.slideAnimation);
		home.uiHandler.postDelayed(this, 5000);
	}
}
