/*
 * Vertical pager that creates every adapter page up front as a child and lays the pages out one
 * screen height apart; the page shown is chosen by scrollY = page × height. Drags change scrollY
 * directly, and a release picks a target page that setCurrentItem reaches through a Scroller
 * animation driven from computeScroll. Each scroll change reports position and offset to the
 * listener, rescales page 0 and fades the shadow layout. States 0, 1 and 2 are set at rest, while
 * dragging and while settling, and the listener hears only changes of state.
 */
package com.cyvaza.date.widget.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Pager whose pages are stacked vertically and changed by a vertical drag (when sliding is
 * enabled) or by setCurrentItem. While page 0 moves away and "out" is set, it shrinks towards
 * (pointx, pointy); the shadow layout fades with it.
 */
public class VerticalViewPager extends ViewGroup {

	/**
	 * Length of the settle animation, in milliseconds.
	 */
	private static final int DURATION = 300;

	private VerticalPagerAdapter adapter;
	private int currentItem;
	private boolean enableSlide = true;
	/**
	 * When false, page 0 keeps its full size as it scrolls away.
	 */
	private boolean out = true;
	private int pointx, pointy;
	private RelativeLayout rl_shadow;
	private OnPageChangeListener pageChangeListener;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float downY, lastY, downX;
	private boolean dragging;
	private int scrollState;

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(VerticalPagerAdapter adapter) {
		if (this.adapter != null) {
			// Old pages are handed back, last first, while they are still children, because
			// getPage reads them from the child list before removeAllViews drops them.
			for (int i = this.adapter.getCount() - 1; i >= 0; i--) {
				this.adapter.destroyItem(this, i, getPage(i));
			}
		}
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			adapter.instantiateItem(this, i);
		}
		currentItem = 0;
		scrollTo(0, 0);
		requestLayout();
	}

	// instantiateItem adds pages at index 0, so page i is the child isViewFromObject matches
	private View getPage(int position) {
		// With three pages, page 0 is child 2, which onLayout places at top 0.
		return getChildAt(getChildCount() - 1 - position);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item) {
		if (adapter == null || item < 0 || item >= adapter.getCount()) {
			return;
		}
		// The listener hears only a real change of page, but the scroll still runs, so a page
		// dragged part way snaps back.
		boolean changed = item != currentItem;
		currentItem = item;
		if (changed && pageChangeListener != null) {
			pageChangeListener.onPageSelected(item);
		}
		scrollToItem(item);
	}

	public void setEnableSlide(boolean enableSlide) {
		this.enableSlide = enableSlide;
	}

	public void setOut(boolean out) {
		this.out = out;
	}

	public void setPointx(int pointx) {
		this.pointx = pointx;
	}

	public void setPointy(int pointy) {
		this.pointy = pointy;
	}

	public void setRl_shadow(RelativeLayout rl_shadow) {
		this.rl_shadow = rl_shadow;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	private void setScrollState(int state) {
		if (scrollState != state) {
			scrollState = state;
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	private void scrollToItem(int item) {
		int y = item * getHeight();
		scroller.forceFinished(true);
		// With no height yet, or when the pager is already at the target, it jumps without
		// animation and reports rest.
		if (getHeight() == 0 || getScrollY() == y) {
			scrollTo(0, y);
			setScrollState(0);
			return;
		}
		setScrollState(2);
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			// Asks for frames until the Scroller ends; the first pass with no offset left then
			// reports rest.
			postInvalidate();
		} else if (scrollState == 2) {
			setScrollState(0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int height = getHeight();
		if (height == 0) {
			return;
		}
		// Example: height 1080 and scrollY 540 give position 0, offset 0.5 and 540 px. shown is
		// then 0.5, so page 0 is drawn at half size around (pointx, pointy) and the shadow at half
		// alpha; from scrollY 1080 onward, shown stays 0.
		int position = t / height;
		float offset = (t % height) / (float) height;
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, offset, t % height);
		}
		// 第0页离开时缩向 (pointx, pointy), 阴影随之变淡
		float shown = Math.max(0f, 1f - t / (float) height);
		View first = getChildCount() > 0 ? getPage(0) : null;
		if (first != null) {
			float scale = out ? shown : 1f;
			first.setPivotX(pointx);
			first.setPivotY(pointy);
			first.setScaleX(scale);
			first.setScaleY(scale);
		}
		if (rl_shadow != null) {
			rl_shadow.setAlpha(shown);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth(), h = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			// Every page gets exactly the pager's own size.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// Children are placed in reverse, with the last child at the top, to match getPage.
			int top = (getChildCount() - 1 - i) * height;
			getChildAt(i).layout(0, top, r - l, top + height);
		}
		// After a size change, the resting scroll is recomputed from currentItem unless an
		// animation is running.
		if (scroller.isFinished() && getScrollY() != currentItem * height) {
			scrollTo(0, currentItem * height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableSlide) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				downX = ev.getX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = Math.abs(ev.getY() - downY);
				// The gesture is taken only past the touch slop and when it is more vertical than
				// horizontal; lastY is reset there so that the first move does not jump by the
				// slop.
				if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
					dragging = true;
					lastY = ev.getY();
					setScrollState(1);
				}
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enableSlide || adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				downY = lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				setScrollState(1);
				int max = (adapter.getCount() - 1) * getHeight();
				// The finger's movement since the last event is added to scrollY and clamped to
				// the first and last pages; with 3 pages of 1080 px, scrollY stays within 0..2160.
				int y = Math.max(0, Math.min(max, getScrollY() + (int) (lastY - ev.getY())));
				lastY = ev.getY();
				scrollTo(0, y);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				dragging = false;
				// Without a fast fling the nearest page wins: scrollY 600 at height 1080 rounds to
				// page 1. Math.max keeps a zero height from dividing by zero.
				int target = Math.round(getScrollY() / (float) Math.max(1, getHeight()));
				// Above 1000 px/s the fling decides instead. An upward fling (negative velocity)
				// goes one page past currentItem and a downward one goes one page back; the clamp
				// below keeps the result within the pages.
				if (Math.abs(velocity) > 1000) {
					target = velocity < 0 ? currentItem + 1 : currentItem - 1;
				}
				target = Math.max(0, Math.min(adapter.getCount() - 1, target));
				setCurrentItem(target);
				return true;
		}
		return true;
	}

	public interface OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageSelected(int position);

		public void onPageScrollStateChanged(int state);
	}
}
