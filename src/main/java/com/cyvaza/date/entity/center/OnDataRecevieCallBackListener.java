/*
 * Two callbacks, each receiving the same UserInfo object, one for each part of the screen to
 * refresh.
 */
package com.cyvaza.date.entity.center;

import com.cyvaza.date.service.account.UserInfo;

public interface OnDataRecevieCallBackListener {
	/**
	 * 数据加载完毕后更新数据
	 */
	public void updateUI(UserInfo userInfo);
	/**
	 * 数据加载完毕后更新背景图片
	 */
	public void updateBackground(UserInfo userInfo);

}
