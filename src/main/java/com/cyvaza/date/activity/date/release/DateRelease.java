/*
 * Lets the user publish a date or gift announcement for a store activity passed in through Intent
 * extras, or edit an existing one. The note can be typed, recorded as voice, or picked from a
 * template list in a sliding right-hand panel. The three tabs share inputMode, currentTab and the
 * remaining-character counters. On submit, voice mode first uploads the recording and the upload
 * response then triggers the edit or complete call. Text and template modes check length and
 * emptiness, then ask AppDataAccess to check for sensitive words. The network helpers are given
 * uiHandler, and the JSON response strings are parsed by the on...Result methods below. onCreate
 * must fill dateInfo and dataSource before initView, because initView reads both.
 */
package com.cyvaza.date.activity.date.release;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.common.OnSelectionListener;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.common.OptionListAdapter;
import com.cyvaza.date.activity.date.DateRequester;
import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftRequestManager;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.activity.date.thanks.RecordSound;
import com.cyvaza.date.entity.AppDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.ResultCallback;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.utils.image.DrawableLoader;
import com.cyvaza.date.widget.dialog.DialogAddressManage;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;
import com.cyvaza.date.widget.slidemenu.SlidingView;
import com.cyvaza.date.widget.wheelview.OnTimeChangedListener;
import com.cyvaza.date.widget.wheelview.TimeWheelPublishDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements its own click, item-click, selection, event, scroll and time listeners, so a single
 * instance handles every callback registered in initListener.
 */
public class DateRelease extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnSelectionListener,
		EventListener, ResultCallback,
		SlidingView.OnScrollCloseListener, SlidingView.OnScrollOpenListener,
		OnTimeChangedListener {

	/** 日志 */
	private LogSink logger = LoggerFactory.getLogger(getClass());
	/**
	 * Built in a field initializer using this; onCreate pushes the activity onto it and onDestroy
	 * removes it, so the pushes and removals stay paired.
	 */
	private ActivityStack appMonitor = ActivityStack.getInstance(this);
	Context context;
	private EventBus broadcastManager;
	private UserManager serviceManager;

	/**
	 * A center view holding the form and a right view holding the option list; only the right
	 * panel is ever opened, because initView disables the left one.
	 */
	private SlidingMenu slidingMenu;
	private View topView;
	private View rightView;
	private View centerView;

	private RelativeLayout backLayout;
	private Button finishButton;
	private LinearLayout textNoteTab;
	private LinearLayout audioRecordTab;
	private LinearLayout templateNoteTab;
	private TextView titleView;
	ImageView packageImage;
	private ImageView sliderImage;

	private TextView shopNameView, moneyView, shopLocationView, distanceView;
	private ImageView distanceIcon;
	private TextView optionTitleView;
	private Button optionOkButton;
	private ListView optionListView;
	private OptionListAdapter optionAdapter;
	/**
	 * Set only by onContextItemSelected from the pay-way context menu.
	 */
	private OptionCell selectedOption; // 用户选择的付款方式

	EditText noteEdit;
	EditText templateNoteEdit;

	private Button recordButton, playButton;

	/**
	 * True while the right option panel is showing. It is kept in step by showRightMenu,
	 * showCenterMenu and the scroll open and close callbacks, and it blocks submit and template
	 * reopening while true.
	 */
	private boolean menuOpen = false;
	private String draftText = "";
	private String draftTemplate = "";

	private RelativeLayout textNoteLayout;
	private RelativeLayout recordLayout;
	boolean isEdit;
	private String memberId;
	String tempText;
	private Button laterButton;

	// 发起约会界面
	private TimeWheelPublishDate timeWheel; // 约会发起时间
	String content;
	/**
	 * 0 means typed text, INPUT_MODE_VOICE (1) means a recorded file, and INPUT_MODE_TEMPLATE (2)
	 * means template text; submitDate and checkAndVerifyContent branch on it.
	 */
	public int inputMode;

	private TextView fontCountView;
	private String from;
	private final long oneWeekMillis = 7 * 24 * 60 * 60 * 1000;

	/**
	 * 移动动画
	 */
	void animateSliderTo(final int move) {
		// The start offset is the current tab index times the slider width, so callers must run
		// this before updating currentTab. For example, with a width of 100 and currentTab 0,
		// animateSliderTo(2) slides from 0 to 200.
		TranslateAnimation animation;
		if (move == 0) {
			// 把模板条放在某一个位置上
			animation = new TranslateAnimation(currentTab
					* sliderImage.getWidth(), 0, 0, 0);
		} else {
			// 将滑块的位置放在第 move个地方,(在这为模板所在)
			animation = new TranslateAnimation(currentTab
					* sliderImage.getWidth(), sliderImage.getWidth() * move, 0,
					0);
		}
		// setFillAfter keeps the slider at its end position after the 300 ms animation, because
		// the view's real layout position never changes.
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(300);
		sliderImage.startAnimation(animation);
	}

	/**
	 * Clears all three tabs before selecting the given one, so exactly one tab shows as selected.
	 */
	private void selectTab(View tab) {
		textNoteTab.setSelected(false);
		audioRecordTab.setSelected(false);
		templateNoteTab.setSelected(false);
		tab.setSelected(true);
	}

	DateDetailInfo dateInfo;
	private AppDataAccess dataAccess;

	/**
	 * Picks a fallback icon from actType (two of the codes share the movie icon); any other code
	 * leaves bitmap null, and the image is then cleared if the loader also has nothing.
	 */
	private void showDateInfo(DateDetailInfo info) {
		Bitmap bitmap = null;
		if (info.actType.equals("202")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_date_eat);
		} else if (info.actType.equals("205")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_date_coffee);
		} else if (info.actType.equals("203")) { // 看电影
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_date_movie);
		} else if (info.actType.equals("204")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_date_movie);
		} else if (info.actType.equals("207")) { // 送礼物
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_date_gift);
		}
		/** 图片的网址 */
		String imageUrl = info.storePic;
		// A new loader is built on each call. When load returns null, the type icon set just below
		// fills the image view instead.
		DrawableLoader imageLoader = new DrawableLoader(context);
		Drawable drawable = imageLoader.load(imageUrl, packageImage,
				new ImageDrawableCallback(this), 20);
		if (drawable == null) {
			packageImage.setImageBitmap(bitmap);
		} else {
			packageImage.setImageDrawable(drawable);
		}

		shopNameView.setText(info.activeName);
		shopLocationView.setText(info.storeAddress);
		if (info.type != 1) { // 类型为1时不显示距离
			distanceView.setText(CommonUtils2.formatDistance(info.distance, context));
		}

		// Data from the "dianping_data" source uses a different price format and hides the
		// template tab and its slider, leaving only text input because initView also hides the
		// audio tab.
		if ("dianping_data".equals(dataSource)) {
			moneyView.setText(String.format(
					getString(R.string.date_dianping_goods_money), info.money));
			templateNoteTab.setVisibility(View.GONE);
			sliderImage.setVisibility(View.GONE);
		} else {
			moneyView.setText(String
					.format(getString(R.string.date_gift_money), info.money));
		}
	}

	/**
	 * A negative count means the note is over the limit and is shown in red through Html; for
	 * example, 150 characters against 140 shows -10 in red.
	 */
	private void showFontCount(int count) {
		if (count < 0) {
			String htmlText = "<font color='red'>" + count + "</font>";
			fontCountView.setText(Html.fromHtml(htmlText, null, null));
		} else
			fontCountView.setText("" + count);
	}

	/**
	 * Remaining characters for each editor, recomputed by the watchers as 140 minus the length.
	 * They stay at exactly 140 until the editor holds at least one character, and
	 * checkAndVerifyContent treats 140 as "nothing entered".
	 */
	int textNoteLimit = 140;
	int templateNoteLimit = 140;

	TextWatcher noteWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			// Runs after every change, including the setText calls in restoreDraft and onCreate,
			// so the counter matches preloaded text as well.
			textNoteLimit = 140 - editable.length();
			showFontCount(textNoteLimit);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	};

	TextWatcher templateWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Also fires when confirmOption writes the chosen template into templateNoteEdit, so
			// the template counter updates without typing.
			templateNoteLimit = 140 - s.length();
			showFontCount(templateNoteLimit);
		}

	};

	@Override
	public void onEvent(Object sender, String name) {
		// A connection error is forwarded as an empty message with what = -1 to uiHandler, which
		// keeps the handling on the UI thread. The listener is registered only between onResume
		// and onPause.
		if (name.equals("com.cyvaza.date.http.ConnectionError")) {
			uiHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * In multi-select mode any selection change presses the option OK button, which runs
	 * confirmOption and closes the panel at once. The return value is always 0.
	 */
	@Override
	public int onSelectionChanged(boolean multiSelect, int selectedCount) {
		if (multiSelect) {
			optionOkButton.performClick();
		}
		return 0;
	}

	/**
	 * Holds the recorded file path, set from the RecordSound result or from a voice-mode draft;
	 * submitDate and the play button skip their work when it is empty.
	 */
	String voicePath = null;
	private final static int REQ_RECORD = 3008;
	private final static int REQ_PAY = 1001;
	private int selectedTab = 0;

	/**
	 * 发起约会
	 * 
	 * @param response
	 */
	protected void showTypeOneTip(String response) {
		// Dismisses waiting dialog 205 before parsing, so the dialog closes even when the JSON is
		// malformed.
		try {
			CommonUtils.dismissDialog(this, 205);

			JSONObject result = new JSONObject(response);

			if (result.has("status")) {
				int status = result.getInt("status");
				String statusDetail = result.getString("statusDetail");
				// Status 62 or 64 opens PayDateWeb with orderId and waits for REQ_PAY, and status
				// 63 completes at once; any other status does nothing here.
				if (status == 62 || status == 64) {
					// 需要付款
					Intent intent = new Intent(context, PayDateWeb.class);
					intent.putExtra("orderId", orderId);
					startActivityForResult(intent, REQ_PAY);
				} else if (status == 63) {
					// 无需付款
					onCreateSuccess();
				}
			}
		} catch (JSONException e) {
			logger.error("parseJsonResult error : ", e);
		}

	}

	/**
	 * 修改约会的结果, status为1代表修改成功
	 * 
	 * @param response
	 */
	protected void onEditDateResult(String response) {
		// getInt throws when "status" is missing, and that JSONException is only logged, so no
		// toast appears in that case.
		try {
			JSONObject result = new JSONObject(response);
			// On success the result code 1011 goes back to the caller before finish; on any other
			// status statusDetail is shown and the screen stays open for another try.
			if (result.getInt("status") == 1) {
				ToastUtils.showIconToast(context, R.drawable.icon_handle_ok,
						getString(R.string.toast_modify_date_suc));
				setResult(1011);
				finish();
			} else {
				String statusDetail = result.getString("statusDetail");
				ToastUtils.showIconToast(context,
						R.drawable.icon_tip_condition_more, statusDetail);
			}
		} catch (JSONException e) {
			logger.error("parse edit date", e);
		}
	}

	/**
	 * 1. 如果解析upload voice文件得到的status是1,那么就接着发布约会
	 * 
	 * @param response
	 */
	final void onVoiceUploadResult(String response) {
		try {
			JSONObject result = new JSONObject(response);
			String status = JsonUtils.getString(result, "status");
			// Only status "1" goes on to the next step. The returned fid ties the uploaded voice
			// file to the declaration, and the literal 1 passed with it marks the content as
			// voice.
			if ("1".equals(status)) {
				String fid = JsonUtils.getString(result, "fid");
				String url = JsonUtils.getString(result, "url");
				String ftype = JsonUtils.getString(result, "ftype");
				String lastContent = noteEdit.getText().toString().trim();

				if (isEdit) {

					// Edits go through dateUploader when dateInfo.type is 0 and through
					// giftUploader otherwise; new dates always go through
					// dateUploader.completeDate with the type sent as a string.
					if (dateInfo.type == 0)
						dateUploader.editDeclaration(dateInfo.dateId, 1,
								lastContent, fid);
					else
						giftUploader.editDeclaration(dateInfo.dateId, 1,
								lastContent, fid);
				} else {
					dateUploader.completeDate(dateInfo.dateId, dateInfo.type + "", 1,
							lastContent, fid);
				}
			}

		} catch (JSONException e) {
			logger.error("parse upload voice", e);
		}
	}

	String orderId = "";
	String tag;

	/**
	 * 2. 如果status是1代表发起约会成功
	 * 
	 * @param response
	 */
	final void onCompleteDateResult(String response) {
		// Dismissed first so waiting dialog 201, opened for voice upload or for the dianping
		// create call, closes whatever the response holds.
		CommonUtils.dismissDialog(this, 201);
		try {
			JSONObject result = new JSONObject(response);
			String status = JsonUtils.getString(result, "status");
			if ("1".equals(status)) {
				// Callers from the detail screens get result code 3010 back; any other caller is
				// sent the "foward_my_date_page_finish" event through the same error reporter
				// object that broadcastManager holds.
				if ("DateDetail".equals(from) || "GiftBookDetail".equals(from)) {
					// 设置回调通知
					setResult(3010);
				} else {
					// 通知跳转到我的约会页
					ServiceManager.getInstance(context).getErrorReporter()
							.dispatch(this, "foward_my_date_page_finish");
				}
				ToastUtils.showIconToast(context, R.drawable.icon_handle_ok,
						getString(R.string.toast_complete_success));
				finish();
			}
		} catch (JSONException e) {
			logger.error("parse complete date", e);
		}
	}

	/**
	 * 播放录制的语音
	 * 
	 * @param voicePath
	 */
	private void playAudio(String voicePath) {
		// One MediaPlayer is created lazily and reused; reset returns it to the idle state, which
		// setDataSource requires, so replaying or switching files works. onDestroy releases it.
		if (player == null) {
			player = new MediaPlayer();
		}
		FileInputStream fis = null;
		try {
			player.reset();
			File audioFile = new File(voicePath);
			fis = new FileInputStream(audioFile);
			player.setDataSource(fis.getFD());
			player.prepare();
			player.start();
		} catch (IOException e) {
			logger.error("play audio error : ", e);
		} finally {
			// The stream is closed once setDataSource and prepare have run, whether they succeeded
			// or threw.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					logger.error("fis close ", e);
				}
			}
		}
	}

	/**
	 * Shows a one-button tip dialog; an empty word gets the generic keyword tip, otherwise the
	 * word is quoted in the message.
	 */
	final void showSensitiveWordDialog(String word) {
		View view = View.inflate(this,
				R.layout.dialog_register_tip_input_sex, null);
		Dialog dialog = new AlertDialog.Builder(this).create();
		// The window width and the custom content view are applied after show(), on the dialog's
		// window, with the width set to the screen width minus 80 px.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = screenWidth - 80;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(view);
		View submitBut = view.findViewById(R.id.bt_know);
		submitBut.setOnClickListener(new DismissDialogListener(this, dialog));
		TextView tvabove = (TextView) view.findViewById(R.id.tv_above);
		if (StringUtils.isEmpty(word)) {
			tvabove.setText(R.string.keywords_tip_nickname);
		} else {
			tvabove.setText("含有敏感词:" + word + " 请换一个吧");
		}
	}

	/**
	 * 4. 如果status等于1那么就是大众点评单品发起约会成功
	 * 
	 * @param response
	 */
	final void onCreateDianpingDateResult(String response) {
		try {
			JSONObject result = new JSONObject(response);
			String status = JsonUtils.getString(result, "status");
			String statusDetail = JsonUtils.getString(result, "statusDetail");

			// On status "1" the new date is completed at once with the returned id and main type,
			// using the text content saved by checkAndVerifyContent, mode 0 and no file id. Dialog
			// 201 then stays open until onCompleteDateResult dismisses it.
			if ("1".equals(status)) {
				String dateMainType = JsonUtils.getString(result, "dateMainType");
				String dateId = JsonUtils.getString(result, "dateId");

				// 发起大众点评单品约会，然后直接完成
				dateUploader.completeDate(dateId, dateMainType, 0, content,
						null);
			} else if ("127".equals(status)) {
				// Status 127 and every other failure close the waiting dialog here, because no
				// follow-up request will close it.
				CommonUtils.dismissDialog(this, 201);
				ToastUtils.showToast(context,
						getString(R.string.date_dianping_only_release_once));
			} else {
				// 创建失败，请重试
				CommonUtils.dismissDialog(this, 201);
				ToastUtils.showToast(context, statusDetail);
			}
		} catch (JSONException e) {
			logger.error("parseCreateDianpingDate", e);
		}
	}

	/**
	 * Used both when no payment is needed (status 63) and after a successful payment; it sends the
	 * finish event and closes this screen.
	 */
	final void onCreateSuccess() {
		ToastUtils
				.showIconToast(context, R.drawable.icon_handle_ok,
						getString(R.string.toast_creating_meeting_success));
		ServiceManager.getInstance(context).getErrorReporter()
				.dispatch(this, "foward_my_date_page_finish");
		finish();
	}

	/**
	 * 显示菜单命令
	 */
	private void showTemplateOptions() {
		// Does nothing while the panel is already open, so a second tap on the template tab cannot
		// rebuild the list under the user.
		if (!menuOpen) {
			// 获取如下的命令集合
			List<OptionCell> cells = OptionCellHelper
					.getReleaseDateOptions(context);
			// 标记option 表格中被选中的选项
			String chosenName = noteEdit.getText().toString();
			// Pre-checks any template whose name equals the current text of noteEdit, so a
			// previously chosen template shows as checked.
			markSelectedOption(cells, chosenName);

			optionTitleView.setText(R.string.text_complate_content);
			optionListView.setVisibility(View.VISIBLE); // 显示
			// Multi-select makes onSelectionChanged click OK on every change, so one tap chooses a
			// template.
			optionAdapter.setMultiSelect(true);
			optionAdapter.setCells(cells);
			optionAdapter.notifyDataSetChanged();

			// 显示右边的菜单
			showRightMenu();
		}
	}

	/** 为了事先记录那个选项被选中 */
	protected void markSelectedOption(List<OptionCell> options, String value) {
		// A null list is ignored. Every cell whose name matches is checked, duplicates included,
		// and no cell is ever unchecked here.
		if (options != null) {
			for (OptionCell cell : options) {
				if (cell.name.equals(value)) {
					cell.checked = true;
				}
			}
		}
	}

	/**
	 * 确认配置相关的设置
	 * 
	 */
	private void confirmOption() {
		// Only the first selected cell is used. With none selected the panel stays open with a
		// prompt; otherwise the name fills templateNoteEdit and the center view returns.
		List<OptionCell> optionCells = optionAdapter.getSelectedCells();
		if (optionCells.size() == 0) {
			ToastUtils.showToast(context,
					getString(R.string.toast_please_choose_option));
		} else {
			OptionCell cell = optionCells.get(0);
			templateNoteEdit.setText(cell.name);
			showCenterMenu();
		}
	}

	/**
	 * 提交约会公告
	 */
	private void submitDate() {
		// Voice mode needs a recorded file: with an empty voicePath nothing is sent. Otherwise
		// waiting dialog 201 is shown before the upload, and onVoiceUploadResult continues from
		// the response.
		CommonUtils.hideKeyboard(noteEdit, this);
		if (inputMode == 1) { // 语音模式
			// 发布约会请求
			if (!TextUtils.isEmpty(voicePath)) {
				// 提交voice文件
				showDialog(201);
				FileInputStream ips;
				try {
					ips = new FileInputStream(voicePath);
					dateUploader.uploadFile(ips, "1");
				} catch (FileNotFoundException e) {
					logger.error("upload voice file ", e);
					CommonUtils.dismissDialog(this, 201);
				}
			}
		} else {
			// 查询本地的content中是否含有敏感词,用询问结果来确定内容的设置
			checkAndVerifyContent();
		}
		// Runs on every submit attempt, valid or not, storing an empty note that restoreDraft then
		// treats as nothing to restore.
		AppPreferences.setDateNote(context, "");
	}

	/**
	 * Checks the active editor's counter first. Below 0 means too long, and exactly 140 means no
	 * characters at all. Content is then trimmed, so three spaces pass the counter check (137
	 * left) but end as empty and get the fill-in toast.
	 */
	private void checkAndVerifyContent() {
		if (inputMode == 0) {
			if (textNoteLimit < 0) {
				ToastUtils
						.showIconToast(context, R.drawable.icon_tip_haved_date_ta,
								getString(R.string.toast_decl_Long));
				return;
			} else if (textNoteLimit == 140) {
				ToastUtils
						.showToast(context,
								getString(R.string.date_release_text_note_null_prompt));
				return;
			}

		} else if (inputMode == INPUT_MODE_TEMPLATE) {
			if (templateNoteLimit < 0) {
				ToastUtils
						.showIconToast(context, R.drawable.icon_tip_haved_date_ta,
								getString(R.string.toast_decl_Long));
				return;
			} else if (templateNoteLimit == 140) {
				ToastUtils
						.showToast(context,
								getString(R.string.date_release_text_note_null_prompt));
				return;
			}
		}

		// Stored in the content field because onCreateDianpingDateResult later sends this same
		// text in its completeDate call.
		if (inputMode == 0) {
			content = noteEdit.getText().toString().trim();
		} else if (inputMode == INPUT_MODE_TEMPLATE) {
			content = templateNoteEdit.getText().toString().trim();
		} else
			content = templateNoteEdit.getText().toString().trim();

		// Only non-empty content reaches the sensitive-word check in AppDataAccess, which was
		// given uiHandler and this activity in onCreate.
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showIconToast(context, R.drawable.icon_tip_haved_date_ta,
					getString(R.string.toast_decl_can_not_fill));
		} else {
			/** 查询content中是否含有敏感词 */
			dataAccess.verifyContentIsContainKeyWords(content);
		}
	}

	/**
	 * 恢复上一次的保存信息 如果含有信息那么恢复,默认的每次无信息
	 */
	private void restoreDraft() {
		// The saved note type selects the tab. In voice mode the saved note is the recorded file
		// path, not text.
		inputMode = AppPreferences.getDateNoteType(context);
		String note = AppPreferences.getDateNote(context);
		if (!TextUtils.isEmpty(note)) {
			// A setup task is posted to uiHandler 50 ms later, and only when a draft exists.
			uiHandler
					.postDelayed(new DateReleaseSetupTask(DateRelease.this), 50);
			// Setting the text also runs noteWatcher, and placing the cursor at note.length()
			// leaves it at the end of the restored draft.
			if (inputMode == 0) {
				selectTab(textNoteTab);
				textNoteLayout.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.GONE);
				noteEdit.setText(note);
				templateNoteEdit.setVisibility(View.GONE); // 隐藏模板输入所在的文本框
				noteEdit.setVisibility(View.VISIBLE); // 显示文本编辑的文本框
				noteEdit.setSelection(note.length()); // 保持光标在文本的位置
			} else if (inputMode == 1) { // 录音模式
				// 设置语音录制的源
				voicePath = note;
				playButton.setVisibility(View.VISIBLE);
				recordButton.setText(getString(R.string.text_btn_rerecord));
				selectTab(audioRecordTab);
				recordLayout.setVisibility(View.VISIBLE);
				textNoteLayout.setVisibility(View.GONE);
			} else if (inputMode == 2) { // 模板输入模式
				selectTab(templateNoteTab);
				textNoteLayout.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.GONE);
				templateNoteEdit.setText(note);
				templateNoteEdit.setVisibility(View.VISIBLE);
				templateNoteEdit.setSelection(note.length());
				noteEdit.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The order matters: services and request helpers first, then dateInfo from extras, then the
	 * views, then showDateInfo. restoreDraft runs last, so in text mode a saved draft replaces any
	 * previous declaration loaded for editing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_main);

		// Registered with the activity stack before anything else, and removed again in onDestroy.
		appMonitor.push(this);
		context = this;
		/********************* Service 申明 ****************************/
		serviceManager = ServiceManager.getInstance(context)
				.getAccountManager();
		broadcastManager = ServiceManager.getInstance(context)
				.getErrorReporter();
		// Each request helper and the data access object gets uiHandler (a DateReleaseHandler
		// bound to this activity), so their responses return on the main thread.
		dateUploader = new DateRequester(context);
		dateUploader.setHandler(uiHandler);
		dateUploader.setActivity(this);
		giftUploader = new GiftRequestManager(context);
		giftUploader.setHandler(uiHandler);
		dataAccess = new AppDataAccess(context);
		dataAccess.setActivity(this);
		dataAccess.setUiHandler(uiHandler);
		/***************************************************************/

		/** 获取约会的相关信息 */
		dateInfo = new DateDetailInfo();
		Intent intent = getIntent();

		dateInfo.activeId = intent.getStringExtra("activeId");
		dateInfo.storeId = intent.getStringExtra("storeId");
		dateInfo.activeName = intent.getStringExtra("activeName");
		dateInfo.storeAddress = intent.getStringExtra("storeAddress");
		dateInfo.distance = intent.getStringExtra("distance");
		dateInfo.money = intent.getStringExtra("money");
		dateInfo.storePic = intent.getStringExtra("storePic");

		dateInfo.actType = intent.getStringExtra("act_type");
		dateInfo.finishTime = intent.getStringExtra("finishTime");
		dateInfo.dateId = intent.getStringExtra("dateId");
		dateInfo.type = intent.getIntExtra("type", 0);

		// Read before initView, which hides tabs and buttons when the value is "dianping_data".
		dataSource = intent.getStringExtra("dataSource");

		// Edit mode changes the title and button text and preloads the previous declaration into
		// noteEdit.
		isEdit = intent.getBooleanExtra("isEdit", false);
		memberId = intent.getStringExtra("mid");
		from = intent.getStringExtra("from");
		/*******************************************************************/

		initView();
		initListener();

		/** 设置编辑模板 */
		if (isEdit) {
			titleView.setText(R.string.date_release_edit);
			finishButton.setText(R.string.text_button_ok);
			String time = intent.getStringExtra("finishTime");
			String preDecl = intent.getStringExtra("dateDecl");// 以前的公告
			noteEdit.setText(preDecl);
		}
		showDateInfo(dateInfo);
		selectTab(textNoteTab);
		// Called after selectTab(textNoteTab), so a restored voice or template draft overrides the
		// default text tab.
		restoreDraft();
	}

	/**
	 * Builds the sliding layout from two inflated layouts: the form in the center and the option
	 * list on the right, with the right panel 90 px narrower than the screen.
	 */
	@Override
	protected void initView() {
		// sliding menu 是一个特殊的view ,其中包含若干的view
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		slidingMenu.setAlignScreenWidth(metric.widthPixels - 90);
		rightView = getLayoutInflater().inflate(R.layout.activity_option_right, null);
		centerView = getLayoutInflater().inflate(R.layout.activity_date_release, null);

		/* 创建切换滑块 */
		sliderImage = (ImageView) centerView.findViewById(R.id.img_slider_date);
		slidingMenu.setRightView(rightView);
		slidingMenu.setCenterView(centerView);
		slidingMenu.setEnableLeftView(false); // 让左面的view不能打开
		topView = centerView.findViewById(R.id.view_top);
		titleView = (TextView) findViewById(R.id.text_title);
		packageImage = (ImageView) centerView.findViewById(R.id.img_package);

		shopNameView = (TextView) centerView.findViewById(R.id.text_shop_name);
		shopLocationView = (TextView) centerView
				.findViewById(R.id.text_shop_location);
		distanceView = (TextView) centerView.findViewById(R.id.text_distance);
		distanceIcon = (ImageView) centerView.findViewById(R.id.icon_distance);
		// Needs dateInfo.type from onCreate: type 1 hides the distance text and icon, matching
		// showDateInfo, which skips formatting the distance for that type.
		if (1 == dateInfo.type) { // 类型为1时不显示距离
			distanceView.setVisibility(View.GONE);
			distanceIcon.setVisibility(View.GONE);
		}
		moneyView = (TextView) centerView.findViewById(R.id.text_money);
		noteEdit = (EditText) centerView.findViewById(R.id.text_date_note);
		templateNoteEdit = (EditText) centerView
				.findViewById(R.id.text_date_template_note);
		fontCountView = (TextView) centerView
				.findViewById(R.id.text_font_count);
		// Watchers are attached here, before any setText in onCreate or restoreDraft, so preloaded
		// text updates the counter.
		noteEdit.addTextChangedListener(noteWatcher);
		templateNoteEdit.addTextChangedListener(templateWatcher);

		backLayout = (RelativeLayout) centerView
				.findViewById(R.id.rl_btn_back);
		finishButton = (Button) centerView.findViewById(R.id.button_finish);
		textNoteTab = (LinearLayout) centerView.findViewById(R.id.ll_text_note);
		audioRecordTab = (LinearLayout) centerView
				.findViewById(R.id.ll_audio_recording);
		templateNoteTab = (LinearLayout) centerView
				.findViewById(R.id.ll_template_note);

		textNoteLayout = (RelativeLayout) centerView
				.findViewById(R.id.rl_text_note);
		recordLayout = (RelativeLayout) centerView.findViewById(R.id.rl_record);
		recordButton = (Button) centerView
				.findViewById(R.id.btn_audio_recording);
		playButton = (Button) centerView.findViewById(R.id.btn_play_audio);

		optionTitleView = (TextView) rightView
				.findViewById(R.id.text_option_title);
		optionOkButton = (Button) rightView.findViewById(R.id.button_set_ok);
		optionAdapter = new OptionListAdapter(context);
		optionListView = (ListView) rightView.findViewById(R.id.list_view_option);
		optionListView.setAdapter(optionAdapter);

		// The time wheel targets the text_date_time view; setDismissDisable(true) keeps it open
		// until onTimeChanged accepts a time and calls dissmiss.
		timeWheel = new TimeWheelPublishDate(context,
				findViewById(R.id.layout_date_release), R.id.text_date_time, 0,
				this, getString(R.string.date_set_datetime));
		timeWheel.setDismissDisable(true);
		laterButton = (Button) findViewById(R.id.btn_later);

		// Data from the dianping source hides the audio tab, its label and the later button, and
		// shows a dianping prompt instead.
		if ("dianping_data".equals(dataSource)) {
			audioRecordTab.setVisibility(View.GONE);
			findViewById(R.id.tv_audio_recording).setVisibility(View.GONE);
			findViewById(R.id.tv_dianping_prompt)
					.setVisibility(View.VISIBLE);
			laterButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes clicks from every tab, button and image to onClick, and item taps to onItemClick.
	 * Both editors get their own long-click handlers.
	 */
	@Override
	protected void initListener() {
		// Add event listeners.
		slidingMenu.setOnScrollCloseListener(this);
		slidingMenu.setOnScrollOpenListener(this);
		packageImage.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		textNoteTab.setOnClickListener(this);
		audioRecordTab.setOnClickListener(this);
		templateNoteTab.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		optionOkButton.setOnClickListener(this);
		optionListView.setOnItemClickListener(this);
		optionAdapter.setSelectionListener(this);
		laterButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		noteEdit.setOnLongClickListener(new DateReleaseLongClickListener(
				DateRelease.this));
		templateNoteEdit
				.setOnLongClickListener(new SecondLongClickListener(this));
	}

	/**
	 * Sliding is enabled only while the right panel is shown and disabled again by showCenterMenu,
	 * so the user cannot drag the panel open without a template request.
	 */
	public void showRightMenu() {
		slidingMenu.setEnableSlide(true);
		slidingMenu.showRightView();
		menuOpen = true;
	}

	public void showCenterMenu() {
		slidingMenu.showCenterView();
		slidingMenu.setEnableSlide(false);
		menuOpen = false;
	}

	/**
	 * REQ_RECORD with data switches to voice mode with the returned path; a null result keeps any
	 * earlier recording. For REQ_PAY, anything but paySuc true, including null data, sends the
	 * user to the my-date page and closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_RECORD:
			if (data != null) {
				voicePath = data.getStringExtra("voicePath");
				playButton.setVisibility(View.VISIBLE);
				recordButton.setText(getString(R.string.text_btn_rerecord));
				inputMode = INPUT_MODE_VOICE;
			}
			break;
		case REQ_PAY:
			if (data != null && data.getBooleanExtra("paySuc", false)) {
				onCreateSuccess();
			}else{
				//那么没有点击付款，而是直接返回 activity界面
				ServiceManager.getInstance(context).getErrorReporter()
				.dispatch(this, "foward_my_date_page");
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_finish:
			// Submit is ignored while the option panel is open, so a template has to be confirmed
			// or dismissed first.
			if (!menuOpen)
				submitDate();
			break;
		case R.id.rl_btn_back:
			// Hides the keyboard from whichever editor is active before finishing.
			if (inputMode == INPUT_MODE_TEMPLATE) {
				CommonUtils.hideKeyboard(templateNoteEdit, DateRelease.this);
			} else {
				CommonUtils.hideKeyboard(noteEdit, DateRelease.this);
			}
			finish();
			break;
		case R.id.button_set_ok:
			confirmOption();
			break;
		case R.id.img_package:
			// 大众点评的产品单品不需要跳转
			if ("dianping_data".equals(dataSource))
				ToastUtils.showToast(context,
						getString(R.string.date_release_goods_click));
			else {
				// Store details open only for new dates; reorder-to-front brings an existing
				// BusinessesDetail to the front instead of stacking a new one.
				if (!isEdit) {
					// 不是编辑模式,就需要进行商户跳转
					Intent goods = new Intent(DateRelease.this,
							BusinessesDetail.class);
					goods.putExtra("activeId", dateInfo.activeId);
					goods.putExtra("storeId", dateInfo.storeId);
					goods.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(goods);
				}
			}
			break;
		case R.id.ll_text_note:
			// Only acts when switching from another tab. The slider animates from the old index
			// before currentTab changes, the text counter is shown again and the soft keyboard is
			// forced open on noteEdit.
			if (currentTab != 0) {
				animateSliderTo(0);
				currentTab = 0;
				selectTab(v);
				textNoteLayout.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.GONE);

				selectedTab = 0;
				inputMode = 0;
				templateNoteEdit.setVisibility(View.GONE); // 隐藏模板输入所在的文本框
				noteEdit.setVisibility(View.VISIBLE); // 显示文本编辑的文本框
				showFontCount(textNoteLimit);

				InputMethodManager m = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(noteEdit, InputMethodManager.SHOW_FORCED);
				m.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);

			}
			break;
		case R.id.ll_audio_recording:
			// Switching to voice sets INPUT_MODE_VOICE at once, even before a recording exists;
			// submitDate then sends nothing until voicePath is set.
			if (currentTab != 1) {
				animateSliderTo(1);
				currentTab = 1;
				selectTab(v);
				recordLayout.setVisibility(View.VISIBLE);
				textNoteLayout.setVisibility(View.GONE);
				CommonUtils.hideKeyboard(noteEdit, DateRelease.this);
				selectedTab = 1;
				inputMode = INPUT_MODE_VOICE;
			}
			break;
		case R.id.ll_template_note:
			// Unlike the other tabs this has no "already current" check, so tapping it again
			// reopens the template list.
			animateSliderTo(2);
			currentTab = 2;
			selectTab(v);
			textNoteLayout.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.GONE);
			CommonUtils.hideKeyboard(noteEdit, DateRelease.this);

			showTemplateOptions();

			selectedTab = 2;
			inputMode = INPUT_MODE_TEMPLATE;
			templateNoteEdit.setVisibility(View.VISIBLE); // 显示模板文本编辑的文本框
			noteEdit.setVisibility(View.INVISIBLE);
			showFontCount(templateNoteLimit);
			break;
		case R.id.btn_play_audio:
			if (!TextUtils.isEmpty(voicePath)) {
				playAudio(voicePath);
			}
			break;
		case R.id.btn_audio_recording:
			// RecordSound is told the calling class name, and its result comes back through
			// onActivityResult under REQ_RECORD.
			Intent recordIntent = new Intent(context, RecordSound.class);
			recordIntent.putExtra("className", "DateRelease");

			startActivityForResult(recordIntent, REQ_RECORD);
			break;
		// Opens dialog 236, whose positive button is handled by ReleaseChoiceListener.
		case R.id.btn_later:
			showDialog(236);
			break;
		case R.id.text_date_method:
			openContextMenu(v);
			break;
		// The keyboard is hidden first so it does not cover the time wheel.
		case R.id.text_date_time:
			CommonUtils.hideKeyboard(noteEdit, DateRelease.this);
			timeWheel.show();
			break;
		}
	}

	DateRequester dateUploader;
	GiftRequestManager giftUploader;

	/**
	 * The item id is the index assigned in onCreateContextMenu, so it maps back into a freshly
	 * built pay-way list. This holds only if getPayWayOptions returns the same order on each call.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int option = item.getItemId();
		List<OptionCell> payOptions = OptionCellHelper
				.getPayWayOptions(context);
		selectedOption = payOptions.get(option);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Rebuilt from scratch on each opening; each item id is its list index, which
		// onContextItemSelected relies on.
		menu.clear();
		menu.setHeaderIcon(R.drawable.icon_account);
		menu.setHeaderTitle(R.string.date_set_datemethod);
		List<OptionCell> payOptions = OptionCellHelper
				.getPayWayOptions(context);
		for (int i = 0; i < payOptions.size(); i++) {
			OptionCell curCell = payOptions.get(i);
			menu.add(0, i, 0, curCell.name);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Activity-managed dialogs: onCreateDialog runs once per id, and later showDialog calls reuse
	 * the same instance. Ids 201 and 205 are both waiting spinners dismissed through
	 * CommonUtils.dismissDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 201:
			return new DialogWaiting(context, R.style.DialogWaiting);
		case 205:
			return new DialogWaiting(context, R.style.DialogWaiting);
		// Besides returning the pay dialog, this keeps payDialog and payMsgView in fields; its
		// buttons either move on to payment or finish the screen.
		case 208:
			// 显示付款对话框
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_pay_confirm, null);
			payMsgView = (TextView) layout.findViewById(R.id.text_pay_msg);
			payDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.dialog_title_tip_pay).setView(layout)
					.setPositiveButton(R.string.text_button_pay_now,
							new ShowDialogClickListener(DateRelease.this))
					.setNegativeButton(R.string.text_button_cancel,
							new FinishDialogListener(DateRelease.this))
					.create();
			return payDialog;
		case 211:
			return new DialogAddressManage(DateRelease.this);
		case 236:
			return new AlertDialog.Builder(context)
					.setMessage(R.string.dialog_date_note_prompt)
					.setPositiveButton(R.string.text_button_ok,
							new ReleaseChoiceListener(this))
					.setNegativeButton(R.string.text_button_cancel, null)
					.create();
		}
		// Any id not listed falls through to the base class.
		return super.onCreateDialog(id);
	}

	/**
	 * Text mode has no constant and is written as 0 throughout.
	 */
	private static final int INPUT_MODE_VOICE = 1;
	private static final int INPUT_MODE_TEMPLATE = 2;
	/**
	 * Index of the tab the slider sits on (0, 1 or 2), read by animateSliderTo as the start
	 * offset.
	 */
	int currentTab = 0;
	/**
	 * "dianping_data" switches to the single-product flow, which changes the price text and hidden
	 * tabs and blocks store navigation.
	 */
	public String dataSource;
	// 处理handler
	Handler uiHandler = new DateReleaseHandler(this);

	Bitmap shopBitmap = null;

	/**
	 * Works as single choice: the tapped cell is checked and all others cleared, then OK is
	 * pressed. For example, tapping position 2 of 4 leaves only cell 2 checked and confirms it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<OptionCell> cells = optionAdapter.getCells();
		OptionCell selectedCell = cells.get(position);

		// 设定多选项
		for (int i = 0; i < cells.size(); i++) {
			OptionCell curCell = cells.get(i);
			if (i == position) {
				curCell.checked = true;
			} else {
				curCell.checked = false;
			}
		}
		optionAdapter.notifyDataSetChanged();
		optionOkButton.performClick();
	}

	/**
	 * While the panel is open, back closes it and returns false without calling super, so the base
	 * back handling does not run for that key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (menuOpen && keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果系统右边menu 打开,那么有监控动作
			showCenterMenu();
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Unregisters from the connection-error event; the listener is active only while the activity
	 * is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		broadcastManager.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on each resume, then the keyboard is hidden so it does not pop up on
		// return from another screen.
		broadcastManager.addListener(this, "com.cyvaza.date.http.ConnectionError");
		CommonUtils.hideKeyboard(noteEdit, DateRelease.this);
	}

	private MediaPlayer player = null;

	/**
	 * Releases the media player only if playback ever created one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		appMonitor.remove(this);
		if (player != null) {
			player.release();
		}
	}

	/**
	 * Keeps menuOpen right when the user drags the panel closed instead of using a button.
	 */
	@Override
	public void onScrollClose(SlidingView view) {
		menuOpen = false;
	}

	private AlertDialog payDialog;
	private TextView payMsgView;

	@Override
	public void onScrollOpen(SlidingView view) {
		menuOpen = true;
	}

	/**
	 * Checks the picked time against now. If the string lacks the current year, its first four
	 * characters are replaced with it, and ":00" seconds are appended before parsing.
	 */
	@Override
	public void onTimeChanged(int selectedIndex, String date) {
		if (date != null) {
			try {
				int year = DateUtil.getCurrentYear();
				if (!date.contains(year + ""))
					date = year + date.substring(4, date.length());
				long dateTime = DateUtil.parseMillis(date + ":00");
				long diffTime = System.currentTimeMillis();
				// Accepted only at least 2 hours (7,200,000 ms) ahead, which dismisses the wheel.
				// A time 90 minutes ahead gets the two-hour toast, and a past time gets the
				// day-interval toast; in both cases the wheel stays open.
				if (dateTime >= diffTime + 2 * 60 * 60 * 1000) {
					timeWheel.dissmiss();
				} else {
					if (dateTime > diffTime
							&& dateTime <= diffTime + 2 * 60 * 60 * 1000) {
						ToastUtils.showToast(context,
								getString(R.string.toast_limit_towhour_after));
					} else
						ToastUtils
								.showToast(context,
										getString(R.string.toast_limit_day_interval));
				}
			} catch (Exception e) {
				// Any parse or format failure is only logged, and the wheel stays open.
				logger.error("get valid release day error : ", e);
			}
		}
	}
}
