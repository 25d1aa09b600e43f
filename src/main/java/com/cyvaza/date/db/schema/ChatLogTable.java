/*
 * Gathers the name, the column names and the SQL statements for the chat_log table as static
 * strings, with no instances or methods. CREATE_TABLE_SQL makes the table with every column at
 * once. Each ADD_*_SQL statement appends a single column, so that a table created without that
 * column can reach the same layout, and DROP_TABLE_SQL removes the table.
 */
package com.cyvaza.date.db.schema;

public class ChatLogTable {
	public static String TABLE_NAME = "chat_log";

	public static String DROP_TABLE_SQL = "drop table " + TABLE_NAME;

	/**
	 * _id is the autoincrement key that SQLite assigns; msg_id is a separate text column, so the
	 * two values can differ.
	 */
	public static String ID_COLUMN = "_id";
	public static String MSG_ID_COLUMN = "msg_id";
	public static String TITLE_COLUMN = "title";
	public static String CONTENT_COLUMN = "content";
	public static String CONTACT_UID_COLUMN = "contact_uid";
	public static String MINE_TYPE_COLUMN = "mine_type";
	public static String MSG_TYPE_COLUMN = "msg_type";
	public static String MSG_STATUS_COLUMN = "msg_status";
	public static String CREATED_AT_COLUMN = "created_at";
	public static String READ_STATUS_COLUMN = "read_status";
	public static String CLASS_ID_COLUMN = "classid";
	public static String DEAL_ID_COLUMN = "dealid";
	public static String DISTANCE_COLUMN = "distance";
	public static String RAW_IMG_URL_COLUMN = "raw_img_url";
	public static String MOSAIC_IMG_URL_COLUMN = "mosaic_img_url";
	public static String IMG_STATUS_COLUMN = "img_status";
	public static String CONTENT_TYPE_COLUMN = "content_type";
	public static String FSK_COLUMN = "fsk";
	public static String FID_COLUMN = "fid";
	public static String SNAPSHOT_STATUS_COLUMN = "snapshot_status";
	
	/**
	 * sdcard_url is the last column in CREATE_TABLE_SQL, which is why its entry there closes the
	 * parenthesis.
	 */
	public static String SDCARD_URL_COLUMN = "sdcard_url";

	/**
	 * Integer columns declared default 0 (read_status, classid, dealid, img_status, content_type,
	 * snapshot_status) read 0 in rows inserted without them; every other column, msg_status
	 * included, reads null when omitted.
	 */
	public static String CREATE_TABLE_SQL = new StringBuffer()
			.append("Create table ")
			.append(TABLE_NAME)
			.append(" (")
			.append(ID_COLUMN).append(" integer primary key autoincrement,")
			.append(MSG_ID_COLUMN).append(" text,")
			.append(TITLE_COLUMN).append(" text,")
			.append(CONTENT_COLUMN).append(" text,")
			.append(CONTACT_UID_COLUMN).append(" text,")
			.append(MINE_TYPE_COLUMN).append(" text,")
			.append(MSG_TYPE_COLUMN).append(" text,")
			.append(MSG_STATUS_COLUMN).append(" integer,")
			.append(CREATED_AT_COLUMN).append(" timestamp,")
			.append(READ_STATUS_COLUMN).append(" integer default 0,")
			.append(CLASS_ID_COLUMN).append(" integer default 0,")
			.append(DEAL_ID_COLUMN).append(" integer default 0,")
			.append(DISTANCE_COLUMN).append(" text,")
			.append(RAW_IMG_URL_COLUMN).append(" text,")
			.append(MOSAIC_IMG_URL_COLUMN).append(" text,")
			.append(IMG_STATUS_COLUMN).append(" integer default 0,")
			.append(CONTENT_TYPE_COLUMN).append(" integer default 0,")
			.append(FSK_COLUMN).append(" text,")
			.append(FID_COLUMN).append(" text,")
			.append(SNAPSHOT_STATUS_COLUMN).append(" integer default 0,")
			.append(SDCARD_URL_COLUMN).append(" text)").toString();
	
	/**
	 * Produces "ALTER TABLE chat_log ADD distance text"; it fails if the column already exists, so
	 * each ADD statement must run only against a table that lacks its column.
	 */
	public static String ADD_DISTANCE_SQL = new StringBuffer()
		.append("ALTER TABLE ")
		.append(TABLE_NAME)
		.append(" ADD ")
		.append(ChatLogTable.DISTANCE_COLUMN)
		.append(" text").toString();
	
	public static String ADD_RAW_IMG_URL_SQL = new StringBuffer()
		.append("ALTER TABLE ")
		.append(TABLE_NAME)
		.append(" ADD ")
		.append(ChatLogTable.RAW_IMG_URL_COLUMN)
		.append(" text").toString();
	
	public static String ADD_MOSAIC_IMG_URL_SQL = new StringBuffer()
		.append("ALTER TABLE ")
		.append(TABLE_NAME)
		.append(" ADD ")
		.append(ChatLogTable.MOSAIC_IMG_URL_COLUMN)
		.append(" text").toString();
	
	/**
	 * ". append" with a space is the same call as ".append"; existing rows get img_status 0 once
	 * the column is added.
	 */
	public static String ADD_IMG_STATUS_SQL = new StringBuffer()
	. append("ALTER TABLE ")
		.append(TABLE_NAME)
		.append(" ADD ")
		.append(ChatLogTable.IMG_STATUS_COLUMN)
		.append(" integer default 0").toString();
	
	public static String ADD_CONTENT_TYPE_SQL = new StringBuffer()
	. append("ALTER TABLE ")
		.append(TABLE_NAME)
		.append(" ADD ")
		.append(ChatLogTable.CONTENT_TYPE_COLUMN)
		.append(" integer default 0").toString();

	public static String ADD_FSK_SQL = new StringBuffer()
	. append("ALTER TABLE ")
		.append(TABLE_NAME)
		.append(" ADD ")
		.append(ChatLogTable.FSK_COLUMN)
		.append(" text").toString();
	
	public static String ADD_FID_SQL = new StringBuffer()
	. append("ALTER TABLE ")
		.append(TABLE_NAME)
		.append(" ADD ")
		.append(ChatLogTable.FID_COLUMN)
		.append(" text").toString();
	
	/**
	 * Existing rows take snapshot_status 0 as soon as the column is added, matching rows created
	 * with the full table.
	 */
	public static String ADD_SNAPSHOT_STATUS_SQL = new StringBuffer()
	. append("ALTER TABLE ")
		.append(TABLE_NAME)
		.append(" ADD ")
		.append(ChatLogTable.SNAPSHOT_STATUS_COLUMN)
		.append(" integer default 0").toString();
	
	/**
	 * Type text, the same as in CREATE_TABLE_SQL.
	 */
	public static String ADD_SDCARD_URL_SQL = new StringBuffer()
	.append("ALTER TABLE ")
	.append(TABLE_NAME)
	.append(" ADD ")
	.append(ChatLogTable.SDCARD_URL_COLUMN)
	.append(" text").toString();
}
