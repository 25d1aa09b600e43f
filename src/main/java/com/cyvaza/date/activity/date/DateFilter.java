/*
 * Shows the date filter layout and keeps references to its age input, city and friend-aim views.
 */
package com.cyvaza.date.activity.date;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.date.R;

public class DateFilter extends Activity
{
	private EditText ageInput;

	private TextView cityText;

	private TextView friendAimText;

	private void bindViews()
	{
		this.ageInput = ((EditText) this.findViewById(R.id.text_filter_age));
		this.cityText = ((TextView) this.findViewById(R.id.text_filter_city));
		this.friendAimText = ((TextView) this.findViewById(R.id.text_filter_friend_aim));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_date_filter);
		// Must follow setContentView, because findViewById searches the layout that setContentView
		// inflated.
		bindViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
