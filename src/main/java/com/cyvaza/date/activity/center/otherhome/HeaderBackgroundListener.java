/*
 * Animation listener that acts only when an animation ends. It copies isLiked into the activity's
 * isScrollLocked flag and switches the header background of the profile fragment's refresh layout
 * to match; the start, cancel and repeat callbacks do nothing.
 */
package com.cyvaza.date.activity.center.otherhome;

import com.nineoldandroids.animation.Animator;

class HeaderBackgroundListener implements Animator.AnimatorListener {
	final OtherMain activity;
	final boolean isLiked;
	HeaderBackgroundListener(OtherMain activity, boolean isLiked) {
		this.activity = activity;
		this.isLiked = isLiked;
	}
	
	@Override
	public void onAnimationStart(Animator animator) {
	}
	
	@Override
	public void onAnimationCancel(Animator animator) {
	}
	
	@Override
	public void onAnimationRepeat(Animator animator) {
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		// While this flag is true, HeaderTouchListener stops passing header touches on to the
		// refresh layout.
		activity.isScrollLocked = isLiked;
		activity.profileFragment.refreshLayout.setSelfCenterHeaderBackgroud(isLiked);
	}

}
