/*
 * Holds the table name, the column names and the SQL text for the chat_friend table as static
 * strings, with no instances or methods. CREATE_TABLE_SQL builds the whole table in one statement,
 * each ADD_*_SQL adds one column to a table that lacks it, and DROP_TABLE_SQL removes the table.
 */
package com.cyvaza.date.db.schema;

public class ChatFriendTable {
	public static String TABLE_NAME = "chat_friend";

	/**
	 * Without "if exists", this statement fails when the table is absent.
	 */
	public static String DROP_TABLE_SQL = "drop table " + TABLE_NAME;

	public static String ID_COLUMN = "_id";
	public static String CONTACT_UID_COLUMN = "contact_uid";
	public static String AVATAR_COLUMN = "avatar";
	public static String NICKNAME_COLUMN = "nickname";
	public static String INCOME_COLUMN = "income";
	public static String EDUCATION_COLUMN = "education";
	public static String PROVINCE_COLUMN = "province";
	public static String CITY_COLUMN = "city";
	public static String BIRTH_YEAR_COLUMN = "birthyear";
	public static String BIRTH_DATE_COLUMN = "birthdate";
	public static String HEIGHT_COLUMN = "height";
	public static String CTIME_COLUMN = "ctime";
	public static String NEW_MSG_COUNT_COLUMN = "new_msg_count";
	public static String ONLINE_STATE_COLUMN = "online_state";
	public static String LAST_MSG_COLUMN = "last_msg";
	public static String READED_COLUMN = "readed";
	public static String LAST_MSG_CREATE_TIME_COLUMN = "last_msg_create_time";
	public static String DISTANCE_COLUMN = "distance";
	public static String IS_DELETE_COLUMN = "isdelete";
	public static String LAST_MSG_CONTENT_TYPE_COLUMN = "last_msg_content_type";
	public static String LAST_MSG_ID_COLUMN = "last_msg_id";
	public static String LAST_MSG_TYPE_COLUMN = "last_msg_type";

	/**
	 * Columns are listed here in a different order from the constants above; reads by column name
	 * are unaffected, but positional reads follow this order. The result starts "Create table
	 * chat_friend (_id integer primary key autoincrement,contact_uid text,".
	 */
	public static String CREATE_TABLE_SQL = new StringBuffer()
			.append("Create table ")
			.append(TABLE_NAME)
			.append(" (")
			.append(ID_COLUMN).append(" integer primary key autoincrement,")
			.append(CONTACT_UID_COLUMN).append(" text,")
			.append(AVATAR_COLUMN).append(" text,")
			.append(NICKNAME_COLUMN).append(" text,")
			.append(INCOME_COLUMN).append(" integer,")
			.append(EDUCATION_COLUMN).append(" integer,")
			.append(PROVINCE_COLUMN).append(" integer,")
			.append(CITY_COLUMN).append(" integer,")
			.append(BIRTH_YEAR_COLUMN).append(" integer,")
			.append(BIRTH_DATE_COLUMN).append(" text,")
			.append(HEIGHT_COLUMN).append(" integer,")
			.append(CTIME_COLUMN).append(" timestamp,")
			.append(NEW_MSG_COUNT_COLUMN).append(" integer default 0,")
			.append(ONLINE_STATE_COLUMN).append(" integer,")
			.append(LAST_MSG_COLUMN).append(" text,")
			.append(LAST_MSG_CREATE_TIME_COLUMN).append(" text,")
			.append(DISTANCE_COLUMN).append(" text,")
			.append(LAST_MSG_TYPE_COLUMN).append(" text,")
			.append(IS_DELETE_COLUMN).append(" integer default 0,")
			.append(LAST_MSG_ID_COLUMN).append(" integer default 0,")
			.append(LAST_MSG_CONTENT_TYPE_COLUMN).append(" integer default 0)").toString();
	
	/**
	 * Produces "ALTER TABLE chat_friend ADD distance text"; it fails on a table that already has
	 * the column, so it suits only tables built without it.
	 */
	public static String ADD_DISTANCE_SQL = new StringBuffer()
	.append("ALTER TABLE ")
	.append(TABLE_NAME)
	.append(" ADD ")
	.append(ChatFriendTable.DISTANCE_COLUMN)
	.append(" text").toString();
	
	/**
	 * The default 0 is also given to rows already in the table when the column is added, so those
	 * rows read 0 rather than null.
	 */
	public static String ADD_CONTENT_TYPE_SQL = new StringBuffer()
	.append("ALTER TABLE ")
	.append(TABLE_NAME)
	.append(" ADD ")
	.append(ChatFriendTable.LAST_MSG_CONTENT_TYPE_COLUMN)
	.append(" integer default 0").toString();
	
	/**
	 * Existing rows get last_msg_id 0 in the same way.
	 */
	public static String ADD_LAST_MSG_ID_SQL = new StringBuffer()
	.append("ALTER TABLE ")
	.append(TABLE_NAME)
	.append(" ADD ")
	.append(ChatFriendTable.LAST_MSG_ID_COLUMN)
	.append(" integer default 0").toString();
	
	/**
	 * Declared as text, the same type CREATE_TABLE_SQL gives it, so altered tables and freshly
	 * created ones agree.
	 */
	public static String ADD_LAST_MSG_TYPE_SQL = new StringBuffer()
	.append("ALTER TABLE ")
	.append(TABLE_NAME)
	.append(" ADD ")
	.append(ChatFriendTable.LAST_MSG_TYPE_COLUMN)
	.append(" text").toString();
}
