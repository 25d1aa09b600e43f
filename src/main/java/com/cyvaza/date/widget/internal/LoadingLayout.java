/*
 * Builds its whole view tree in code: a centred row holding the spinner and a column with the
 * state label above the last-time row. The owner calls pullToRefresh, releaseToRefresh, refreshing
 * and reset as a pull goes on. The spinner is shown only from refreshing until reset.
 */
package com.cyvaza.date.widget.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.date.R;

/**
 * Header or footer of a pull-to-refresh view: a progress spinner, the state label and, for the
 * header, the last update time (llLastTime, hidden until the owner shows it).
 */
public class LoadingLayout extends FrameLayout {

	/**
	 * Public so the owner can show the last-time row and set its text directly.
	 */
	public final View llLastTime;
	public final TextView headerUpdateTime;
	private final TextView labelView;
	private final TextView lastTimeLabel;
	private final ProgressBar progressBar;
	private final String refreshingLabel;
	private final String pullLabel;
	private final String releaseLabel;

	/**
	 * @param mode 1 header (pull down), 2 footer (pull up)
	 */
	public LoadingLayout(Context context, int mode, String refreshingLabel, String pullLabel, String releaseLabel) {
		super(context);
		this.refreshingLabel = refreshingLabel;
		this.pullLabel = pullLabel;
		this.releaseLabel = releaseLabel;
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		labelView = new TextView(context);
		LinearLayout lastTime = new LinearLayout(context);
		lastTimeLabel = new TextView(context);
		lastTimeLabel.setText(R.string.xlistview_header_last_time);
		headerUpdateTime = new TextView(context);
		lastTime.addView(lastTimeLabel);
		lastTime.addView(headerUpdateTime);
		lastTime.setVisibility(View.GONE);
		llLastTime = lastTime;
		texts.addView(labelView);
		texts.addView(lastTime);
		content.addView(progressBar);
		content.addView(texts);
		// Fixed 60 dp height, e.g. 120 px at density 2. PullToRefreshBase measures the header to
		// learn how far it must hide it.
		int height = (int) (60 * context.getResources().getDisplayMetrics().density);
		addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		// Starts in the pull state: pull label shown, spinner hidden.
		reset();
	}

	/**
	 * Changes only the label; the spinner keeps whatever visibility it had.
	 */
	public void pullToRefresh() {
		labelView.setText(pullLabel);
	}

	public void releaseToRefresh() {
		labelView.setText(releaseLabel);
	}

	public void refreshing() {
		labelView.setText(refreshingLabel);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void reset() {
		labelView.setText(pullLabel);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Colours the three text views; the spinner is left as it is.
	 */
	public void setTextColor(int color) {
		labelView.setTextColor(color);
		lastTimeLabel.setTextColor(color);
		headerUpdateTime.setTextColor(color);
	}
}
