package com.evrovan.map.mobile.engine.utils;

import android.util.DisplayMetrics;
import android.view.Display;

/**
 * <p>
 * 屏幕显示工具类
 * </p>
 */
public class DisplayUtils {

	private static float globalScale = 1f;

	/**
	 * Maps screen dpi to an engine density code, with denser screens getting lower codes. Below
	 * 120 dpi the default 1 is kept, the same code as 240.
	 */
	public static int getEngineDensity(Display display) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int dpi = displayMetrics.densityDpi;
		int density = 1;
		if (dpi > 240) {
			density = 0;
		} else if (dpi == 240) {
			density = 1;
		} else if (dpi >= 160) {
			density = 2;
		} else if (dpi >= 120) {
			density = 3;
		}
		return density;
	}

	/**
	 * Scale rate by dpi band: above 240 gives 1, exactly 240 gives 0.85, 160 to 239 gives 0.7, 120
	 * to 159 gives 0.6. Below 120 gives 0.85, matching the engine density code shared with 240.
	 */
	public static float getHDDefaultScaleRate(Display display) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		float dpi = displayMetrics.densityDpi;
		if (dpi > 240) {
			dpi = 1f;
		} else if (dpi == 240) {
			dpi = 0.85f;
		} else if (dpi >= 160) {
			dpi = 0.7f;
		} else if (dpi >= 120) {
			dpi = 0.6f;
		} else {
			dpi = 0.85f;
		}
		return dpi;
	}

	/**
	 * <p>
	 * 当前设备的X轴的缩放率
	 * </p>
	 * 
	 * @return float
	 */
	public static float getXScaleRate(Display display) {
		return getHDDefaultScaleRate(display) * globalScale;
	}

	/**
	 * <p>
	 * 当前设备的Y轴的缩放率
	 * </p>
	 * 
	 * @return float
	 */
	public static float getYScaleRate(Display display) {
		return getHDDefaultScaleRate(display) * globalScale;
	}

}
