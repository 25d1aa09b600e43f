/*
 * Confirms and pays for a movie seat order while counting down the time left on the seat lock.
 * onCreate reads the show details from the intent and the date target from default preferences. It
 * starts the one-second countdown task on the shared PaymentHandler and gives SeatOrderRequester
 * that same handler. The pay button opens prompt dialog 235. submitPay either pays an existing
 * order or creates a new one, and parseCreateResult and parsePayResult open PayDateWeb with
 * request code 1001 when money is owed. onActivityResult then closes the flow. Backing out while
 * unpaid offers to release the seats through unlockSeat, and parseUnlockResult always finishes the
 * screen.
 */
package com.cyvaza.date.activity.date.seat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPayment extends BaseActivity implements View.OnClickListener {
	private Context context;
	private SharedPreferences prefs;
	private ActivityStack lifecycleHelper = ActivityStack.getInstance(this);
	private AlertDialog dialog;
	private TextView payMsgView, filmNameView, versionView, cinemaView, timeView, seatView, priceView,
			titleView, pointOutView;
	private EditText telEdit;
	TextView countdownView;
	private Button payButton;
	private ImageView backButton;
	private ImageButton modifyTelButton;
	private UserManager userAccount;
	/**
	 * Seconds left on the seat lock. 900 is 15 minutes; when fromDateDetail is set it is replaced
	 * by the lefttime extra, and onResume cuts it by the time spent paused.
	 */
	int countdownSeconds = 900; // 倒计时总秒数
	String orderId = "";
	private String dateId = "";
	private String payAmount = "";
	/**
	 * False when opened from a date detail. Then the back key gets default handling and the title
	 * back button just finishes.
	 */
	private boolean canGoBack = true;
	/**
	 * Set once parseCreateResult accepts an order. From then on, back finishes directly and
	 * submitPay pays orderId instead of creating another order.
	 */
	private boolean paid = false;
	boolean fromDateDetail; // 是否从neiyue detail 跳入
	private boolean isOwnerRelease = false; // 是否由发布人付款
	/**
	 * Wall-clock milliseconds at onPause, truncated to int. onResume subtracts a value truncated
	 * the same way, so only the gap between them matters.
	 */
	private int pausedAt = 0;
	private boolean paused = false;
	private String inviteUid, dateTargetNick;
	private String filmName, cinemaName, filmShowTime, merPrice, seat, edition;
	private String activeId, storeId, selfAutoOrderId;
	private int subtype;
	String movieId;
	private int receiveStatus, leftTime;

	SeatOrderRequester orderService;

	/**
	 * The countdown task is posted on this handler, and onCreate also hands it to
	 * SeatOrderRequester.
	 */
	Handler handler = new PaymentHandler(this);

	Runnable countdownTask = new CountDownTask(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_bt_back:
		case R.id.button_back:
			// Leaves directly when going back is disabled or the order already exists. Otherwise
			// dialog 231 asks whether to unlock the seats first.
			if (!canGoBack || paid) {
				finish();
			} else {
				showDialog(231);
			}
			break;
		case R.id.film_pay_button:
			// Paying starts with prompt dialog 235 rather than calling submitPay here.
			showDialog(235);
			break;
		case R.id.modify_tel:
			// Toggles whether the bound phone number can be edited. onKeyUp checks this enabled
			// state so that back first closes editing.
			if (telEdit.isEnabled()) {
				telEdit.setEnabled(false);
			} else {
				telEdit.setEnabled(true);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in ActivityStack here and removed again in onDestroy.
		lifecycleHelper.push(this);
		context = this;
		setContentView(R.layout.activity_movie_confirm_payment);
		userAccount = ServiceManager.getInstance(context).getAccountManager();
		Intent intent = getIntent();
		filmName = intent.getStringExtra("filmName");
		edition = intent.getStringExtra("edition");
		cinemaName = intent.getStringExtra("cinemaName");
		filmShowTime = intent.getStringExtra("filmShowTime");
		merPrice = intent.getStringExtra("merPrice");
		seat = intent.getStringExtra("seat");
		activeId = intent.getStringExtra("activeId");
		storeId = intent.getStringExtra("storeId");
		selfAutoOrderId = intent.getStringExtra("selfAutoOrderID");
		movieId = intent.getStringExtra("mid");
		receiveStatus = intent.getIntExtra("receiveStatus", 0);
		// The 900 default matches the countdownSeconds default, but this value is only applied
		// when fromDateDetail is set.
		leftTime = intent.getIntExtra("lefttime", 900);

		fromDateDetail = intent.getBooleanExtra("fromDateDetail", false);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A non-empty dateTargetUid makes submitPay send an aggregate-pay order carrying this uid.
		// parseCreateResult clears both keys once an order succeeds.
		inviteUid = prefs.getString("dateTargetUid", null);
		dateTargetNick = prefs.getString("dateTargetNick", null);
		// Coming from a date detail reuses the existing order and the remaining lock time, and
		// turns off the unlock-on-back path.
		if (fromDateDetail) {
			countdownSeconds = leftTime;
			subtype = intent.getIntExtra("subtype", 0);
			orderId = intent.getStringExtra("orderId");
			isOwnerRelease = intent.getBooleanExtra("isOwnerRelease", false);
			canGoBack = false;
		}
		// initView formats countdownSeconds, so it must run after the fromDateDetail override
		// above.
		initView();
		initListener();
		// The first countdown tick runs one second after creation.
		handler.postDelayed(countdownTask, 1000L);
		orderService = new SeatOrderRequester(context);
		orderService.setHandler(handler);
		orderService.bindActivity(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id only once and the framework caches the result, so each layout
		// here is inflated only on first display. The dialog field holds whichever dialog was
		// built last.
		switch (id) {
		// 锁座超时
		case 228: {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_film_pay_overtime,
					null);
			((TextView) view.findViewById(R.id.locked_seat_overtime))
					.setText(R.string.seat_film_pay_overtime);
			dialog = new AlertDialog.Builder(context).setView(view)
					.setPositiveButton(R.string.seat_select_lock_ok,
							new CloseDialogListener(this)).create();
			return dialog;
		}

		case 208: {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_pay_confirm, null);
			// payMsgView only exists after dialog 208 has been built once.
			payMsgView = (TextView) view.findViewById(R.id.text_pay_msg);
			dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.dialog_title_tip_pay)
					.setView(view)
					.setPositiveButton(R.string.text_button_pay_now,
							new PaymentConfirmListener(this))
					.setNegativeButton(R.string.text_button_cancel,
							new ExitDialogListener(this)).create();
			return dialog;
		}
		// Progress dialog shown while an order is submitted or paid; onActivityResult dismisses
		// it.
		case 216: {
			ProgressDialog progressDialog = new ProgressDialog(context);
			// userType 1 gets the publish wording instead of the paying wording.
			if (userAccount.getCurrentUser().userType == 1) {
				progressDialog.setMessage(getResources().getString(
						R.string.dialog_text_release_film));
			} else {
				progressDialog.setMessage(getResources().getString(
						R.string.dialog_text_paying));
			}
			progressDialog.setIndeterminate(true);
			return progressDialog;
		}

		case 235: {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_film_pay_overtime,
					null);
			((TextView) view.findViewById(R.id.locked_seat_overtime))
					.setText(R.string.seat_film_pay_prompt);
			dialog = new AlertDialog.Builder(context).setView(view)
					.setTitle(R.string.register_tip)
					.setPositiveButton(R.string.seat_select_lock_ok,
							new NegativeDialogListener(this)).create();
			return dialog;
		}

		// 是否解锁座位
		case 231: {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_film_pay_overtime,
					null);
			((TextView) view.findViewById(R.id.locked_seat_overtime))
					.setText(R.string.seat_film_unlock_seat);
			dialog = new AlertDialog.Builder(context).setView(view)
					.setTitle(R.string.seat_film_is_unlock_seat)
					.setPositiveButton(R.string.seat_select_unlock_ok,
							new PositiveDialogListener(this))
					.setNegativeButton(R.string.text_button_cancel,
							new EmptyDialogListener(this)).create();
			return dialog;
		}
		case 233: {
			DialogWaiting waiting = new DialogWaiting(context, R.style.DialogWaiting);
			waiting.setWaitingTextContent(R.string.seat_select_film_unlock_seat);
			return waiting;
		}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Statuses 62 and 64 still owe money and open PayDateWeb, while 63 and 66 count as paid. Any
	 * other status is settled by receiveStatus. A missing statusDetail throws JSONException, which
	 * is only logged.
	 */
	protected void parsePayResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("status")) {
				int status = json.getInt("status");
				String msg = json.getString("statusDetail");
				// From a date detail without an order id, the server's m_oid supplies the id that
				// PayDateWeb needs.
				if (fromDateDetail && orderId == null) {
					orderId = JsonUtils.getString(json, "m_oid");
				}
				switch (status) {
				case 62:
				case 64:
					Intent intent = new Intent(this.context,
							PayDateWeb.class);
					intent.putExtra("orderId", orderId);
					startActivityForResult(intent, 1001);
					return;
				case 63:
				case 66:

					ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
							getString(R.string.toast_date_pay_suc));
					// A date detail caller gets result 3006; otherwise the event bus is told to
					// move to the owner's date page.
					if (this.fromDateDetail) {
						setResult(3006);
						finish();
					} else {
						ServiceManager.getInstance(context).getEventBus()
								.dispatch(this,
										"foward_my_date_page_finish_switch_owner");
					}
					return;

				}

				// 根据查看接受状态，弹出信息
				if (this.receiveStatus == 1) {
					ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
							getString(R.string.toast_repond_meeting_success));
					if (this.fromDateDetail) {
						setResult(3006);
						finish();
					} else {
						ServiceManager.getInstance(context).getEventBus()
								.dispatch(this,
										"foward_my_date_page_finish_switch_owner");
					}
				} else {
					ToastUtils.showWithIcon(context,
							R.drawable.icon_tip_haved_date_ta, msg);
				}
			}
		} catch (JSONException e) {
			logger.error("parseJsonResult error : ", e);
		}
	}

	/**
	 * 更新页面的控件内容
	 */
	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(R.string.seat_confirm_payment);
		findViewById(R.id.button_do).setVisibility(View.GONE);
		backButton = (ImageView) findViewById(R.id.button_back);
		filmNameView = (TextView) findViewById(R.id.text_film_name);
		versionView = (TextView) findViewById(R.id.text_film_version);
		cinemaView = (TextView) findViewById(R.id.text_film_cinema);
		timeView = (TextView) findViewById(R.id.text_film_time);
		seatView = (TextView) findViewById(R.id.text_film_seat);
		priceView = (TextView) findViewById(R.id.text_film_price);
		telEdit = (EditText) findViewById(R.id.text_receive_tel);
		telEdit.setEnabled(false);
		payButton = (Button) findViewById(R.id.film_pay_button);
		countdownView = (TextView) findViewById(R.id.film_pay_count_down);
		pointOutView = (TextView) findViewById(R.id.point_out_info);
		modifyTelButton = (ImageButton) findViewById(R.id.modify_tel);
		modifyTelButton.setVisibility(View.GONE);
		// userType 1 hides the phone row and uses publish wording for the button and title.
		if (userAccount.getCurrentUser().userType == 1) {
			TextView tel = (TextView) findViewById(R.id.treceive_tel);
			ImageView line = (ImageView) findViewById(R.id.divider_line);
			tel.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			telEdit.setVisibility(View.GONE);
			payButton.setText(R.string.seat_select_pay_film_release);
			titleView.setText(R.string.seat_film_confirm_publish);
		}

		filmNameView.setText(filmName);
		versionView.setText(edition);
		cinemaView.setText(cinemaName);
		timeView.setText(filmShowTime);
		seatView.setText(seat + this.getString(R.string.total_tow_seats));
		String price;
		// From a date detail, merPrice is shown as given. Otherwise it is doubled, so "35" parses
		// to 35.0 and shows as "70.0"; here it must parse as a float.
		if (fromDateDetail) {
			price = merPrice;
		} else {
			float tmp = Float.parseFloat(merPrice);
			tmp = tmp * 2;
			price = tmp + "";
		}
		price = String.format(getString(R.string.film_price), price);
		priceView.setText(price);
		telEdit.setText(userAccount.getCurrentUser().boundMobile);
		// Splits the seconds into minutes and two-digit seconds: 900 gives 15 and "00", and 65
		// gives 1 and "05".
		int minutes = countdownSeconds / 60;
		int seconds = countdownSeconds % 60;
		String second = seconds < 10 ? "0" + seconds : "" + seconds;
		String countdown = String.format(
				getString(R.string.seat_select_pay_film_count_down), minutes
						+ "", second);
		countdownView.setText(countdown);
		// The public-date hint replaces the default text only for a non-owner payer who came from
		// a date detail with subtype 0.
		if (this.fromDateDetail && (!this.isOwnerRelease)) {
			if (this.subtype == 0)
				this.pointOutView
						.setText(R.string.seat_select_pay_film_point_out_info_public_date);
		}
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initListener() {
		payButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findViewById(R.id.rl_bt_back).setOnClickListener(this);
		modifyTelButton.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Dismisses the progress dialog before any outcome is handled.
		CommonUtils.dismissDialog(this, 216);
		// Compares the result code set by PayDateWeb, not the request code. Any other result
		// leaves the screen open.
		if (resultCode == 1001) {
			// 当前页面有支付成功标识
			if (intent != null && intent.getBooleanExtra("paySuc", false)) {
				onPaySuccess();
			} else {
				ServiceManager.getInstance(context).getEventBus()
						.dispatch(this, "foward_my_date_page_switch_owner");
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 支付成功的提示操作
	 */
	private void onPaySuccess() {
		ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok,
				getString(R.string.toast_creating_meeting_success));

		ServiceManager.getInstance(context)
				.getEventBus()
				.dispatch(this,
						"foward_my_date_page_finish_switch_owner");
		finish();
	}

	/**
	 * 返回键事件处理
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only key code 4 (back) is handled here, and only while canGoBack is true.
		if (!canGoBack || keyCode != 4) {
			return super.onKeyUp(keyCode, event);
		}

		// The first back press closes phone editing; a later press leaves or offers the unlock
		// dialog.
		if (this.telEdit.isEnabled()) {
			this.telEdit.setEnabled(false);
		} else {
			if (paid) {
				finish();
			} else {
				showDialog(231);
			}
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		lifecycleHelper.remove(this);
		super.onDestroy();
		// Stops any further countdown ticks once the activity is gone.
		handler.removeCallbacks(countdownTask);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// If the countdown already reached zero, nothing is stopped and onResume does nothing.
		if (countdownSeconds > 0) {
			handler.removeCallbacks(countdownTask);
			pausedAt = (int) System.currentTimeMillis();
			paused = true;
		} else {
			paused = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			// Subtracts the time spent away. With 300 seconds left and 120 seconds paused, 180
			// remain. A pause of 300 seconds or more ends the lock with dialog 228.
			int second = ((int) System.currentTimeMillis() - pausedAt) / 1000;
			if (countdownSeconds > second) {
				countdownSeconds -= second;
				// 如果第二次进入时间,也可以从handler中继续。
				handler.postDelayed(countdownTask, 1000L);
			} else {
				handler.removeCallbacks(countdownTask);
				showDialog(228);
				countdownSeconds = 0;
			}
		}
	}

	/**
	 * 提交订单并支付
	 */
	final void submitPay() {
		showDialog(216);
		// 添加手机号信息
		this.orderService.setMobile(this.telEdit.getText().toString());
		// There are three routes: a date-detail order is paid by movie id, an order already
		// created here is paid by orderId, and otherwise a new order is created.
		if (fromDateDetail) {
			orderService.pay(movieId, "0");
		} else {
			if (this.paid) {
				orderService.payOrder(this.orderId);
			} else {
				orderService.setActiveId(activeId);
				MovieJsonInfo jsonInfo = new MovieJsonInfo();
				String is_agg_pay = "0";
				// An invite target from preferences makes this an aggregate-pay order ("1") that
				// carries the invite uid.
				if (TextUtils.isEmpty(inviteUid)) {
					is_agg_pay = "0";
				} else {
					is_agg_pay = "1";
					jsonInfo.setInvite_uid(inviteUid);
				}
				jsonInfo.setStore_id(storeId);
				jsonInfo.setSelf_auto_order(selfAutoOrderId);
				jsonInfo.setMobile(userAccount.getCurrentUser().boundMobile);
				jsonInfo.setDate(filmShowTime);
				// fastjson serializes through the getters, so the keys are the snake_case property
				// names. The JSON holds the account's bound mobile, while setMobile above sends
				// the text in the phone box.
				String json = JSON.toJSONString(jsonInfo);
				orderService.createDate(json, "0", is_agg_pay);
			}
		}

	}

	/**
	 * Without a status key nothing happens. Status 1 shows the fixed unlocked notice, and every
	 * other status shows statusDetail. All three branches finish the screen, and any exception is
	 * only logged.
	 */
	final void parseUnlockResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("status")) {
				int status = json.getInt("status");
				String msg = JsonUtils
						.getString(json, "statusDetail");
				if (status == 1) {
					ToastUtils.show(this.context, this.context
							.getString(R.string.seat_film_unlock_seat_point));
					finish();
				} else if (status == 105) {
					ToastUtils.show(this.context, msg);
					finish();
				} else {
					ToastUtils.show(this.context, msg);
					finish();
				}
			}
		} catch (Exception e) {
			logger.error("parseAndHandleOperate error : ", e);
		}
	}

	/**
	 * 解锁座位
	 */
	final void unlockSeat() {
		// The requester needs the active, store and self auto order ids before unlockSeat. Waiting
		// dialog 233 shows meanwhile.
		this.orderService.setActiveId(this.activeId);
		this.orderService.setStoreId(this.storeId);
		this.orderService.setSelfAutoOrderId(this.selfAutoOrderId);
		showDialog(233);
		this.orderService.unlockSeat();
	}

	/**
	 * 解析下单结果
	 */
	void parseCreateResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("status")) {
				int status = json.getInt("status");
				String s = json.getString("statusDetail");
				// Statuses 1, 18 and 19 mean the order exists. Any other status shows statusDetail
				// and returns without changing any state.
				if ((status != 1) && (status != 18) && (status != 19)) {
					if (status == 12) {
						ToastUtils.showWithIcon(context,
								R.drawable.icon_tip_haved_date_ta, s);
					} else if (status == 114) {
						ToastUtils.show(context, s);
					} else {
						ToastUtils.showWithIcon(context,
								R.drawable.icon_tip_haved_date_ta, s);
					}
					return;
				}
				payAmount = JsonUtils.getString(json, "pay");
				dateId = JsonUtils.getString(json, "did");
				orderId = JsonUtils.getString(json, "moid");
				// From here on, back finishes directly and a repeated submitPay pays orderId.
				paid = true;
				// A positive amount such as "35.00" shows the progress dialog and opens
				// PayDateWeb. "0" counts as free and only shows the success toast.
				if ((payAmount != null) && (new Double(payAmount) > 0.0D)) {
					showDialog(216); // 如果是有费用的，弹出对话框
					Intent intent = new Intent(context, PayDateWeb.class);
					intent.putExtra("orderId", orderId);
					startActivityForResult(intent, 1001);
				} else {
					// 支付成功的方法
					ToastUtils
							.showWithIcon(
									context,
									R.drawable.icon_handle_ok,
									getString(R.string.toast_creating_meeting_success));
					ServiceManager
							.getInstance(context)
							.getEventBus()
							.dispatch(
									this,
									"foward_my_date_page_switch_owner");
				}
				// Clears the invite target in memory and in preferences so the next order is not
				// sent as aggregate-pay again.
				inviteUid = null;
				dateTargetNick = null;
				prefs.edit().putString("dateTargetUid", null).commit();
				prefs.edit().putString("dateTargetNick", null).commit();
			}

		} catch (JSONException e) {
			logger.error("parseJsonResult error : ", e);
		}
	}
}
