/*
 * Crop-frame screen opened by ClipBitmapActivity with request code 1. It reads from the intent
 * extras the image's displayed bounds, the bitmap's pixel size and a minimum frame size, then
 * places a MyClipView frame over those bounds and wires four buttons. Each button ends the screen
 * with a result: cancel returns RESULT_CANCELED, the rotate buttons return code 100 with a degree,
 * and save returns RESULT_OK with the frame mapped to bitmap pixels. The bound and size fields are
 * written to and read from instance state under the same keys as the extras.
 */
package com.cyvaza.date.activity.clip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.date.R;
import com.cyvaza.date.widget.MyClipView;

public class ClipActivity extends Activity {
	MyClipView clipView;
	private Button saveButton, cancelButton, leftButton, rightButton;
	/**
	 * Displayed image edges in the caller's view coordinates; ClipSaveListener subtracts them from
	 * the frame edges to map the frame back onto the bitmap.
	 */
	protected float left;
	protected float right;
	protected float top;
	protected float bottom;
	/**
	 * Bitmap size in pixels, the range that mapping scales into.
	 */
	protected float originalWidth;
	protected float originalHeight;
	/**
	 * Minimum frame size, passed on to the clip view only when both values are non-zero.
	 */
	protected int minWidth, minHeight;

	protected void initViews() {
		clipView = (MyClipView) findViewById(R.id.area);
		if (minHeight != 0 && minWidth != 0) {
			clipView.setMinBounds(minWidth, minHeight);
		}
		clipView.setPos(left, right, top, bottom);

		saveButton = (Button) findViewById(R.id.save);
		cancelButton = (Button) findViewById(R.id.cancle_cut);
		leftButton = (Button) findViewById(R.id.left);
		rightButton = (Button) findViewById(R.id.right);
	}

	protected void setListeners() {
		cancelButton.setOnClickListener(new ClipCancelListener(this));
		leftButton.setOnClickListener(new ClipRotateLeftListener(this));
		rightButton.setOnClickListener(new ClipRotateRightListener(this));
		saveButton.setOnClickListener(new ClipSaveListener(this));
	}
	
	@Override
	public void onBackPressed() {
		// Back returns RESULT_CANCELED, the same as the cancel button, and ClipBitmapActivity then
		// finishes as well.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_clip);
		Intent intent = getIntent();
		left = intent.getFloatExtra("left", 0);
		right = intent.getFloatExtra("right", 0);
		top = intent.getFloatExtra("top", 0);
		bottom = intent.getFloatExtra("bottom", 0);
		originalWidth = intent.getFloatExtra("owidth", 0);// 记录传递过来的图片的宽度
		originalHeight = intent.getFloatExtra("oheight", 0);
		minWidth = intent.getIntExtra("minWidth", 0);
		minHeight = intent.getIntExtra("minHeight", 0);

		// With "auto" true, the screen ends at once with code 100. ClipBitmapActivity answers 100
		// by posting message 1, which opens this screen again with auto false.
		boolean isAuotCrop = intent.getBooleanExtra("auto", false);
		if (isAuotCrop) {
			Intent intent2 = new Intent();
			intent.putExtra("degree", 360);
			setResult(100, intent2);
			finish();
		}

		// initViews must come after the extras are read, because it passes the bounds and minimums
		// to the clip view.
		initViews();

		setListeners();
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back exactly the fields and keys that onSaveInstanceState writes.
		left = savedInstanceState.getFloat("left");
		right = savedInstanceState.getFloat("right");
		top = savedInstanceState.getFloat("top");
		bottom = savedInstanceState.getFloat("bottom");
		originalWidth = savedInstanceState.getFloat("owidth");// 记录传递过来的图片的宽度
		originalHeight = savedInstanceState.getFloat("oheight");
		minWidth = savedInstanceState.getInt("minWidth");
		minHeight = savedInstanceState.getInt("minHeight");

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putFloat("left", left);
		outState.putFloat("right", right);
		outState.putFloat("top", top);
		outState.putFloat("bottom", bottom);
		outState.putFloat("owidth", originalWidth);// 记录传递过来的图片的宽度
		outState.putFloat("oheight", originalHeight);
		outState.putInt("minWidth", minWidth);
		outState.putInt("minHeight", minHeight);
	}
}
