/*
 * Applies server replies and the connection-error signal to OwnerPhotoFragment on the thread whose
 * looper it was built on. message.what picks the case: -1 is the error sent by onEvent, 11 is the
 * photo list, 13 adds a newly uploaded photo, 20 handles a deletion and 19 handles setting the
 * head picture; other codes are ignored. Cases 11, 13, 19 and 20 parse message.obj as a JSON
 * string and close the loading or waiting dialog opened for the request. A status of 1 means
 * success; otherwise statusDetail is shown when present.
 */
package com.cyvaza.date.activity.center;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.entity.center.PhotoCell;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;

import org.json.JSONObject;

class OwnerPhotoHandler extends Handler {
    final OwnerPhotoFragment owner;

    OwnerPhotoHandler(OwnerPhotoFragment ownerphotofragment) {
        // The no-argument Handler constructor binds to the looper of the thread that creates the
        // fragment.
        super();
        this.owner = ownerphotofragment;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        default:
            break;

        // Clears every busy indicator, because the failed request could be any of those handled
        // below.
        case -1:
        	ToastUtils.showWithIcon(owner.context, R.drawable.icon_tip_toast_net_error,
                    owner.getString(R.string.tip_toast_net_error));
            owner.dismissLoadingDialog();
            owner.dismissWaitingDialog();
            owner.photoGrid.onRefreshComplete();
            break;

        case 11:
        	owner.photoGrid.onRefreshComplete();
            owner.dismissLoadingDialog();
            // obj must be non-null here, since toString is called outside any try.
            String msg = message.obj.toString();
            owner.showTypeOneTip(msg);
            break;
            
        case 13:
        	owner.dismissWaitingDialog();
        	String resStr = message.obj.toString();
        	
        	try {
				JSONObject joObj = new JSONObject(resStr);
				
				if(joObj.has("status") && joObj.getInt("status") == 1) {
					OwnerMain.isOwnerShown = true;
					PhotoCell addCell = new PhotoCell();
		            addCell.pid = JsonUtils.getString(joObj, "pid");
		            addCell.url = JsonUtils.getString(joObj, "url");
		            addCell.url = addCell.url.replace(".jpg", "_a.jpg");
		            addCell.photoType = JsonUtils.getString(joObj, "photoType");
		            addCell.isAdd = false;
		            // Inserted at index 1, just after the add cell, so the new photo appears
		            // first. The list must already hold the add cell, or add(1, ...) throws
		            // IndexOutOfBoundsException.
		            owner.photoAdapter.getPhotos().add(1, addCell);
		            owner.photoAdapter.notifyDataSetChanged();
				}else {
					OwnerMain.isOwnerShown = false;
					if(joObj.has("statusDetail")) {
						ToastUtils.show(owner.context, joObj.getString("statusDetail"));
					}
				}
			} catch (Exception e) {
				owner.logger.error("parse upload head pic ", e);
			}
            break;
            
        case 20:
        	owner.dismissWaitingDialog();
        	String res = message.obj.toString();
        	
        	try {
				JSONObject joObject = new JSONObject(res);
				
				if(joObject.has("status") && joObject.getInt("status") == 1) {
					ToastUtils.showWithIcon(owner.context, R.drawable.icon_handle_ok,
                            owner.getString(R.string.toast_delete_suc));
					// Fetches the whole list again instead of removing the cell locally.
					owner.ownerDataAccess.getUserPhotos(owner.userInfoManager.getCurrentUser().userId);
				}else {
					if(joObject.has("statusDetail")) {
						ToastUtils.showWithIcon(owner.context, R.drawable.icon_tip_haved_date_ta,
                                joObject.getString("statusDetail"));
					}
				}
			} catch (Exception e) {
				owner.logger.error("parse set head pic ", e);
			}
        	break;
        	
        case 19:
        	owner.dismissWaitingDialog();
        	String resStr3 = message.obj.toString();
        	
        	try {
				JSONObject joObject = new JSONObject(resStr3);
				
				if(joObject.has("status") && joObject.getInt("status") == 1) {
					//修改成功
					UserInfo userinfo = owner.userInfoManager.getCurrentUser();
		            // Reads selectedPhoto as it is when the reply arrives, so a long press between
		            // request and reply would record a different photo as the avatar.
		            userinfo.avatar = owner.selectedPhoto.url;
		            owner.userInfoManager.setCurrentUser(userinfo);
		            
		            owner.photoAdapter.markSelected(owner.selectedPhoto);
		            ToastUtils.show(owner.context, owner.getString(R.string.toast_photo_set_suc));
				}else {
					if(joObject.has("statusDetail")) {
						ToastUtils.show(owner.context, joObject.getString("statusDetail"));
					}
				}
			} catch (Exception e) {
				owner.logger.error("parse set head pic ", e);
			}
        	break;
        }
    }
}
