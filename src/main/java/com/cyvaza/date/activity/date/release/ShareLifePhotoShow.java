/*
 * A full-screen viewer that loads the image URL passed as the photoUrl extra into a draggable
 * image view, with a PhotoLoadingListener attached to the load. onCreate must read photoUrl and
 * create the image loader before initView, because initView starts the load. The activity is added
 * to ActivityStack in onCreate and removed in onDestroy. Only the back button has a click action.
 */
package com.cyvaza.date.activity.date.release;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.widget.DragImageView;

public class ShareLifePhotoShow extends BaseActivity implements
		View.OnClickListener, EventListener {

	private Context context;

	/** 标题栏 */
	private Button backButton;
	ProgressBar progressBar;

	private DragImageView photoView;
	private String photoUrl;

	/** 加载图片 */
	private ImageLoader imageLoader;

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.button_back);
		progressBar = (ProgressBar) findViewById(R.id.photosdetail_progressbar);
		photoView = (DragImageView) findViewById(R.id.iv_photo);
		photoView.setActivity(this);
		photoView.setmScreenWidth(screenWidth);

		imageLoader.loadImage(photoView,
				photoUrl, new PhotoLoadingListener(this));
	}

	@Override
	protected void initListener() {
		photoView.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// photoView is registered as a click listener in initListener but has no case here, so
		// tapping the image does nothing.
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_life_photo_show);
		ActivityStack.add(this);
		context = this;
		imageLoader = new ImageLoader(context);
		photoUrl = getIntent().getStringExtra("photoUrl");
		initView();
		initListener();
	}

	/**
	 * 事件回调
	 */
	@Override
	public void onEvent(Object sender, String type) {
	}

	@Override
	protected void onDestroy() {
		// Teardown clears the view's background, removes the activity from ActivityStack and drops
		// the loader before calling the superclass.
		if (photoView != null) {
			photoView.setBackgroundDrawable(null);
		}

		ActivityStack.remove(this);

		imageLoader = null;

		System.gc();

		super.onDestroy();
	}

}
