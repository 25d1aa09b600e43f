/*
 * Auto-scroll is a chain of delayed MSG_SCROLL messages: each handled message moves one page and
 * schedules the next while autoScroll stays true. dispatchTouchEvent sees each touch before the
 * pager does, so a down stops the chain and marks stoppedByTouch, and the up or cancel restarts
 * it. The duration-scaling Scroller is installed in the constructor through reflection on
 * ViewPager's private fields.
 */
package com.cyvaza.date.widget.autoviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval ms between startAutoScroll and
 * stopAutoScroll, pauses while touched, and reports taps as onItemClick(current item). After the
 * last page it returns to the first, animated only with borderAnimation. The page animation takes
 * scrollDurationFactor times its usual duration.
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * The only message code the handler acts on.
	 */
	private static final int MSG_SCROLL = 0;

	/**
	 * Milliseconds between pages; a new value applies from the next scheduled message.
	 */
	private long interval = 1500;
	private double scrollDurationFactor = 1.0;
	private boolean borderAnimation = true;
	private boolean autoScroll;
	private boolean stoppedByTouch;
	private ItemClickListener itemClickListener;
	/**
	 * The most a finger may move on either axis for the touch to count as a tap.
	 */
	private final int touchSlop;
	private float downX, downY;
	private final Handler handler = new ScrollHandler(this);

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setViewPagerScroller();
	}

	/**
	 * The handler is tied to the looper of the thread that creates the pager.
	 */
	private static class ScrollHandler extends Handler {
		private final AutoScrollViewPager pager;

		ScrollHandler(AutoScrollViewPager pager) {
			this.pager = pager;
		}

		@Override
		public void handleMessage(Message msg) {
			// A message moves a page only while autoScroll is true, and sendScrollMessage then
			// keeps the chain going.
			if (msg.what == MSG_SCROLL && pager.autoScroll) {
				pager.scrollOnce();
				pager.sendScrollMessage();
			}
		}
	}

	/** The page animation with its duration multiplied by scrollDurationFactor. */
	private class FactorScroller extends Scroller {
		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// A 600 ms page animation with factor 2.0 takes 1200 ms; the cast truncates fractions.
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
		}
	}

	// ViewPager keeps its Scroller private; it is replaced once so the factor applies.
	private void setViewPagerScroller() {
		try {
			// Any failure here, such as a missing field or refused access, is caught, and paging
			// keeps its usual duration.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			// sInterpolator is static, hence get(null). Reusing ViewPager's own interpolator means
			// only the duration changes.
			scrollerField.set(this, new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null)));
		} catch (Exception e) {
			// the platform scroller stays, with its own duration
		}
	}

	private void sendScrollMessage() {
		// Removing first keeps at most one message pending, so repeated starts do not make paging
		// faster.
		handler.removeMessages(MSG_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_SCROLL, interval);
	}

	void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// An empty or single-page adapter never moves, but the message chain keeps running.
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= count) {
			// Wrap-around: with 3 pages and page 2 showing, next is 3, so page 0 is shown.
			setCurrentItem(0, borderAnimation);
		} else {
			setCurrentItem(next, true);
		}
	}

	public void startAutoScroll() {
		autoScroll = true;
		sendScrollMessage();
	}

	public void stopAutoScroll() {
		autoScroll = false;
		// Dropping the pending message stops at once, with no further page move.
		handler.removeMessages(MSG_SCROLL);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setScrollDurationFactor(double scrollDurationFactor) {
		// FactorScroller reads this field on every startScroll, so a change applies to the next
		// page animation.
		this.scrollDurationFactor = scrollDurationFactor;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// 触摸时暂停自动滚动, 松开后恢复
				if (autoScroll) {
					// Only a running auto-scroll is paused, so a touch never starts one that was
					// stopped.
					stoppedByTouch = true;
					stopAutoScroll();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (ev.getAction() == MotionEvent.ACTION_UP && itemClickListener != null
						&& Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
					itemClickListener.onItemClick(getCurrentItem());
				}
				if (stoppedByTouch) {
					stoppedByTouch = false;
					// Restarting sends a fresh delayed message, so the next page comes one full
					// interval after release.
					startAutoScroll();
				}
				break;
		}
		// Every event still goes to ViewPager, so swiping keeps working while it is watched here.
		return super.dispatchTouchEvent(ev);
	}

	public interface ItemClickListener {
		public void onItemClick(int position);
	}
}
