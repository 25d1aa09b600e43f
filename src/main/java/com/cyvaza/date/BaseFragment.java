/*
 * Gives the app's fragments shared screen metrics, waiting and loading dialogs, code-driven tip
 * dialogs and animated result launches. onCreate reads the screen size and the visible frame's top
 * offset from the host activity. onCreateView then calls createView, initView and initListener in
 * that order and returns the stored rootView. Subclasses also implement initData and initEvent.
 */
package com.cyvaza.date;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.date.R;
import com.cyvaza.date.widget.dialog.DefriendTipDialog;
import com.cyvaza.date.widget.dialog.DialogWaiting;

public abstract class BaseFragment extends Fragment {
	public int screenWidth;
	protected int screenHeight;
	protected DialogWaiting waitingDialog;
	protected DialogWaiting loadingDialog;
	protected View rootView;
	protected int statusBarHeight;

	public BaseFragment() {
	}

	private void showTypeOneTip(String s) {
		(new DefriendTipDialog(getActivity(), s, 1)).show();
	}

	private void showTypeTwoTip(String s) {
		(new DefriendTipDialog(getActivity(), s, 2)).show();
	}

	protected abstract View createView();

	public View findView(int i) {
		// This is valid only after onCreateView has stored rootView; before that, rootView is
		// null.
		return rootView.findViewById(i);
	}

	public void showWaitingDialog(Context context) {
		// Unlike showLoadingDialog, this builds a fresh dialog on every call and overwrites the
		// field, so dismissWaitingDialog reaches only the most recent one.
		waitingDialog = new DialogWaiting(context, R.style.DialogWaiting);
		waitingDialog.setWaitingTextContent(R.string.dialog_submit_waiting);
		waitingDialog.show();
	}

	public void startActivityForResultFromParent(Intent intent, int i) {
		startActivityForResult(intent, i);
		// The animation is applied to the host activity's parent, so the host must be embedded in
		// another activity for getParent to return one.
		getActivity().getParent().overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}

	public boolean showTip(int i, String s) {
		boolean flag = false;
		switch (i) {
		default:
			break;

		case 2: // '\002'
		case 3: // '\003'
			showTypeOneTip(s);
			flag = true;
			break;

		case 1: // '\001'
			showTypeTwoTip(s);
			flag = true;
			break;
		}
		return flag;
	}

	protected abstract void initView();

	public void showLoadingDialog(Context context) {
		// The loading dialog is created once and reused; it has no custom text, unlike the waiting
		// dialog.
		if (loadingDialog == null)
			loadingDialog = new DialogWaiting(context, R.style.DialogWaiting);
		loadingDialog.show();
	}

	public void startActivityForResultSlideLeft(Intent intent, int i) {
		startActivityForResult(intent, i);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	protected abstract void initListener();

	public abstract void initData();

	public abstract void initEvent();

	/**
	 * 重新加载当前页面的数据, 子类按需覆盖
	 */
	public void refresh() {
	}

	/**
	 * 页面切换到前台时调用, 子类按需覆盖
	 */
	public void onShow() {
	}

	public View getRootView() {
		return rootView;
	}

	public void dismissWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing())
			waitingDialog.dismiss();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(
				displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		Rect localRect = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(localRect);
		// The top edge of the window's visible frame is kept as the status-bar height.
		statusBarHeight = localRect.top;
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
			Bundle bundle) {
		// createView must run first because initView and initListener typically reach views
		// through findView, which reads rootView.
		rootView = createView();
		initView();
		initListener();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
