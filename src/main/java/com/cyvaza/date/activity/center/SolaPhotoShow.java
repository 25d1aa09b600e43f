/*
 * Shows one photo, named by the "photoUrl" extra, and closes when it is tapped. The ImageLoader is
 * created and initialised in onCreate before initView, because initView starts loading into the
 * image view at once.
 */
package com.cyvaza.date.activity.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.utils.ImageLoader;

public class SolaPhotoShow extends BaseActivity implements View.OnClickListener  {


	private ImageView photoView;
	private ImageLoader imageLoader;
	private String photoUrl;
	ProgressBar progressBar;
	private Context context;

	@Override
	protected void initView() {
		photoView = (ImageView) findViewById(R.id.iv_photo);
		progressBar = (ProgressBar) findViewById(R.id.photosdetail_progressbar);
		imageLoader.load(photoView, photoUrl, new PhotoShowLoadingListener(this));
	}

	@Override
	protected void initListener() {
		photoView.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solaphotoshow);
		ActivityStack.push(this);
		context = this;
		imageLoader = new ImageLoader(context);
		imageLoader.init(context.getResources());
		Intent intent = getIntent();
		photoUrl = intent.getStringExtra("photoUrl");
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Undoes the ActivityStack push from onCreate and clears the loader's memory cache before
		// dropping the loader.
		ActivityStack.remove(this);
		imageLoader.getCache().clearMemoryCache();
		imageLoader = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_photo:
			finish();
			break;

		default:
			break;
		}
		
	}
}
