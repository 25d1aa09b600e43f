/*
 * Serves both as the schema for the citys table and as a plain row object. The static strings give
 * the table name, its columns and the create and drop SQL, while the instance fields carry one
 * city between calling code and a cursor.
 */
package com.cyvaza.date.db.schema;

public class CityTable {
	public static String TABLE_NAME = "citys";

	public static String DROP_TABLE_SQL = "drop table " + TABLE_NAME;

	public static String ID_COLUMN = "_id";
	/**
	 * The city's own id lives in column "id", separate from the autoincrement _id key.
	 */
	public static String CITY_ID_COLUMN = "id";
	public static String NAME_COLUMN = "name";
	public static String INITIAL_COLUMN = "ch";
	public static String PINYIN_COLUMN = "py";
	public static String PARENT_ID_COLUMN = "parentId";

	public static String CREATE_TABLE_SQL = new StringBuffer()
			.append("Create table ")
			.append(TABLE_NAME)
			.append(" (")
			.append(ID_COLUMN).append(" integer primary key autoincrement,")
			.append(CITY_ID_COLUMN).append(" integer,")
			.append(NAME_COLUMN).append(" text,")
			.append(INITIAL_COLUMN).append(" text,")
			.append(PINYIN_COLUMN).append(" text,")
			.append(PARENT_ID_COLUMN).append(" text").append(")").toString();

	public int id;
	public String name;
	public String initial;
	public String pinyin;
	/**
	 * parentId is text in both the field and the column, unlike the integer id.
	 */
	public String parentId;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setInitial(String initial) {
		this.initial = initial;
	}
	public String getInitial() {
		return initial;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getParentId() {
		return parentId;
	}
}
