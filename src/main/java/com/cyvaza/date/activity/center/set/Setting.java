/*
 * Settings screen activity. onCreate builds a ReportRequestHelper wired to a SettingHandler, binds
 * views and listeners, and sets the three notification toggles from AppPreferences. It then
 * resolves the package name and calls the helper's clearCacheAsync through showTypeOneTip. One
 * onClick dispatches every row by view id. Clearing the cache shows waiting dialog 201, runs the
 * helper's clearCache and empties the ImageLoader disk cache. Log-out and exit open confirmation
 * dialogs built in onCreateDialog. Picking a feedback type in the bottom popup opens Feedback with
 * that type.
 */
package com.cyvaza.date.activity.center.set;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.popupwindow.BottomPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListener;
import com.cyvaza.date.widget.popupwindow.PopCell;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 设置界面
 */
@SuppressLint("HandlerLeak") public class Setting extends BaseActivity implements View.OnClickListener, OnItemSelectedListener {

	private LogSink logger = LoggerFactory.getLogger(getClass());

	private RelativeLayout backLayout;
	private Button exitButton;

	/** 评价 */
	private View appraiseView;
	/** 反馈 */
	private View suggestView;
	/** QDate简介 */
	private View aboutView;
	/** 清理缓存 */
	private View clearCacheView;
	/** 退出登录 */
	private View loginOutView;

	/**
	 * Package-visible so SettingHandler can write the size text into it and read it back for the
	 * cleared-cache toast.
	 */
	TextView cacheSizeText;

	/** 推送通知 */
	private Button remindToggle;
	/** 消息提醒 启用声音 */
	private Button remindVoiceToggle;
	/** 消息提醒 免打扰 */
	private Button remindDisturbToggle;

	/** boolean，被点击开关的状态 */
	private boolean toggleState;

	/** 管理本地缓存的对象 */
	private ReportRequestHelper cacheManager;

	/**
	 * Set to this activity in onCreate and null before that. Everything that uses it must run
	 * after that assignment.
	 */
	Context context;
	private PackageManager packageManager;

	private String packageName;
	
	/**常见问题 */
	private RelativeLayout faqLayout;

	/**
	 * Created with the activity object, so it is bound to the thread that builds the activity.
	 * onCreate hands it to cacheManager.
	 */
	private Handler handler = new SettingHandler(this);

	@Override
	protected void initView() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
		findViewById(R.id.button_do).setVisibility(View.GONE);

		exitButton = (Button) findViewById(R.id.exit_app);

		appraiseView = findViewById(R.id.view_appraise);
		suggestView = findViewById(R.id.view_suggest);
		aboutView = findViewById(R.id.view_about);
		clearCacheView = findViewById(R.id.view_clear_cache);
		loginOutView = findViewById(R.id.view_login_out);
		cacheSizeText = (TextView) findViewById(R.id.text_cachesize);
		remindToggle = (Button) findViewById(R.id.toggle_remind);
		remindVoiceToggle = (Button) findViewById(R.id.toggle_remind_voice);
		remindDisturbToggle = (Button) findViewById(R.id.toggle_remind_disturb);
		faqLayout = (RelativeLayout) findViewById(R.id.rl_faq);
	}

	@Override
	protected void initListener() {
		backLayout.setOnClickListener(this);

		exitButton.setOnClickListener(this);
		appraiseView.setOnClickListener(this);
		suggestView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		clearCacheView.setOnClickListener(this);
		loginOutView.setOnClickListener(this);
		remindToggle.setOnClickListener(this);
		remindVoiceToggle.setOnClickListener(this);
		remindDisturbToggle.setOnClickListener(this);
		faqLayout.setOnClickListener(this);
	}

	/**
	 * Needs cacheManager, which is only created in onCreate, so this must not be called earlier.
	 */
	private void showTypeOneTip(String tip) {
		cacheManager.clearCacheAsync(context);
	}

	/**
	 * Runs the helper's clearCache on the calling thread. Any exception is logged and swallowed,
	 * so the click handler still goes on to clear the image cache.
	 */
	private void showTypeTwoTip(String tip) {
		try {
			cacheManager.clearCache(context);
		} catch (Exception e) {
			logger.error("clear cache data ", e);
		}
	}

	/**
	 * 设置各开关的显示状态
	 */
	private void initToggles() {
		// Selected means the preference is off. Each button shows the negation of its stored flag,
		// and onClick keeps this mapping.
		remindToggle.setSelected(!AppPreferences.isPushMsg(context));
		remindVoiceToggle.setSelected(!AppPreferences.isRemindVoice(context));
		remindDisturbToggle.setSelected(!AppPreferences.isNotDisturb(context));
	}

	/**
	 * 显示“我要反馈”选择弹出框
	 */
	private void showSuggestPopup() {
		// Setting itself is passed in as the listener, so a chosen cell reaches onChangeValue.
		List<PopCell> cells = OptionCellHelper.getFeedbackContentCells(this);
		BottomPopWindow pw = new BottomPopWindow(this, R.id.view_suggest,
				findViewById(R.id.view_setting), this, cells);
		pw.show();
	}

	/**
	 * Left empty: closing the popup needs no action on this screen.
	 */
	@Override
	public void dismiss() {

	}

	/**
	 * Looks up this app's own package through PackageManager. A null result or any exception
	 * leaves "com.date" in packageName.
	 */
	private void loadPackageName() {
		try {
			packageName = packageManager.getPackageInfo(getPackageName(), 0).packageName;
			if (packageName == null) {
				packageName = "com.date";
			}
		} catch (Exception e) {
			packageName = "com.date";
			logger.error("get package name :", e);
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bt_back:
		case R.id.button_back:
			finish();
			break;
		// 开启关闭通知推送
		case R.id.toggle_remind:
			// Stores the old selected state as the new preference. Example: selected (off) becomes
			// unselected and stores true (on), which matches the negation used in initToggles.
			toggleState = remindToggle.isSelected();
			remindToggle.setSelected(toggleState ? false : true);
			AppPreferences.setPushMsg(context, toggleState);
			break;
		// 开启关闭声音提醒
		case R.id.toggle_remind_voice:
			toggleState = remindVoiceToggle.isSelected();
			remindVoiceToggle.setSelected(toggleState ? false : true);
			AppPreferences.setRemindVoice(context, toggleState);
			break;
		// 开启关闭免打扰
		case R.id.toggle_remind_disturb:
			toggleState = remindDisturbToggle.isSelected();
			remindDisturbToggle.setSelected(toggleState ? false : true);
			AppPreferences.setNotDisturb(context, toggleState);
			break;
		// 显示反馈弹出框
		case R.id.view_suggest:
			showSuggestPopup();
			break;
		// 平台介绍
		case R.id.view_about:
			Intent intent = new Intent(context, QDateAbout.class);
			startActivity(intent);
			overridePendingTransition(com.date.R.anim.roll_up, com.date.R.anim.roll);
			break;
		// 常见问题
		case R.id.rl_faq:
			// 统计“常见问题”模块
			StatisticsReporter.report(this, "SetupQA", getString(R.string.SetupQA));
			Intent faqIntent = new Intent(context,Faq.class);
			startActivity(faqIntent);
			break;
		
		// 清理缓存
		case R.id.view_clear_cache:
			// The waiting dialog is shown before the blocking clear; SettingHandler closes it when
			// message 40 arrives.
			showDialog(201);
			showTypeTwoTip(packageName);
			// Universal Image Loader's disk cache is cleared separately, after the helper's clear.
			ImageLoader.getInstance().clearDiskCache();
			break;
		// 退出当前账号
		case R.id.view_login_out:
			// Dialog 209 carries the checkbox that decides whether the saved login is erased.
			showDialog(209);
			break;
		// 退出软件
		case R.id.exit_app:
			showDialog(222);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_setting);
		// Must be assigned before initToggles, the helper constructor and showTypeOneTip, which
		// all read context.
		context = this;
		packageManager = getPackageManager();
		cacheManager = new ReportRequestHelper(this);
		// The handler is set before any helper work starts, so its messages reach SettingHandler.
		cacheManager.setHandler(handler);

		initView();
		initListener();
		initToggles();
		// Resolved before showTypeOneTip is called with packageName.
		loadPackageName();
		showTypeOneTip(packageName);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 201:
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			((DialogWaiting) dialog).setWaitingTextContent(R.string.text_hand_cache);
			break;

		case 222:
			dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_tip)
					.setMessage(R.string.dialog_confirm_exit_app)
					.setPositiveButton(R.string.text_button_ok, new ExitClickListener(this))
					.setNegativeButton(R.string.text_button_cancel, null).create();
			break;

		case 223:
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			((DialogWaiting) dialog).setWaitingTextContent(R.string.text_check_update);
			break;

		case 209:
			// A new checkbox is built with the dialog and given to ClearLoginClickListener, which
			// reads it when OK is pressed.
			CheckBox removeSaveInfoCB = new CheckBox(this);
			removeSaveInfoCB.setText(R.string.exit_save_info_option);
			removeSaveInfoCB.setTextColor(getResources().getColor(android.R.color.white));
			dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_tip)
					.setView(removeSaveInfoCB)
					.setMessage(R.string.dialog_confirm_login_out)
					.setPositiveButton(R.string.text_button_ok,
							new ClearLoginClickListener(this, removeSaveInfoCB))
					.setNegativeButton(R.string.text_button_cancel, null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 选择反馈类型后打开反馈界面
	 */
	@Override
	public void onChangeValue(int position, OptionCell cell) {
		// The chosen cell's id is sent as the "type" extra.
		Intent intent = new Intent(this, Feedback.class);
		intent.putExtra("type", cell.getId());
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishSlideRight();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
