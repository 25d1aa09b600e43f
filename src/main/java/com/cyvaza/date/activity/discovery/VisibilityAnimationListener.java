/*
 * Sets the ad area's final visibility when an animation ends: VISIBLE if built with visible true,
 * otherwise GONE, so a hidden area stops taking layout space. Start and repeat events are ignored,
 * so visibility stays as it was set before the animation ran.
 */
package com.cyvaza.date.activity.discovery;

import android.view.View;
import android.view.animation.Animation;

class VisibilityAnimationListener implements Animation.AnimationListener {

    final NearPeopleActivity activity;

    final boolean visible;

    VisibilityAnimationListener(NearPeopleActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (visible) {
            activity.adWrapper.setVisibility(View.VISIBLE);
        } else {
            activity.adWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
