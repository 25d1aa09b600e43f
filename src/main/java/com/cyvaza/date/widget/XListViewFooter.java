/*
 * Builds its content in code: a centred row with a small spinner and a hint text, both driven by
 * setState. The footer row itself stays in the list. hide and show change only the content's
 * height and visibility, and the content's bottom margin holds the pull distance through
 * setBottomMargin and getBottomMargin.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.date.R;

/**
 * Footer of XListViewOnlyLoading / XListView. States: 0 normal, 1 ready (release to load),
 * 2 loading, 3 network error (tap to retry). The bottom margin of the content grows while the
 * user pulls up.
 */
public class XListViewFooter extends LinearLayout {

	private LinearLayout contentView;
	private ProgressBar progressBar;
	private TextView hintView;

	public XListViewFooter(Context context) {
		this(context, null);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 dp of padding in pixels; the hint gets half of it on its left to keep it clear of the
		// spinner.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		contentView = new LinearLayout(context);
		contentView.setGravity(Gravity.CENTER);
		contentView.setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		hintView = new TextView(context);
		hintView.setPadding(pad / 2, 0, 0, 0);
		contentView.addView(progressBar);
		contentView.addView(hintView);
		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Starts in state 0 so the hint has text before first use.
		setState(0);
	}

	public void setState(int state) {
		progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		switch (state) {
			case 1:
				hintView.setText(R.string.xlistview_footer_hint_ready);
				break;
			case 2:
				hintView.setText(R.string.xlistview_footer_hint_loading);
				break;
			case 3:
				hintView.setText(R.string.xlistview_footer_hint_net_error);
				break;
			// Any value other than 1, 2 or 3, including 0, shows the normal hint.
			default:
				hintView.setText(R.string.xlistview_footer_hint_normal);
				break;
		}
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored, so the margin never drops below 0.
		if (height < 0) return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		// Setting the layout params again is what makes the new margin apply at the next layout.
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) contentView.getLayoutParams()).bottomMargin;
	}

	/** Collapses the footer to zero height, so the list shows no footer row. */
	public void hide() {
		// Height 0 together with GONE collapses the content; show reverses both with WRAP_CONTENT
		// and VISIBLE.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
		contentView.setVisibility(View.GONE);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
		contentView.setVisibility(View.VISIBLE);
	}
}
