package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that drops a click coming within 1 s of the previous one, so a double tap sends one
 * request.
 */
public class AvoidRepeatClickButton extends Button {

	private static final long MIN_INTERVAL = 1000;
	private long lastClickTime;

	public AvoidRepeatClickButton(Context context) {
		super(context);
	}

	public AvoidRepeatClickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < MIN_INTERVAL) {
			return false;
		}
		lastClickTime = now;
		return super.performClick();
	}
}
