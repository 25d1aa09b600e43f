/*
 * The dialog's content comes from R.layout.dialog_update via setCustomResId. initViews then finds
 * and labels the message and the two buttons. setListener uses the buttons that initViews finds,
 * so it must run after it, and it routes both buttons to onClick.
 */
package com.cyvaza.date.widget.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;

/**
 * Tells that a new version exists. "Update now" opens the download url in the browser, "later"
 * only closes; either way the dialog is dismissed, so the owner's dismiss listener runs.
 */
public class UpdateDialog extends BaseAlertDialog implements View.OnClickListener {

	private String downUrl;
	private TextView messageText;
	private Button updateButton, laterButton;

	public UpdateDialog(Context context) {
		super(context);
	}

	/**
	 * Needs to be set before the user taps "update now"; while it is null, that button only
	 * dismisses.
	 */
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	@Override
	void initViews() {
		messageText = (TextView) findViewById(R.id.text_update_message);
		updateButton = (Button) findViewById(R.id.btn_update_now);
		laterButton = (Button) findViewById(R.id.btn_update_later);
		messageText.setText(R.string.tip_update_app);
		updateButton.setText(R.string.text_button_update_now);
		laterButton.setText(R.string.text_button_wait);
	}

	@Override
	void setListener() {
		updateButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
	}

	@Override
	int setCustomResId() {
		return R.layout.dialog_update;
	}

	@Override
	public void onClick(View v) {
		// The browser opens only for the update button with a url set; every click ends in
		// dismiss.
		if (v.getId() == R.id.btn_update_now && downUrl != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
				// FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				log.error("open update url", e);
			}
		}
		dismiss();
	}
}
