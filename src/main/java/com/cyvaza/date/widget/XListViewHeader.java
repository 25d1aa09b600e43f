/*
 * Places content of fixed height (spinner, hint and time text) inside a container whose height is
 * the visible part, so pulling reveals more of the container while the content keeps
 * contentHeight. XListView reads contentView, timeView and contentHeight directly and drives both
 * height and state.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.date.R;

/**
 * Header of XListView. Its visible height follows the pull; states: 0 normal, 1 ready (release
 * to refresh), 2 refreshing.
 */
class XListViewHeader extends LinearLayout {

	private final LinearLayout container;
	final LinearLayout contentView;
	final TextView timeView;
	private final ProgressBar progressBar;
	private final TextView hintView;
	final int contentHeight;

	XListViewHeader(Context context) {
		super(context);
		// 60 dp in pixels. XListView uses it as the boundary between normal and ready and as the
		// height held while refreshing.
		contentHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		contentView = new LinearLayout(context);
		contentView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER);
		hintView = new TextView(context);
		timeView = new TextView(context);
		texts.addView(hintView);
		texts.addView(timeView);
		contentView.addView(progressBar);
		contentView.addView(texts);
		container = new LinearLayout(context);
		// Bottom gravity keeps the content at the container's bottom, so a partly revealed header
		// shows the lower part of the content first.
		container.setGravity(Gravity.BOTTOM);
		container.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// 初始高度为0, 下拉时才露出
		setVisiableHeight(0);
		setState(0);
	}

	void setState(int state) {
		progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		// Any state other than 1 or 2 shows the normal hint.
		int hint = state == 1 ? R.string.xlistview_header_hint_ready
				: state == 2 ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal;
		hintView.setText(hint);
	}

	void setVisiableHeight(int height) {
		// Negative heights clamp to 0, leaving the header collapsed.
		if (height < 0) height = 0;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	int getVisiableHeight() {
		// The height is read from the layout params, so it is the last value set, not the measured
		// height.
		return container.getLayoutParams().height;
	}
}
