/*
 * Decodes images from streams with downsampling and encodes bitmaps as PNG bytes.
 */
package com.cyvaza.date.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvaza.date.utils.CommonUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读写
 */
public class BitmapUtils2 {

	/**
	 * 读入流中的图片，长边超过1280时按2的幂缩小；读完关闭流，读不了时为null
	 */
	public static Bitmap decodeSampledBitmap(InputStream in) {
		try {
			byte[] data = in.readAllBytes();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the size into outWidth and outHeight, without allocating
			// pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			// For a 3000x2000 image: 3000/1 > 1280 gives 2, 3000/2 = 1500 > 1280 gives 4, and
			// 3000/4 = 750 stops the loop, so the sample size is 4. Undecodable data leaves the
			// sizes negative, so the loop doesn't run.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed on success and on failure.
			CommonUtils2.closeQuietly(in);
		}
	}

	public static byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
