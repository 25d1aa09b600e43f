package com.cyvaza.date.activity.discovery;

import android.view.animation.Animation;

/**
 * Listens to the 200 ms fade-in of the ad strip's like button. The liked background is set
 * before the fade starts, so nothing is left to do when it ends.
 */
class LikeAnimationListener implements Animation.AnimationListener {
    final NearPeopleActivity activity;

    LikeAnimationListener(NearPeopleActivity activity) {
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
    }
}
