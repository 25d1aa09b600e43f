/*
 * Dialog for writing an evaluation with one of three levels (good, normal, bad) and free text,
 * keeping unsent text as a draft in the default SharedPreferences. The draft key is mUniqueKey
 * followed by "evaluate", so setUniqueKey must be called before the dialog is shown for onStart to
 * restore the right draft. Confirm passes curPositon, the chosen level and the text to the
 * OnClickListener's doConfirm and deletes the draft. Closing saves non-empty text as a draft or
 * deletes it, and every dismissal resets the level to good.
 */
package com.cyvaza.date.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.date.R;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;

public class AddEvaluateDialog extends BaseAlertDialog implements
		View.OnClickListener {

	private Button mBtn_confirm, mBtn_normal, mBtn_bad;
	Button mBtn_good;
	private ImageView mIv_close;
	private EditText mEdit_text;
	public static final int BAD_LEVEL = 0;
	public static final int NORMAL_LEVEL = 1;
	public static final int GOOD_LEVEL = 2;
	/**
	 * Matches the good button, which initViews also marks selected, so state and UI agree on a
	 * fresh dialog.
	 */
	int mCurLevel = GOOD_LEVEL;
	private OnClickListener mListener;
	private int curPositon;
	private SharedPreferences mSpf;
	/**
	 * Prefix for the draft key; left empty, every dialog instance shares the single key
	 * "evaluate".
	 */
	private String mUniqueKey = "";

	public AddEvaluateDialog(Context context) {
		this(context, null);
	}

	public AddEvaluateDialog(Context context,
			OnClickListener mListener) {
		super(context);

		this.mListener = mListener;
		mSpf = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Clears all three level buttons so the caller can then select exactly one.
	 */
	final void initLevelButtonStatus() {
		mBtn_good.setSelected(false);
		mBtn_normal.setSelected(false);
		mBtn_bad.setSelected(false);
	}

	@Override
	void initViews() {
		mBtn_confirm = (Button) findViewById(R.id.btn_confirm);
		mBtn_good = (Button) findViewById(R.id.btn_good_evaluation);
		mBtn_good.setSelected(true);
		mBtn_normal = (Button) findViewById(R.id.btn_normal_evaluation);
		mBtn_bad = (Button) findViewById(R.id.btn_bad_evaluation);
		mIv_close = (ImageView) findViewById(R.id.evaluate_iv_close);
		mEdit_text = (EditText) findViewById(R.id.edit_evaluation_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluate_iv_close: {
			// Closing with text stores it as a draft for this key; closing with empty text removes
			// any old draft so it does not come back.
			if (StringUtils.isNotEmpty(mEdit_text.getText()
					.toString())) {
				ToastUtils.showToast(mContext, "已保存草稿");
				SharedPreferences.Editor editor = mSpf.edit();
				editor.putString(mUniqueKey + "evaluate", mEdit_text
						.getText().toString());
				editor.commit();
			} else {
				SharedPreferences.Editor editor = mSpf.edit();
				editor.remove(mUniqueKey + "evaluate");
				editor.commit();
			}
		}
			dismiss();
			break;
		case R.id.btn_good_evaluation:
			initLevelButtonStatus();
			mBtn_good.setSelected(true);
			mCurLevel = GOOD_LEVEL;
			break;
		case R.id.btn_normal_evaluation:
			initLevelButtonStatus();
			mBtn_normal.setSelected(true);
			mCurLevel = NORMAL_LEVEL;
			break;
		case R.id.btn_bad_evaluation:
			initLevelButtonStatus();
			mBtn_bad.setSelected(true);
			mCurLevel = BAD_LEVEL;
			break;
		// With no listener the dialog simply closes and the draft stays in place.
		case R.id.btn_confirm: {
			if (mListener != null) {

				if (StringUtils.isEmpty(mEdit_text
						.getText().toString())) {
					ToastUtils
							.showToast(mContext, getContext().getString(
									R.string.add_evaluate_no_data_tip));
					// Leaves the switch before dismiss, so empty text shows a hint and keeps the
					// dialog open.
					break;
				}

				mListener.doConfirm(curPositon, mCurLevel,
						mEdit_text.getText().toString());
				SharedPreferences.Editor editor = mSpf.edit();
				editor.remove(mUniqueKey + "evaluate");
				editor.commit();
			}
		}
			dismiss();
			break;
		default:
			break;
		}

	}

	@Override
	int setCustomResId() {
		return R.layout.dialog_date_list_add_evaluation;
	}

	@Override
	void setListener() {
		mBtn_confirm.setOnClickListener(this);
		mBtn_good.setOnClickListener(this);
		mBtn_normal.setOnClickListener(this);
		mBtn_bad.setOnClickListener(this);
		mIv_close.setOnClickListener(this);

		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Reset on every dismissal, so reopening the same instance starts at the good
				// level even after an earlier bad choice.
				initLevelButtonStatus();
				mBtn_good.setSelected(true);
				mCurLevel = GOOD_LEVEL;
			}
		});
	}

	public void setListener(OnClickListener mListener) {
		this.mListener = mListener;
	}

	public void setCurPositon(int curPositon) {
		this.curPositon = curPositon;
	}

	public void setUniqueKey(String mUniqueKey) {
		this.mUniqueKey = mUniqueKey;
	}

	@Override
	protected void onStart() {
		// Runs before each show; the same instance may have been used with another key, so the
		// else branch clears the old text.
		String str = mSpf.getString(mUniqueKey + "evaluate", "");
		if (StringUtils.isNotEmpty(str)) {
			mEdit_text.setText(str);
			CharSequence text = mEdit_text.getText();
			// Puts the cursor after the restored draft; EditText returns an Editable, so the
			// Spannable cast holds.
			Selection.setSelection((Spannable) text, text.length());
		} else {
			mEdit_text.setText("");
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public interface OnClickListener {
		public void doConfirm(int position, int mCurLevel, String content);
	}

}
