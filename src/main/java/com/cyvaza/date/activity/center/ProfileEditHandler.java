/*
 * Applies profile results to the introduction fragment, and every handled case first closes the
 * loading dialog. Case 68 stores the new introduction in the cached user info, saves it and
 * redraws. Case 11 draws the loaded info, and -1 only closes the dialog.
 */
package com.cyvaza.date.activity.center;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.service.account.UserInfo;

/**
 * 个人资料页面改变的回调
 * 
 * 
 */
class ProfileEditHandler extends Handler {
	final OwnerIntroductionFragment profileActivity;

	ProfileEditHandler(OwnerIntroductionFragment profileActivity) {
		this.profileActivity = profileActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 68: //个人简介修改之后
			this.profileActivity.dismissLoadingDialog();
			String introduction = (String) msg.obj;
			this.profileActivity.userInfoService.getUserInfo().langNote = introduction;
			this.profileActivity.userInfoService.saveUserInfo(this.profileActivity.userInfoService.getUserInfo());
			this.profileActivity.showUserInfo(this.profileActivity.userInfoService.getUserInfo());
			break;
		case 11: //获取个人信息之后
			this.profileActivity.dismissLoadingDialog();
			UserInfo info = (UserInfo) msg.obj;
			// The loaded info is only shown; it is not saved to the user info service here.
			this.profileActivity.showUserInfo(info);
			break;
		case -1: 
			this.profileActivity.dismissLoadingDialog();
			break;
		}
	}
}
