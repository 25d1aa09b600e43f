/*
 * Handles the head-picture upload result, message 13. It hides the progress indicator and parses
 * the JSON response. On status 1 it toasts success, shows the new picture as the header
 * background, and reloads both the photo wall and the album. Otherwise it toasts statusDetail when
 * present.
 */
package com.cyvaza.date.activity.center;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.entity.center.PhotoCell;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 处理上传头像请求的结果
 *
 */
class UploadHeadHandler extends Handler {

	final OwnerMain owner;

	UploadHeadHandler(OwnerMain main) {
		this.owner = main;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 13:// 上传头像
			owner.dismissProgress();
			String responseStr = msg.obj.toString();
			try {
				JSONObject body = new JSONObject(responseStr);
				// Success needs a status key equal to 1; a missing status or any other value goes
				// to the failure branch.
				if (body.has("status") && body.getInt("status") == 1) {
					PhotoCell headPhotoCell = new PhotoCell();
					headPhotoCell.pid = JsonUtils.getString(body, "pid");
					headPhotoCell.url = JsonUtils.getString(body, "url");
					headPhotoCell.photoType = "1";
					ToastUtils.show(owner, R.drawable.icon_handle_ok, owner.getString(R.string.toast_upload_suc));

					// 更新背景
					owner.imageLoader.display(owner.backgroundImage, headPhotoCell.url);

					// 重新获取照片墙
					owner.profileFragment.refreshPhotoWall();

					// 更新相册
					owner.photoFragment.initData();
				} else {
					if (body.has("statusDetail")) {
						String reason = body.getString("statusDetail");
						ToastUtils.show(owner, reason);
					}
				}
			} catch (Exception e) {
				// Invalid JSON, or a status that cannot be read as an int, is only logged here;
				// the progress indicator was already dismissed before parsing.
				owner.logger3.error("parse upload head pic ", e);
			}
			break;
		}

	}

}
