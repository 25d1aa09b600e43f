/*
 * Rebuilds the message center's two fixed cells and its list of read chat user ids, then posts
 * message 46 so the handler requests missing users and ends the refresh.
 */
package com.cyvaza.date.activity.center.message;

import android.os.Message;

/**
 * 刷新消息页数据
 */
class MessageCenterRefresher implements Runnable {
  final MessageCenter center;
  
  MessageCenterRefresher(MessageCenter messageCenter) {
    this.center = messageCenter;
  }
  
  @Override
  public void run() {
    Message message = this.center.handler.obtainMessage();
    // The center's fields are assigned before the message is sent, so the handler reads the new
    // values.
    this.center.todayCell = this.center.buildTodayCell();
    this.center.lastOperationCell = this.center.buildLastOperationCell();
    this.center.chatList = this.center.chatManager.getReadedUids();
    message.what = 46;
    message.obj = this.center.chatList;
    this.center.handler.sendMessage(message);
  }
}
