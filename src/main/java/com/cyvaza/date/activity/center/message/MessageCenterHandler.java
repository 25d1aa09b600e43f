/*
 * Applies background results to the message center, and every message first dismisses waiting
 * dialog 201. Message 11 carries a map of user info, which is applied to the chats and shown. It
 * then falls through to the same step as message 46, which requests users still missing and ends
 * the pull refresh.
 */
package com.cyvaza.date.activity.center.message;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.service.chat.ChatManager;
import com.cyvaza.date.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

class MessageCenterHandler extends Handler {
  final MessageCenter center;
  
  MessageCenterHandler(MessageCenter messageCenter) {
    this.center = messageCenter;
  }
  
  @Override
  public void handleMessage(Message message){
    super.handleMessage(message);
    
    CommonUtils.dismissDialog(this.center, 201);
    switch (message.what) {
    case -1:
      CommonUtils.dismissDialog(this.center, 201);
      break;
      
    case 11:
      HashMap newMap = (HashMap) message.obj;
      List<ChatManager> chatResults = this.center.applyUserInfo(newMap);
      this.center.mergeAndShow(chatResults);
      // fall through
      
    case 46:
      this.center.requestMissingUsers();
      this.center.listView.onRefreshComplete();
      break;
    }
  }
}
