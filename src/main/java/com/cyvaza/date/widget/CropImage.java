package com.cyvaza.date.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

/**
 * Crop session over a CropImageView. crop() shows the bitmap with a centred crop rectangle,
 * startRotate() turns the bitmap in the background (handler message 0 shows the progress bar,
 * 1 hides it) and starts again, cropAndSave() returns the chosen part for the caller to write.
 */
public class CropImage {

	private final Activity activity;
	private final CropImageView imageView;
	private final Handler handler;
	private Bitmap bitmap;

	public CropImage(Activity activity, CropImageView imageView, Handler handler) {
		this.activity = activity;
		this.imageView = imageView;
		this.handler = handler;
	}

	public void crop(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmapResetBase(bitmap, true);
		imageView.startCrop();
	}

	public void startRotate(final float degrees) {
		if (bitmap == null) {
			return;
		}
		handler.sendEmptyMessage(0);
		final Bitmap source = bitmap;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				final Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						crop(rotated);
						handler.sendEmptyMessage(1);
					}
				});
			}
		}).start();
	}

	/** The part of the bitmap inside the crop rectangle. */
	public Bitmap cropAndSave() {
		RectF r = imageView.cropRectInBitmap();
		int left = Math.max(0, Math.round(r.left));
		int top = Math.max(0, Math.round(r.top));
		int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(r.width())));
		int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(r.height())));
		return Bitmap.createBitmap(bitmap, left, top, width, height);
	}
}
