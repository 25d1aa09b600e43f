/*
 * The first run fixes the start time. Every run then derives the position from elapsed time rather
 * than from a frame count, so the scroll reaches toY after DURATION ms even when frames are late.
 */
package com.cyvaza.date.widget;

import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Moves a PullToRefreshBase from one scrollY to another in small steps posted on the given
 * handler; stop() ends it where it is.
 */
final class SmoothScroller implements Runnable {

	private static final int DURATION = 190;
	private static final int FRAME_DELAY = 16;

	private final PullToRefreshBase view;
	private final Handler handler;
	private final int fromY;
	private final int toY;
	private final Interpolator interpolator = new DecelerateInterpolator();
	private boolean running = true;
	private long startTime = -1;

	SmoothScroller(PullToRefreshBase view, Handler handler, int fromY, int toY) {
		this.view = view;
		this.handler = handler;
		this.fromY = fromY;
		this.toY = toY;
	}

	@Override
	public void run() {
		// The clock starts at the first run, not at construction, so time spent waiting in the
		// handler queue is not counted.
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		}
		float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) DURATION);
		// Decelerating ease: from 0 to 100 at t = 0.5 the interpolation is 0.75, so y = 75.
		int y = fromY + Math.round((toY - fromY) * interpolator.getInterpolation(t));
		view.scrollToY(y);
		// The runnable reposts about every 16 ms. Once 190 ms have passed, t is 1, y equals toY,
		// and the chain ends.
		if (running && y != toY) {
			handler.postDelayed(this, FRAME_DELAY);
		}
	}

	public void stop() {
		running = false;
		// running = false keeps a run already in progress from reposting, and removeCallbacks
		// drops a pending one.
		handler.removeCallbacks(this);
	}
}
