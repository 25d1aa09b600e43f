/*
 * Confirmation dialog with a report button, a cancel button and a "don't show again" checkbox. The
 * report button calls doReport when a listener is set, and any click on either button closes the
 * dialog. When the box is ticked, either button also stores isFirstClickBadHead = false in the
 * default SharedPreferences.
 */
package com.cyvaza.date.widget.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.date.R;

public class BadHeadTipDialog extends BaseAlertDialog implements
		View.OnClickListener {

	private Button mBtn_report, mBtn_cancel;
	private CheckBox mCb;

	private OnClickListener listener;

	public BadHeadTipDialog(Context context) {
		this(context, null);
	}

	public BadHeadTipDialog(Context context, OnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	void initViews() {
		mCb = (CheckBox) findViewById(R.id.cb_no_tip);
		mBtn_report = (Button) findViewById(R.id.btn_report);
		mBtn_cancel = (Button) findViewById(R.id.btn_tip_cancel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_report:
			if (listener != null) {
				listener.doReport();
			}
			break;

		default:
			break;
		}

		// Checked after the switch, so cancelling with the box ticked also suppresses the tip.
		if (mCb.isChecked()) {
			SharedPreferences.Editor printer = PreferenceManager
					.getDefaultSharedPreferences(getContext()).edit();
			printer.putBoolean("isFirstClickBadHead", false);
			printer.commit();
		}

		dismiss();
	}

	@Override
	int setCustomResId() {
		return R.layout.dialog_single_tip_bad_head;
	}

	@Override
	void setListener() {
		mBtn_report.setOnClickListener(this);
		mBtn_cancel.setOnClickListener(this);
	}

	public interface OnClickListener {
		public void doReport();
	}

}
