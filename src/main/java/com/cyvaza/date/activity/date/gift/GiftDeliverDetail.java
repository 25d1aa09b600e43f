/*
 * A screen showing a gift's delivery information. onCreate inflates the layout, looks up its views
 * and wires the back and chat buttons, of which only back has an action, closing the screen.
 * Between onResume and onPause it listens on the service event bus and passes connection errors to
 * GiftDeliverHandler as message -1.
 */
package com.cyvaza.date.activity.date.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;

public class GiftDeliverDetail extends Activity implements View.OnClickListener,EventListener {
	private ImageView headImage;
	private TextView nickNameText;
	private TextView profileInfoText;
	private TextView distanceText;
	private ImageView giftImage;
	private TextView giftNameText;
	private TextView realMoneyText;
	private TextView formerMoneyText;
	private ListView deliverInfoList;
	private Button backButton;
	private Button chatButton;
	private EventBus serviceManager;
	private Context context;
	/**
	 * Created with the field so it exists before any event can arrive after onResume registers the
	 * listener.
	 */
	private Handler handler = new GiftDeliverHandler(this);

	private void initViews() {
		headImage = (ImageView) findViewById(R.id.img_head);
		nickNameText = (TextView) findViewById(R.id.text_nick_name);
		profileInfoText = (TextView) findViewById(R.id.text_profile_info);
		distanceText = (TextView) findViewById(R.id.text_distance);
		giftImage = (ImageView) findViewById(R.id.img_gift);
		giftNameText = (TextView) findViewById(R.id.text_gift_name);
		realMoneyText = (TextView) findViewById(R.id.text_real_money);
		formerMoneyText = (TextView) findViewById(R.id.text_former_money);
		deliverInfoList = (ListView) findViewById(R.id.list_diliver_info);
		backButton = (Button) findViewById(R.id.button_back);
		chatButton = (Button) findViewById(R.id.button_chat);
		backButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
	}
	/**
	 * Every other message is ignored; a connection error is passed to the handler rather than
	 * handled in the callback.
	 */
	@Override
	public void onEvent(Object sender, String message) {
		// 拦截消息
		if (message.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}

	}

	@Override
	public void onClick(View v) {
		// Only button_back has a case; a chat tap matches nothing and has no effect.
		switch(v.getId()){
			case R.id.button_back:
				finish();
				break;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_deliver_info);
		context = this;
		serviceManager = ServiceManager.getInstance(context)
				.getErrorReporter();
		initViews();

	}

	/**
	 * Unregisters the same message name that onResume registers, so events stop while the screen
	 * is in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		serviceManager
				.removeListener(
						this,
						"com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();
		serviceManager
				.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}
}
