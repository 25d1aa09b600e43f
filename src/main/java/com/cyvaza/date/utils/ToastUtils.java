/*
 * Shows short toasts in three forms: plain text, an icon above text on a dark centred panel, or
 * any view centred on screen. Most public methods are aliases: those with an icon build the panel
 * in show, and all panel toasts end in showView.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示：文字、图标加文字、或自定义的View
 */
public class ToastUtils {

	public static void show(Context context, String text) {
		// A null context shows nothing.
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 图标在上、文字在下，居中显示
	 */
	public static void show(Context context, int iconResId, String text) {
		// The null check keeps the panel from being built without a context. The plain-text
		// overload treats null the same way.
		if (context == null) {
			return;
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// ARGB value: black at alpha 0xcc, a partly see-through background.
		layout.setBackgroundColor(0xcc000000);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconResId);
		layout.addView(icon);
		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setText(text);
		layout.addView(textView);
		// The finished panel goes through showView, so icon toasts share its centring and short
		// duration.
		showView(context, layout);
	}

	/**
	 * This method has no null check of its own. Callers reaching it directly must pass a real
	 * context.
	 */
	public static void showView(Context context, View view) {
		Toast toast = new Toast(context);
		toast.setView(view);
		// Zero offsets place the toast at the exact centre of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showViewToast(Context context, View view) {
		showView(context, view);
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showToast(Context context, int iconResId, String text) {
		show(context, iconResId, text);
	}

	public static void showWithIcon(Context context, int iconResId, String text) {
		show(context, iconResId, text);
	}

	public static void showIconToast(Context context, int iconResId, String text) {
		show(context, iconResId, text);
	}

	public static void showToastWithIcon(Context context, int iconResId, String text) {
		show(context, iconResId, text);
	}

	public static void showTip(Context context, int iconResId, String text) {
		show(context, iconResId, text);
	}
}
