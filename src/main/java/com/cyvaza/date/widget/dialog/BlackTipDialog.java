/*
 * Asks the user to confirm blacklisting. The black button calls doBlack on the listener if one was
 * given, and either button then closes the dialog. Without a listener the dialog is only
 * informational.
 */
package com.cyvaza.date.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.date.R;

public class BlackTipDialog extends BaseAlertDialog implements
		View.OnClickListener {

	private Button mBtn_black, mBtn_cancel;

	private OnClickListener listener;

	public BlackTipDialog(Context context) {
		this(context, null);
	}

	public BlackTipDialog(Context context, OnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	void initViews() {
		mBtn_black = (Button) findViewById(R.id.btn_black);
		mBtn_cancel = (Button) findViewById(R.id.btn_tip_cancel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_black:
			if (listener != null) {
				listener.doBlack();
			}
			break;
		default:
			break;
		}
		// Reached for both buttons, so cancel and confirm both close the dialog.
		dismiss();
	}

	@Override
	int setCustomResId() {
		return R.layout.dialog_single_tip_black;
	}

	@Override
	void setListener() {
		mBtn_black.setOnClickListener(this);
		mBtn_cancel.setOnClickListener(this);
	}

	public interface OnClickListener {
		public void doBlack();
	}

}
