package com.cyvaza.date.activity.center;

// 动画回调中同步滚动锁定标志和个人中心头部背景的状态
class HeaderBackgroundAnimListener implements com.nineoldandroids.a.a_2.a_3 {

	final OwnerMain owner;
	final boolean selfCenterFlag;

	HeaderBackgroundAnimListener(OwnerMain main, boolean selfCenterFlag) {
		this.owner = main;
		this.selfCenterFlag = selfCenterFlag;
	}

	@Override
	public void a(com.nineoldandroids.a.a_2 animator) {

	}

	@Override
	public void b(com.nineoldandroids.a.a_2 animator) {

	}

	@Override
	public void c(com.nineoldandroids.a.a_2 animator) {
		// Scroll lock and header background are both set from the same flag in c(), so they always
		// change together.
		owner.isScrollLocked = selfCenterFlag;
		owner.profileFragment.pullToRefreshLayout.setSelfCenterHeaderBackgroud(selfCenterFlag);
	}


}
