/*
 * Activity for a gift sponsor screen: it looks up views for the sponsor's profile and the gift's
 * name, prices and finish time, and binds the back and chat buttons to itself. onCreate obtains
 * the event bus before any lifecycle callback uses it. The connection-error listener is added in
 * onResume and removed in onPause, so events arrive only while the activity is in the foreground.
 * A received connection error is posted to a SponsorHandler as message -1.
 */
package com.cyvaza.date.activity.date.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;

public class GiftSponsor extends Activity implements View.OnClickListener, EventListener
{

	private Context context;
	private EventBus netEventManager;
	private Button returnButton;

	/**
	 * 发起人信息
	 */
	private ImageView headView;
	private TextView nickNameView;
	private TextView profileView;
	private TextView distanceView;
	private Button chatButton;

	/**
	 * 礼券信息
	 */
	private ImageView avatarView;
	private TextView giftNameView;
	private TextView realMoneyView;
	private TextView formerMoneyView;
	private TextView finishTimeView;

	/**
	 * Created as a field initializer, so it exists before onEvent can fire.
	 */
	private Handler handler = new SponsorHandler(this);

	/**
	 * Must run after setContentView, since every lookup searches the inflated layout.
	 */
	protected void initViews()
	{
		headView = (ImageView) findViewById(R.id.img_head);
		nickNameView = (TextView) findViewById(R.id.text_nick_name);
		profileView = (TextView) findViewById(R.id.text_profile_info);
		distanceView = (TextView) findViewById(R.id.text_distance);
		avatarView = (ImageView) findViewById(R.id.img_head);
		giftNameView = (TextView) findViewById(R.id.text_gift_name);
		realMoneyView = (TextView) findViewById(R.id.text_real_money);
		formerMoneyView = (TextView) findViewById(R.id.text_former_money);
		finishTimeView = (TextView) findViewById(R.id.text_finish_time);

		returnButton = (Button) findViewById(R.id.button_back);
		chatButton = (Button) findViewById(R.id.button_chat);
	}

	/**
	 * Depends on initViews having assigned both buttons first.
	 */
	protected void bindListeners()
	{
		returnButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_gift_sponsor);
		context = this;
		// Fetched in onCreate so that onResume, which always follows it, can register with the
		// bus.
		netEventManager = ServiceManager.getInstance(context).getErrorReporter();

		initViews();
		bindListeners();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		netEventManager.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		netEventManager.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	public void onEvent(Object data, String eventType)
	{
		// Any other event type is ignored.
		if (eventType.equals("com.cyvaza.date.http.ConnectionError"))
		{
			handler.sendEmptyMessage(-1);
		}
	}

	@Override
	public void onClick(View view)
	{
	}
}
