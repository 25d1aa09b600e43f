/*
 * Base class for the full-screen, untitled, transparent-background dialogs in this package.
 * onCreate calls setCustomResId, initViews and setListener in that order.
 */
package com.cyvaza.date.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.date.R;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

public abstract class BaseAlertDialog extends Dialog {
	public LogSink log = LoggerFactory.getLogger(this.getClass());
	public Context mContext;

	public BaseAlertDialog(Context context) {
		super(context, R.style.NoTitleFullScreenDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each subclass fills its fields in initViews and wires them in setListener, so the layout
		// must be inflated before both.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView();
		initViews();
		setListener();
	}

	abstract void initViews();

	abstract void setListener();

	abstract int setCustomResId();

	// 使用子类提供的布局作为内容视图
	public void setContentView() {
		setContentView(setCustomResId());
	}

}
