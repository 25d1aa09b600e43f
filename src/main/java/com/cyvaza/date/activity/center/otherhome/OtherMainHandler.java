/*
 * Dispatches result messages from data calls back into OtherMain, keyed by msg.what. The cases
 * cover the like state, the hide result, the head report result, chat permission, network error,
 * receiver selection and the coin tip. Most branches first call activity.refresh(), then update
 * activity flags such as isHiddenByOther, badHeadSucceeded and canChat, and show a toast. For hide
 * and report results, the activity's source decides whether a result Intent is set for the caller.
 * Several branches cast msg.obj to Boolean, so those codes expect a Boolean payload.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.activity.discovery.NearPeopleActivity;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class OtherMainHandler extends Handler {
	final OtherMain activity;
	OtherMainHandler(OtherMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		
		// 喜欢状态返回
		case 59:
			otherIsLikedUI(msg);
			break;
			
		// 隐藏结果返回
		case 60:
			activity.refresh();
			
			// When the source is searchsingle or search_grid_head, a successful hide also sets
			// result code 1 with isNoFeelSuc; any other source gets only the flag and the toast.
			if ((activity.source != null) && (activity.source.equals("searchsingle")
					|| activity.source.equals("search_grid_head"))) {
				if ((Boolean)msg.obj) {
					activity.isHiddenByOther = true;
					Intent data = new Intent();
					data.putExtra("isNoFeelSuc", (Boolean)msg.obj);
					activity.setResult(1, data);
					Toast.makeText(activity.context,
							R.string.hide_suc,
							Toast.LENGTH_SHORT).show();;
				} else {
					Toast.makeText(activity.context,
							R.string.hide_fail,
							Toast.LENGTH_SHORT).show();;
					activity.isHiddenByOther = false;
				}
			} else {
				if ((Boolean)msg.obj) {
					activity.isHiddenByOther = true;
					Toast.makeText(activity.context,
							R.string.hide_suc,
							Toast.LENGTH_SHORT).show();;
				} else {
					activity.isHiddenByOther = false;
					Toast.makeText(activity.context,
							R.string.hide_fail,
							Toast.LENGTH_SHORT).show();;
				}
			}
			break;

		// 举报头像结果返回
		case 67:
			activity.refresh();
			
			// Only searchsingle gets a result Intent here, and only while isHiddenByOther is
			// false; if the user was already hidden on this screen, the report outcome shows no
			// toast and leaves badHeadSucceeded unchanged.
			if ((activity.source != null) && (activity.source.equals("searchsingle"))){
				if ((Boolean)msg.obj && (!activity.isHiddenByOther)) {
					Intent data = new Intent();
					data.putExtra("isBadHeadSuc", (Boolean)msg.obj);
					// This uses result code 0 where the hide branch uses 1; when both are set, the
					// later setResult call is what the caller receives.
					activity.setResult(0, data);
					Toast.makeText(activity.context,
							R.string.report_suc,
							Toast.LENGTH_SHORT).show();
					
					activity.badHeadSucceeded = true;
				} else if (((Boolean)msg.obj == false) && (!activity.isHiddenByOther)) {
					Toast.makeText(activity.context,
							R.string.report_fail,
							Toast.LENGTH_SHORT).show();

					activity.badHeadSucceeded = false;
				}
			} else {
				if ((Boolean)msg.obj) {
					Toast.makeText(activity.context, R.string.report_suc,
							Toast.LENGTH_SHORT).show();

					activity.badHeadSucceeded = true;
				} else {
					Toast.makeText(activity.context, R.string.report_fail,
							Toast.LENGTH_SHORT).show();

					activity.badHeadSucceeded = false;
				}
			}
			break;

		// 是否可以聊天返回
		case 63:
			activity.refresh();
			// canChat is assigned before startChat, so that method sees the permission that was
			// just returned.
			activity.canChat = (Boolean)msg.obj;
			activity.startChat();
			break;
			
		// 网络错误
		case -1:
			activity.refresh();
			ToastUtils.showTip(activity.getApplication(),
					R.drawable.icon_tip_toast_net_error,
					activity.getString(R.string.tip_toast_net_error));
			break;
			
		case 22:
			// Dialog id 205 is dismissed before the response is handled; the coins branch below
			// dismisses the same id.
			CommonUtils.dismissDialog(activity, 205);
			String response = msg.obj.toString();
			activity.handleSelectReceiverResult(response);
			break;

		case 36:
			CommonUtils.dismissDialog(activity, 205);
			String coins = msg.obj.toString();
			activity.showTypeTwoTip(coins);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stores the like state in OtherMain's static isLiked and returns it with result code 0 when
	 * the source is relation. It then sets NearPeopleActivity.likeChanged to match and swaps the
	 * like label; the date confirm dialog also appears when the state is liked and
	 * OtherMain.sharedCounter equals 3. Because isLiked is static, every OtherMain instance shares
	 * the value.
	 */
	private void otherIsLikedUI(Message msg) {
		OtherMain.isLiked = (Boolean) msg.obj;
		if ((activity.source != null) && (activity.source.equals("relation"))) {
			Intent data = new Intent();
			data.putExtra("isLiked", OtherMain.isLiked);
			activity.setResult(0, data);
		}
		
		if (OtherMain.isLiked) {
			NearPeopleActivity.likeChanged = true;
			activity.showCancelLikeLabel();
			if (OtherMain.sharedCounter == 3) {
				activity.showDateConfirmDialog();
			}
		} else {
			NearPeopleActivity.likeChanged = false;
			activity.showLikeLabel();
		}
	}
}
