/*
 * Readers over org.json values that fall back to defaults instead of throwing, plus one fastjson
 * binding helper. The object and array getters go through getValue, which also accepts a string
 * holding JSON text. Most public names are aliases of getString, getInt, getBoolean, parseInt,
 * getJSONObject, getJSONArray or getObject.
 */
package com.cyvaza.date.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * org.json 的取值工具，不抛异常：对象为null、键不存在或值为null时，字符串取""，数字取0，
 * 布尔取false，对象和数组取null。值为JSON文本的字符串时按对象或数组取出。
 */
public class JsonUtils {

	public static String getString(JSONObject obj, String key) {
		// isNull is true both for a missing key and for JSON null, so both give empty text.
		// Numbers come back as text, for example 5 gives "5".
		return obj == null || obj.isNull(key) ? "" : obj.optString(key);
	}

	public static String getJsonString(JSONObject obj, String key) {
		return getString(obj, key);
	}

	public static String getStringField(JSONObject obj, String key) {
		return getString(obj, key);
	}

	public static String getStringValue(JSONObject obj, String key) {
		return getString(obj, key);
	}

	public static String optString(JSONObject obj, String key) {
		return getString(obj, key);
	}

	public static int getInt(JSONObject obj, String key) {
		// optInt also converts numeric strings, for example "12" gives 12.
		return obj == null ? 0 : obj.optInt(key);
	}

	public static int optInt(JSONObject obj, String key) {
		return getInt(obj, key);
	}

	public static double optDouble(JSONObject obj, String key) {
		// A missing key or a null obj gives NaN here, not 0.
		return obj == null ? Double.NaN : obj.optDouble(key);
	}

	/**
	 * true、非0的数字都算true
	 */
	public static boolean getBoolean(JSONObject obj, String key) {
		String value = getString(obj, key);
		// Examples: true or "TRUE" give true, "2" gives true, "0.5" truncates to 0 and gives
		// false, and other text gives false.
		return "true".equalsIgnoreCase(value) || parseInt(value) != 0;
	}

	public static boolean getFlag(JSONObject obj, String key) {
		return getBoolean(obj, key);
	}

	/**
	 * 整数或小数文本取整数部分，其他取0
	 */
	public static int parseInt(String text) {
		try {
			// Truncates toward zero, so "3.9" gives 3 and "-2.7" gives -2. Null, which makes trim
			// throw NullPointerException, and non-numeric text both give 0.
			return (int) Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static int toInt(String text) {
		return parseInt(text);
	}

	public static int parseNumber(String text) {
		return parseInt(text);
	}

	private static Object getValue(JSONObject obj, String key) {
		Object value = obj == null ? null : obj.opt(key);
		if (value instanceof String) {
			try {
				// Only the first value in the text is read. If the text is not JSON, the original
				// string is kept and the typed getters below return null.
				value = new JSONTokener((String) value).nextValue();
			} catch (JSONException e) {
			}
		}
		return value;
	}

	public static JSONObject getJSONObject(JSONObject obj, String key) {
		Object value = getValue(obj, key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	public static JSONObject getJsonObject(JSONObject obj, String key) {
		return getJSONObject(obj, key);
	}

	public static JSONObject getNestedObject(JSONObject obj, String key) {
		return getJSONObject(obj, key);
	}

	public static JSONArray getJSONArray(JSONObject obj, String key) {
		Object value = getValue(obj, key);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	public static JSONArray getJsonArray(JSONObject obj, String key) {
		return getJSONArray(obj, key);
	}

	public static JSONArray getArray(JSONObject obj, String key) {
		return getJSONArray(obj, key);
	}

	public static JSONArray optJSONArray(JSONObject obj, String key) {
		return getJSONArray(obj, key);
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		// An index out of range or an element that is not an object gives null.
		return array == null ? null : array.optJSONObject(index);
	}

	public static JSONObject getJSONObjectAt(JSONArray array, int index) {
		return getJSONObject(array, index);
	}

	public static JSONObject getJsonObjectAt(JSONArray array, int index) {
		return getJSONObject(array, index);
	}

	public static JSONObject getObjectAt(JSONArray array, int index) {
		return getJSONObject(array, index);
	}

	public static JSONObject getObject(JSONArray array, int index) {
		return getJSONObject(array, index);
	}

	public static JSONObject getArrayItem(JSONArray array, int index) {
		return getJSONObject(array, index);
	}

	/**
	 * 用 fastjson 把 json 文本中 key 的值转成 clazz 对象，取不到时为null
	 */
	public static <T> T getObject(String json, String key, Class<T> clazz) {
		try {
			// Reads key from the parsed text as a string, then binds that string to clazz.
			// Malformed text or a failed binding throws a RuntimeException, which becomes null.
			return JSON.parseObject(JSON.parseObject(json).getString(key), clazz);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static <T> T parseBean(String json, String key, Class<T> clazz) {
		return getObject(json, key, clazz);
	}
}
