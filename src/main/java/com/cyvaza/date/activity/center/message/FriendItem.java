/*
 * Holds one friend-list row as plain strings: user id, distance, nickname, time and avatar.
 * FriendListAdapter fills one of these for each JSON entry in the friend list reply, then reads it
 * back when binding rows and opening a profile.
 */
package com.cyvaza.date.activity.center.message;

public class FriendItem {
  private String uid;
  
  /** 
   * 距离
   */
  private String distance;
  
  /**
   * 昵称
   */
  private String nickName;
  
  /**
   * 时间
   */
  private String ftime;
  
  /**
   * 头像
   */
  private String avatar;
  
  public String getUid() {
    return uid;
  }
  
  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getDistance() {
    return distance;
  }

  public void setDistance(String distance) {
    this.distance = distance;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getFtime() {
    return ftime;
  }

  public void setFtime(String ftime) {
    this.ftime = ftime;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

}
