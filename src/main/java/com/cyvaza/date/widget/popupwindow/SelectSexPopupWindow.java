/*
 * Bottom sheet for choosing a sex during registration: tapping male or female writes the matching
 * string into textSex and closes the sheet. viewTop is kept in step with the sheet, made visible
 * by show() and hidden again in the dismiss listener. When PrefectRegister.sFirstRun is set,
 * dismissal also casts the weakly held activity to PrefectRegister and shows its sex tip dialog,
 * so setmActivity must be called with that activity before the sheet can be dismissed on a first
 * run.
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.register.PrefectRegister;

import java.lang.ref.WeakReference;

public class SelectSexPopupWindow {
	View parent;
	Context context;

	/**
	 * Weak reference so the popup does not keep the activity alive; it is only read in the dismiss
	 * listener.
	 */
	WeakReference<BaseActivity> mActivity;

	View popLayout;
	PopupWindow mPopWindow;

	TextView textSex;
	View viewTop;

	public SelectSexPopupWindow(Context context, View parent, TextView textSex, View viewTop) {
		this.context = context;
		this.parent = parent;
		this.textSex = textSex;
		this.viewTop = viewTop;
		initPopWindow();
	}

	private void initPopWindow() {
		popLayout = View.inflate(context, R.layout.popwindow_register_sex, null);

		if (mPopWindow == null) {
			mPopWindow = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			popLayout.findViewById(R.id.tv_male).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textSex.setText(R.string.register_sex_male);
					// Closing here runs the dismiss listener, so viewTop is hidden and the
					// first-run tip shown just as for an outside touch.
					mPopWindow.dismiss();
				}
			});

			popLayout.findViewById(R.id.tv_female).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					textSex.setText(R.string.register_sex_female);
					mPopWindow.dismiss();
				}
			});

			mPopWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					viewTop.setVisibility(View.GONE);
					if (PrefectRegister.sFirstRun) {
						((PrefectRegister)mActivity.get()).showTipDialog(R.string.register_tip_sex);
					}
				}
			});
		}
		mPopWindow.setAnimationStyle(R.style.PopupAnimation);
		// Fully transparent background, needed for the outside-touchable setting to close the
		// sheet.
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopWindow.setOutsideTouchable(true);

		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}

	public void setmActivity(BaseActivity mActivity) {
		this.mActivity = new WeakReference<BaseActivity>(mActivity);
	}

	public void show() {
		// viewTop is shown before the sheet opens and hidden only in onDismiss, which keeps the
		// two paired.
		viewTop.setVisibility(View.VISIBLE);
		mPopWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
