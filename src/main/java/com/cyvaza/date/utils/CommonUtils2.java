/*
 * Static helpers for screen metrics, device and app info, age and distance text, click debouncing,
 * coordinates, bitmap scaling and rounding, and WeChat web sharing. The methods are independent of
 * each other; the only shared state is lastClickTime, which isFastRepeatClick reads and writes
 * under the class lock. Several methods only forward to DensityUtil, ImageUtils, StringUtils or
 * CommonUtils.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.cyvaza.date.QDateApplication;
import com.cyvaza.date.activity.map.sougou.CoordinatePair;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;

/**
 * 通用工具：尺寸、设备信息、距离文字、图片处理、微信分享、文件路径
 */
public class CommonUtils2 {
	/**
	 * Time of the previous isFastRepeatClick call on the elapsedRealtime clock, shared by every
	 * caller.
	 */
	private static long lastClickTime;

	public static int dpToPx(Context context, float dp) {
		return DensityUtil.dpToPx(dp);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * 系统大版本：4.0及以上为4，3.x为3，更早为2
	 */
	public static int getAndroidVersionType() {
		// Example: SDK 13 gives 3, SDK 14 or higher gives 4, SDK 10 gives 2.
		return Build.VERSION.SDK_INT >= 14 ? 4 : Build.VERSION.SDK_INT >= 11 ? 3 : 2;
	}

	public static int getExifRotation(String path) {
		return ImageUtils.getExifRotation(path);
	}

	/**
	 * 周岁：今年的生日（birthday为yyyy-MM-dd）还没到时减一
	 */
	public static int calcAge(Integer birthYear, String birthday) {
		Calendar now = Calendar.getInstance();
		// birthYear must not be null, because it is unboxed here.
		int age = now.get(Calendar.YEAR) - birthYear;
		// Compares the month-day part of birthday with today's as text, so a birthday in month 08
		// checked during month 05 sorts later and lowers the age by one. Birthdays shorter than 10
		// characters skip this check.
		if (birthday != null && birthday.length() >= 10
				&& birthday.substring(5, 10).compareTo(DateUtil.formatDate(now.getTime(), "MM-dd")) > 0) {
			age--;
		}
		return age;
	}

	/**
	 * 应用文件目录下的文件路径
	 */
	public static String getFilePath(String name, Context context) {
		return new File(context.getFilesDir(), name).getPath();
	}

	public static String getVersionName(Context context) {
		try {
			// Returns null when the package manager cannot find this app's own package.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionNameOrEmpty(Context context) {
		String versionName = getVersionName(context);
		return versionName == null ? "" : versionName;
	}

	public static String getAppVersionName(Context context) {
		return getVersionNameOrEmpty(context);
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// Gives empty text when there is no WifiManager or no connection info.
		return info == null ? "" : info.getMacAddress();
	}

	public static String getDeviceFlag(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getUrlFileName(URL url) {
		String path = url.getPath();
		// Returns the text after the last slash of the URL path: /img/a.jpg gives a.jpg, a path
		// ending in / gives empty text, and a path without a slash is returned whole.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 公里数的文字：不到1公里用米，其余保留一位小数；没有距离时为空
	 */
	public static String formatDistance(String km, Context context) {
		double distance;
		// Null input, which makes trim throw NullPointerException, and non-numeric text are both
		// caught and give empty text.
		try {
			distance = Double.parseDouble(km.trim());
		} catch (RuntimeException e) {
			return "";
		}
		// Example: 0.35 gives 350m; 2.46 gives 2.5km.
		return distance < 1 ? Math.round(distance * 1000) + "m" : String.format("%.1fkm", distance);
	}

	public static String formatDistanceWithHint(String km, Context context) {
		String distance = formatDistance(km, context);
		// The prefix is added only when formatDistance produced text.
		return distance.length() == 0 ? "" : "距离" + distance;
	}

	/**
	 * 年龄加单位，如"25岁"
	 */
	public static String formatName(Object age, Object ageUnit) {
		return age == null ? "" : age + (ageUnit == null ? "" : ageUnit.toString());
	}

	public static boolean isEmptyOrNull(String s) {
		return StringUtils.isEmptyOrNull(s);
	}

	/**
	 * 距上次点击不到0.5秒时为true
	 */
	public static synchronized boolean isFastRepeatClick() {
		long now = SystemClock.elapsedRealtime();
		boolean fast = now - lastClickTime < 500;
		// The time is updated on every call, so a run of taps each under 500 ms apart keeps
		// reporting true.
		lastClickTime = now;
		return fast;
	}

	public static boolean isValidLatitude(double latitude) {
		// Rejects 0 and Double.MIN_VALUE, the smallest positive double, as well as values out of
		// range.
		return Math.abs(latitude) <= 90 && latitude != 0 && latitude != Double.MIN_VALUE;
	}

	public static boolean isValidLongitude(double longitude) {
		return Math.abs(longitude) <= 180 && longitude != 0 && longitude != Double.MIN_VALUE;
	}

	/**
	 * 当前定位(纬度, 经度)，尚无定位时为 null
	 */
	public static CoordinatePair getCurrentLocation(Context context) {
		String[] location = CommonUtils.getLocationStrings(context);
		if (location == null) {
			return null;
		}
		// The location strings hold longitude at index 0 and latitude at index 1, so the two are
		// swapped into CoordinatePair's order. Non-numeric text throws NumberFormatException.
		return new CoordinatePair(Double.parseDouble(location[1]), Double.parseDouble(location[0]));
	}

	/**
	 * 等比缩放到盖满width x height，再取中间部分
	 */
	public static Bitmap centerCropScale(Bitmap bitmap, int width, int height) {
		// The larger factor makes both sides cover the target. Example: 100x50 to 40x40 gives
		// scale 0.8, a scaled size of 80x40, and a crop starting at (20, 0).
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Math.max keeps rounding from leaving a side smaller than the target, which would make
		// createBitmap reject the crop.
		int w = Math.max(width, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(height, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		return Bitmap.createBitmap(scaled, (w - width) / 2, (h - height) / 2, width, height);
	}

	public static Bitmap toRoundedCorners(Bitmap bitmap, float radius) {
		// ARGB_8888 lets the corners outside the rounded rectangle stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was already drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 按2的幂缩小读入，使像素数不超过maxPixels，且短边不小于minSide
	 */
	public static Bitmap decodeSampledBitmap(String path, int minSide, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the dimensions and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth, h = options.outHeight, sample = 1;
		// Example: for 4000x3000 with maxPixels 1000000 and minSide 500, sample 1 gives 12M
		// pixels, 2 gives 3M and 4 gives 750000, so 4 is used. The long cast keeps the product
		// from overflowing int.
		while ((long) (w / sample) * (h / sample) > maxPixels && Math.min(w, h) / (sample * 2) >= minSide) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 分享网页到微信，scene为0发给好友，1发到朋友圈
	 */
	public static void shareWebpageToWeixin(Context context, String url, String title, String description, Bitmap thumb, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = description;
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The thumbnail is compressed as JPEG at quality 90 into thumbData.
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
			message.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time makes the transaction tag differ between requests.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		// Any scene other than 1 goes to a chat session.
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		QDateApplication.getWxApi(context).sendReq(req);
	}
}
