package com.cyvaza.date.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.date.R;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;

class UniversityConfirmListener implements View.OnClickListener {
	final SelectUniversityActivity activity;

	UniversityConfirmListener(SelectUniversityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any typed text is accepted, not only list picks. It comes back under "university" with
		// RESULT_OK. Empty input shows a toast and keeps the screen open.
		if (StringUtils.isNotEmpty(this.activity.searchInput.getText().toString())) {
			Intent data = new Intent();
			data.putExtra("university", this.activity.searchInput.getText().toString());
			this.activity.setResult(Activity.RESULT_OK, data);
			this.activity.finish();
		} else {
			ToastUtils.showToast(this.activity.getApplication(), this.activity.getString(R.string.profile_university_is_not_empty));
		}
	}
}
