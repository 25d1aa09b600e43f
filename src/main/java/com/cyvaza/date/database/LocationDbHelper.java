/*
 * Keeps a SQLite database named "location" with a city table and a table of location JSON strings,
 * reached through one writable connection opened in the constructor. getInstance hands out a
 * lazily built shared helper. insertCity and insertLocation write rows, getCities reads all cities
 * back, and getLocationJson returns the last stored JSON.
 */
package com.cyvaza.date.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvaza.date.db.schema.CityTable;
import com.cyvaza.date.db.schema.LocationTable;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class LocationDbHelper extends SQLiteOpenHelper {
	
	protected LogSink logger = LoggerFactory.getLogger(getClass());
	
	public SQLiteDatabase database;
	
	private static LocationDbHelper sInstance;
	
	public LocationDbHelper(Context context) {
		// Version 1; raising it makes the framework call onUpgrade.
		super(context, "location", null, 1);
		// Opening here runs onCreate at once when the file is new, so both tables exist before any
		// insert or query.
		database = this.getWritableDatabase();
	}
	
	/**
	 * Synchronized so that two threads calling at the same moment cannot each build a helper; the
	 * context passed on later calls is ignored.
	 */
	public static synchronized LocationDbHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationDbHelper(context);
		}
		return sInstance;
	}

	private void createTables(SQLiteDatabase db) {
		db.execSQL(LocationTable.CREATE_TABLE_SQL);
		logger.debug(LocationTable.CREATE_TABLE_SQL);
		
		db.execSQL(CityTable.CREATE_TABLE_SQL);
		logger.debug(CityTable.CREATE_TABLE_SQL);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped and rebuilt, so stored cities and location JSON are lost rather
		// than migrated.
		db.execSQL(LocationTable.DROP_TABLE_SQL);
		db.execSQL(CityTable.DROP_TABLE_SQL);
		createTables(db);
	}
	
	/**
	 * Returns the new row's _id, or -1 if the insert fails; the city's own id goes in the separate
	 * "id" column, not _id.
	 */
	public synchronized long insertCity(CityTable city) {
		ContentValues cv = new ContentValues();
		cv.put(CityTable.CITY_ID_COLUMN, city.getId());
		cv.put(CityTable.NAME_COLUMN, city.getName());
		cv.put(CityTable.INITIAL_COLUMN, city.getInitial());
		cv.put(CityTable.PINYIN_COLUMN, city.getPinyin());
		cv.put(CityTable.PARENT_ID_COLUMN, city.getParentId());
		
		long retCode = database.insert(CityTable.TABLE_NAME, null, cv);
		logger.debug("insert retcode=" + retCode);
		
		return retCode;
	}
	
	public synchronized long insertLocation(String locationJson) {
		ContentValues cv = new ContentValues();
		cv.put(LocationTable.LOCATION_JSON_COLUMN, locationJson);
		long retCode = database.insert(LocationTable.TABLE_NAME, null, cv);
		
		logger.debug("insert retcode=" + retCode);
		
		return retCode;
	}
	
	public List<CityTable> getCities() {
        List<CityTable> list = new ArrayList<CityTable>();
		// Sorting by the autoincrement _id returns cities in the order they were inserted.
		Cursor cursor = database.query(CityTable.TABLE_NAME, null, null, null, null, null, CityTable.ID_COLUMN + " asc");
		while (cursor.moveToNext()) {
			CityTable city = new CityTable();
			city.setId(cursor.getInt(cursor.getColumnIndex(CityTable.CITY_ID_COLUMN)));
			city.setName(cursor.getString(cursor.getColumnIndex(CityTable.NAME_COLUMN)));
			city.setInitial(cursor.getString(cursor.getColumnIndex(CityTable.INITIAL_COLUMN)));
			city.setPinyin(cursor.getString(cursor.getColumnIndex(CityTable.PINYIN_COLUMN)));
			city.setParentId(cursor.getString(cursor.getColumnIndex(CityTable.PARENT_ID_COLUMN)));
			list.add(city);
		}
		cursor.close();
		return list;
	}
	
	// Returns the most recently inserted location JSON, or "" when there is none.
	public String getLocationJson() {
		String locationJson = "";
		// Rows come back oldest first and each one overwrites locationJson, so the row with the
		// highest _id wins.
		Cursor cursor = database.query(LocationTable.TABLE_NAME, null, null, null, null, null, LocationTable.ID_COLUMN + " asc");
		while (cursor.moveToNext()) {
			locationJson = cursor.getString(cursor.getColumnIndex(LocationTable.LOCATION_JSON_COLUMN));
		}
		cursor.close();
		return locationJson;
	}

	public String getCityRegionData() {
		return getLocationJson();
	}
}
