/*
 * Keeps child views to a single touch. A second finger's down is reported as handled without
 * reaching children. While the first finger is down, the first pointer-up is passed on as
 * ACTION_UP and clears first, so children see the gesture end.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MustOneClickRelativeLayoutForLayout extends RelativeLayout{
	boolean first = false;

	public MustOneClickRelativeLayoutForLayout(Context context) {
		super(context);
	}
	
	public MustOneClickRelativeLayoutForLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MustOneClickRelativeLayoutForLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean dispatchTouchEvent = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {  
		case MotionEvent.ACTION_UP: 
			first = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (first) { //第二个点抬起回调
				first = false;//重置第一个点已经按下的状态
				event.setAction(MotionEvent.ACTION_UP);//将事件修改为抬起
				dispatchTouchEvent = super.dispatchTouchEvent(event);//将事件传给ViewGroup进行处理
			}
			// When first is already clear, as after an earlier rewritten up, the pointer-up is
			// dropped and true is returned.
			return dispatchTouchEvent;
		case MotionEvent.ACTION_DOWN:
			first = true;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			return dispatchTouchEvent; 
		}
		dispatchTouchEvent = super.dispatchTouchEvent(event);
		return dispatchTouchEvent;
	}

}
