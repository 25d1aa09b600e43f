package com.cyvaza.date.activity.center;

import com.nineoldandroids.animation.Animator;

// 动画回调中同步滚动锁定标志和个人中心头部背景的状态
class HeaderBackgroundAnimListener implements Animator.AnimatorListener {

	final OwnerMain owner;
	final boolean selfCenterFlag;

	HeaderBackgroundAnimListener(OwnerMain main, boolean selfCenterFlag) {
		this.owner = main;
		this.selfCenterFlag = selfCenterFlag;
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
		// Scroll lock and header background are both set from the same flag in onAnimationEnd(), so
		// they always change together.
		owner.isScrollLocked = selfCenterFlag;
		owner.profileFragment.pullToRefreshLayout.setSelfCenterHeaderBackgroud(selfCenterFlag);
	}


}
