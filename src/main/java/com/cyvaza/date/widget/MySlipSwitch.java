/*
 * Keeps the switch state in isSwitchOn and a drag flag in isSlipping. onTouchEvent updates both
 * and invalidates, and onDraw reads them to place the slider and pick the background. Until
 * setImageResource supplies the bitmaps, the switch draws nothing, and it measures to zero unless
 * the layout gives it an exact size. setSwitchState changes the look but does not call the
 * listener; only a change made by touch does.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn from three images: the on background, the off background and the slider,
 * which sits right when on. A tap flips it, or a slide decides by where the slider is let go;
 * a change made by the user is reported to the OnSwitchListener.
 */
public class MySlipSwitch extends View {

	private Bitmap switchOnBkg, switchOffBkg, slipBtn;
	private boolean isSwitchOn;
	private boolean isSlipping;
	/**
	 * downX is where the finger went down; currentX is the latest x, which onDraw uses to centre
	 * the slider during a slide.
	 */
	private float downX, currentX;
	private OnSwitchListener onSwitchListener;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	public MySlipSwitch(Context context) {
		super(context);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		this.switchOnBkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		this.switchOffBkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		this.slipBtn = BitmapFactory.decodeResource(getResources(), slipBtn);
		// The layout is requested again because onMeasure sizes the view from the on background.
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	private int slipWidth() {
		// The slider keeps its image's aspect ratio at the view's height, capped at the view
		// width. For example, a 40x20 image in a 100x30 view gives 40*30/20 = 60 px. Math.max(1,
		// ...) avoids dividing by zero for a zero-height image, and with no image the slider is a
		// square of the view height.
		return slipBtn == null ? getHeight() : Math.min(getWidth(), slipBtn.getWidth() * getHeight() / Math.max(1, slipBtn.getHeight()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = switchOnBkg == null ? 0 : switchOnBkg.getWidth();
		int h = switchOnBkg == null ? 0 : switchOnBkg.getHeight();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth(), btnWidth = slipWidth();
		float left;
		boolean onLook;
		if (isSlipping) {
			// During a slide the slider is centred on the finger and clamped to 0..width-btnWidth.
			// The background flips once the slider's centre passes the middle of the view.
			left = Math.max(0, Math.min(width - btnWidth, currentX - btnWidth / 2f));
			onLook = left + btnWidth / 2f >= width / 2f;
		} else {
			left = isSwitchOn ? width - btnWidth : 0;
			onLook = isSwitchOn;
		}
		Bitmap bkg = onLook ? switchOnBkg : switchOffBkg;
		dst.set(0, 0, width, getHeight());
		if (bkg != null) {
			canvas.drawBitmap(bkg, null, dst, paint);
		}
		if (slipBtn != null) {
			dst.set((int) left, 0, (int) left + btnWidth, getHeight());
			canvas.drawBitmap(slipBtn, null, dst, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = currentX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				currentX = event.getX();
				// A drag becomes a slide only after moving more than a quarter of the slider width
				// from downX; with a 60 px slider that is 15 px. Once set, the flag stays until up
				// or cancel.
				isSlipping = isSlipping || Math.abs(currentX - downX) > slipWidth() / 4f;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// A slide decides by which half of the view the finger leaves in, while a short
				// touch simply toggles. The listener runs only when the state really changes.
				boolean newState = isSlipping ? event.getX() >= getWidth() / 2f : !isSwitchOn;
				isSlipping = false;
				if (newState != isSwitchOn) {
					isSwitchOn = newState;
					if (onSwitchListener != null) {
						onSwitchListener.onSwitched(isSwitchOn);
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				isSlipping = false;
				invalidate();
				break;
		}
		// Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	public interface OnSwitchListener {
		public void onSwitched(boolean isSwitchOn);
	}
}
