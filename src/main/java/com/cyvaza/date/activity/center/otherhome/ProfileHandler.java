/*
 * Runs OtherProfileFragment's replies on the handler's thread and routes each message code to the
 * fragment's binders and follow-up requests. Code 11 carries the loaded user and starts the date
 * requests and the dynamic list refresh.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.entity.center.datelist.DateFinishListBean;
import com.cyvaza.date.entity.center.datelist.OwnerDateBean;
import com.cyvaza.date.service.account.UserInfo;

import java.util.List;

class ProfileHandler extends Handler{
	final OtherProfileFragment owner;

	ProfileHandler(OtherProfileFragment frag)
	{
		owner = frag;
	}
	

	public void handleMessage(Message paramMessage)
	{
		super.handleMessage(paramMessage);

		switch (paramMessage.what)
		{
		case -1:
			owner.dismissLoadingDialog();
			owner.refreshLayout.setRefreshComplete();
			break;
		case 18:
			// Code 18 binds the account manager's current user, not the profile owner.
			UserInfo userInfo = owner.userService.getCurrentUser();
			owner.updateUserInfo(userInfo);
			break;
		case 11:
			owner.userInfo = (UserInfo)paramMessage.obj;
			// Copies the like state and relation into OtherMain's static fields for the host
			// screen.
			OtherMain.isLiked = owner.userInfo.isLiked;
			OtherMain.sharedCounter = owner.userInfo.relation;
			owner.updateUserInfo(owner.userInfo);
			// dataCallback must be set via setDataCallback before a user arrives.
			owner.dataCallback.updateUI(owner.userInfo);
			owner.connectionManager.dispatch(this, "action_change_button_state");
			// Passes the uid to request sponsored dates and then finished dates.
			owner.showTypeOneTip(owner.uid);
			owner.showTypeTwoTip(owner.uid);
			owner.refreshDynamicList();
			break;
		case 64:
			OwnerDateBean ownerDateBean = (OwnerDateBean)paramMessage.obj;
			
			owner.showSponsorDate(ownerDateBean);
			break;
		case 78:
			DateFinishListBean bean = (DateFinishListBean)paramMessage.obj;
			// A null bean or an empty review list binds an empty finished-date section; otherwise
			// only the first review is shown.
			if (bean != null) {
				List<DateFinishBean> reviewList = bean.getReviewList();
				if (reviewList != null && reviewList.size() > 0) {
					owner.showFinishDate(reviewList.get(0));
				}else {
					owner.showFinishDate(null);
				}
			} else {
				owner.showFinishDate(null);
			}
			break;
		default:
			break;
		}
	}
}
