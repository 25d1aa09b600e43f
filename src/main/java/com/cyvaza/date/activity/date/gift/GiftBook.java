/*
 * A screen where the user publishes a gift-voucher date or edits an existing one, picking an end
 * time and a declaration text. onCreate reads the gift from the Intent and saved preferences,
 * builds a sliding layout (form in the centre, option list on the right), then either fills the
 * form directly or asks GiftRequestManager for details. Server replies come back through the
 * Handler into the handleXxxResult methods. These may open managed dialogs, start PayDateWeb, or
 * finish the screen. isRightShown tracks whether the right panel is open and gates the finish
 * button and the back key.
 */
package com.cyvaza.date.activity.date.gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.activity.common.OnSelectionListener;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.common.OptionListAdapter;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.utils.image.DrawableLoader;
import com.cyvaza.date.widget.dialog.DialogAddressManage;
import com.cyvaza.date.widget.dialog.DialogNoAddress;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;
import com.cyvaza.date.widget.slidemenu.SlidingView;
import com.cyvaza.date.widget.wheelview.OnTimeChangedListener;
import com.cyvaza.date.widget.wheelview.TimeWheelPublishDate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftBook extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnSelectionListener,
		EventListener, SlidingView.OnScrollCloseListener,
		SlidingView.OnScrollOpenListener, OnTimeChangedListener {
	private LogSink logger = LoggerFactory.getLogger(getClass());
	//activity堆栈管理类
	private ActivityStack lifecycleHelper = ActivityStack.getInstance(this);
	private String userId;
	private SharedPreferences preferences;
	Context context;
	EventBus serviceManager;
	private UserManager userManager;
	//数据处理类
	GiftRequestManager giftManager;
	private OwnerDataAccess ownerDataAccess;
	// 已选的字段
	private int selectedOption;
	// 右侧选项页是否显示
	private boolean isRightShown = false;
	private Bitmap headBitmap = null;
	//用户选择的地址对象
	private AddressVo address;
	//滚轮对象
	private TimeWheelPublishDate timeWheel;
	//编辑约会的活动id，商家id，指定男生时的昵称信息
	private String activeId, storeId, targetUid, targetNick;
	//编辑的 giftId
	private String giftId;
	//订单id
	String orderId;
	//订单金额
	private String pay;
	//从 Intent 带进来的约会对象值，用于恢复。
	GiftDetailVo giftDetail;
	//判断是否编辑
	private boolean isEdit;
	//payDateDialog需要的TextView
	private TextView payMessageText;
	//地址对话框
	private DialogAddressManage addressDialog;
	//支付确认对话框
	private AlertDialog payDialog;
	//线上礼券包的图标
	private ImageView imgPackage;
	//抬头
	private TextView titleText;
	//约会的商家名
	private TextView shopNameText;
	//约会的商家地址
	private TextView shopLocationText;
	//约会的商家与目标的距离
	private TextView distanceText;
	//约会的外快钱数
	private TextView moneyText;
	//指定约会对象时出现的昵称栏
	private View nickLayout;
	//指定约会对象的昵称显示栏
	private TextView nickNameText;
	//约会结束时间的栏
	private TextView finishTimeText;
	//约会要求输入栏
	private EditText dateNoteEdit;
	//约会要求字数显示
	TextView fontCountText;
	//返回按钮
	private Button backButton;
	//完成按钮
	private Button finishButton;
	//使用完善内容的按钮
	private Button useCompleteButton;
	// 选项标题
	private TextView optionTitleText;
	// 数据列表
	private ListView optionListView;
	private OptionListAdapter optionAdapter;
	// 选项对应的确定按钮
	private Button setOkButton;
	// 滑动控件
	private SlidingMenu slidingMenu;
	// 滑动中心View
	private View centerView;
	// 右边View
	private View rightView;
	// 显示页面灰掉
	private View topView;
	/**
	 * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
	 */
	private final long weekMillis = 7 * 24 * 60 * 60 * 1000;
	/**
	 * Shared with giftManager and ownerDataAccess in onCreate, so their results and connection
	 * errors all reach this activity through one handler.
	 */
	private Handler handler;
	//礼券约会界面（发布约会）
	public GiftBook() {
		// The handler is created here rather than in onCreate because field initialisers and the
		// constructor run first, so it already exists when onCreate passes it to the request
		// managers.
		handler = new GiftBookHandler(this);
	}

	/**
	 * Fills the header card from a GiftDetailVo. Any exception is logged and the remaining fields
	 * are left as they were, so a failure part-way can leave the card partly updated.
	 */
	void updateGiftUi(GiftDetailVo gift) {
		try {
			Bitmap icon = BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.icon_date_gift);
			// The loader may return null, for example when the picture is not yet available; in
			// that case the bundled gift icon is shown, and GiftBookImageListener receives the
			// later result.
			Drawable drawable= new DrawableLoader(context).load(gift.storePic, imgPackage,new GiftBookImageListener(this),0);
			if (drawable == null)
				imgPackage.setImageBitmap(icon);
			else
				imgPackage.setImageDrawable(drawable);
			shopNameText.setText(gift.activeName);
			shopLocationText.setText(gift.storeAddress);
			distanceText.setText(CommonUtils2.formatDistance(gift.distance,
					context));
			moneyText.setText(String.format(
					context.getString(R.string.date_gift_money),
					gift.money));
		} catch (Exception e) {
			logger.error("update ui error", e);
		}

	}

	/**
	 * Shared success path for create, present and paid flows: it shows a toast, then broadcasts
	 * "foward_my_date_page_finish" on the service event bus so other screens can react, and closes
	 * this one.
	 */
	private void finishWithSuccess() {
		ToastUtils.showToast(
				context,
				R.drawable.icon_handle_ok,
				getString(R.string.toast_creating_gift_success));
		// 通知跳转到我的约会页面
		ServiceManager.getInstance(context).getErrorReporter()
				.dispatch(this, "foward_my_date_page_finish");
		finish();
	}

	/**
	 * Validates, then sends either an edit, a present request or a create request, depending on
	 * isEdit and the current user's sex.
	 */
	private void submitGift() {
		String note = dateNoteEdit.getText().toString();
		String time = finishTimeText.getText().toString();
		// Checks run in order (end time chosen, declaration not blank, at most 140 characters),
		// and only the first failure is toasted. The length check uses the untrimmed text, so
		// surrounding spaces count toward the 140.
		if (time.equals(""))
			ToastUtils.showToast(context,
					getString(R.string.toast_please_choose_date_end));
		else if (note.trim().equals(""))
			ToastUtils.showToast(
					context,
					R.drawable.icon_tip_haved_date_ta,
					getString(R.string.toast_decl_can_not_fill));
		else if (note.length() > 140) {
			ToastUtils.showToast(
					context,
					R.drawable.icon_tip_data_loading,
					getString(R.string.toast_decl_count_too_long));
		} else {
			giftManager.setActiveId(activeId);
			// The time shown on screen has no seconds, so ":00" is appended; for example, a value
			// ending in "18:30" is sent ending in "18:30:00".
			giftManager.setTime(time + ":00");
			giftManager.setDeclaration(note);
			if (isEdit) {
				giftManager.setGiftId(giftId);
				showDialog(201);
				giftManager.editGift();
			} else {
				// A user whose sex is "0" presents the gift to targetUid with the submit-text
				// waiting dialog 205. Anyone else creates a gift with plain waiting dialog 201.
				// The reply is handled later through the handler.
				if (userManager.getCurrentUser().sex != null
						&& userManager.getCurrentUser().sex
						.equals("0")) {
					showDialog(205);
					giftManager.requestGiveGift(activeId,targetUid,note);
				} else {
					showDialog(201);
					giftManager.createGift();
				}
			}
		}
	}

	/***加载礼券详情信息 */
	private void loadGiftDetail(String gid) {
		// The waiting dialog is shown before the request so it is already up when the reply
		// arrives on the handler.
		showDialog(201);
		giftManager.requestGiftDetail(gid);
	}
	/***展示完善内容的选择界面 */
	private void showOptionList() {
		// Does nothing while the panel is already open, so a second tap does not reset the list.
		if (!isRightShown) {
			List<OptionCell> list = OptionCellHelper
					.getReleaseDateOptions(context);
			// Pre-checks the option whose name equals the current declaration, so reopening the
			// panel shows the earlier choice.
			markSelectedOption(list, dateNoteEdit.getText()
					.toString());
			optionTitleText.setText(R.string.text_complate_content);
			optionListView.setVisibility(View.VISIBLE);
			optionAdapter.setMultiSelect(true);
			optionAdapter.setCells(list);
			optionAdapter.notifyDataSetChanged();
			showOptionPanel();
		}
	}

	/**
	 * Copies the first selected option's name into the declaration field. With nothing selected it
	 * only toasts and leaves the panel open.
	 */
	private void chooseOption() {
		List<OptionCell> list = optionAdapter.getSelectedCells();
		if (list.size() == 0) {
			ToastUtils.showToast(context,
					getString(R.string.toast_please_choose_option));
			return;
		}
		OptionCell cell = list.get(0);
		dateNoteEdit.setText(cell.name);
		hideOptionPanel();
	}

	/**
	 * Ticking a cell confirms it at once by clicking the OK button, which runs chooseOption;
	 * unticking does nothing.
	 */
	@Override
	public int onSelectionChanged(boolean checked, int position) {
		if (checked) {
			setOkButton.performClick();
		}
		return 0;
	}

	/**
	 * Requires userManager and targetUid/targetNick to be set already, which is why onCreate calls
	 * it only after reading them.
	 */
	protected void initViews() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		// The sliding menu is aligned 90 pixels narrower than the screen; for example, a
		// 720-pixel-wide display gives 630.
		slidingMenu.setAlignScreenWidth(outMetrics.widthPixels - 90);
		rightView = getLayoutInflater().inflate(
				R.layout.activity_option_right, null);
		centerView = getLayoutInflater().inflate(
				R.layout.activity_gift_release, null);
		slidingMenu.setRightView(rightView);
		slidingMenu.setCenterView(centerView);
		slidingMenu.setEnableLeftView(false);
		topView = centerView.findViewById(R.id.view_top);
		titleText = (TextView) centerView
				.findViewById(R.id.text_title);
		imgPackage = (ImageView) centerView
				.findViewById(R.id.img_package);
		shopNameText = (TextView) centerView
				.findViewById(R.id.text_shop_name);
		shopLocationText = (TextView) centerView
				.findViewById(R.id.text_shop_location);
		distanceText = (TextView) centerView
				.findViewById(R.id.text_distance);
		moneyText = (TextView) centerView
				.findViewById(R.id.text_money);
		nickLayout = centerView.findViewById(R.id.layout_nick);
		nickNameText = (TextView) centerView
				.findViewById(R.id.text_nick_name);
		// The target's nickname row appears only when a user with sex "0" has both a stored target
		// id and a nickname; otherwise it is removed from the layout.
		if (userManager.getCurrentUser().sex != null
				&& userManager.getCurrentUser().sex
				.equals("0") && targetUid != null
				&& targetNick != null) {
			nickLayout.setVisibility(View.VISIBLE);
			nickNameText.setText(targetNick);
		} else
			nickLayout.setVisibility(View.GONE);
		finishTimeText = (TextView) centerView
				.findViewById(R.id.text_finish_time);
		dateNoteEdit = (EditText) centerView
				.findViewById(R.id.text_date_note);
		fontCountText = (TextView) centerView
				.findViewById(R.id.text_font_count);
		backButton = (Button) centerView
				.findViewById(R.id.button_back);
		finishButton = (Button) centerView
				.findViewById(R.id.button_finish);
		useCompleteButton = (Button) centerView
				.findViewById(R.id.button_use_complate);

		optionTitleText = (TextView) rightView
				.findViewById(R.id.text_option_title);
		setOkButton = (Button) rightView
				.findViewById(R.id.button_set_ok);
		optionAdapter = new OptionListAdapter(context);
		optionListView = (ListView) rightView
				.findViewById(R.id.list_view_option);
		optionListView.setAdapter(optionAdapter);
		// The wheel writes into text_finish_time. Its own dismissal is disabled, so it closes only
		// when onTimeChanged accepts a time.
		timeWheel = new TimeWheelPublishDate(context,findViewById(R.id.layout_gift_book), R.id.text_finish_time, 0, this, getString(R.string.date_gift_finish_time));
		timeWheel.setDismissDisable(true);
	}

	@Override
	public void onEvent(Object sender, String message) {
		// 拦截消息
		if (message.equals("com.cyvaza.date.http.ConnectionError")) {
			// Only the connection-error message is handled; it is passed to the handler as what -1
			// rather than acted on inside the event callback.
			handler.sendEmptyMessage(-1);
		}

	}

	/**
	 * On status 1 it sets result code 1011 for the caller and closes. Otherwise it toasts
	 * statusDetail; a reply without statusDetail throws, and the exception is only logged.
	 */
	protected void handleEditResult(String responseText) {
		try {
			JSONObject json = new JSONObject(responseText);
			if (json.has("status") && json.getInt("status") == 1) {
				ToastUtils.showToast(context,
						R.drawable.icon_handle_ok,
						getString(R.string.toast_modify_date_suc));
				setResult(1011);
				finish();
			} else {
				String detail = json
						.getString("statusDetail");
				ToastUtils.showToast(
						context,
						R.drawable.icon_tip_condition_more,
						detail);
			}
		} catch (JSONException e) {
			logger.error("parse edit gift release ", e);
		}
	}

	/**
	 * Only sets matches to checked and never clears a cell, so it relies on a freshly built list
	 * from OptionCellHelper.
	 */
	protected void markSelectedOption(List<OptionCell> list, String text) {
		if (list != null) {
			for (OptionCell cell : list) {
				if (cell.name.equals(text)) {
					cell.checked = true;
				}
			}
		}
	}

	/**
	 * Must run after initViews, because every listener is attached to a view found there.
	 */
	protected void bindListeners() {
		// 设置关闭监听
		slidingMenu.setOnScrollCloseListener(this);
		// 设置打开监听
		slidingMenu.setOnScrollOpenListener(this);
		backButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		useCompleteButton.setOnClickListener(this);
		imgPackage.setOnClickListener(this);
		setOkButton.setOnClickListener(this);
		optionListView.setOnItemClickListener(this);
		optionAdapter.setSelectionListener(this);
		// Keeps fontCountText in step with the declaration as the user types.
		WordCountWatcher watcher=new WordCountWatcher(this);

		dateNoteEdit.addTextChangedListener(watcher);
		finishTimeText.setOnClickListener(this);
	}

	/**
	 * On status 1 it reads giftid before finishing. If that key is missing, getString throws, the
	 * exception is logged, and the screen stays open. Other statuses toast statusDetail.
	 */
	protected void handleCreateResult(String responseText) {
		try {
			JSONObject json = new JSONObject(responseText);
			if (json.has("status") && json.getInt("status") == 1) {
				json.getString("giftid");
				finishWithSuccess();
			} else {
				String detail = JsonUtils.getJsonString(json,
						"statusDetail");
				ToastUtils.showToast(context,
						R.drawable.icon_tip_server_error, detail);
			}
		} catch (Exception e) {
			logger.error("parse address info error : ", e);
		}
	}

	/***显示右侧的选项页 */
	public void showOptionPanel() {
		// topView greys out the form while the right panel is open. Sliding is enabled only while
		// the panel is open, and hideOptionPanel turns it off again.
		topView.setVisibility(View.VISIBLE);
		slidingMenu.setEnableSlide(true);
		slidingMenu.showRightView();
		isRightShown = true;
	}

	/**
	 * If the reply contains a consignee, its fields are copied into a new AddressVo and the
	 * address dialog is shown; otherwise the no-address dialog 214 is shown.
	 */
	protected void handleAddressResult(String responseText) {
		try {
			JSONObject jsonObject = new JSONObject(responseText);
			if (jsonObject.has("consignee")) {
				jsonObject = jsonObject.getJSONObject("consignee");
				String name = jsonObject.getString("name");
				String mobile = JsonUtils.getJsonString(jsonObject,
						"mobile");
				String postalCode = JsonUtils.getJsonString(
						jsonObject, "post");
				String address = JsonUtils.getJsonString(jsonObject,
						"address");
				String provinceName = JsonUtils
						.getJsonString(jsonObject,
								"location_province_name");
				String provinceCode = JsonUtils
						.getJsonString(jsonObject,
								"location_province_id");
				String cityName = JsonUtils.getJsonString(jsonObject,
						"location_city_name");
				String cityCode = JsonUtils.getJsonString(jsonObject,
						"location_city_id");
				this.address = new AddressVo();
				// Same shifted use of the setters as GiftBookDetail.handleAddressResult.
				this.address.setTelNum(name);
				this.address.setPostalCode(mobile);
				this.address.setCityName(address);
				this.address
						.setAddressDetail(postalCode);
				this.address.setStreet(cityCode);
				this.address.setRemark(cityName);
				this.address.setProvince(provinceCode);
				this.address.setDistrict(provinceName);
				// showDialog(211) must come first: managed dialogs are built in onCreateDialog on
				// first show, which is where addressDialog gets assigned.
				showDialog(211);
				addressDialog.setAddressVo(this.address);
				addressDialog.setFromIndex(1);
			} else {
				showDialog(214);
			}
		} catch (Exception e) {
			logger.error("parse address info error : ", e);
		}
	}

	/**
	 * Reverses showOptionPanel step by step and clears isRightShown, so the finish button and back
	 * key work normally again.
	 */
	public void hideOptionPanel() {
		slidingMenu.showCenterView();
		slidingMenu.setEnableSlide(false);
		topView.setVisibility(View.GONE);
		isRightShown = false;
	}

	/**
	 * Handles the reply to requestGiveGift. Nothing happens when the reply has no status.
	 */
	protected void handlePresentResult(String responseText) {
		try {
			JSONObject json = new JSONObject(responseText);
			if (json.has("status")) {
				int status = json.getInt("status");
				String detail = JsonUtils.getJsonString(json,
						"statusDetail");
				// 63 means the gift went through and the screen closes. 64 means payment is
				// needed, and PayDateWeb is started with m_oid. Every other code, including 65 and
				// 66, only toasts statusDetail.
				switch (status) {
					case 63:
						finishWithSuccess();
						break;
					case 64:
						orderId = JsonUtils.getJsonString(json,
								"m_oid");
						Intent i = new Intent(context,
								PayDateWeb.class);
						i.putExtra("orderId", orderId);
						startActivityForResult(i, 1001);
						break;
					case 65:
						ToastUtils.showToast(context, detail);
						break;
					case 66:
						ToastUtils.showToast(context, detail);
						break;
					default:
						ToastUtils.showToast(context, detail);
						break;
				}
			}
		} catch (JSONException e) {
			logger.error("parse present gift error: ", e);
		}

	}

	/**
	 * Handles a reply that carries orderid and pay. Whatever the outcome, the stored date target
	 * is then cleared.
	 */
	protected void handlePayResult(String responseText) {
		try {
			JSONObject json = new JSONObject(responseText);
			if (json.has("status")) {
				int status = json.getInt("status");
				String detail = json.getString("statusDetail");
				switch (status) {
					// Statuses 1, 18 and 19 share one path. Only a pay amount above zero, for
					// example "12.5", asks for payment; "0" finishes straight away.
					case 1:
					case 18:
					case 19:
						orderId = JsonUtils.getJsonString(json,
								"orderid");
						pay = JsonUtils.getJsonString(json, "pay");
						if (Double.parseDouble(pay) > 0d) {
							// The dialog must be shown before its text is set, because
							// payMessageText is assigned only when onCreateDialog first builds
							// dialog 208.
							showDialog(208);
							payMessageText
									.setText(String
											.format(getString(R.string.dialog_pay_messgage),
													pay));
						} else {
							finishWithSuccess();
						}
						break;
					case 12:
						ToastUtils.showToast(
								context,
								R.drawable.icon_tip_haved_date_ta,
								detail);
						break;
					default:
						ToastUtils.showToast(
								context,
								R.drawable.icon_tip_haved_date_ta,
								detail);
						break;
				}
			}
		} catch (JSONException e) {
			logger.error("parse present gift error: ", e);
		}
		// The target is cleared in memory and in the default preferences, so the next visit to
		// this screen starts without a preselected target; this runs even when parsing failed.
		targetUid = null;
		targetNick = null;
		preferences.edit().putString("dateTargetUid", null)
				.commit();
		preferences.edit()
				.putString("dateTargetNick", null).commit();
	}

	/**
	 * Checks resultCode, not requestCode, against 1001. Success (paySuc true) uses the shared
	 * success path; anything else asks for the my-date page and closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1001) {
			if (data != null
					&& data.getBooleanExtra("paySuc", false))
				finishWithSuccess();
			else {
				ServiceManager.getInstance(context).getErrorReporter()
						.dispatch(this, "foward_my_date_page");
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 几种点击事件的处理方式。
	@Override
	public void onClick(View v) {
		// Each case is keyed on a view id set up in bindListeners; text_date_method has no
		// listener attached in this class.
		switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.button_finish:
				// The finish button is ignored while the option panel is open.
				if (!isRightShown)
					submitGift();
				break;
			case R.id.button_set_ok:
				chooseOption();
				break;
			case R.id.img_package:
				// Opens the gift's detail screen. REORDER_TO_FRONT brings an existing GiftDetail
				// forward instead of stacking a new one.
				Intent i = new Intent(this, GiftDetail.class);
				i.putExtra("activeId", activeId);
				i.putExtra("storeId", storeId);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				break;
			// The keyboard is hidden first so it does not cover the time wheel or the option
			// panel.
			case R.id.text_finish_time:
				CommonUtils.hideKeyboard(dateNoteEdit, GiftBook.this);
				timeWheel.show();
				break;
			case R.id.button_use_complate:
				CommonUtils.hideKeyboard(dateNoteEdit, GiftBook.this);
				showOptionList();
				break;
			case R.id.text_date_method:
				openContextMenu(v);
				break;
			default:
				break;
		}
	}

	/**
	 * Order matters here: context and userManager are needed by initViews, the handler must be
	 * attached to the managers before loadGiftDetail, and initViews must run before bindListeners
	 * and the edit branch touch any views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_main);
		lifecycleHelper.push(this);
		context = this;
		userManager = ServiceManager.getInstance(context)
				.getAccountManager();
		serviceManager = ServiceManager.getInstance(context)
				.getErrorReporter();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A target chosen elsewhere is picked up from the default preferences; both values are
		// null when none is stored.
		targetUid = preferences.getString("dateTargetUid",
				null);
		targetNick = preferences.getString("dateTargetNick",
				null);
		giftManager = new GiftRequestManager(context);
		ownerDataAccess = new OwnerDataAccess(context);
		giftManager.setHandler(handler);
		ownerDataAccess.setUiHandler(handler);
		giftDetail = new GiftDetailVo();
		Intent in = getIntent();
		giftDetail.activeId = in.getStringExtra("activeId");
		giftDetail.activeName = in.getStringExtra("activeName");
		giftDetail.storeAddress = in.getStringExtra("storeAddress");
		giftDetail.distance = in.getStringExtra("distance");
		giftDetail.money = in.getStringExtra("money");
		giftDetail.storePic = in.getStringExtra("storePic");
		giftDetail.type = in.getIntExtra("type", 0);
		giftDetail.finishTime = in.getStringExtra("finishTime");
		activeId = in.getStringExtra("activeId");
		storeId = in.getStringExtra("storeId");
		isEdit = in.getBooleanExtra("isEdit", false);
		giftId = in.getStringExtra("giftId");
		initViews();
		bindListeners();
		// In edit mode the end time and declaration come from the Intent, and the card is filled
		// later from the detail request. Otherwise the card is filled at once from the Intent
		// values.
		if (isEdit) {
			titleText.setText(R.string.date_gift_title_edit);
			finishButton.setText(R.string.text_button_ok);
			String finishTime = in.getStringExtra("finishTime");
			String decl = in.getStringExtra("dateDecl");
			finishTimeText.setText(finishTime);
			dateNoteEdit.setText(decl);
			loadGiftDetail(giftId);
		} else {
			updateGiftUi(giftDetail);
		}
	}

	/**
	 * Builds the managed dialogs used above: 201 and 205 are waiting spinners, 211 is the address
	 * manager, 214 is the no-address prompt, and 208 is the pay confirmation. Any other id goes to
	 * the platform.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 201:
				return new DialogWaiting(context, R.style.DialogWaiting);
			case 211:
				addressDialog = new DialogAddressManage(this);
				return addressDialog;
			case 214:
				DialogNoAddress dialog = new DialogNoAddress(context);
				return dialog;
			case 205:
				DialogWaiting dialogWaiting = new DialogWaiting(context, R.style.DialogWaiting);
				dialogWaiting.setWaitingTextContent(R.string.dialog_submit_waiting);
				return dialogWaiting;
			case 208:
				LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View payInputPasswordLayout = factory.inflate(
						R.layout.dialog_pay_confirm, null);
				payMessageText = (TextView) payInputPasswordLayout
						.findViewById(R.id.text_pay_msg);
				// The positive button hands off to RetryOnClickListener and the negative to
				// FinishOnClickListener, both given this activity.
				payDialog = new AlertDialog
						.Builder(context)
						.setTitle(R.string.dialog_title_tip_pay)
						.setView(payInputPasswordLayout)
						.setPositiveButton(R.string.text_button_pay_now,new RetryOnClickListener(this))
						.setNegativeButton(R.string.text_button_cancel,new FinishOnClickListener(this))
						.create();
				return payDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Removes this activity from the ActivityStack it joined in onCreate.
	 */
	@Override
	protected void onDestroy() {
		lifecycleHelper.remove(this);
		super.onDestroy();
	}


	/**
	 * Makes the list single-choice by hand: only the tapped cell stays checked, then OK is
	 * clicked, which copies its name into the declaration and closes the panel.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
		List<OptionCell> list = optionAdapter.getCells();
		OptionCell cell = list.get(position);
		for (int i = 0; i < list.size(); i++) {
			OptionCell cell_1 = list.get(i);
			if (i == position)
				cell_1.checked = true;
			else
				cell_1.checked = false;
		}
		optionAdapter.notifyDataSetChanged();
		setOkButton.performClick();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// While the panel is open, super is skipped, so back only closes the panel and does not
		// leave the screen.
		if (isRightShown && keyCode == KeyEvent.KEYCODE_BACK) {
			hideOptionPanel();
			return false;
		} else
			return super.onKeyUp(keyCode, event);
	}

	/**
	 * Paired with onResume, so connection errors reach this screen only while it is in the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		serviceManager
				.removeListener(
						this,
						"com.cyvaza.date.http.ConnectionError");
	}

	/**
	 * Runs after onCreate, so these saved values replace the ones just read from the Intent and
	 * preferences; the keys match onSaveInstanceState one for one.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedOption = savedInstanceState.getInt("mSelectedOption");
		isRightShown = savedInstanceState.getBoolean("isShowRight");
		headBitmap = (Bitmap) savedInstanceState
				.getParcelable("headBm");
		userId = savedInstanceState.getString("uid");
		activeId = savedInstanceState.getString("activeId");
		storeId = savedInstanceState.getString("storeId");
		orderId = savedInstanceState.getString("orderId");
		pay = savedInstanceState.getString("pay");
		targetUid = savedInstanceState
				.getString("dateTargetUid");
		targetNick = savedInstanceState
				.getString("dateTargetNick");
		giftDetail = savedInstanceState
				.getParcelable("dateInfo");
		address = savedInstanceState.getParcelable("addressVo");
	}

	@Override
	protected void onResume() {
		super.onResume();
		serviceManager
				.addListener(this, "com.cyvaza.date.http.ConnectionError");
		// The keyboard is hidden on every return to the screen, not only on first start.
		CommonUtils.hideKeyboard(dateNoteEdit, GiftBook.this);
	}

	/**
	 * Saves the fields that onRestoreInstanceState reads back, under the same keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mSelectedOption", selectedOption);
		outState.putBoolean("isShowRight", isRightShown);
		outState.putParcelable("headBm", headBitmap);
		outState.putString("uid", userId);
		outState.putString("activeId", activeId);
		outState.putString("storeId", storeId);
		outState.putString("orderId", orderId);
		outState.putString("pay", pay);
		outState.putString("dateTargetUid", targetUid);
		outState.putString("dateTargetNick", targetNick);
		outState.putParcelable("dateInfo", giftDetail);
		outState.putParcelable("addressVo", address);
	}

	// 滑动到关闭时，成员变量isRightShown的改变。
	@Override
	public void onScrollClose(SlidingView slidingMenu) {
		// Keeps isRightShown in sync when the user drags the panel closed instead of using
		// hideOptionPanel.
		isRightShown = false;
	}

	// 滑动到打开时，成员变量isRightShown的改变。
	@Override
	public void onScrollOpen(SlidingView slidingMenu) {
		// Keeps isRightShown in sync when the panel is opened by dragging.
		isRightShown = true;
	}

	//滚轮对象的回调，发到固定的textView中
	@Override
	public void onTimeChanged(int fromIndex, String selectedTime) {
		// Accepts a time only if it is more than two hours (7,200,000 ms) from now. Otherwise the
		// wheel stays open and a toast explains why.
		if (selectedTime != null) {
			try {
				int currentYear = DateUtil.getCurrentYear();
				// If the selected text lacks the current year, its first four characters are
				// replaced with the current year before parsing.
				if (!selectedTime.contains("" + currentYear)) {
					String isNewYear = selectedTime.substring(4, selectedTime.length());
					selectedTime = currentYear + isNewYear;
				}
				long removeSecond = DateUtil
						.parseMillis(selectedTime + ":00");
				long currentMillis = System.currentTimeMillis();
				//判断约会时间是否在两个小时以内
				if (removeSecond < currentMillis + 2 * 60 * 60 * 1000) {
					// A time later than now but within two hours gets the two-hour toast; a time
					// at or before now gets the day-interval toast.
					if (removeSecond > currentMillis
							&& removeSecond <= currentMillis + 2 * 60
							* 60 * 1000)
						ToastUtils
								.showToast(
										context,
										getString(R.string.toast_limit_towhour_after));
					else
						ToastUtils
								.showToast(
										context,
										getString(R.string.toast_limit_day_interval));
				} else {
					// Only an accepted time is written into the field and closes the wheel; parse
					// errors are logged and leave both unchanged.
					finishTimeText.setText(selectedTime);
					timeWheel.dissmiss();
				}
			} catch (Exception e) {
				logger.error("get valid release day error : ",
						e);
			}
		}
	}
}
