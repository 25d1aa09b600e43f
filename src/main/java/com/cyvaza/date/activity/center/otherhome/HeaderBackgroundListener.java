package com.cyvaza.date.activity.center.otherhome;

class HeaderBackgroundListener implements com.nineoldandroids.a.a_2.a_3 {
	final OtherMain activity;
	final boolean isLiked;
	HeaderBackgroundListener(OtherMain activity, boolean isLiked) {
		this.activity = activity;
		this.isLiked = isLiked;
	}
	
	@Override
	public void a(com.nineoldandroids.a.a_2 animator) {
	}
	
	@Override
	public void b(com.nineoldandroids.a.a_2 animator) {
	}
	
	@Override
	public void c(com.nineoldandroids.a.a_2 animator) {
		activity.isScrollLocked = isLiked;
		activity.profileFragment.refreshLayout.setSelfCenterHeaderBackgroud(isLiked);
	}

}
