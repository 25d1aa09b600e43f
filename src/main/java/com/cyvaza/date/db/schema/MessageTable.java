/*
 * Describes the message table in two ways. Static strings give its name, its columns and the SQL
 * to create, drop or extend it, while the instance fields with getters and setters hold one
 * message row. ADD_DISTANCE_SQL and ADD_GO_SQL each add one text column to a table that lacks it,
 * bringing it to the layout CREATE_TABLE_SQL builds.
 */
package com.cyvaza.date.db.schema;

public class MessageTable {
	public static String TABLE_NAME = "message";

	public static String DROP_TABLE_SQL = "drop table " + TABLE_NAME;

	public static String ID_COLUMN = "_id";
	public static String MSG_ID_COLUMN = "msg_id";
	public static String TITLE_COLUMN = "title";
	public static String MESSAGE_COLUMN = "message";
	public static String CREATED_AT_COLUMN = "created_at";
	public static String READ_STATUS_COLUMN = "read_status";
	public static String UID_COLUMN = "uid";
	public static String NICKNAME_COLUMN = "nickname";
	public static String AVATAR_COLUMN = "avatar";
	public static String MSG_TYPE_COLUMN = "msg_type";
	public static String M_G_ID_COLUMN = "m_g_id";
	public static String DISTANCE_COLUMN = "distance";
	public static String GO_COLUMN = "go";

	/**
	 * m_g_id is listed last here, although it is declared before distance and go; only positional
	 * reads depend on this order. read_status becomes 0 when an insert omits it.
	 */
	public static String CREATE_TABLE_SQL = new StringBuffer()
			.append("Create table ")
			.append(TABLE_NAME)
			.append(" (")
			.append(ID_COLUMN).append(" integer primary key autoincrement,")
			.append(MSG_ID_COLUMN).append(" text,")
			.append(TITLE_COLUMN).append(" text,")
			.append(MESSAGE_COLUMN).append(" text,")
			.append(CREATED_AT_COLUMN).append(" timestamp,")
			.append(READ_STATUS_COLUMN).append(" integer default 0,")
			.append(UID_COLUMN).append(" text,")
			.append(NICKNAME_COLUMN).append(" text,")
			.append(AVATAR_COLUMN).append(" text,")
			.append(MSG_TYPE_COLUMN).append(" text,")
			.append(DISTANCE_COLUMN).append(" text,")
			.append(GO_COLUMN).append(" text,")
			.append(M_G_ID_COLUMN).append(" text)").toString();
	
	/**
	 * Produces "ALTER TABLE message ADD distance text"; it fails if the column exists, so it runs
	 * only on tables created without it.
	 */
	public static String ADD_DISTANCE_SQL = new StringBuffer()
		.append("ALTER TABLE ")
		.append(TABLE_NAME)
		.append(" ADD ")
		.append(MessageTable.DISTANCE_COLUMN)
		.append(" text").toString();
	
	/**
	 * Adds go as text, the same type it has in CREATE_TABLE_SQL.
	 */
	public static String ADD_GO_SQL = new StringBuffer()
		.append("ALTER TABLE ")
		.append(TABLE_NAME)
		.append(" ADD ")
		.append(MessageTable.GO_COLUMN)
		.append(" text").toString();
	
	/**
	 * id matches the integer _id key; msg_id is a separate text value held in msgId.
	 */
	public int id;
	public String msgId;
	public String title;
	public String message;
	public String createdAt;
	/**
	 * Held as a String, although the column is declared integer default 0.
	 */
	public String readStatus;
	public String uid;
	public String nickname;
	public String avatar;
	public String msgType;
	public String mGId;
	public String distance;
	public String go;
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}
	public String getReadStatus() {
		return readStatus;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUid() {
		return uid;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getNickname() {
		return nickname;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMGId(String mGId) {
		this.mGId = mGId;
	}
	public String getMGId() {
		return mGId;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getDistance() {
		return distance;
	}
	public void setGo(String go) {
		this.go = go;
	}
	public String getGo() {
		return go;
	}
}
