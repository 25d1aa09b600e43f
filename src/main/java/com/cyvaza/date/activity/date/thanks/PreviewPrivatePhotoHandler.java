/*
 * Main-thread handler for PreviewPrivatePhoto that closes dialog 205 on every message. Message 11
 * passes its response string to showTypeOneTip, and -1 shows a network-error toast. Any other code
 * only dismisses the dialog.
 */
package com.cyvaza.date.activity.date.thanks;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class PreviewPrivatePhotoHandler extends Handler {
	
	private PreviewPrivatePhoto photo;
	
	PreviewPrivatePhotoHandler(PreviewPrivatePhoto photo) {
		
		this.photo = photo;
	}
	
	  @Override
      public void handleMessage(Message msg) {
      	
              CommonUtils.dismissDialog(photo, 205);
              
              switch(msg.what) {
              case 11:
                      String path = msg.obj.toString();
                      photo.showTypeOneTip(path);
                      break;
              case -1:
                      ToastUtils.showIconToast(photo.context, R.drawable.icon_tip_toast_net_error, photo.getString(R.string.tip_toast_net_error));
                      break;
              }
      }
}
