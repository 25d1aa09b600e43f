/*
 * Draws a vertical strip of index letters, "@" then A to Z, and reports which one the finger is
 * over. Each touch maps its y position to a letter slot. When the slot changes, the listener gets
 * the letter, the optional dialog view shows it, and the strip is redrawn with it highlighted.
 * Lifting or cancelling the touch clears the highlight and hides the dialog.
 */
package com.cyvaza.date.activity.date.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * @ClassName：SideBar.java
 * @Description：对ListView中索引部分的排序控制
 */

public class SideBar extends View {
	// 触摸事件
	private OnTouchingLetterChangedListener listener;
	// 选中index
	private int currentIndex = -1;
	public static String[] LETTERS={
			"@","A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
	};
	private TextView letterDialog;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int i = event.getAction();
		float y = event.getY();
		int oldChoose = currentIndex;
		OnTouchingLetterChangedListener listener = this.listener;
		// 手指移动时选中的字母位置
		final int c = (int) (y / getHeight() * LETTERS.length);
		// The slot is y as a fraction of the height times the 27 letters, truncated. At height
		// 540, y=100 gives slot 5, "E", and y=540 gives 27, which is out of range and ignored.
		switch (i) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			currentIndex = -1;
			invalidate();
			if (letterDialog != null) {
				letterDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// The listener fires only when the slot changes, so moving within one letter does not
			// repeat the callback.
			if (oldChoose != c) {
				if (c >= 0 && c < LETTERS.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[c]);
					}
					if (letterDialog != null) {
						letterDialog.setText(LETTERS[c]);
						letterDialog.setVisibility(View.VISIBLE);
					}
					currentIndex = c;
					invalidate();
				}
			}
			break;
		}
		// Always consumes the event so the view keeps getting the later move and up events of the
		// gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each letter gets an equal band. Its text baseline sits at the bottom of the band, and it
		// is centred horizontally by its measured width.
		int singleHeight = height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(23);
			if (i == currentIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}

			float loc = width / 2 - paint.measureText(LETTERS[i]) / 2;
			canvas.drawText(LETTERS[i], loc, singleHeight * i + singleHeight,
					paint);
			// Resetting after each letter clears the highlight colour and bold, so the next letter
			// starts again from the default style set above.
			paint.reset();
		}

	}

	/**
	 * 向外公开的方法
	 * 
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.listener = onTouchingLetterChangedListener;
	}

	/**
	 * 接口
	 */
	public interface OnTouchingLetterChangedListener {

		/**
		 * 当触发事件时，回调选中的字母
		 * 
		 * @param s
		 */
		public void onTouchingLetterChanged(String s);

	}

	/**
	 * 为SideBar设置显示字母的TextView
	 * 
	 * @param view
	 */
	public void setTextView(TextView view) {
		this.letterDialog = view;
	}

}
