/*
 * Static helpers for Android screens that dismiss a dialog or hide the soft keyboard, logging any
 * failure instead of throwing it. Others check the GPS provider, open the system location
 * settings, and read the current location from the app's location service as strings. Pixel
 * conversion and repeat-click detection are forwarded to CommonUtils2.
 */
package com.cyvaza.date.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.location.BDLocation;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.location.LocationService;

/**
 * 通用工具类
 * 
 * 
 * */
public class CommonUtils {
	protected static LogSink logger = LoggerFactory.getLogger(CommonUtils.class);

	public static void dismissDialog(Activity activity, int id) {
		try {
			// Any exception is logged and swallowed, so callers need no handling of their own.
			activity.dismissDialog(id);
		} catch (Exception e) {
			logger.error("dismiss dialog ", e);
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 *            当前获得焦点的控件
	 * @param ctx
	 */
	public static void hideKeyboard(View view, Context ctx) {
		try {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			logger.error("have no getCurrentFocus", e);
		}
	}

	/**
	 * 判断GPS定位是否开启
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		// Only the GPS provider decides the result; network location being on does not count.
		boolean gps = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		return gps;
	}

	/**
	 * 打开位置设置界面
	 * 
	 * @param context
	 */
	public static void openLocationSettings(Context context) {
		// 转到手机设置界面，用户设置GPS
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Needed because the context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent); // 设置完成后返回到原来的界面
	}

	public static String[] getLocationStrings(Context mContext) {
		// Stays null when there is no location service or no location yet; otherwise longitude
		// comes first, then latitude.
		String[] locationStrings = null;
		ServiceManager sm = ServiceManager.getInstance(mContext);
		LocationService ls = sm.getDataStore();
		if (ls != null) {
			BDLocation myLocation = ls.getLocation();
			if (myLocation != null) {
				String longitude = String.valueOf(myLocation.getLongitude());
				String latitude = String.valueOf(myLocation.getLatitude());
				// A coordinate whose string form is 4.9E-324 is treated as having no fix, so the
				// method returns null rather than that pair.
				if (!longitude.equals("4.9E-324") && !latitude.equals("4.9E-324")) {
					locationStrings = new String[2];
					locationStrings[0] = longitude;
					locationStrings[1] = latitude;
				}
			}
		}
		return locationStrings;
	}

	public static int dpToPx(Context context, float dp) {
		return CommonUtils2.dpToPx(context, dp);
	}

	public static boolean isFastRepeatClick() {
		return CommonUtils2.isFastRepeatClick();
	}
}
