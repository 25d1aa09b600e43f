/*
 * Routes a tap in the message center list. Rows of type 0 are ignored. Status 0 opens the system
 * message list, status 1 opens the operation message list, and any other status opens a chat with
 * that user. Before leaving, a row with unread messages has its time field set to "0" so its count
 * clears at once.
 */
package com.cyvaza.date.activity.center.message;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.cyvaza.date.activity.chat.Chat;

class MessageItemClickListener implements OnItemClickListener {
  final MessageCenter center;
  
  MessageItemClickListener(MessageCenter messageCenter) {
    this.center = messageCenter;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    // List positions run one ahead of adapter indexes, so a tap at position 1 reads adapter item
    // 0.
    MessageCell cell = this.center.adapter.getMessage(position - 1);
    if (cell.getMessageType() == 0) {
      return;
    }
    if (cell.getStatus() == 0) {
      if (this.center.dateManager.getNormalMessageCount() > 0) {
        this.center.adapter.getMessages().get(position - 1).setTime("0");
        this.center.adapter.notifyDataSetChanged();
      }
      
      Intent intent = new Intent(this.center.context, MessageListContext.class);
      intent.putExtra("msgType", cell.getStatus());
      // The latest system message id and read status come from todayCell; MessageListContext
      // starts marking messages read only when that status is 0.
      intent.putExtra("lastSysMsgId", this.center.todayCell.getTitle());
      intent.putExtra("lastSysMsgReadStatus", this.center.todayCell.getMessageCount());
      this.center.startActivityRollUp(intent);
    } else if (cell.getStatus() == 1) {
      if (this.center.dateManager.getSpecialMessageCount() > 0) {
        this.center.adapter.getMessages().get(position - 1).setTime("0");
        this.center.adapter.notifyDataSetChanged();
      }
      
      Intent intent = new Intent(this.center.context, MessageListContext.class);
      intent.putExtra("msgType", cell.getStatus());
      intent.putExtra("lastOperationMsgId", this.center.lastOperationCell.getTitle());
      intent.putExtra("lastOperationMsgReadStatus", this.center.lastOperationCell.getMessageCount());
      intent.putExtra("nickName", cell.getNickName());
      this.center.startActivityRollUp(intent);
    } else {
      // For chat rows the time field holds the unread count: "3" is reset to "0" here and sends
      // isReaded true, while "0" sends false.
      int unreadCount = Integer.parseInt(cell.getTime());
      boolean readed = false;
      if (unreadCount > 0) {
        this.center.adapter.getMessages().get(position - 1).setTime("0");
        this.center.adapter.notifyDataSetChanged();
        readed = true;
      }

      Intent intent = new Intent(this.center.context, Chat.class);
      intent.putExtra("uid", cell.getUserId());
      intent.putExtra("nickName", cell.getNickName());
      intent.putExtra("isReaded", readed);
      // Started for a result, so the outcome returns to the center under request code 1001.
      this.center.startActivityForResultRollUp(intent, 1001);
    }
  }
}
