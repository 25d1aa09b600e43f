/*
 * Animation listener that acts only at the end of the like animation. It hides the activity's
 * likeAnimView and sets likeIcon's background to the like button drawable; the start and repeat
 * callbacks do nothing.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.view.View;
import android.view.animation.Animation;

import com.date.R;

class LikeAnimationListener implements Animation.AnimationListener {
	final OtherMain activity;
	LikeAnimationListener(OtherMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.likeAnimView.setVisibility(View.GONE);
		activity.likeIcon.setBackgroundResource(R.drawable.icon_other_btn_like);
	}

}
