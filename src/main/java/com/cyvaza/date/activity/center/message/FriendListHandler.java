/*
 * Applies results posted to the friend list screen's Handler. Message 11 carries one parsed page
 * and -1 signals failure. It writes the screen's friends, hasMore, refreshing and serverError
 * fields directly. A refresh replaces the adapter's rows, while a load-more appends to them.
 */
package com.cyvaza.date.activity.center.message;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class FriendListHandler extends Handler {
  final FriendList friendList;
  
  FriendListHandler(FriendList friendList) {
    this.friendList = friendList;
  }
  
  @Override
  public void handleMessage(Message message){
    switch (message.what) {
    case 11:// 成功到服务器获取列表
      this.friendList.serverError = false;
      this.friendList.friends = ((List<FriendItem>) message.obj);

      // An empty page leaves the adapter's rows untouched and only stops further paging.
      if (this.friendList.friends.size() > 0) {// 有用户显示

        // FriendList.pageSize holds the page just loaded and FriendList.pageNo holds the total
        // page count, as set during parsing, so page 3 of 3 ends paging.
        if (FriendList.pageSize >= FriendList.pageNo) {// 无下一页
          this.friendList.hasMore = false;
        } else {
          this.friendList.hasMore = true;// 有下一页
        }

        // 刷新清除适配器里面数据
        if (this.friendList.refreshing) {
          this.friendList.adapter.getFriends().clear();
          this.friendList.refreshing = false;
        }

        // 将网络过来的数据放到适配器
        this.friendList.adapter.getFriends().addAll(this.friendList.friends);

        // 更新列表
        this.friendList.adapter.notifyDataSetChanged();
      } else {
        this.friendList.hasMore = false;
      }

      // The empty tip follows the adapter's accumulated rows, not just this page.
      if (this.friendList.adapter.getFriends().size() == 0) {
        this.friendList.setTipVisible(true);
      } else {
        this.friendList.setTipVisible(false);
      }

      this.friendList.updateListState();
      break;
      
    // On failure both pull gestures are disabled and both lists are emptied, leaving only the tip
    // visible.
    case -1:// 失败
      this.friendList.listView.stopRefresh();
      this.friendList.listView.stopLoadMore();
      this.friendList.listView.setPullLoadEnable(false);
      this.friendList.listView.setPullRefreshEnable(false);
      this.friendList.serverError = true;

      if (this.friendList.friends != null) {
        this.friendList.friends.clear();
        this.friendList.adapter.getFriends().clear();
      }

      if (this.friendList.adapter != null) {
        this.friendList.adapter.notifyDataSetChanged();
      }
      this.friendList.setTipVisible(true);
      break;
    }
  }
}
