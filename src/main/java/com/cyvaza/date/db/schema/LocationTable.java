/*
 * Names the location table and its two columns, an autoincrement _id and a text column holding one
 * JSON string per row; CREATE_TABLE_SQL builds the table.
 */
package com.cyvaza.date.db.schema;

public class LocationTable {
	public static String TABLE_NAME = "location";

	public static String DROP_TABLE_SQL = "drop table " + TABLE_NAME;

	public static String ID_COLUMN = "_id";
	public static String LOCATION_JSON_COLUMN = "location_json";

	
	public static String CREATE_TABLE_SQL = new StringBuffer()
			.append("Create table ")
			.append(TABLE_NAME)
			.append(" (")
			.append(ID_COLUMN).append(" integer primary key autoincrement,")
			.append(LOCATION_JSON_COLUMN).append(" text").append(")").toString();


}
