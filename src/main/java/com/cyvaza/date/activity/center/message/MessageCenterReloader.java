/*
 * Reloads only the read chat user id list, leaving both fixed cells unchanged, and posts message
 * 46 with that list just as MessageCenterRefresher does.
 */
package com.cyvaza.date.activity.center.message;

import android.os.Message;

class MessageCenterReloader implements Runnable {
  final MessageCenter center;
  
  MessageCenterReloader(MessageCenter messageCenter) {
    this.center = messageCenter;
  }
  
  @Override
  public void run() {
    Message message = this.center.handler.obtainMessage();
    this.center.chatList = this.center.chatManager.getReadedUids();
    message.what = 46;
    message.obj = this.center.chatList;
    this.center.handler.sendMessage(message);
  }
}
