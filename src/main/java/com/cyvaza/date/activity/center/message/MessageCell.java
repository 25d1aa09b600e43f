/*
 * A row model for the message center list. A cell holds either one chat conversation or a summary
 * of messages from the chat database, and it is filled through setters and read back through
 * getters. It implements Parcelable so it can be stored in a Bundle. writeToParcel writes a fixed
 * sequence of nine strings, an int, two strings and an int, and MessageCellCreator must read them
 * back in exactly that order. status, msgType, mid, sendTime and flag are not written, so a
 * parceled copy cannot carry them.
 */
package com.cyvaza.date.activity.center.message;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageCell implements Parcelable {

	String userId;
	String title;
	String avatar;
	String nickName;
	String location;
	String content;
	String subtitle;
	/**
	 * Stored as a string. MessageCenter appends "000" to summary cells' timestamps before
	 * comparing, which treats them as seconds. Chat cells store the same millisecond value that
	 * they put in sendTime.
	 */
	String timestamp;
	String time;
	int messageType;
	String extra;
	String remark;
	/**
	 * MessageCenter uses 0 for the today summary cell, 1 for the latest-operation summary and 2
	 * for chat conversation rows.
	 */
	private int status;
	private String msgType;
	private String mid;
	int messageCount;
	/**
	 * Milliseconds. MessageCenter.mergeAndShow compares this value to decide where the summary
	 * cells are inserted.
	 */
	private long sendTime;
	/**
	 * Set from the conversation's chat status for chat rows. Otherwise it stays 0.
	 */
	private int flag = 0;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setSendTime(long timeStampMill) {
		this.sendTime = timeStampMill;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserId() {
		return userId;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNickName() {
		return nickName;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLocation() {
		return location;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getContent() {
		return content;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getTime() {
		return time;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getRemark() {
		return remark;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMid() {
		return mid;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds only strings and ints and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format. Adding, removing or reordering a write without the
		// same change in MessageCellCreator shifts every later field.
		dest.writeString(userId);
		dest.writeString(title);
		dest.writeString(avatar);
		dest.writeString(nickName);
		dest.writeString(location);
		dest.writeString(content);
		dest.writeString(subtitle);
		dest.writeString(timestamp);
		dest.writeString(time);
		dest.writeInt(messageType);
		dest.writeString(extra);
		dest.writeString(remark);
		dest.writeInt(messageCount);
	}

	public static final Parcelable.Creator<MessageCell> CREATOR = new MessageCellCreator();
}
