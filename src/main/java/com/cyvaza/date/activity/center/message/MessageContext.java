/*
 * Shows a single message's title and content passed in Intent extras, and for typed messages
 * offers a forward button to the related detail screen. onCreate reads msgType and mid before
 * initViews, because the button's visibility depends on msgType. openDetail maps "0" or
 * "MeetingNotify" to DateDetail with mid, and "1" or "GiftNotify" to GiftBookDetail with mid sent
 * as g_id. Any other type does nothing on forward.
 */
package com.cyvaza.date.activity.center.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.release.DateDetail;

public class MessageContext extends Activity implements View.OnClickListener {

	private Button backButton;
	private Button forwardButton;
	private TextView titleView;
	private TextView messageContent;
	private String msgType;
	private String mid;

	/**
	 * 跳转到详情页
	 */
	private void openDetail() {
		// Both screens are opened with isMessageStart set to true. The same mid value is passed
		// under a different extra name for each target.
		if (msgType.equals("0") || msgType.equals("MeetingNotify")) {
			Intent intent = new Intent(this, DateDetail.class);// 见面邀约
			intent.putExtra("mid", mid);
			intent.putExtra("isMessageStart",true);
			startActivity(intent);
		} else if (msgType.equals("1") || msgType.equals("GiftNotify")) {
			Intent intent = new Intent(this, GiftBookDetail.class);// 心愿单
			intent.putExtra("g_id", mid);
			intent.putExtra("isMessageStart",true);
			startActivity(intent);
		}
	}

	protected void initViews() {
		backButton = (Button) findViewById(R.id.button_back);
		messageContent = (TextView) findViewById(R.id.message_context);
		titleView = (TextView) findViewById(R.id.message_title);
		forwardButton = (Button) findViewById(R.id.button_forward);
		// The button stays at its layout visibility for "Normal" and "-1", and becomes visible for
		// every other value, including null.
		if (!"Normal".equals(msgType) && !"-1".equals(msgType)) {
			forwardButton.setVisibility(View.VISIBLE);
		}
	}

	protected void initListeners() {
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_forward:
			openDetail();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_context);
		Intent it = getIntent();
		String text1 = it.getStringExtra("title");
		String text2 = it.getStringExtra("content");
		msgType = it.getStringExtra("msgType");
		mid = it.getStringExtra("mid");
		initViews();
		initListeners();
		titleView.setText(text1);
		// The content text is set only when it differs from the title. A null title always shows
		// the content.
		if (text1 == null || !text1.equals(text2)) {
			messageContent.setText(text2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
