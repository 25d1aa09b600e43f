package com.cyvaza.date.activity.discovery.old;

import android.view.animation.Animation;

/**
 * Ends the fade-in of a like button. For a single-match card with autoLoad the pager then moves
 * on to the next card; the grid's ad strip only fades.
 */
class LikeAnimationListener implements Animation.AnimationListener {
    final SingleMatchFragment fragment;
    final boolean autoLoad;

    LikeAnimationListener(NearPeopleGridFragment owner) {
        this(null, false);
    }

    LikeAnimationListener(SingleMatchFragment fragment, boolean autoLoad) {
        this.fragment = fragment;
        this.autoLoad = autoLoad;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 认识之后自动切换到下一张
        if (autoLoad && fragment != null && fragment.viewPager != null) {
            fragment.viewPager.setCurrentItem(fragment.currentIndex + 1);
        }
    }
}
