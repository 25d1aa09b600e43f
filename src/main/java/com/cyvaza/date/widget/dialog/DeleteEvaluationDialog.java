/*
 * Confirms deleting an evaluation and offers a "don't prompt again" toggle. Tapping the toggle
 * flips selected and its view state without closing the dialog. Cancel and delete both close it
 * and, when the toggle is on, store dateEvaluate_no_tip = true in the default SharedPreferences.
 * Delete also calls doDelete with the position set through setCurPosition.
 */
package com.cyvaza.date.widget.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;

public class DeleteEvaluationDialog extends BaseAlertDialog implements
		View.OnClickListener {

	private Button mBtn_delete, mBtn_cancel;
	private TextView mTv_choose;
	/**
	 * Not reset on dismiss, so a reused instance keeps the last toggle value.
	 */
	boolean selected = false;

	private OnClickListener listener;
	private int curPosition;
	private SharedPreferences mSpf;

	public DeleteEvaluationDialog(Context context) {
		this(context, null);
	}

	public DeleteEvaluationDialog(Context context,
			OnClickListener listener) {
		super(context);
		this.listener = listener;
		mSpf = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	void initViews() {
		mBtn_delete = (Button) findViewById(R.id.btn_delete);
		mBtn_cancel = (Button) findViewById(R.id.btn_tip_cancel);
		mTv_choose = (TextView) findViewById(R.id.choose_no_tip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_no_tip:
			selected = !selected;
			mTv_choose.setSelected(selected);
			// 切换"不再提示"时不关闭对话框
			return;
		case R.id.btn_tip_cancel: {
			if (selected) {
				SharedPreferences.Editor editor = mSpf.edit();
				editor.putBoolean("dateEvaluate_no_tip", true);
				editor.commit();
			}
		}
			break;
		case R.id.btn_delete:
			if (listener != null) {
				// Here the flag is saved only when a listener is set; without one, delete just
				// closes the dialog.
				if (selected) {
					SharedPreferences.Editor editor = mSpf.edit();
					editor.putBoolean("dateEvaluate_no_tip", true);
					editor.commit();
				}
				listener.doDelete(curPosition);
			}
			break;
		default:
			break;
		}
		dismiss();
	}

	@Override
	int setCustomResId() {
		return R.layout.dialog_date_list_delete_evaluation;
	}

	@Override
	void setListener() {
		mBtn_delete.setOnClickListener(this);
		mBtn_cancel.setOnClickListener(this);
		mTv_choose.setOnClickListener(this);
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	public interface OnClickListener {
		public void doDelete(int currentClick);
	}

	public void setCurPosition(int curPositon) {
		this.curPosition = curPositon;
	}

}
