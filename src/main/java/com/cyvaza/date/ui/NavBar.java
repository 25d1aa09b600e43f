/*
 * Binds a three-section navigation bar (user, sort, close) and its two dividers from the activity
 * layout, and forwards clicks on any section to one NavClickListener. bind must run before
 * hideSection, and its listener must be non-null because onClick calls it without a check.
 */
package com.cyvaza.date.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;

public class NavBar implements View.OnClickListener {

	public interface NavClickListener {
		void onNavClick(View view);
	}

	public View userView;

	public View sortView;

	public View closeView;

	public TextView userText;

	public TextView typeText;

	public TextView closeText;

	public ImageView firstDivider;

	public ImageView secondDivider;

	public NavClickListener listener;

	private void bindClicks() {
		userView.setOnClickListener(this);
		sortView.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

	public void hideSection(int which) {

		// 1 and 2 both hide the first divider, 3 hides the second, and any other value changes
		// nothing.
		switch (which) {
		case 1:
			userView.setVisibility(View.GONE);
			firstDivider.setVisibility(View.GONE);
			break;

		case 2:
			sortView.setVisibility(View.GONE);
			firstDivider.setVisibility(View.GONE);
			break;

		case 3:
			closeView.setVisibility(View.GONE);
			secondDivider.setVisibility(View.GONE);
			break;
		}
	}

	public void bind(Activity act, NavClickListener listener) {
		this.listener = listener;

		// The casts require these ids to be LinearLayouts even though the fields are typed as
		// View.
		userView = (LinearLayout) act.findViewById(R.id.view_user);
		sortView = (LinearLayout) act.findViewById(R.id.view_sort);
		closeView = (LinearLayout) act.findViewById(R.id.view_close);

		userText = (TextView) act.findViewById(R.id.text_nav_user);
		typeText = (TextView) act.findViewById(R.id.text_nav_type);
		closeText = (TextView) act.findViewById(R.id.text_nav_close);

		firstDivider = (ImageView) act.findViewById(R.id.iv_first_divider);
		secondDivider = (ImageView) act.findViewById(R.id.iv_second_divider);

		bindClicks();
	}

	@Override
	public void onClick(View v) {
		this.listener.onNavClick(v);
	}

}
