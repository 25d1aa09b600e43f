package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button that does not show the pressed state when its parent is pressed, only when it is
 * touched itself.
 */
public class NoResponseParentPressButton extends Button {

	public NoResponseParentPressButton(Context context) {
		super(context);
	}

	public NoResponseParentPressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
}
