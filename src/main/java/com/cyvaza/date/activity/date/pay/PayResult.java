/*
 * Shows the outcome of one order passed in as orderId. On create it shows waiting dialog 201 and
 * asks the server for the order status through PayOrderRequest, whose reply reaches the handler as
 * message 49. showTypeOneTip fills the screen from the status JSON and sets paySuccess. The right
 * button then either dispatches an event to open the date page or returns the orderId to
 * PayDateWeb with code 1001 so it can be paid again; the left button opens hot recommendations.
 */
package com.cyvaza.date.activity.date.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult extends BaseActivity implements View.OnClickListener, EventListener {

	private PayOrderRequest orderRequest;

	private TextView resultText;
	private TextView failTipText;
	private ImageView icon;
	private Button leftButton;
	private Button rightButton;
	private Button backButton;
	private TextView payedMoneyText;
	private TextView orderNumText;
	private TextView orderNameText;
	private TextView orderPriceText;
	Context context;

	/**
	 * Event bus from ServiceManager, used both to dispatch navigation events and to listen for
	 * connection errors.
	 */
	private EventBus payService;

	private RelativeLayout titleBackLayout;
	private ActivityStack activityStack = ActivityStack.getInstance(this);

	private String orderId;

	/**
	 * Set only by showTypeOneTip from pay_status; it stays false until a status reply arrives, so
	 * until then the right button goes back to payment.
	 */
	private boolean paySuccess;

	/**
	 * On success it dispatches an event and leaves this screen open; otherwise it finishes with
	 * 1001 and the orderId, which PayDateWeb uses to reload the recharge page.
	 */
	private void finishWithResult() {
		if (paySuccess) {
			payService.dispatch(this, "foward_my_date_page");
		} else {
			Intent intent = new Intent();
			intent.putExtra("orderId", orderId);
			setResult(1001, intent);
			finish();
		}
	}

	private void openHotRecommend() {
		payService.dispatch(this, "foward_hot_reccomand");
	}

	/**
	 * Only the connection-error event is handled, and it becomes message -1 on the handler; it
	 * arrives only between onResume and onPause.
	 */
	@Override public void onEvent(Object sender, String message) {
		if (message.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
	}

	private Handler handler = new PayResultHandler(this);

	/**
	 * Expects {"cmd":1,"detail":{...}}; a missing cmd or any other value shows statusDetail in a
	 * toast. A pay_status of 1 means paid; any other value shows the failure text,
	 * pay_status_msg_info and a paid amount of 0. A missing key throws JSONException, which is
	 * logged, and the labels set before it stay as they are.
	 */
	protected void showTypeOneTip(String json) {
		// 解析订单支付状态并显示结果
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("cmd") && obj.getInt("cmd") == 1) {

				obj = obj.getJSONObject("detail");
				String merchantActiveName = obj.getString("merchant_active_name");
				String orderId = obj.getString("order_id");
				String pay = obj.getString("pay");
				obj.getString("pay_status_msg");
				String payStatusMsgInfo = obj.getString("pay_status_msg_info");

				int payStatus = obj.getInt("pay_status");

				if (payStatus == 1) {
					paySuccess = true;
					resultText.setText(R.string.pay_result_suc);
					icon.setBackgroundResource(R.drawable.icon_success);
					leftButton.setText(R.string.text_look_more);
					rightButton.setText(R.string.text_look_date);
				} else {
					paySuccess = false;
					resultText.setText(R.string.pay_result_fail);
					icon.setBackgroundResource(R.drawable.icon_fail);
					failTipText.setVisibility(View.VISIBLE);
					failTipText.setText(payStatusMsgInfo);
					payedMoneyText.setText(String.format(getString(R.string.text_payed_money), 0));
					leftButton.setText(R.string.text_pay_cancel);
					rightButton.setText(R.string.text_pay_again);

				}
				orderNumText.setText(orderId);
				orderNameText.setText(merchantActiveName);
				// pay is shown as the server sent it, formatted into the price string.
				orderPriceText.setText(String.format(getString(R.string.date_gift_money), pay));
			} else {
				String statusDetail = obj.getString("statusDetail");
				ToastUtils.showToast(context, R.drawable.icon_tip_toast_net_error, statusDetail);
			}
		} catch (JSONException e) {
			logger.error("parse pay status :", e);
		}
	}

	@Override protected void initView() {
		backButton = (Button) findViewById(R.id.button_back);
		titleBackLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
		icon = (ImageView) findViewById(R.id.icon_pay_result);
		resultText = (TextView) findViewById(R.id.text_pay_result);
		payedMoneyText = (TextView) findViewById(R.id.text_pay_fail_msg);
		failTipText = (TextView) findViewById(R.id.icon_pay_result_fail_tip);
		failTipText.setVisibility(View.GONE);
		orderNumText = (TextView) findViewById(R.id.text_order_num);
		orderNameText = (TextView) findViewById(R.id.text_order_name);
		orderPriceText = (TextView) findViewById(R.id.text_order_price);

		leftButton = (Button) findViewById(R.id.button_left);
		rightButton = (Button) findViewById(R.id.button_right);

	}

	@Override protected void initListener() {
		backButton.setOnClickListener(this);
		titleBackLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_bt_back:
			case R.id.button_back:
				finish();
				break;

			case R.id.button_left:
				openHotRecommend();
				break;

			case R.id.button_right:
				finishWithResult();
				break;

		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		context = this;
		activityStack.push(this);
		payService = ServiceManager.getInstance(context).getErrorReporter();
		// The handler and the activity are set before the request so that a reply has a target and
		// is dropped once this screen finishes.
		orderRequest = new PayOrderRequest(this);
		orderRequest.setHandler(handler);
		orderRequest.setActivity(this);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		initView();
		initListener();
		// Dialog 201 is built by onCreateDialog as a DialogWaiting and shows while the status
		// request is out.
		showDialog(201);
		orderRequest.requestOrderStatus(orderId);
	}

	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 201:// 缴费页面正在加载
				dialog = new DialogWaiting(context, R.style.DialogWaiting);
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override protected void onDestroy() {
		activityStack.remove(this);
		super.onDestroy();
	}

	@Override protected void onPause() {
		super.onPause();
		// Removing the listener here and adding it in onResume keeps it registered only while the
		// screen is in front.
		payService.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override protected void onResume() {
		super.onResume();
		payService.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

}
