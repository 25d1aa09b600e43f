/*
 * Searches a read-only SQLite file, university.db in the app's files directory, for names in its
 * "university" table that contain a given text. The connection opened in the constructor stays
 * open until close is called.
 */
package com.cyvaza.date.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cyvaza.date.QDateApplication;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class UniversityDao {
	
	private LogSink logger = LoggerFactory.getLogger(getClass());
	
	SQLiteDatabase database;
	public UniversityDao() {
		try {
			database = SQLiteDatabase.openDatabase(QDateApplication.getInstance().getFilesDir() + "/university.db", null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        	// A missing or unreadable file leaves database null, and searchCities then returns
        	// null instead of a list.
        	logger.warn(e);
            database = null;
        }
	}
	
	public List<String> searchCities(String key) {
		List<String> cities = null;
		if(database != null) {
			// key must not be null, because concat throws on null; key "ab" becomes the pattern
			// "%ab%".
			Cursor cursor = database.query("university", new String[] { "name" }, "name like ? ",
                    new String[] { "%".concat(key).concat("%") }, null, null, null);
			cities = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				cities.add(name);
			}
			
			cursor.close();
		}
		return cities;
	}
	
	public void close() {
		if(database != null) {
			database.close();
		}
	}
}
