/*
 * Lets the user search school names as they type and shows the matches in a list. Each non-blank
 * text change queues a UniversitySearchTask on a single-thread executor. UniversityHandler expects
 * message 11 carrying a list of names, and it shows, fills or hides the list. The handler holds
 * the activity weakly. onDestroy closes the DAO, clears the adapter and the handler's reference,
 * and shuts the executor down.
 */
package com.cyvaza.date.activity.center;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.database.UniversityDao;
import com.cyvaza.date.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @category 选择学校列表界面
 */
public class SelectUniversityActivity extends BaseActivity {

	/** 查询学校数据 */
	UniversityDao dataManager;
	/** 搜索关键字 */
	EditText searchInput;
	/** 搜索后的结果列表 */
	private ListView resultList;
	/** 搜索后的结果页面适配器 */
	ArrayAdapter<String> resultAdapter;
	/** 异步结果显示 */
	UniversityHandler resultHandler = new UniversityHandler(this);
	/** 输入变化时是否查询 */
	boolean searchEnabled = true;
	/** 按顺序执行查询 */
	ExecutorService searchExecutor = Executors.newSingleThreadExecutor();

	@Override
	protected void initView() {
		resultList = (ListView) findViewById(R.id.lv_university_names_content);
		searchInput = (EditText) findViewById(R.id.et_university_key_name);
		((TextView) findViewById(R.id.text_title)).setText("查询学校");
	}

	/**
	 * The text watcher is an inner class, so it reads searchEnabled and uses this activity's
	 * executor directly. The other listeners receive the activity as an argument.
	 */
	@Override
	protected void initListener() {
		findViewById(R.id.rl_bt_back).setOnClickListener(
				new UniversityBackListener(this));
		findViewById(R.id.button_do).setOnClickListener(
				new UniversityConfirmListener(this));// 确定
		searchInput.addTextChangedListener(new UniversityTextWatcher());// 输入关键字查询
		resultList.setOnItemClickListener(new UniversityItemClickListener(this));// 单击事件
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ownerinfo_select_university);
		dataManager = new UniversityDao();
		initView();
		initListener();
	}

	/**
	 * Clearing the handler's reference means results that arrive after destruction are dropped by
	 * handleMessage's null check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataManager != null) {
			dataManager.close();
			dataManager = null;
		}
		if (resultAdapter != null) {
			resultAdapter.clear();
			resultAdapter = null;
		}
		if (resultHandler != null) {
			resultHandler.clearActivity();
			resultHandler = null;
		}
		// shutdown lets queued searches finish and accepts no new ones.
		searchExecutor.shutdown();
	}

	class UniversityTextWatcher implements TextWatcher {

		final SelectUniversityActivity activity = SelectUniversityActivity.this;

		@Override
		public void afterTextChanged(Editable s) {
			// Blank input, or a change made while searchEnabled is false, hides the list and turns
			// searching back on, so only one change is skipped after the flag is cleared.
			// Otherwise each change queues its own search on a single worker thread; these run
			// in order, so the last result to arrive belongs to the latest input.
			if (!StringUtils.isNotBlank(s.toString()) || !searchEnabled) {
				resultList.setVisibility(View.GONE);
				// 恢复查询
				searchEnabled = true;
			} else {
				// 按关键字查询大学
				searchExecutor.execute(new UniversitySearchTask(this, s));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * It is static with a WeakReference so pending messages do not keep a destroyed activity
	 * alive. Each access re-reads the reference after the null check at the top.
	 */
	static class UniversityHandler extends Handler {

		WeakReference<SelectUniversityActivity> activityRef;

		public UniversityHandler(SelectUniversityActivity activity) {
			activityRef = new WeakReference<SelectUniversityActivity>(activity);
		}

		public void clearActivity() {
			if (activityRef != null) {
				activityRef.clear();
			}
		}

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// 界面已销毁
			if (activityRef.get() == null) {
				return;
			}
			switch (msg.what) {
			case 11:
				@SuppressWarnings("unchecked")
				List<String> location = (List<String>) msg.obj;
				// An empty or missing list hides the results and leaves the adapter's old contents
				// in place.
				if (location == null || location.size() <= 0) {
					// 隐藏列表
					if (activityRef.get().resultList.getVisibility() != View.GONE) {
						activityRef.get().resultList.setVisibility(View.GONE);
					}
					break;
				}
				if (activityRef.get().resultList.getVisibility() != View.VISIBLE) {
					activityRef.get().resultList.setVisibility(View.VISIBLE);
				}
				// 设置数据
				if (activityRef.get().resultAdapter == null) {
					// The first non-empty result builds the adapter around the delivered list
					// itself, using the application context.
					activityRef.get().resultAdapter = new ArrayAdapter<String>(
							activityRef.get().getApplicationContext(),
							R.layout.item_select_university_list_view, location);
					activityRef.get().resultList
							.setAdapter(activityRef.get().resultAdapter);
				} else {
					// Clearing the adapter also empties the list it wraps. After that, the new
					// names are added, or on older devices the adapter is replaced.
					activityRef.get().resultAdapter.clear();
					// android 4.0 支持
					if (Build.VERSION.SDK_INT >= 15) {
						activityRef.get().resultAdapter.addAll(location);
					} else {
						activityRef.get().resultAdapter = new ArrayAdapter<String>(
								activityRef.get().getApplicationContext(),
								R.layout.item_select_university_list_view,
								location);
						activityRef.get().resultList
								.setAdapter(activityRef.get().resultAdapter);
					}
					activityRef.get().resultAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

}
