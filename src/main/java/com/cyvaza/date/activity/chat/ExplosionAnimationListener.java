package com.cyvaza.date.activity.chat;

import android.view.View;
import android.view.animation.Animation;

/**
 * Attached to the last piece of the explosion. When it ends the photo is gone, so the countdown
 * tip is hidden as well; message 50 then closes the preview.
 */
class ExplosionAnimationListener implements Animation.AnimationListener {
    final PhotoPreview preview;

    ExplosionAnimationListener(PhotoPreview c) {
        this.preview = c;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        preview.readModeTipLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
