/*
 * Lets child views see only one finger at a time. The first finger's down sets first, and a second
 * finger's down is swallowed. The first pointer-up while first is set is rewritten as ACTION_UP
 * and dispatched, so children see the gesture end. For example, A down, B down, B up gives
 * children down then up, and any later pointer-up returns true without being dispatched.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MustOneClickLinearLayoutForLayout extends LinearLayout{
	boolean first = false;

	public MustOneClickLinearLayoutForLayout(Context context) {
		super(context);
	}
	public MustOneClickLinearLayoutForLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MustOneClickLinearLayoutForLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		boolean dispatchTouchEvent = true;
		switch (action & MotionEvent.ACTION_MASK) {  
		case MotionEvent.ACTION_UP://抬起
			first = false;
			break;
		case MotionEvent.ACTION_POINTER_UP://屏幕上已经有一个按下,再按第二个时、抬起时的回调
			if (first) {
				first = false; //重置第一个点已经按下的状态
				event.setAction(MotionEvent.ACTION_UP);//将事件修改为抬起
				dispatchTouchEvent = super.dispatchTouchEvent(event);
			}
			return dispatchTouchEvent;
		case MotionEvent.ACTION_DOWN:
			first = true;
			break;
		case MotionEvent.ACTION_MOVE://移动
			break;
		case MotionEvent.ACTION_POINTER_DOWN://屏幕上已经有一个按下,再按第二个时的回调
			return dispatchTouchEvent;
		}
		dispatchTouchEvent = super.dispatchTouchEvent(event);
		return dispatchTouchEvent;
	}
}
