/*
 * Takes a downward drag away from its children only when nested scrollable content cannot scroll
 * further up. It then shifts every child except the tip text by half the finger's distance.
 * Nothing is intercepted or handled until setOnRefreshListener supplies a callback. The pulling
 * flag is shared by both touch methods: onInterceptTouchEvent sets it when a child was receiving
 * the gesture, and onTouchEvent sets it when the frame itself took the down. On up or cancel the
 * children animate back to zero and the tip is hidden.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.date.R;

/**
 * Frame that can be pulled down while its scrolling content is at the top. The content follows
 * the finger at half speed, the tip text says pull or release, and a release past the threshold
 * calls onRefreshCallBack; the content then springs back.
 */
public class RefreshToDownFrameLayout extends FrameLayout {

	private final int touchSlop;
	private final int threshold;
	private TextView tipTextView;
	private OnRefreshCallBack callBack;
	private float downX, downY;
	private boolean pulling;

	public RefreshToDownFrameLayout(Context context) {
		this(context, null);
	}

	public RefreshToDownFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The 60 dp threshold is converted to pixels, for example 120 px at density 2, and is
		// compared against the content offset.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setTipTextView(TextView tipTextView) {
		this.tipTextView = tipTextView;
	}

	public void setOnRefreshListener(OnRefreshCallBack callBack) {
		this.callBack = callBack;
	}

	// 内容是否已在顶部: 找到第一个可滚动的子视图判断
	private boolean isContentAtTop(View view) {
		// Hidden views and the tip text never block a pull, so they count as being at the top.
		if (view.getVisibility() != View.VISIBLE || view == tipTextView) {
			return true;
		}
		if (view instanceof AbsListView || view instanceof ScrollView) {
			// canScrollVertically(-1) is false once the view cannot scroll further up, which means
			// it shows its top.
			return !view.canScrollVertically(-1);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// For any other group every child must be at the top. A view that neither scrolls nor
			// has children counts as at the top.
			for (int i = 0; i < group.getChildCount(); i++) {
				if (!isContentAtTop(group.getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	// 移动除提示文字外的全部子视图
	private void moveContent(float y, boolean animate) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != tipTextView) {
				if (animate) {
					// On release the content animates back over 200 ms. During a drag the
					// translation is set directly so it follows every move.
					child.animate().translationY(y).setDuration(200);
				} else {
					child.setTranslationY(y);
				}
			}
		}
	}

	// 竖直下拉且内容在顶部时开始拉动
	private boolean startsPull(MotionEvent ev) {
		float dy = ev.getY() - downY;
		// The drag must go down by more than the touch slop and more vertically than horizontally.
		// With a slop of 8, dy 20 and dx 10 starts a pull, but dy 20 and dx 25 does not.
		return dy > touchSlop && dy > Math.abs(ev.getX() - downX) && isContentAtTop(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (callBack == null) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				pulling = startsPull(ev);
				break;
		}
		// Returning true takes the rest of the gesture from the child, and onTouchEvent then
		// receives the moves.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (callBack == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// Claiming the down lets the frame get later events when no child took the touch.
			return true;
		}
		if (!pulling) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				pulling = startsPull(ev);
			}
			if (!pulling) {
				return true;
			}
		}
		// The offset is half the distance from downY and never negative. At density 2 the
		// threshold is 120 px, so a finger 200 px down gives 100 (still "pull") and one 260 px
		// down gives 130 ("release").
		float offset = Math.max(0, (ev.getY() - downY) / 2);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveContent(offset, false);
				if (tipTextView != null) {
					tipTextView.setVisibility(View.VISIBLE);
					tipTextView.setText(offset > threshold ? R.string.release_to_refresh : R.string.pull_to_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				moveContent(0, true);
				if (tipTextView != null) {
					tipTextView.setVisibility(View.GONE);
				}
				// A cancel springs back without refreshing; only an up past the threshold calls
				// the callback.
				if (offset > threshold && ev.getAction() == MotionEvent.ACTION_UP) {
					callBack.onRefreshCallBack();
				}
				break;
		}
		return true;
	}

	public interface OnRefreshCallBack {
		public void onRefreshCallBack();
	}
}
