/*
 * Receives the detail screen's request results on the main thread and applies them to the
 * activity, choosing the action by msg.what: delete result, hide-this-user result, like-list page,
 * like result, network error and dynamic load. Each case reads msg.obj as the type that case
 * expects. The activity's dynamicBean, result code and view state are then updated in place.
 * Successful delete and hide results set a result code and then call finishSlideRight.
 */
package com.cyvaza.date.activity.center;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.entity.center.UserLikeListBean;
import com.cyvaza.date.entity.discovery.DynamicBean;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.utils.ToastUtils;

/**
 * 动态详情页面handler
 * 
 *
 */
class DynamicDetailHandler extends Handler {
	final PersonDynamicDetailActivity activity;

	DynamicDetailHandler(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// requestingDetail is read before the switch, so case 79 clearing it only affects messages that
		// come after this one.
		if (!this.activity.requestingDetail) {
			this.activity.dismissWaitingDialog();
		}
		switch (msg.what) {
		case 20:  //删除动态之后
			// msg.obj must be a Boolean here; a null would throw on unboxing.
			Boolean result = (Boolean) msg.obj;
			if (result.booleanValue()) {
				// Only a dynamic that has images posts action_update_photo on the event bus; a
				// text-only delete skips it.
				if ((this.activity.dynamicBean.getImgs() != null) && (this.activity.dynamicBean.getImgs().size() > 0)) {
					this.activity.eventBus.post(this, "action_update_photo");
				}
				// Result 5003 is set after a successful delete; the return skips the failure toast
				// below.
				this.activity.setResult(5003);
				this.activity.finishSlideRight();
				return;
			}
			Toast.makeText(this.activity, "删除失败", Toast.LENGTH_SHORT).show();
			break;
		// The result code depends on source: 102000 gives 5001, and 159000 gives 5002 plus a
		// list refresh event. Other sources finish without setting a result.
		case 60: //不感兴趣，屏蔽
			Boolean result4 = (Boolean) msg.obj;
			if (result4.booleanValue()) {
				if (this.activity.source == 102000) {
					this.activity.setResult(5001);
				} else if (this.activity.source == 159000) {
					this.activity.setResult(5002);
					ServiceManager.getInstance(this.activity.context).getErrorReporter().post(this, "event_discovery_list_refresh");
				}
				this.activity.finishSlideRight();
				return;
			}
			Toast.makeText(this.activity, "屏蔽失败", Toast.LENGTH_SHORT).show();
			break;
		case 80: // 点赞的用户的回调
			// Clearing likeListRequested and stopping load-more come first, so a null or failed
			// response still allows another like-list request.
			this.activity.likeListRequested = false;
			this.activity.listView.stopLoadMore();
			UserLikeListBean userLikeListBean = (UserLikeListBean) msg.obj;
			if ((userLikeListBean != null) && (userLikeListBean.status == 1)) {
				// hasMore from the response decides whether later like-list pages may be loaded.
				this.activity.loadEnabled = userLikeListBean.isHasMore();
				if (this.activity.loadEnabled);
				if ((userLikeListBean.getDataList() != null) && (userLikeListBean.getDataList().size() > 0)) {
					// Only a non-empty page redraws the avatars; an empty list keeps the avatars
					// already shown.
					this.activity.renderLikeAvatars(this.activity.likePeopleLayout, userLikeListBean.getDataList());
				}
			}
			break;
		case 79:  // 给动态点赞后的回调
			Intent data = new Intent();
			Boolean result3 = (Boolean) msg.obj;
			if (result3.booleanValue()) {
				// On success the count is raised locally instead of reloading the dynamic, so 4
				// likes become 5, and the like button and like list are refreshed.
				this.activity.dynamicBean.setLikesCount(this.activity.dynamicBean.getLikesCount() + 1);
				this.activity.dynamicBean.setIsLike(1);
				this.activity.bindLikeButton();
				this.activity.loadLikeList(true);
				data.putExtra("isLike", true);
				data.putExtra("likeCount", this.activity.dynamicBean.getLikesCount());
			} else {
				// Only a failed like clears requestingDetail here; the success path leaves it set.
				this.activity.requestingDetail = false;
				data.putExtra("isLike", false);
			}
			// Result 5004 is set on both paths, so the caller always receives isLike, and receives
			// likeCount only after a successful like.
			this.activity.setResult(5004, data);
			break;
		case -1:
			ToastUtils.showIconToast(this.activity.context, R.drawable.icon_tip_toast_net_error, this.activity.context.getString(R.string.tip_toast_net_error));
			break;
		case 11:  // 获取动态信息
			// The loaded object replaces dynamicBean even when it is null; binding runs only for a
			// non-null bean.
			this.activity.dynamicBean = (DynamicBean) msg.obj;
			if (this.activity.dynamicBean != null) {
				this.activity.bindDynamicData();
			}
			break;
		}
	}
}
