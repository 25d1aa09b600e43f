/*
 * Turns a pull-to-refresh on the message center list into a call to reloadData.
 */
package com.cyvaza.date.activity.center.message;

import com.cyvaza.date.widget.MyListView;

class MessageCenterRefreshListener implements MyListView.OnRefreshListener {
  final MessageCenter center;
  
  MessageCenterRefreshListener(MessageCenter messageCenter) {
    this.center = messageCenter;
  }
  
  @Override
  public void onRefresh(){
    this.center.reloadData();
  }
}
