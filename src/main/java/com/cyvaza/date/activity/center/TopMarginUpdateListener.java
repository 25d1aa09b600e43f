/*
 * On each animation frame, builds new layout params for the theme header: the width is the screen
 * width, the height is 95% of it, and the top margin is the animated value.
 */
package com.cyvaza.date.activity.center;

import android.widget.LinearLayout;

import com.nineoldandroids.animation.ValueAnimator;

// 背景图动起来时，跟着修改背景图的参数TopMargin
class TopMarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final OwnerMain owner;

	TopMarginUpdateListener(OwnerMain main) {
		this.owner = main;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		int width = owner.screenWidth;
		// The height is truncated to an int; a 720-pixel screen gives 0.95 × 720 = 684.
		int height = (int) (width * 0.95);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// The animated value must be an Integer, or the cast throws ClassCastException.
		int topMargin = (Integer) animator.getAnimatedValue();
		params.topMargin = topMargin;
		owner.themeLayout.setLayoutParams(params);
	}

}
