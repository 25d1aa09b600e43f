/*
 * Loads the image named by the "path" extra, shows it and hands cropping to ClipActivity, then
 * writes the crop back over the same file as JPEG. onCreate reads the size limits and calls
 * loadBitmap. loadBitmap decodes the image, applies its EXIF rotation and posts handler message 0,
 * and ClipBitmapHandler then opens ClipActivity in auto mode. onActivityResult takes the outcome:
 * code 100 rotates the bitmap and reopens the crop screen through message 1; RESULT_OK cuts the
 * returned pixel rectangle from the bitmap field, scales it toward the maximum size and saves it;
 * RESULT_CANCELED finishes. Result 1002 reports an image that can't be read, and 1003 one smaller
 * than the minimum.
 */
package com.cyvaza.date.activity.clip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.date.R;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.utils.CommonUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ClipBitmapActivity extends Activity {

	/**
	 * A non-positive maxWidth or maxHeight keeps the crop at its own pixel size. The minimums
	 * reject small images and are also passed to ClipActivity as the minimum frame.
	 */
	private int maxWidth, maxHeight, minWidth, minHeight;
	/**
	 * Working bitmap: decoded in loadBitmap, replaced by each rotation, and the source of the
	 * final crop.
	 */
	Bitmap bitmap;
	protected ImageView imageView;
	private long fileSize;
	public Context context;

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	/**
	 * JPEG quality (0 to 100) used when writing the cropped image.
	 */
	private int quality = 90;

	/**
	 * Set only by saveBitmap on error, and checked right after that call.
	 */
	private boolean saveFailed;

	/**
	 * Holder for the four edges of the drawn image in view coordinates, filled by
	 * computeImageRect.
	 */
	class CropBounds {
		public float left, right, top, bottom;
	}

	/**
	 * Source image path; the cropped JPEG is written back to this same file and returned under
	 * "path".
	 */
	private String path;

	/**
	 * Replaces the bitmap field with a filtered copy rotated by degree, and updates the view tag
	 * as well, because startClipActivity reads the bitmap size from the tag. The view switches to
	 * CENTER_INSIDE when the new width or height exceeds the screen width.
	 */
	private void rotateBitmap(int degree) {
		Matrix m2 = new Matrix();
		m2.setRotate(degree);// 图片的旋转角度
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m2, true);
		if (bitmap.getWidth() > CommonUtils2.getScreenWidth(context) || bitmap.getHeight() > CommonUtils2.getScreenWidth(context)) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		imageView.setTag(bitmap);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Writes JPEG at the given quality, replacing any existing file. An IOException is logged
	 * and sets saveFailed. The stream is closed on every path.
	 */
	private void saveBitmap(Bitmap inputBitmap, int outputQuality, File file) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			if (!inputBitmap.compress(Bitmap.CompressFormat.JPEG, outputQuality, os)) {
				throw new IOException("JPEG compression failed");
			}
			os.flush();
		} catch (IOException e) {
			logger.error("error while compressing image", e);
			saveFailed = true;
		} finally {
			CommonUtils2.closeQuietly(os);
		}
	}

	/**
	 * Message 0 is posted after loading and message 1 after a rotation; ClipBitmapHandler turns
	 * each into a crop screen launch.
	 */
	protected Handler handler = new ClipBitmapHandler(this);

	/**
	 * Sends ClipActivity the displayed image rectangle (the view's left and top plus the
	 * matrix-mapped drawable bounds) so it can place its frame over the image. It also sends the
	 * bitmap's pixel size so the frame can be scaled back. Request code 1 is the only one
	 * onActivityResult handles.
	 */
	void startClipActivity(boolean isAuto) {
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		Matrix matrix = imageView.getImageMatrix();
		// The tag holds the current bitmap, because loadBitmap, rotateBitmap and the handler set
		// it together with the image.
		Bitmap bitmap = (Bitmap) imageView.getTag();//拿出资源图片
		CropBounds cropBounds = computeImageRect(matrix, imageView);
		Intent it = new Intent(this, ClipActivity.class);
		Bundle data = new Bundle();
		data.putFloat("left", imageView.getLeft() + cropBounds.left);
		data.putFloat("right", imageView.getLeft() + cropBounds.right);
		data.putFloat("top", imageView.getTop() + cropBounds.top);
		data.putFloat("bottom", imageView.getTop() + cropBounds.bottom);
		data.putFloat("owidth", bitmap.getWidth());
		data.putFloat("oheight", bitmap.getHeight());
		data.putInt("minWidth", minWidth);
		data.putInt("minHeight", minHeight);
		data.putBoolean("auto", isAuto);
		it.putExtras(data);
		this.startActivityForResult(it, 1);
	}

	/**
	 * Reads only the image header: inJustDecodeBounds makes the decode fill outWidth and outHeight
	 * without allocating pixels. The flag is then cleared so the options could drive a full
	 * decode. When the header can't be read, both sizes are -1.
	 */
	protected BitmapFactory.Options decodeBounds(String src) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		options.inJustDecodeBounds = false;
		return options;
	}

	/**
	 * Maps the drawable bounds through the matrix using its scale, skew and translate entries
	 * (values 0 to 5). Example: a 200x100 drawable at 0,0 with scale 0.5 and translate (10, 20)
	 * gives left 10, top 20, right 110, bottom 70. Right and bottom are built from width and
	 * height, so they match the far corner when the bounds start at 0,0.
	 */
	public CropBounds computeImageRect(Matrix matrix, ImageView v) {
		float[] values = new float[9];
		Rect bounds = v.getDrawable().getBounds();
		matrix.getValues(values);
		CropBounds cropBounds = new CropBounds();
		cropBounds.left = bounds.left * values[0] + bounds.top * values[1] + values[2];
		cropBounds.top = bounds.left * values[3] + bounds.top * values[4] + values[5];
		cropBounds.right = bounds.width() * values[0] + bounds.height() * values[1] + values[2];
		cropBounds.bottom = bounds.width() * values[3] + bounds.height() * values[4] + values[5];
		return cropBounds;
	}

	protected void loadBitmap() {
		try {
			BitmapFactory.Options options = decodeBounds(path);// 获取图片的宽高
			// Sizes of -1 mean the file isn't a readable image, and that ends with 1002.
			if (options.outHeight != -1 && options.outWidth != -1) {
				// An image below the minimum in either dimension ends with 1003.
				if (options.outHeight >= minHeight && options.outWidth >= minWidth) {
					int hsize = options.outHeight / (CommonUtils2.getScreenHeight(context));
					int wsize = options.outWidth / (CommonUtils2.getScreenWidth(context));
					int size = (hsize + wsize) / 2;
					logger.debug("size:" + size + "outheight " + options.outHeight + "  outwidth  " + options.outWidth);
					options.inSampleSize = size > 0 ? size : 1;
					bitmap = CommonUtils2.decodeSampledBitmap(path, 640, 640 * 640);
					// The EXIF angle is applied to the pixels, so the crop coordinates refer to
					// the upright image.
					int degree = CommonUtils2.getExifRotation(path);
					if (degree != 0) {
						Matrix m2 = new Matrix();
						m2.setRotate(degree);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m2, true);
					}
					imageView.setTag(bitmap);
					imageView.setImageBitmap(bitmap);
					// Message 0 arrives 100 ms later, sets the bitmap on the view again and opens
					// ClipActivity with auto true.
					handler.sendEmptyMessageDelayed(0, 100);
				} else {
					this.setResult(1003);
					this.finish();
				}
			} else {// 不是图片
				this.setResult(1002);
				this.finish();
			}
		} catch (Exception e) {
			// Errors are logged and reported with 1002, as for an undecodable file.
			logger.error("parse clip message ", e);
			this.setResult(1002);
			this.finish();
		}
	}
	
	/**
	 * Empty hook, called last in onCreate.
	 */
	protected void setupListeners() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			this.finish();
		}
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {
				// These are bitmap pixel coordinates, which ClipSaveListener computed from the
				// frame.
				float realleft = data.getFloatExtra("realleft", 0);
				float realright = data.getFloatExtra("realright", 0);
				float realtop = data.getFloatExtra("realtop", 0);
				float realbottom = data.getFloatExtra("realbottom", 0);
				float width = realright - realleft;
				float height = realbottom - realtop;
				Matrix matrix = new Matrix();

				Bitmap clipbitmap = null;
				if (maxHeight > 0 && maxWidth > 0) {
					// Scales the crop to fit maxWidth x maxHeight, keeping the aspect ratio via
					// the smaller factor. Example: maxWidth 640, crop width 320 gives 640/320 = 2.
					float widthScale = maxWidth / width;
					float heightScale = maxHeight / height;
					float minScale = Math.min(widthScale, heightScale);
					logger.error("scale width = " + widthScale + " scale height" + heightScale);
					matrix.postScale(minScale, minScale);
				} else {
					// Without a maximum size the scale is 1, so the crop keeps its pixel size.
					matrix.postScale(1, 1);
				}
				// On OutOfMemoryError the output scale shrinks by 10% and it tries again, until
				// the output would be under one pixel.
				while (clipbitmap == null) {
					try {
						clipbitmap = Bitmap.createBitmap(bitmap, (int) realleft, (int) realtop, (int) width, (int) height, matrix, true);
					} catch (OutOfMemoryError e) {
						matrix.postScale(0.9f, 0.9f);
						float[] values = new float[9];
						matrix.getValues(values);
						if (width * values[Matrix.MSCALE_X] < 1 || height * values[Matrix.MSCALE_Y] < 1) {
							break;
						}
					}
				}
				// A null bitmap here means the retry loop stopped below one pixel, so the activity
				// ends cancelled.
				if (clipbitmap == null) {
					setResult(RESULT_CANCELED);
					this.finish();
					return;
				}

				// The crop overwrites the source file, and the same path goes back to the caller.
				File file = new File(path);
				saveBitmap(clipbitmap, quality, file);
				if (saveFailed) {
					setResult(RESULT_CANCELED);
					this.finish();
					return;
				}
				imageView.setVisibility(View.GONE);
				Intent data2 = new Intent();
				data2.putExtra("path", path);
				setResult(RESULT_OK, data2);
				this.finish();
			} else if (resultCode == 100) {
				// Code 100 comes from the rotate buttons (-90 or 90) or from the auto pass. A zero
				// degree skips rotating, but message 1 still reopens the crop screen.
				int degree = data.getIntExtra("degree", 0);
				if (degree != 0) {
					rotateBitmap(degree);
				}
				handler.sendEmptyMessageDelayed(1, 100);
			} else if (resultCode == RESULT_CANCELED) {
				this.finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_bitmap);
		// context must be set before loadBitmap, because the screen size lookups and rotateBitmap
		// take it.
		context = this;
		imageView = (ImageView) findViewById(R.id.img_photo);

		Intent intent = getIntent();
		path = intent.getStringExtra("path");// 图片的地址裁剪完之后直接在原来的目录上保存
		minWidth = intent.getIntExtra("minWidth", 0);// 裁剪框最小尺寸
		minHeight = intent.getIntExtra("minHeight", 0);
		maxWidth = intent.getIntExtra("maxWidth", 0);// 希望裁剪的图片尺寸
		maxHeight = intent.getIntExtra("maxHeight", 0);// 希望裁剪的图片尺寸
		fileSize = intent.getIntExtra("fileSize", 0);
		loadBitmap();
		setupListeners();
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
