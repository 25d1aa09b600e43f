/*
 * Picker wheel that keeps currentItem together with scrollingOffset, the pixel shift of the rows
 * from their resting place. Finger moves and Scroller steps both feed doScroll, which turns each
 * whole item height of offset into a change of currentItem and keeps only the remainder. Flings
 * run scrollStep every FRAME_DELAY ms. When motion stops with a remainder, justify animates it to
 * a row, and only at zero offset does finishScrolling tell the listeners. Rows are twice TEXT_SIZE
 * high, so TEXT_SIZE sets both the measured size and the scroll steps.
 */
package com.cyvaza.date.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel showing VISIBLE_ITEMS items of its adapter around the current one. It is
 * dragged or flung, then settles on an item; each change of the current item calls onChanged,
 * and the end of a scroll calls onFinishScroll. Cyclic wheels wrap around. TEXT_SIZE is the item
 * text size in px.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 200;
	private static final int FRAME_DELAY = 16;

	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private int scrollingOffset;
	private int lastScrollY;
	private float lastTouchY;
	private boolean isScrolling;
	private float maxItemWidth;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report a fling for this
				// gesture.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Flings start from 0 with practically unbounded limits; scrollStep passes on only
				// the change since lastScrollY, so the Scroller's absolute position does not
				// matter.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				postDelayed(scrollStep, FRAME_DELAY);
				return true;
			}
		});
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// When motion ends with an offset left, justify posts this runnable again, so
			// finishScrolling runs only once the rows are at rest.
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (scrollingOffset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// A shorter adapter pulls currentItem to its last index, or to 0 when empty, without
		// calling any change listener.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Cyclic wheels wrap: with 12 items, -1 becomes 11 and 13 becomes 1. Wheels that are
			// not cyclic ignore values out of range.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	// delta > 0 moves the items down, towards earlier ones
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		isScrolling = true;
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Example with TEXT_SIZE 24 (48 px rows): offset 0 plus a delta of 100 gives 2 steps
		// towards earlier items and leaves 4 px.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
			scrollingOffset = Math.min(scrollingOffset, steps * itemHeight + itemHeight / 2);
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
			scrollingOffset = Math.max(scrollingOffset, steps * itemHeight - itemHeight / 2);
		}
		scrollingOffset -= steps * itemHeight;
		setCurrentItem(pos);
		invalidate();
	}

	private void justify() {
		lastScrollY = 0;
		int offset = scrollingOffset;
		int itemHeight = getItemHeight();
		// 超过半个条目则滚到相邻条目
		if (Math.abs(offset) > itemHeight / 2) {
			// The Scroller is given the negative of the offset to remove. An offset of 30 becomes
			// -18, and the 18 px of further scrolling bring the offset to 48, which doScroll turns
			// into one item. An offset of 10 simply scrolls back by 10.
			offset += offset > 0 ? -itemHeight : itemHeight;
		}
		scroller.startScroll(0, 0, 0, -offset, JUSTIFY_DURATION);
		postDelayed(scrollStep, FRAME_DELAY);
	}

	private void finishScrolling() {
		// The flag is set by any doScroll, so listeners hear onFinishScroll once for each gesture
		// that moved the wheel.
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onFinishScroll(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scroller.forceFinished(true);
			// A new touch stops any fling or settling that is still running.
			removeCallbacks(scrollStep);
			lastTouchY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			doScroll((int) (event.getY() - lastTouchY));
			lastTouchY = event.getY();
		}
		// flung is true only when this release started a fling in the detector; scrollStep then
		// settles the wheel, and otherwise it is settled here.
		boolean flung = gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& !scroller.isFinished();
		if (event.getAction() == MotionEvent.ACTION_UP && !flung) {
			if (scrollingOffset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		maxItemWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				maxItemWidth = Math.max(maxItemWidth, itemPaint.measureText(item));
			}
		}
		float width = maxItemWidth;
		if (label != null) {
			width += itemPaint.measureText(label) + TEXT_SIZE / 2;
		}
		// Width is the widest item, plus the label and a half-TEXT_SIZE gap, plus 2 × TEXT_SIZE;
		// height is five rows, 240 px at TEXT_SIZE 24.
		int w = resolveSize((int) width + TEXT_SIZE * 2, widthMeasureSpec);
		int h = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		itemPaint.setTextSize(TEXT_SIZE);
		centerPaint.setTextSize(TEXT_SIZE);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// With a label, items are centred in the width left of the label.
		float textX = label != null ? (getWidth() - itemPaint.measureText(label) - TEXT_SIZE / 2) / 2f : getWidth() / 2f;
		float baseline = (TEXT_SIZE * 0.35f);
		// Seven rows are drawn, one more on each side than VISIBLE_ITEMS, so rows sliding in
		// during a scroll show as well.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String item = adapter.getItem(index);
			if (item == null) {
				continue;
			}
			// Rows sit one row height apart around the centre and are shifted by scrollingOffset;
			// the baseline is moved down by 0.35 × TEXT_SIZE.
			float y = centerY + i * itemHeight + scrollingOffset + baseline;
			canvas.drawText(item, textX, y, i == 0 ? centerPaint : itemPaint);
		}
		// 选中区域的上下边线和单位标签
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, itemPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, itemPaint);
		if (label != null) {
			canvas.drawText(label, textX + maxItemWidth / 2 + TEXT_SIZE / 4 + itemPaint.measureText(label) / 2,
					centerY + baseline, centerPaint);
		}
	}
}
