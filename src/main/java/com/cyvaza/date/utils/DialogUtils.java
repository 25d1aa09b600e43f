/*
 * Inherits CommonUtils; hideSoftInput only forwards its arguments to the inherited hideKeyboard.
 */
package com.cyvaza.date.utils;

import android.app.Activity;
import android.view.View;

/**
 * 对话框和键盘，即 CommonUtils
 */
public class DialogUtils extends CommonUtils {

	public static void hideSoftInput(View view, Activity activity) {
		hideKeyboard(view, activity);
	}
}
