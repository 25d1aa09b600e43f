/*
 * Animation listener that sets the owner's adLayout visibility when the animation ends. It shows
 * the layout if constructed with true and sets it GONE otherwise. Start and repeat callbacks do
 * nothing, so visibility changes only after the animation finishes.
 */
package com.cyvaza.date.activity.discovery.old;

import android.view.View;
import android.view.animation.Animation;

class VisibilityAnimationListener implements Animation.AnimationListener {
    final NearPeopleGridFragment owner;
    final boolean sIsVisible;

    VisibilityAnimationListener(NearPeopleGridFragment owner, boolean isVisible) {
        this.owner = owner;
        this.sIsVisible = isVisible;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.sIsVisible) {
            this.owner.adLayout.setVisibility(View.VISIBLE);
        } else {
            this.owner.adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
