/*
 * Tells the user that a relationship was removed, in one of two directions chosen by
 * mNeedShowWhatDialog. initViews builds the tip text once from a string resource, inserting the
 * nickname when it is non-empty. The only button closes the dialog.
 */
package com.cyvaza.date.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.utils.StringUtils;

public class DefriendTipDialog extends BaseAlertDialog implements
		View.OnClickListener {

	private Button mBtn;
	private String mNickName;
	public static final int OTHER_DEFRRIEND_ME = 1;
	public static final int ME_DEFRRIEND_OTHER = 2;

	/**
	 * Stays 0 with the one-argument constructor, which matches neither constant, so the tip text
	 * is left empty.
	 */
	private int mNeedShowWhatDialog;

	public DefriendTipDialog(Context context) {
		super(context);
	}

	public DefriendTipDialog(Context context, String nickName,
			int needShowWhatDialog) {
		super(context);
		mNickName = nickName;
		mNeedShowWhatDialog = needShowWhatDialog;
	}

	@Override
	void initViews() {
		mBtn = (Button) findViewById(R.id.btn_know);

		TextView tv = (TextView) findViewById(R.id.tv_tip_content);

		String tip = "";

		switch (mNeedShowWhatDialog) {
		case OTHER_DEFRRIEND_ME:
			// Without a nickname a separate resource is used, so the format string never receives
			// a missing name.
			if (StringUtils.isEmpty(mNickName)) {
				tip = mContext.getString(R.string.other_defriend_me_no_nickname);
			} else {
				tip = String
						.format(mContext.getString(R.string.other_defriend_me),
								mNickName);
			}
			break;
		case ME_DEFRRIEND_OTHER:
			if (StringUtils.isEmpty(mNickName)) {
				tip = mContext.getString(R.string.me_defriend_other_no_nickname);
			} else {
				tip = String
						.format(mContext.getString(R.string.me_defriend_other),
								mNickName);
			}
			break;
		default:
			break;
		}

		tv.setText(tip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_know:

			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	int setCustomResId() {
		return R.layout.dialog_defriend_tip;
	}

	@Override
	void setListener() {
		mBtn.setOnClickListener(this);
	}

}
