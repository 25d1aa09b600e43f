/*
 * Applies photo viewer request results on the main thread: network error, set-as-avatar, delete
 * and photo load. Each case closes the dialogs tied to its request, parses the JSON body where
 * there is one, and updates the viewer's list, index and flags as well as static flags on
 * OwnerMain. A parse error is logged and leaves state as it was.
 */
package com.cyvaza.date.activity.center;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 处理个人资料页面-》点击照片展示页面发生的请求回调
 * 
 *
 */
class PhotoShowHandler extends Handler {
	final PhotoShow activity;

	PhotoShowHandler(PhotoShow activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		
		// Any of the three dialogs may be up, so all three are dismissed before the toast.
		case -1: // 网络异常
			CommonUtils.dismissDialog(this.activity, 201);
			CommonUtils.dismissDialog(this.activity, 205);
			CommonUtils.dismissDialog(this.activity, 207);
			ToastUtils.showIconToast(this.activity.context, R.drawable.icon_tip_toast_net_error, this.activity.context.getString(R.string.tip_toast_net_error));
			
			break;
		case 19:
			CommonUtils.dismissDialog(this.activity, 205);
			
			String result1 = msg.obj.toString();
			try {
				JSONObject json1 = new JSONObject(result1);
				// A missing status, or any status other than 1, counts as failure and clears
				// isPageLocked.
				if ((!json1.has("status")) || (json1.getInt("status") != 1)) {
					OwnerMain.isPageLocked = false;
					if (json1.has("statusDetail")) {
						ToastUtils.showToast(this.activity.context, json1.getString("statusDetail"));
					}
				} else {
					OwnerMain.isPageLocked = true;
					UserInfo userInfo = this.activity.currentUser.getUserInfo();
					// The cached user info gets the current cell's url as its avatar and is saved
					// back.
					userInfo.avatar = this.activity.currentCell.url;
					this.activity.currentUser.saveUserInfo(userInfo);
					this.activity.photoChanged = true;
					ToastUtils.showIconToast(this.activity.context, R.drawable.icon_handle_ok, this.activity.getString(R.string.toast_photo_set_suc));
				}
			} catch (Exception e1) {
				this.activity.logger.error("parse set head pic ", e1);
			}
			break;
		case 20:   //删除照片的回调
			CommonUtils.dismissDialog(this.activity, 205);
			String result = msg.obj.toString();
			try {
				JSONObject json = new JSONObject(result);
				if ((json.has("status")) && (json.getInt("status") == 1)) {
					OwnerMain.isPhotoChanged = true;
					ToastUtils.showIconToast(this.activity.context, R.drawable.icon_handle_ok, this.activity.getString(R.string.toast_delete_suc));
					// Result 1010 is set before the list changes, so it holds whether the viewer
					// closes or stays open.
					this.activity.setResult(1010);

					// The removed entry is the one at index; later photos shift down by one.
					this.activity.photoUrls.remove(this.activity.index);
					if (this.activity.photoUrls.size() == 0) {
						// Deleting the last remaining photo closes the viewer.
						this.activity.finishWithResult();
						return;
					}
					// If the deleted photo was at the end, index steps back: with 3 photos and
					// index 2, removal leaves 2 photos and index becomes 1.
					if (this.activity.index >= this.activity.photoUrls.size()) {
						PhotoShow photoShow = this.activity;
						photoShow.index -= 1;
					}
					this.activity.photoChanged = true;
					this.activity.loadPhotos();
				} else {
					OwnerMain.isPhotoChanged = false;
					if (json.has("statusDetail")) {
						ToastUtils.showToast(this.activity.context, json.getString("statusDetail"));
					}
				}
			} catch (Exception e) {
				this.activity.logger.error("parse set head pic ", e);
			}
			break;
		case 11: // 得到主页展示出的 照片
			CommonUtils.dismissDialog(this.activity, 201);
			String result2 = msg.obj.toString();
			// The raw body is handed to showTypeOneTip without parsing here.
			this.activity.showTypeOneTip(result2);
			break;
		}
	}
}
