/*
 * Animation update listener that, on every frame, gives the activity's themeLayout new
 * LinearLayout params: the full screen width, a height of 0.95 times that width, and the animated
 * Integer as the top margin.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.widget.LinearLayout;

import com.nineoldandroids.animation.ValueAnimator;

class TopMarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final OtherMain activity;
	TopMarginUpdateListener(OtherMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// With a screenWidth of 1080, the height is (int)1026.0 = 1026; the animated value has to
		// be an Integer for the cast to succeed.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				activity.screenWidth, (int)(activity.screenWidth * 0.95));
		Integer topmargin = (Integer) animation.getAnimatedValue();
		params.topMargin = topmargin;
		activity.themeLayout.setLayoutParams(params);
	}

}
