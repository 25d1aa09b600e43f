/*
 * Shows the server's withdrawal web page in a WebView. onCreate inflates the layout, lets initView
 * find the views and set up the WebView, lets initListener wire the two back controls, and only
 * then loads the page, because pageView is assigned in initView. The title back area, the back
 * button and the system back key all leave the screen through finishRollDown.
 */
package com.cyvaza.date.activity.date.pay;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.ServiceManager;

/**
 * 提现页面, 从账户页 (PayDateWeb 不带订单号) 的完成按钮进入, 打开时从下往上滑入 (roll_up),
 * 返回时向下滑出。显示服务器的提现页面 (与账户页同一页面地址, 带上用户的 hash)。
 */
public class RetrieveMoney extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private Button backButton;
	private RelativeLayout titleBackLayout;
	WebView pageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_money);
		initView();
		initListener();
		// Needs getCurrentUser to return a user, since its hash field is read directly; the hash
		// goes into the query string unencoded.
		pageView.loadUrl(PayDateWeb.pageBaseUrl(this) + "withdraw?hash="
				+ ServiceManager.getInstance(this).getAccountManager().getCurrentUser().hash + "&client=android");
	}

	@Override
	protected void initView() {
		titleText = (TextView) findViewById(R.id.text_title);
		backButton = (Button) findViewById(R.id.button_back);
		titleBackLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
		titleText.setText(R.string.pay_retrieve_money);
		pageView = (WebView) findViewById(R.id.view_pay);
		// With a WebViewClient set, links the page opens load inside this WebView instead of being
		// handed to another app.
		pageView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		titleBackLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The title area and the button sit at the same spot, so either id closes the screen the
		// same way.
		switch (v.getId()) {
			case R.id.rl_bt_back:
			case R.id.button_back:
				finishRollDown();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The default back behaviour is replaced, so the key never steps back through the
		// WebView's history; it always closes the screen with the roll-down.
		finishRollDown();
	}
}
