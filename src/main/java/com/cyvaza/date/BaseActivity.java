/*
 * Gives the app's plain activities shared behaviour: screen size read in onCreate, a reusable
 * waiting dialog, tip dialogs chosen by a numeric code, and start and finish helpers that pair
 * each navigation call with a slide or roll animation. Lifecycle overrides report pause and resume
 * to StatService and clear the image memory cache on low memory. They also finish on an "exit"
 * extra in a new intent and, on start, hand off to UrlJumpUtil when a pending URL jump exists.
 * Subclasses must supply initView and initListener.
 */
package com.cyvaza.date;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.baidu.mobstat.StatService;
import com.date.R;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.entity.UrlJumpUtil;
import com.cyvaza.date.widget.dialog.DefriendTipDialog;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {
	public com.cyvaza.date.log.LogSink logger;
	public ActivityStack activityStack;
	public int screenWidth;
	public int screenHeight;
	public DialogWaiting waitingDialog;

	public BaseActivity() {
		// This runs before onCreate, so it only obtains the shared ActivityStack; it does not
		// register this activity with it.
		activityStack = ActivityStack.getInstance(this);
		logger = com.cyvaza.date.log.LoggerFactory.getLogger(getClass());
	}

	private void showTypeOneTip(String s)
	{
		(new DefriendTipDialog(this, s, 1)).show();
	}

	private void showTypeTwoTip(String s)
	{
		(new DefriendTipDialog(this, s, 2)).show();
	}

	public void finishSlideRight()
	{
		// overridePendingTransition must follow finish or start directly, because it only applies
		// to the transition that was just requested.
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected abstract void initListener();

	protected abstract void initView();

	public void refresh()
	{
	}

	public void showWaitingDialog(Context context)
	{
		// The dialog is built on the first call and reused afterwards, so the context passed to
		// later calls is ignored.
		if(waitingDialog == null)
			waitingDialog = new DialogWaiting(context, R.style.DialogWaiting);
		waitingDialog.show();
	}

	public void startActivityRollUp(Intent intent)
	{
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	public void startActivityForResultRollUp(Intent intent, int i)
	{
		startActivityForResult(intent, i);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	public boolean showTip(int i, String s)
	{
		boolean flag = false;
		// Codes 2 and 3 show a type-1 tip and code 1 shows a type-2 tip. The result is true only
		// when a dialog was shown, so showTip(3, s) returns true while showTip(0, s) shows nothing
		// and returns false.
		switch(i)
		{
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

	public void finishSlideLeft()
	{
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void startActivitySlideLeft(Intent intent)
	{
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void startActivityForResultSlideLeft(Intent intent, int i)
	{
		startActivityForResult(intent, i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void finishRollDown()
	{
		super.finish();
		// A zero enter animation leaves the revealed activity unanimated, while the finishing one
		// rolls down.
		overridePendingTransition(0, R.anim.roll_down);
	}

	public void dismissWaitingDialog()
	{
		if(waitingDialog != null && waitingDialog.isShowing())
			waitingDialog.dismiss();
	}

	@Override
	public void onActivityResult(int i, int j, Intent intent)
	{
		super.onActivityResult(i, j, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before super.onCreate and before any content is set.
		// Value 1 is Window.FEATURE_NO_TITLE, which BaseFragmentActivity names explicitly.
		requestWindowFeature(1);
		super.onCreate(savedInstanceState);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float density = displaymetrics.density;
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		logger.debug((new StringBuilder("  mScreenWidth---->")).append(screenWidth).append("  mScreenHeight---->").append(screenHeight).append("   density---->").append(density).toString());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// An "exit" extra asks this activity to close itself.
		if(intent.getBooleanExtra("exit", false))
			finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A jump is replayed only while the flag is on and UrlJumpUtil holds at least one
		// parameter; otherwise start proceeds normally.
		if(AppFlags.isEnabled && UrlJumpUtil.params != null && UrlJumpUtil.params.size() > 0)
			UrlJumpUtil.startSpecifiedActivityFromUrl(this);
	}

}
