/*
 * Crop screen built on CropImageView and CropImage. onCreate binds the views and buttons, then
 * loadImage decodes the "path" extra scaled to the screen, applies the EXIF rotation and starts
 * cropping. The button listeners work on the shared cropImage and path fields: confirm returns the
 * saved crop's path, and cancel or back first asks through a dialog. A load failure shows a toast
 * and ends with RESULT_CANCELED, and the decoded bitmap is recycled in onDestroy.
 */
package com.cyvaza.date.activity.clip;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ProgressBar;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.CropImage;
import com.cyvaza.date.widget.CropImageView;

public class ImageFilterCropActivity extends BaseActivity{
	/**
	 * Input path from the intent, replaced by the saved crop's path on confirm.
	 */
	String path;
	private Button cancelButton, confirmButton, rotateLeftButton, rotateRightButton;
	private Bitmap bitmap;
	private CropImageView cropView;
	ProgressBar progressBar;
	/**
	 * Created in startCrop, so it stays null unless an image loaded; the rotate and confirm
	 * listeners depend on it.
	 */
	CropImage cropImage;

	/**
	 * Passed to each CropImage created in startCrop.
	 */
	Handler handler = new ProgressHandler(this);

	/**
	 * Clears the view before setting the new bitmap, then creates a fresh CropImage bound to the
	 * view and handler and starts the crop on that bitmap.
	 */
	private void startCrop(Bitmap cropBitmap) {
		cropView.clear();
		cropView.setImageBitmap(cropBitmap);
		cropView.setImageBitmapResetBase(cropBitmap, true);

		cropImage = new CropImage(ImageFilterCropActivity.this, cropView, handler);
		cropImage.crop(cropBitmap);
	}

	/** 加载图片 **/
	private void loadImage() {
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		try {
			// Decodes within screenWidth by screenHeight, then rotates by the EXIF angle. A null
			// result and any exception both show the same toast and cancel.
			bitmap = ImageUtils.decodeScaledBitmap(path, screenWidth, screenHeight);
			 bitmap = ImageUtils.rotateBitmap(ImageUtils.getExifRotation(path), bitmap);
			if (bitmap == null) {
				ToastUtils.show(this, R.drawable.icon_tip_date_ta, getString(R.string.clip_file_not_found));
				setResult(RESULT_CANCELED);
				finish();
			} else {
				startCrop(bitmap);
			}
		} catch (Exception e) {
			ToastUtils.show(this, R.drawable.icon_tip_date_ta, getString(R.string.clip_file_not_found));
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * The cancel button and the back key both come here, so neither leaves the screen without this
	 * dialog.
	 */
	final void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.clip_bitmap_cut_title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.clip_cut_cancel_tip);
		builder.setPositiveButton(R.string.text_button_ok, new CancelExitListener(this));
		builder.setNegativeButton(R.string.text_button_cancel, new DialogCancelListener(this));
		builder.create().show();
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		// isFreeClip defaults to false and is set on the crop view before any image loads.
		boolean isFreeClip = intent.getBooleanExtra("isFreeClip", false);
		cancelButton = (Button) findViewById(R.id.imagefilter_crop_cancel);
		confirmButton = (Button) findViewById(R.id.imagefilter_crop_determine);
		cropView = (CropImageView) findViewById(R.id.imagefilter_crop_display);
		cropView.setFreeClip(isFreeClip);
		progressBar = (ProgressBar) findViewById(R.id.imagefilter_crop_progressbar);
		rotateLeftButton = (Button) findViewById(R.id.imagefilter_crop_left);
		rotateRightButton = (Button) findViewById(R.id.imagefilter_crop_right);
	}

	@Override
	protected void initListener() {
		cancelButton.setOnClickListener(new CropCancelListener(this));
		confirmButton.setOnClickListener(new CropConfirmListener(this));
		rotateLeftButton.setOnClickListener(new CropRotateLeftListener(this));
		rotateRightButton.setOnClickListener(new CropRotateRightListener(this));
	}

	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagefilter_crop);
		// initView must run first, because initListener and loadImage use the views it binds.
		initView();
		initListener();
		loadImage();
	}

	@Override
	protected void onDestroy() {
		// Recycles the bitmap kept from loadImage, and clears the field so it isn't used again.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
		super.onDestroy();
	}
}
